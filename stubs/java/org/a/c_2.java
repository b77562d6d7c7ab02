package org.a;

import org.jsoup.Jsoup;

/**
 * Thin adapter over jsoup under the obfuscated name the app uses: connect.
 */
public final class c_2 {
    private c_2() {
    }

    public static a_2 a(String url) {
        return new a_2(Jsoup.connect(url));
    }
}
