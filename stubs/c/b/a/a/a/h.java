// Stand-in for the billing library's item details (not served here): product id and price text.
package c.b.a.a.a;

public class h {
    public String b;
    public String p;

    h(String productId, String price) {
        b = productId;
        p = price;
    }
}
