// Stand-in for the colour picker library's observer (not served here): told each picked colour.
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
