package com.veldanor.lite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.lifecycle.LiveData;
import com.veldanor.veldanorApp.data.AppDatabase;
import java.lang.reflect.Field;

/** Helpers the tests share: wait for background work, read LiveData, drop the database between tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (Room and Glide work on background threads). */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first value a LiveData delivers. */
    public static <T> T value(LiveData<T> data) throws InterruptedException {
        Object[] box = new Object[1];
        boolean[] seen = new boolean[1];
        androidx.lifecycle.Observer<T> observer = v -> { box[0] = v; seen[0] = true; };
        data.observeForever(observer);
        idleUntil(() -> seen[0]);
        data.removeObserver(observer);
        @SuppressWarnings("unchecked") T v = (T) box[0];
        return v;
    }

    /** Closes the shared database and deletes its file, so the next test starts on a fresh one. */
    public static void resetDatabase() throws Exception {
        idle(10); // lets a test's last background tasks finish before the database goes
        String path = closeDatabase();
        if (path != null) android.database.sqlite.SQLiteDatabase.deleteDatabase(new java.io.File(path));
    }

    /** Closes the shared database and keeps its file, as a restart of the app does; returns the file's path. */
    public static String closeDatabase() throws Exception {
        AppDatabase db = (AppDatabase) setStatic(AppDatabase.class, "instance", null);
        if (db == null) return null;
        String path = db.getOpenHelper().getWritableDatabase().getPath();
        db.close();
        return path;
    }

    /** Sets a private static field of the app (its singletons and flags); returns the value it held. */
    public static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
