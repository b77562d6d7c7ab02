/*
 * Typed lookup of keyed settings with defaults: the static factories build anonymous subclasses
 * for Float, Integer, Long, String and Boolean, each forwarding a(key) to the matching overload of
 * the static reader d. c() picks a non-null g first, then the default while d is unset, then the
 * reader's answer, and d() runs c() with the caller's Binder identity cleared. The reader d and
 * the value e are static, so every instance shares them.
 */
package com.google.android.gms.b;

import android.os.Binder;

public abstract class f<T> {
    private static final Object c = new Object();
    private static a d = null;
    private static int e = 0;
    private static String f_2 = "com.google.android.providers.gsf.permission.READ_GSERVICES";
    /**
     * The subclasses read this key, not the a(String) argument they receive.
     */
    protected final String a;
    /**
     * Returned by c() while no reader is installed, and otherwise passed to the reader together
     * with the key.
     */
    protected final T b;
    private T g = null;

    protected f(String key, T defaultValue) {
        this.a = key;
        this.b = defaultValue;
    }

    /**
     * h.a() compares this shared value against the process uid.
     */
    public static int a() {

        return e;
    }

    public static f<Float> a(String key, Float defaultValue) {

        return new f(key, defaultValue) {
            @Override
            protected Object a(String key) {

                return b(key);
            }

            protected Float b(String key) {

                return f.d.a(this.a, (Float) this.b);
            }
        };
    }

    public static f<Integer> a(String key, Integer defaultValue) {

        return new f(key, defaultValue) {
            @Override
            protected Object a(String key) {

                return b(key);
            }

            protected Integer b(String key) {

                return f.d.a(this.a, (Integer) this.b);
            }
        };
    }

    public static f<Long> a(String key, Long defaultValue) {

        return new f(key, defaultValue) {
            @Override
            protected Object a(String key) {

                return b(key);
            }

            protected Long b(String key) {

                return f.d.a(this.a, (Long) this.b);
            }
        };
    }

    public static f<String> a(String key, String defaultValue) {

        return new f(key, defaultValue) {
            @Override
            protected Object a(String key) {

                return b(key);
            }

            protected String b(String key) {

                return f.d.a(this.a, (String) this.b);
            }
        };
    }

    /**
     * The primitive default is boxed so the (Boolean) cast below selects the Boolean overload of
     * the reader.
     */
    public static f<Boolean> a(String key, boolean defaultValue) {

        return new f(key, Boolean.valueOf(defaultValue)) {
            @Override
            protected Object a(String key) {

                return b(key);
            }

            protected Boolean b(String key) {

                return f.d.a(this.a, (Boolean) this.b);
            }
        };
    }

    /**
     * While this is false, c() returns defaults without calling a(key).
     */
    public static boolean b() {

        return d != null;
    }

    protected abstract T a(String paramString);

    public final T c() {
        // A non-null g is returned without calling a(key); with d unset, the default b is.
        if (this.g != null) {
            return this.g;
        }
        return d == null ? this.b : a(this.a);
    }

    /**
     * With the calling identity cleared, the lookup runs as this process; finally restores the
     * caller's identity even when c() throws.
     */
    public final T d() {
        long id =
                Binder.clearCallingIdentity();
        try {
            return c();
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    /**
     * One overload per value type, chosen in each factory's subclass by the cast of its default.
     */
    private static abstract interface a {
        public abstract Boolean a(String paramString, Boolean paramBoolean);

        public abstract Float a(String paramString, Float paramFloat);

        public abstract Integer a(String paramString, Integer paramInteger);

        public abstract Long a(String paramString, Long paramLong);

        public abstract String a(String paramString1, String paramString2);
    }
}
