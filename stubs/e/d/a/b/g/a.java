// Stand-in for Play services tasks' com.google.android.gms.tasks.OnCompleteListener (obfuscated
// e.d.a.b.g.a, as SignInManager writes it); a(c_2) = onComplete(Task).
package e.d.a.b.g;

public interface a<T> {
    void a(c_2<T> task);
}
