package com.google.android.gms.c;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Play services' hit parameter holder base (not served under this name): merges into
 * another holder of its type, and turns a map into text.
 */
public abstract class d<T extends d> {
    /** Merges this holder's values into target. */
    public abstract void a(T target);

    /** The map's entries in key order, null values kept. */
    public static String a(Object map) {
        return new TreeMap<Object, Object>((Map<?, ?>) map).toString();
    }
}
