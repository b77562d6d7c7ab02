/*
 * Builders fill a map of hit parameters, starting with the type under "&t". build() returns a
 * copy, so later setter calls leave built hits unchanged.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' analytics hit builders (not rebuilt).
 */
public final class HitBuilders {
    private HitBuilders() {
    }

    /** A hit of one type; build() makes it. */
    abstract static class HitBuilder {
        final Map<String, String> hit = new HashMap<String, String>();

        HitBuilder(String type) {
            hit.put("&t", type);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            hit.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            hit.put("&exf", fatal ? "1" : "0");
            return this;
        }
    }
}
