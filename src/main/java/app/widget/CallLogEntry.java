/*
 * Plain holder for one call-log row: its number, cached name, date and raw CallLog type code.
 */
package app.widget;

public class CallLogEntry {
    public String number, name;
    public long date;
    public int type;

    public CallLogEntry(String number, long date, int type, String name) {
        this.number = number;
        this.name = name;
        this.type = type;
        this.date = date;
    }
}
