/*
 * Deletes one activity item by requesting its URL with the account's cookies and judging the
 * reply; subclasses only supply the settings handed to ActivityScanner.
 */
package com.oblavex.facescrub.delete;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import com.oblavex.ChangeUpException;
import com.oblavex.facescrub.ActivityScanner;
import com.oblavex.facescrub.FacebookCredential;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public abstract class AbstractDeleter extends ActivityScanner {
    private final int expectedStatus;

    protected AbstractDeleter(String counterKey, String prefKey, int processingRes, int doneRes, String name, String pageTabId, String selectorToDelete) {
        super(counterKey, prefKey, processingRes, doneRes, name, pageTabId, selectorToDelete);
        // Every subclass therefore takes an HTTP 302 reply as proof of deletion.
        expectedStatus = HttpURLConnection.HTTP_MOVED_TEMP;
    }

    @Override
    protected final int processItem(FacebookCredential cred, String itemUrl, boolean fake) throws ChangeUpException, IOException {
        // Results: 1 deleted, 3 not confirmed (also after a timeout), -2 interrupted.
        int result = 3;
        try {
            if (Thread.interrupted()) return -2;
            // Redirects are not followed, so the 302 itself stays visible in statusCode().
            Connection.Response response = Jsoup.connect(itemUrl)
                    .cookies(cred.getCookies())
                    .followRedirects(false)
                    .timeout(7000)
                    .execute();
            // A 302 gives 1; any other status gives 3 only if response.url() equals itemUrl,
            // otherwise the page is treated as changed and ChangeUpException is thrown.
            if (response.statusCode() == expectedStatus
                    || itemUrl.equals(response.url().toString())) {
                result = (response.statusCode() == expectedStatus) ? 1 : 3;
            } else
                throw new ChangeUpException("Statuses.delete()");
        } catch (SocketTimeoutException ex) {
            //Фейсбук просто не успел ответить
        }
        return result;
    }
}
