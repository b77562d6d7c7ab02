package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' analytics hit builders (not rebuilt): a, an event; b, an exception.
 */
public final class h {
    private h() {
    }

    /** A hit of one type; a() builds it. */
    abstract static class Hit {
        final Map<String, String> hit = new HashMap<String, String>();

        Hit(String type) {
            hit.put("&t", type);
        }

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class a extends Hit {
        public a() {
            super("event");
        }

        /** Category. */
        public a a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** Action. */
        public a b(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** Value. */
        public a a(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }
    }

    public static class b extends Hit {
        public b() {
            super("exception");
        }

        /** Description. */
        public b a(String description) {
            hit.put("&exd", description);
            return this;
        }

        /** Fatal. */
        public b a(boolean fatal) {
            hit.put("&exf", fatal ? "1" : "0");
            return this;
        }
    }
}
