/*
 * Pairs a value with a label. toString returns only the label, so anything that shows this object
 * as text displays the label.
 */
package app.widget;

public class LabeledValue {
    public String value;
    public String label;

    public LabeledValue(String value, String label) {
        this.value = value;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
