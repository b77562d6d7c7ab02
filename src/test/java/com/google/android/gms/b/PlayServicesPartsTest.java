/*
 * Exercises several single-letter classes through reflection and Robolectric shadows: merging and
 * printing of holder objects, readings taken from battery and screen state, a per-package flag
 * check, and typed flag lookups answered by a proxy. field() reaches private and static fields by
 * making them accessible. reset() puts back the static state that flags() changes, so each test
 * starts from the same defaults.
 */
package com.google.android.gms.b;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.os.Process;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesPartsTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Arguments of the latest proxy call, filled in by the handler in flags() and compared by
     * check().
     */
    private final Object[] last = new Object[2];

    /**
     * getDeclaredField finds only fields declared on k itself, not inherited ones.
     */
    private static Field field(Class<?> k, String n) throws Exception {
        Field f = k.getDeclaredField(n);
        f.setAccessible(true);
        return f;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void holders() throws Exception {
        b bs = new b(), bt = new b();
        ((Map<Integer, String>) field(b.class, "a").get(bs)).putAll(Map.of(1, "x", 2, "y"));
        ((Map<Integer, String>) field(b.class, "a").get(bt)).putAll(Map.of(1, "old", 10, "z"));
        // bv is taken before the merge yet is expected to show the merged entries, and put on it
        // must throw, so a() is expected to return a read-only live view.
        Map<Integer, String> bv = bt.a();
        bs.a(bt);
        // On a shared key the source wins: key 1 becomes x, key 10 stays z, and key 2 is added.
        assertEquals(Map.of(1, "x", 2, "y", 10, "z"), bv);
        // Integer keys print as dimension plus the number, ordered as strings, so dimension10
        // comes before dimension2.
        assertEquals("{dimension1=x, dimension10=z, dimension2=y}", bt.toString());
        assertThrows(UnsupportedOperationException.class, () -> bv.put(3, "w"));

        d ds = new d(), dt = new d();
        // &cd and cd are expected to land on the same key cd, where the later value 2 wins, while
        // &&x keeps one ampersand.
        ds.a("&cd", "1");
        ds.a("cd", "2");
        ds.a("&&x", "3");
        dt.a("cd", "old");
        dt.a("k", "v");
        Map<String, Object> dv = dt.a();
        ds.a(dt);
        assertEquals(Map.of("cd", "2", "&x", "3", "k", "v"), dv);
        assertEquals("{&x=3, cd=2, k=v}", dt.toString());
        assertThrows(UnsupportedOperationException.class, () -> dv.put("n", "w"));
        // A key made of a lone ampersand and an empty key are rejected as invalid; a null key
        // throws NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> ds.a("&", "v"));
        assertThrows(IllegalArgumentException.class, () -> ds.a("", "v"));
        assertThrows(NullPointerException.class, () -> ds.a(null, "v"));

        p ps = new p(), pt = new p();
        ps.a("app");
        ps.c("");
        pt.b("1.0");
        pt.c("id");
        ps.a(pt);
        // Each value set on ps replaces pt's, except the empty value given to c, which leaves pt's
        // id in place; the installer id, never set, prints as null.
        assertEquals("{appId=id, appInstallerId=null, appName=app, appVersion=1.0}", pt.toString());
    }

    /**
     * Sends a sticky battery broadcast with the given plugged, level and scale extras and sets the
     * shadow screen state.
     */
    private void battery(int plugged, int level, int scale, boolean screen) {
        c.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("plugged", plugged).putExtra("level", level).putExtra("scale", scale));
        shadowOf(c.getSystemService(PowerManager.class)).setIsInteractive(screen);
    }

    @Test
    public void power() throws Exception {
        // k.a is expected to return 1 for plugged 4 with the screen off, and 2 when unplugged with
        // the screen on.
        battery(4, 1, 2, false);
        assertEquals(1, k.a(c));
        battery(0, 1, 2, true);
        assertEquals(2, k.a(c));
        // Static c is set to NaN before the read, and the reading is level/scale, here 1/2 = 0.5.
        field(k.class, "c").setFloat(null, Float.NaN);
        assertEquals(0.5f, k.b(c), 0);
        // The new 3/4 reading shows only once 60 s have passed: at 59 s k.b still gives 0.5, at 60
        // s it gives 0.75.
        battery(0, 3, 4, true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        assertEquals(0.5f, k.b(c), 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(0.75f, k.b(c), 0);
    }

    private void install(String name, int flags) {
        PackageInfo i = new PackageInfo();
        i.packageName = name;
        i.applicationInfo = new ApplicationInfo();
        i.applicationInfo.packageName = name;
        i.applicationInfo.flags = flags;
        shadowOf(c.getPackageManager()).installPackage(i);
    }

    @Test
    public void packageFlag() {
        // "off" carries every flag bit except 0x200000, so the result depends on that bit alone;
        // "none" is never installed and gives false.
        install("on", 0x200000);
        install("off", ~0x200000);
        assertTrue(h.a(c, "on"));
        assertFalse(h.a(c, "off"));
        assertFalse(h.a(c, "none"));
    }

    /**
     * Asserts the flag's value and that the proxy was last called with key k and the flag's
     * default.
     */
    private void check(f<?> flag, Object want, Object def) {
        assertEquals(want, flag.c());
        assertArrayEquals(new Object[] {"k", def}, last);
    }

    @After
    public void reset() throws Exception {
        // Resets the static state the flags test changes: d to null, e to 0 and the
        // common.internal flag to false.
        field(f.class, "d").set(null, null);
        field(f.class, "e").set(null, 0);
        com.google.android.gms.common.internal.a.a = false;
    }

    @Test
    public void flags() throws Exception {
        com.google.android.gms.common.internal.a.a = true;
        // e equals this process's uid and the common.internal flag is on, but with d still null
        // h.a() is expected to be false and the flag to return its default.
        field(f.class, "e").set(null, Process.myUid());
        assertFalse(h.a());
        assertEquals("d", f.a("k", "d").d());
        Class<?> i = Class.forName("com.google.android.gms.b.f$a");
        Map<Class<?>, Object> answers = Map.of(String.class, "s", Integer.class, 7, Long.class, 8L, Float.class, 9f, Boolean.class, true);
        // The proxy implements f$a, copies the first two arguments of each call into last, and
        // answers from the map keyed by the called method's return type.
        field(f.class, "d").set(null, Proxy.newProxyInstance(i.getClassLoader(), new Class<?>[] {i}, (o, m, a) -> {
            System.arraycopy(a, 0, last, 0, 2);
            return answers.get(m.getReturnType());
        }));
        assertTrue(h.a());
        check(f.a("k", "d"), "s", "d");
        check(f.a("k", 1), 7, 1);
        check(f.a("k", 2L), 8L, 2L);
        check(f.a("k", 3f), 9f, 3f);
        check(f.a("k", false), true, false);
        f<String> over = f.a("k", "d");
        // With g set on the instance, c() returns g without calling the proxy, as the still-null
        // last[0] shows.
        field(f.class, "g").set(over, "g");
        last[0] = null;
        assertEquals("g", over.c());
        assertNull(last[0]);
        // h.a() is true only with d set, e equal to this uid and the common.internal flag on;
        // changing either of the last two makes it false.
        field(f.class, "e").set(null, Process.myUid() + 1);
        assertFalse(h.a());
        com.google.android.gms.common.internal.a.a = false;
        field(f.class, "e").set(null, Process.myUid());
        assertFalse(h.a());
    }
}
