/*
 * Expects b.a() to return a copy that can be changed without touching field a, and expects
 * toString to print keys in sorted order with one leading ampersand dropped from each (&&x gives
 * &x, &cd gives cd).
 */
package com.google.android.gms.analytics.a;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class BTest {
    @Test
    public void copyAndText() {
        Map<String, String> m = Map.of("&cd", "s", "&&x", "1", "k", "v");
        b x = new b();
        x.a = new HashMap<>(m);
        Map<String, String> copy = x.a();
        assertEquals(m, copy);
        copy.put("z", "q");
        copy.remove("k");
        assertEquals(m, x.a);
        assertEquals("{&x=1, cd=s, k=v}", x.toString());
    }
}
