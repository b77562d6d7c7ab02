/*
 * Keeps integer-indexed strings, exposes them read-only, merges them into another instance and
 * prints them under "dimension"-prefixed keys.
 */
package com.google.android.gms.b;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class b
        extends com.google.android.gms.c.d<b> {
    private Map<Integer, String> a = new HashMap<>(4);


    public Map<Integer, String> a() {

        return Collections.unmodifiableMap(this.a);
    }

    @Override
    public void a(b target) {

        // Entries with the same index in target are overwritten; its other entries stay.
        target.a.putAll(this.a);
    }


    @Override
    public String toString() {
        Map copy = new HashMap();
        for (Map.Entry e : this.a.entrySet())
            copy.put("dimension" + e.getKey(), e.getValue());
        return a(copy);
    }
}
