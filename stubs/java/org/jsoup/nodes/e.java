package org.jsoup.nodes;

/**
 * Thin adapter over a jsoup Document.
 */
public class e extends g {
    public e(Document document) {
        super(document);
    }
}
