// Stand-in for google-http-client's com.google.api.client.json.jackson2.JacksonFactory (obfuscated
// e.d.b.a.b.j.a, as PurchaseVerifyTask writes it); k() = getDefaultInstance. It reads JSON with the
// platform's org.json and fills the fields whose names are the JSON keys (as the library's @Key fields),
// taking int64 values written as strings, as the Google APIs send them.
package e.d.b.a.b.j;

import e.d.b.a.b.c_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;

public class a extends c_2 {
    private static final a INSTANCE = new a();

    public static a k() {
        return INSTANCE;
    }

    @Override
    public <T> T fromString(String content, Class<T> dataClass, Set<String> wrapperKeys) throws IOException {
        try {
            JSONObject json = new JSONObject(content);
            if (!wrapperKeys.isEmpty()) {
                JSONObject wrapped = null;
                for (String key : wrapperKeys) {
                    if (json.has(key)) {
                        wrapped = json.getJSONObject(key);
                        break;
                    }
                }
                if (wrapped == null) {
                    throw new IOException("wrapper key(s) not found: " + wrapperKeys);
                }
                json = wrapped;
            }
            return read(json, dataClass);
        } catch (JSONException | ReflectiveOperationException | NumberFormatException ex) {
            throw new IOException(ex);
        }
    }

    private static <T> T read(JSONObject json, Class<T> dataClass) throws JSONException, ReflectiveOperationException {
        Constructor<T> constructor = dataClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        T data = constructor.newInstance();
        for (Class<?> c = dataClass; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Fills every non-static field named like a JSON key, superclasses included; the
                // library fills only fields marked @Key.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(data, value(json.get(field.getName()), field.getType()));
            }
        }
        return data;
    }

    /**
     * Handles only long, int, boolean, String and nested objects; the library also maps other
     * number types, arrays and collections.
     */
    private static Object value(Object jsonValue, Class<?> type) throws JSONException, ReflectiveOperationException {
        if (type == Long.class || type == long.class) {
            return Long.parseLong(String.valueOf(jsonValue));
        } else if (type == Integer.class || type == int.class) {
            return Integer.parseInt(String.valueOf(jsonValue));
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.parseBoolean(String.valueOf(jsonValue));
        } else if (type == String.class) {
            return String.valueOf(jsonValue);
        }
        return read((JSONObject) jsonValue, type);
    }
}
