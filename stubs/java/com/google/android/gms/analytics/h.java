package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' analytics hit builders (not rebuilt): a, an event; b, an exception.
 */
public final class h {
    private h() {
    }

    public static class a {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a() {
            hit.put("&t", "event");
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

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class b {
        private final Map<String, String> hit = new HashMap<String, String>();

        public b() {
            hit.put("&t", "exception");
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

        /** Builds the hit. */
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
