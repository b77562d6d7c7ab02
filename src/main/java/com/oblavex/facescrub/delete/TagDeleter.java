/*
 * Removes photo tags in two requests: it loads the tagged photo page, follows the first link whose
 * href contains action_key=UNTAG, then, unless fake is set, reloads the page up to three times to
 * see that link gone. It returns 1 when confirmed, 2 for a fake run, 3 when still unconfirmed and
 * -2 when interrupted; a missing page or untag link raises ChangeUpException.
 */
package com.oblavex.facescrub.delete;

import com.oblavex.ChangeUpException;
import com.oblavex.ParseRuntimeException;
import com.oblavex.R;
import com.oblavex.facescrub.ActivityScanner;
import com.oblavex.facescrub.FacebookCredential;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TagDeleter extends ActivityScanner {

    private final String untagSelector;

    public TagDeleter() {
        super(
                "DeleteTagsCount",
                "OptFromTags",
                R.string.searching_tags,
                R.plurals.deleted_tag_pl,
                "Tags",
                "taggedphotos",
                "a[href^=/photo.php]");
        untagSelector = "a[href*=action_key=UNTAG]";
    }

    @Override
    protected int processItem(FacebookCredential cred, String itemUrl, boolean fake) throws ChangeUpException, IOException {
        Map<String, String> cookies = cred.getCookies();
        Connection.Response response = Jsoup.connect(itemUrl).cookies(cookies).execute();
        // Each check between requests lets a cancelled scan stop early; Thread.interrupted() also
        // clears the flag.
        if (Thread.interrupted()) return -2;
        Document doc = response.parse();
        if (doc == null) throw new ChangeUpException("Tags.delete() parsing failure #doc");

        Element untagEl = doc.select(untagSelector).first();
        if (untagEl == null || !untagEl.hasAttr("href"))
            throw new ChangeUpException("Tags.delete() parsing failure #untag");
        if (Thread.interrupted()) return -2;
        // The abs: prefix resolves a relative href against the page URL.
        String untagUrl = untagEl.attr("abs:href");
        Jsoup.connect(untagUrl)
                .cookies(cookies)
                .execute();

        // A fake run still sends the untag request but skips confirmation.
        if (fake) return 2;
        if (Thread.interrupted()) return -2;

        // reload the page until the untag link is gone
        int result = 3;
        // Three reads with 1.5 s pauses between them and none after the last, so at most 3 s of
        // sleeping.
        for (int attempt = 1; attempt <= 3; attempt++) {
            try {
                Document checkDoc = Jsoup.connect(itemUrl).cookies(cookies).execute().parse();
                if (checkDoc == null)
                    throw new ParseRuntimeException(new ChangeUpException("Tags.delete() parsing failure #checkDoc"));
                if (checkDoc.select(untagSelector).first() == null) {
                    result = 1;
                    break;
                }
            } catch (IOException ignored) {
            }
            if (attempt != 3) {
                try {
                    Thread.sleep(1500L);
                } catch (InterruptedException ex) {
                    // Restoring the flag lets the caller see the interrupt; a later sleep then
                    // throws at once instead of waiting.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return result;
    }
}
