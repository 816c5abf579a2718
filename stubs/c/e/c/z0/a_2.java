// Stand-in for IronSource's banner listener (not served here): b() loaded, a(b_2) load failed.
package c.e.c.z0;

import c.e.c.w0.b_2;

public interface a_2 {
    void b();

    void a(b_2 error);

    void a();
}
