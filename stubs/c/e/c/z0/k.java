// Stand-in for IronSource's interstitial listener (not served here): b() ready, a(b_2) load
// failed, b(b_2) show failed, e() closed.
package c.e.c.z0;

import c.e.c.w0.b_2;

public interface k {
    void f();

    void c();

    void b(b_2 error);

    void d();

    void b();

    void a(b_2 error);

    void e();
}
