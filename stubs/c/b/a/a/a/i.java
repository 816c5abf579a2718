// Stand-in for the billing library's purchase details (not served here); nothing is ever bought,
// so it carries nothing.
package c.b.a.a.a;

public class i {
}
