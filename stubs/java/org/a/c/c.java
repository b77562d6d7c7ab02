package org.a.c;

import java.util.Iterator;

import org.jsoup.nodes.g;
import org.jsoup.select.Elements;

/**
 * Thin adapter over jsoup's Elements: a list of elements.
 */
public final class c implements Iterable<g> {
    private final Elements elements;

    public c(Elements elements) {
        this.elements = elements;
    }

    public int size() {
        return elements.size();
    }

    /** Get. */
    public g a(int index) {
        return new g(elements.get(index));
    }

    /** Remove. */
    public void b(int index) {
        elements.remove(index);
    }

    /** First, or null. */
    public g c() {
        return elements.isEmpty() ? null : new g(elements.first());
    }

    @Override
    public Iterator<g> iterator() {
        final Iterator<org.jsoup.nodes.Element> it = elements.iterator();
        return new Iterator<g>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public g next() {
                return new g(it.next());
            }
        };
    }
}
