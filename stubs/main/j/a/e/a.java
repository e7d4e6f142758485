// Stand-in for the permission-request library's callback: b() when all permissions are
// granted, a(permission) naming the first one refused.
package j.a.e;

public interface a {
    void b();

    void a(String permission);
}
