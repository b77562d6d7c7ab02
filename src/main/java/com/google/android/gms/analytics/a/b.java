/*
 * Holds a string map that a() hands out as a new HashMap copy and that toString() passes to d.a
 * after dropping one leading "&" from each key.
 */
package com.google.android.gms.analytics.a;

import com.google.android.gms.c.d;

import java.util.HashMap;
import java.util.Map;

public class b {
    Map<String, String> a;

    public Map<String, String> a() {

        return new HashMap<>(a);
    }

    @Override
    public String toString() {
        Map copy = new HashMap<>();
        for (Map.Entry<String, String> e : this.a.entrySet())
            copy.put(e.getKey().startsWith("&") ? e.getKey().substring(1) : e.getKey(), e.getValue());
        return d.a(copy);
    }
}
