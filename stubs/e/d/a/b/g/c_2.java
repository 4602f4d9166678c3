// Stand-in for Play services tasks' com.google.android.gms.tasks.Task (obfuscated e.d.a.b.g.c_2, as
// SignInManager writes it): a task that is complete when it is made, with a result or a failure.
// b(Class) = getResult(Class), a(Activity, a) = addOnCompleteListener(Activity, OnCompleteListener); the
// listener is called at once, on the calling thread.
package e.d.a.b.g;

import android.app.Activity;

public class c_2<T> {
    private final T result;
    private final Exception exception;

    private c_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> c_2<T> forResult(T result) {
        return new c_2<>(result, null);
    }

    public static <T> c_2<T> forException(Exception exception) {
        return new c_2<>(null, exception);
    }

    public <X extends Throwable> T b(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    public c_2<T> a(Activity activity, a<T> listener) {
        listener.a(this);
        return this;
    }
}
