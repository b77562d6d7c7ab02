/*
 * Signs in to the site by reading its login page with jsoup. authenticate fetches the login form,
 * copies its hidden inputs, adds the username and password, and posts it through submit, which
 * merges the first page's cookies with the answer's cookies. A c_user cookie makes the login a
 * FacebookCredential. A redirect to a checkpoint path throws BirthdayCheckpointException, which
 * carries the cookies and the checkpoint URL so that verifyBirthday can post the date form through
 * the same submit. logout sends the stored cookies to the logout page and only logs a network
 * failure.
 */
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
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Logs in through the site's login form; the session cookies make the credential.
 */
public class FacebookCredentialManager extends CredentialManager {
    /**
     * Connect and read timeout in milliseconds (20 s), passed to every request made here.
     */
    private static final int TIMEOUT = 20000;

    /**
     * A refused login throws AuthenticationException, a page without the expected form
     * ChangeUpException, a network failure IOException, all undeclared; a birthday question throws
     * BirthdayCheckpointException.
     */
    @Override
    @SneakyThrows
    public Credentials authenticate(final String username, final String password) {
        Connection.Response page = Jsoup.connect(ActivityPageIterable.siteUrl() + "/login.php").timeout(TIMEOUT).execute();
        Element form = page.parse().select("form#login_form").first();
        // Both the email and the pass input must be present, so exactly two matches are needed;
        // any other count, or no form, counts as a layout this parser does not know.
        if (form == null || form.select("input[name=email], input[name=pass]").size() != 2) {
            throw new ChangeUpException("FacebookCredentialManager.authenticate() parsing failure #login_form");
        }
        // Hidden inputs go in first, so the user's email and pass replace any hidden field of the
        // same name.
        Map<String, String> fields = hiddenFields(form);
        fields.put("email", username);
        fields.put("pass", password);
        // page.cookies() is copied into a HashMap because submit adds the response cookies into
        // whatever map it is given.
        return submit(form, new HashMap<String, String>(page.cookies()), fields);
    }

    /**
     * An IOException is logged and swallowed, so a failed logout never reaches the caller; the
     * cast means the credentials must be a FacebookCredential.
     */
    @Override
    public void logout(final Context context, final Credentials credentials) {
        try {
            // With followRedirects(false) only the logout request itself is sent and its redirect
            // target is never fetched.
            Jsoup.connect(ActivityPageIterable.siteUrl() + "/logout.php")
                    .cookies(((FacebookCredential) credentials).getCookies())
                    .followRedirects(false)
                    .timeout(TIMEOUT)
                    .execute();
        } catch (IOException e) {
            Log.w("FacebookCredentialManager", "logout failed", e);
        }
    }

    /**
     * Collects the name and value of every hidden input; if two inputs share a name, the later one
     * replaces the earlier.
     */
    private static Map<String, String> hiddenFields(final Element form) {
        Map<String, String> fields = new HashMap<String, String>();
        for (Element input : form.select("input[type=hidden]")) {
            fields.put(input.attr("name"), input.attr("value"));
        }
        return fields;
    }

    /**
     * Posts the form without following the answer's redirect, whose cookies hold the session.
     */
    private FacebookCredential submit(final Element form, final Map<String, String> cookies, final Map<String, String> fields) throws AuthenticationException, IOException {
        // abs:action resolves the form's action against the page URL, so a relative action still
        // gives a full URL. Redirects are not followed, so the Set-Cookie and Location headers
        // checked below come from this response.
        Connection request = Jsoup.connect(form.attr("abs:action")).cookies(cookies).followRedirects(false).timeout(TIMEOUT);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            request.data(field.getKey(), field.getValue());
        }
        Connection.Response response = request.method(Connection.Method.POST).execute();
        // Response cookies are merged over the ones sent, so a cookie the server resets replaces
        // the old value; the credential keeps this merged map.
        cookies.putAll(response.cookies());
        // The presence of c_user is the only success test, and its value is not checked.
        if (cookies.containsKey("c_user")) {
            return new FacebookCredential(cookies);
        }
        String location = response.header("Location");
        // Location may be relative, so it is resolved against the response URL before it is stored
        // in the exception.
        if (location != null && location.contains("/checkpoint")) {
            throw new BirthdayCheckpointException(cookies, new URL(response.url(), location).toString());
        }
        // With neither a session cookie nor a checkpoint redirect, the login counts as refused.
        throw new AuthenticationException();
    }

    /**
     * The site asks for the date of birth before it lets the login through.
     */
    public class BirthdayCheckpointException extends RuntimeException {
        /**
         * Cookies of the half-finished login; verifyBirthday sends them, and submit adds the
         * answer's cookies into this same map.
         */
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
            // The checkpoint page is fetched with the login's cookies, and all three date selects
            // must be present, so exactly three matches are needed.
            Element form = Jsoup.connect(url).cookies(cookies).timeout(TIMEOUT).execute().parse().select("form#checkpoint_form").first();
            if (form == null || form.select("select[name=birthday_day], select[name=birthday_month], select[name=birthday_year]").size() != 3) {
                throw new ChangeUpException("FacebookCredentialManager.verifyBirthday() parsing failure #checkpoint_form");
            }
            // Values are sent as plain decimal strings (5, 7, 1990 give birthday_day=5,
            // birthday_month=7, birthday_year=1990) and are not range-checked here.
            Map<String, String> fields = hiddenFields(form);
            fields.put("birthday_day", String.valueOf(day));
            fields.put("birthday_month", String.valueOf(month));
            fields.put("birthday_year", String.valueOf(year));
            // Uses the same success test as the login, so the answer returns a credential or
            // throws AuthenticationException, or can raise another BirthdayCheckpointException.
            return submit(form, cookies, fields);
        }
    }
}
