// Stand-in for IronSource's error (not served here): b() gives its message.
package c.e.c.w0;

public class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
