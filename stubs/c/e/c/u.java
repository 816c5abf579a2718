// Stand-in for IronSource's banner size (not served here): only the size constant the app uses.
package c.e.c;

public class u {
    public static final u d = new u();
}
