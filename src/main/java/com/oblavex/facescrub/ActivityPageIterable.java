/*
 * Walks the activity log of the logged-in account as a sequence of pages, where each page is a
 * list of month-section URLs inside the requested time range. The public constructor fetches the
 * log's first page. From it, month links become the first page's links and every other section
 * link is queued as pending. Each later page is built from the head of that queue by nextPage,
 * which fetches again. Checked parse and I/O failures are rethrown as ParseRuntimeException and
 * IoRuntimeException so they can escape Iterator.next.
 */
package com.oblavex.facescrub;

import android.net.Uri;

import com.oblavex.ChangeUpException;
import com.oblavex.IoRuntimeException;
import com.oblavex.ParseRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Iterates over the month section links of the activity log, loading pending sections page by page.
 */
public class ActivityPageIterable implements Iterable<List<String>> {
    private FacebookCredential credential;
    private List<String> pendingSections;
    private List<String> links;
    private long startTime;
    private long endTime;
    private String logFilter;

    /**
     * Filled in order with the site address, the user id and the log filter.
     */
    private final String urlFormat = "%s/%s/allactivity?log_filter=%s";

    /**
     * The site's address: the system property com.oblavex.siteUrl, read on each use, points runs
     * and tests at another host.
     */
    public static String siteUrl() {
        return System.getProperty("com.oblavex.siteUrl", "https://m.facebook.com");
    }
    /**
     * Matches anchors whose href starts with /<userId>/allactivity, so only links into this
     * account's own log are kept.
     */
    private final String linkSelector = "a[href^=/%s/allactivity]";
    private final String lastStoryParam = "lastStoryTimestamp";
    private final String sectionLoadingParam = "sectionLoadingID";
    private final String timeStartParam = "timestart";
    private final String timeEndParam = "timeend";

    /**
     * Constructs an activity-log iterable, loading the first page immediately.
     */
    public ActivityPageIterable(final FacebookCredential credential, final long startTime, final long endTime, final String logFilter) {
        try {
            this.credential = credential;
            this.startTime = startTime;
            this.endTime = endTime;
            // logFilter must be set before fetchLinks runs, because fetchLinks reads the field to
            // build the first URL.
            this.logFilter = logFilter;

            links = new ArrayList<String>();
            pendingSections = new ArrayList<String>();

            for (Iterator<Element> iterator = fetchLinks(credential, startTime, endTime).iterator(); iterator.hasNext();) {
                Element e = iterator.next();
                String url = e.attr("abs:href");
                String section = Uri.parse(url).getQueryParameter("sectionID");

                // Links with no sectionID, or with a non-month section, go to the pending queue.
                // Only this first-page constructor fills that queue.
                if (section != null && section.contains("month")) {
                    links.add(url);
                } else {
                    pendingSections.add(url);
                }
            }
        } catch (ChangeUpException e) {
            // Wrapped as runtime exceptions because nextPage calls this constructor from
            // Iterator.next, which cannot throw checked exceptions.
            throw new ParseRuntimeException(e);
        } catch (IOException e) {
            throw new IoRuntimeException(e);
        }
    }

    protected ActivityPageIterable(final FacebookCredential credential, final long startTime, final long endTime, final String pageUrl,
                                   final List<String> pendingSections, final String logFilter) {

        try {
            this.credential = credential;
            this.startTime = startTime;
            this.endTime = endTime;
            this.pendingSections = pendingSections;
            this.logFilter = logFilter;

            links = new ArrayList<String>();

            for (Iterator<Element> iterator = fetchFilteredLinks(credential, startTime, endTime, pageUrl).iterator(); iterator.hasNext();) {
                Element link = iterator.next();
                String url = link.attr("abs:href");
                String section = Uri.parse(url).getQueryParameter("sectionID");

                // On later pages, non-month links are dropped, so no new pending sections are
                // found after the first page.
                if (section != null && section.contains("month")) {
                    links.add(url);
                }
            }
        } catch (ChangeUpException e) {
            throw new ParseRuntimeException(e);
        } catch (IOException e) {
            throw new IoRuntimeException(e);
        }
    }

    private Elements fetchLinks(final FacebookCredential credential, final long startTime, final long endTime) throws ChangeUpException, IOException {
        String url = String.format(urlFormat, siteUrl(), credential.getUserId(), logFilter);
        return fetchFilteredLinks(credential, startTime, endTime, url);
    }

    private Elements fetchFilteredLinks(final FacebookCredential credential, final long startTime, final long endTime, final String url) throws ChangeUpException, IOException {
        Connection.Response response = null;
        Map<String, String> cookies = credential.getCookies();
        int i;
        int errorCount = 0;

        while(true) {
            // The counter grows before each attempt, so the IOException is rethrown on the fourth
            // failed attempt: four tries in all.
            errorCount++;

            try {
                response = Jsoup.connect(url).cookies(cookies).execute();

                if(response != null) {
                    break;
                }
            } catch(IOException ex) {
                if(errorCount > 3) {
                    throw ex;
                }
            }
        }

        Document doc = response.parse();

        if(doc == null) {
            throw new ChangeUpException("ActivityPage.getElements() parsing failure #doc");
        }

        Elements elements = doc.select(String.format(linkSelector, credential.getUserId()));

        if(elements == null) {
            throw new ChangeUpException("ActivityPage.getElements() parsing failure #elements");
        }

        // A link is dropped if it carries lastStoryTimestamp, or if its range lies outside
        // [startTime, endTime]. For example, with startTime 100 and endTime 200: timestart 250 is
        // dropped because 200 <= 250; a month section with timeend 220 is dropped because 200 <
        // 220; any section with timeend 90 is dropped because 100 > 90.
        for(i = 0; i < elements.size(); i++) {
            if(!elements.get(i).hasAttr("href")) {
                throw new ChangeUpException("ActivityPage.getElements() parsing failure #elements.href");
            }

            String href = elements.get(i).attr("href");
            Uri uri = Uri.parse(href);

            if(uri.getQueryParameter(lastStoryParam) != null ||
                (endTime <= new Long(uri.getQueryParameter(timeStartParam))) ||
                (uri.getQueryParameter("sectionID") != null && uri.getQueryParameter("sectionID").contains("month") &&
                    (endTime < new Long(uri.getQueryParameter(timeEndParam)))) ||
                (uri.getQueryParameter("sectionID") != null && startTime > new Long(
                        uri.getQueryParameter(timeEndParam)))) {

                /* Drop links that continue a story list or lie outside the time range. */

                elements.remove(i);
                // After remove, the next element shifts into index i. Stepping i back makes the
                // loop's i++ visit it, so no element is skipped.
                i--;
            }
        }

        return elements;
    }

    public List<String> getLinks() {
        return links;
    }

    protected ActivityPageIterable nextPage() {
        // Needs at least one pending section, since get(0) throws on an empty list. The head
        // becomes the new page's URL and the rest, as a subList view, becomes its pending queue.
        return new ActivityPageIterable(credential, startTime, endTime,
            pendingSections.get(0), pendingSections.subList(1, pendingSections.size()), logFilter);
    }

    public boolean hasPendingSections() {
        return pendingSections.isEmpty() == false;
    }

    protected class PageIterator implements Iterator<List<String>> {
        private ActivityPageIterable page;
        private boolean firstPage;

        /**
         * firstPage starts true so that the first next returns the already-fetched links without
         * another request.
         */
        protected PageIterator(final ActivityPageIterable page) {
            this.page = page;
            this.firstPage = true;
        }

        public List<String> advance() {
            if (firstPage) {
                firstPage = false;
            } else {
                if (!hasNext()) {
                    throw new NoSuchElementException("No more activity pages");
                }

                // Each later step performs a network fetch through the constructor, so next can
                // throw the wrapped runtime exceptions.
                page = page.nextPage();
            }

            return page.getLinks();
        }

        @Override
        public boolean hasNext() {
            // True on the first call even when the page has no links. After that it is true only
            // while sections remain queued.
            return firstPage || page.hasPendingSections();
        }

        @Override
        public List<String> next() {
            return advance();
        }
    }

    @Override
    public Iterator<List<String>> iterator() {
        return new PageIterator(this);
    }
}
