/*
 * Extends ContactInfo with a display name, a separate number and a call history of time-to-type
 * pairs kept in insertion order. Adding a status for a time already present replaces its type but
 * keeps its first position.
 */
package app.widget;

import java.util.LinkedHashMap;

public class Contact extends ContactInfo{
    private String displayName;
    private String number;
    private LinkedHashMap<Long,CallType> callStatuses = new LinkedHashMap<>();

    public void addCallStatus(long time,int type){
        callStatuses.put(time, CallType.fromCode(type));
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }


    public LinkedHashMap<Long, CallType> getCallStatuses() {
        return callStatuses;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNumber() {
        return number;
    }

}
