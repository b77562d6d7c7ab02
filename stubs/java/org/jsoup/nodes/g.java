package org.jsoup.nodes;

import org.a.c.c;

/**
 * Thin adapter over a jsoup Element.
 */
public class g {
    private final Element element;

    public g(Element element) {
        this.element = element;
    }

    /** Select. */
    public c a(String cssQuery) {
        return new c(element.select(cssQuery));
    }

    /** Attribute, such as "abs:href". */
    public String c(String key) {
        return element.attr(key);
    }

    /** Has attribute. */
    public boolean d(String key) {
        return element.hasAttr(key);
    }
}
