package com.oblavex.facescrub;

import android.content.Context;
import android.util.Log;

import com.oblavex.AuthenticationException;
import com.oblavex.ChangeUpException;
import com.oblavex.CredentialManager;
import com.oblavex.Credentials;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import org.a.a_2;
import org.a.c_2;
import org.jsoup.nodes.g;

/**
 * Logs in through the site's login form; the session cookies make the credential.
 */
public class FacebookCredentialManager extends CredentialManager {
    private static final int TIMEOUT = 20000;

    /**
     * A refused login throws AuthenticationException, a page without the expected form
     * ChangeUpException, a network failure IOException, all undeclared; a birthday question throws
     * BirthdayCheckpointException.
     */
    @Override
    @SneakyThrows
    public Credentials authenticate(final String username, final String password) {
        a_2.e page = c_2.a(ActivityPageIterable.siteUrl() + "/login.php").a(TIMEOUT).a();
        g form = page.f().a("form#login_form").c();
        if (form == null || form.a("input[name=email], input[name=pass]").size() != 2) {
            throw new ChangeUpException("FacebookCredentialManager.authenticate() parsing failure #login_form");
        }
        Map<String, String> fields = hiddenFields(form);
        fields.put("email", username);
        fields.put("pass", password);
        return submit(form, new HashMap<String, String>(page.b()), fields);
    }

    @Override
    public void logout(final Context context, final Credentials credentials) {
        try {
            c_2.a(ActivityPageIterable.siteUrl() + "/logout.php")
                    .a(((FacebookCredential) credentials).getCookies())
                    .a(false)
                    .a(TIMEOUT)
                    .a();
        } catch (IOException e) {
            Log.w("FacebookCredentialManager", "logout failed", e);
        }
    }

    private static Map<String, String> hiddenFields(final g form) {
        Map<String, String> fields = new HashMap<String, String>();
        for (g input : form.a("input[type=hidden]")) {
            fields.put(input.c("name"), input.c("value"));
        }
        return fields;
    }

    /**
     * Posts the form without following the answer's redirect, whose cookies hold the session.
     */
    private FacebookCredential submit(final g form, final Map<String, String> cookies, final Map<String, String> fields) throws AuthenticationException, IOException {
        a_2 request = c_2.a(form.c("abs:action")).a(cookies).a(false).a(TIMEOUT);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            request.a(field.getKey(), field.getValue());
        }
        a_2.e response = request.b();
        cookies.putAll(response.b());
        if (cookies.containsKey("c_user")) {
            return new FacebookCredential(cookies);
        }
        String location = response.c("Location");
        if (location != null && location.contains("/checkpoint")) {
            throw new BirthdayCheckpointException(cookies, new URL(response.a(), location).toString());
        }
        throw new AuthenticationException();
    }

    /**
     * The site asks for the date of birth before it lets the login through.
     */
    public class BirthdayCheckpointException extends RuntimeException {
        private final Map<String, String> cookies;
        private final String url;

        BirthdayCheckpointException(final Map<String, String> cookies, final String url) {
            this.cookies = cookies;
            this.url = url;
        }

        /**
         * Answers the question with the date of birth (month 1 to 12).
         */
        public FacebookCredential verifyBirthday(final int day, final int month, final int year) throws AuthenticationException, ChangeUpException, IOException {
            g form = c_2.a(url).a(cookies).a(TIMEOUT).a().f().a("form#checkpoint_form").c();
            if (form == null || form.a("select[name=birthday_day], select[name=birthday_month], select[name=birthday_year]").size() != 3) {
                throw new ChangeUpException("FacebookCredentialManager.verifyBirthday() parsing failure #checkpoint_form");
            }
            Map<String, String> fields = hiddenFields(form);
            fields.put("birthday_day", String.valueOf(day));
            fields.put("birthday_month", String.valueOf(month));
            fields.put("birthday_year", String.valueOf(year));
            return submit(form, cookies, fields);
        }
    }
}
