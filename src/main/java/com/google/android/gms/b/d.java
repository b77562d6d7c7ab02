/*
 * Stores named values whose names lose one leading "&", with a read-only view, a merge into
 * another instance and a toString through the inherited a(Map).
 */
package com.google.android.gms.b;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class d
        extends com.google.android.gms.c.d<d> {
    private final Map<String, Object> a = new HashMap<>();

    /**
     * The name is checked before and after trimming; the second call gets the trimmed name, so
     * "&cd" is stored as "cd" and a bare "&" reaches it as an empty string.
     */
    private String a(String name) {
        com.google.android.gms.common.internal.d.a(name);
        if ((name != null) && (name.startsWith("&"))) name = name.substring(1);
        com.google.android.gms.common.internal.d.a(name, "Name can not be empty or \"&\"");
        return name;
    }


    public Map<String, Object> a() {

        return Collections.unmodifiableMap(this.a);
    }

    @Override
    public void a(d target) {

        com.google.android.gms.common.internal.d.a(target);
        // Same-named values already in target are replaced.
        target.a.putAll(this.a);
    }

    public void a(String name, String value) {

        name = a(name);
        this.a.put(name, value);
    }

    @Override
    public String toString() {

        return a(this.a);
    }
}
