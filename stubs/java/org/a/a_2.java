package org.a;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.jsoup.Connection;

/**
 * Thin adapter over a jsoup Connection, and its nested e over a jsoup Response.
 */
public final class a_2 {
    private final Connection connection;

    a_2(Connection connection) {
        this.connection = connection;
    }

    /** Cookies. */
    public a_2 a(Map<String, String> cookies) {
        connection.cookies(cookies);
        return this;
    }

    /** Follow redirects. */
    public a_2 a(boolean followRedirects) {
        connection.followRedirects(followRedirects);
        return this;
    }

    /** Timeout in milliseconds. */
    public a_2 a(int millis) {
        connection.timeout(millis);
        return this;
    }

    /** A form field. */
    public a_2 a(String key, String value) {
        connection.data(key, value);
        return this;
    }

    /** Executes a GET. */
    public e a() throws IOException {
        return new e(connection.execute());
    }

    /** Executes a POST. */
    public e b() throws IOException {
        return new e(connection.method(Connection.Method.POST).execute());
    }

    public static final class e {
        private final Connection.Response response;

        e(Connection.Response response) {
            this.response = response;
        }

        /** Status code. */
        public int e() {
            return response.statusCode();
        }

        /** URL. */
        public URL a() {
            return response.url();
        }

        /** Cookies. */
        public Map<String, String> b() {
            return response.cookies();
        }

        /** A header. */
        public String c(String name) {
            return response.header(name);
        }

        /** Parses the body. */
        public org.jsoup.nodes.e f() throws IOException {
            return new org.jsoup.nodes.e(response.parse());
        }
    }
}
