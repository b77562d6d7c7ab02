/*
 * Holds four app strings (name, version, id, installer id) with getters and setters, merges them
 * into another instance and prints them through the inherited a(Map).
 */
package com.google.android.gms.b;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class p
        extends com.google.android.gms.c.d<p> {
    private String a;
    private String b;
    private String c;
    private String d;

    public String a() {

        return this.a;
    }

    @Override
    public void a(p target) {

        if (!TextUtils.isEmpty(this.a)) target.a(this.a);
        if (!TextUtils.isEmpty(this.b)) target.b(this.b);
        if (!TextUtils.isEmpty(this.c)) target.c(this.c);
        if (!TextUtils.isEmpty(this.d))
            target.d(this.d);
    }

    public void a(String appName) {

        this.a = appName;
    }

    public String b() {

        return this.b;
    }

    public void b(String appVersion) {

        this.b = appVersion;
    }

    public String c() {

        return this.c;
    }

    public void c(String appId) {

        this.c = appId;
    }

    public String d() {

        return this.d;
    }

    public void d(String appInstallerId) {

        this.d = appInstallerId;
    }

    @Override
    public String toString() {
        // Null fields are still put under their labels, since HashMap accepts null values.
        Map result = new HashMap();
        result.put("appName", this.a);
        result.put("appVersion", this.b);
        result.put("appId", this.c);
        result.put("appInstallerId", this.d);

        return a(result);
    }
}
