/*
 * Stores and reads single values of simple types in one private SharedPreferences file, choosing
 * the typed accessor from the runtime class of the value or of the default. Writes go through
 * EditorCompat, which uses apply when the Editor class has it and commit otherwise.
 */
package cn.jiguang.verifysdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

    private static final String PREFS_NAME = "cn.jiguang.verifysdk.sms";


    /**
     * Values of any other type are stored as their toString text; a null obj reaches that branch
     * and fails with a NullPointerException.
     */
    public static void put(Context context, String name, Object obj) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (obj instanceof String) {
            editor.putString(name, (String) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(name, (Integer) obj);
        } else if (obj instanceof Boolean) {
            editor.putBoolean(name, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(name, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(name, (Long) obj);
        } else {
            editor.putString(name, obj.toString());
        }
        EditorCompat.apply(editor);
    }


    /**
     * The default decides which type is read, so get(ctx, "SMS_UUID", "") reads a string. A null
     * default or an unsupported type returns null without reading anything.
     */
    public static Object get(Context context, String name, Object defaultObj) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (defaultObj instanceof String) {
            return sp.getString(name, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return sp.getInt(name, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return sp.getBoolean(name, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return sp.getFloat(name, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return sp.getLong(name, (Long) defaultObj);
        }
        return null;
    }

    private static class EditorCompat {

        /**
         * Looked up once when the nested class loads; null means only commit can be used.
         */
        private static final Method applyMethod = findApply();

        private static Method findApply() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {

                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }

            // Reached when apply is absent or its reflective call fails, so the write is still
            // saved, synchronously.
            editor.commit();
        }
    }

}
