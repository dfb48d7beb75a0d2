/*
 * Keeps the headers to add to requests in a copy-on-write list, with at most one header per name,
 * where names are compared ignoring case. put removes any header of that name before it adds the
 * new one, so the newest value wins. remove and removeHeader do the same removal, and contains
 * runs the same case-blind match.
 */
package com.cybezo.net;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of headers that the app's HTTP client adds to every request while they are in it; one
 * value per name.
 */
public class DynamicHeaders {
    /**
     * Copy-on-write: each change copies the array, and an iterator sees the list as it was when
     * the iterator was made.
     */
    public final List<Header> headerList = new CopyOnWriteArrayList<>();

    public DynamicHeaders() {
    }

    /**
     * Putting "Accept" with "a" and then "accept" with "b" removes the first header, which leaves
     * one header named "accept" with value "b".
     */
    public void put(String name, String value) {
        removeHeader(name);
        headerList.add(new Header(name, value));
    }

    public void remove(String name) {
        removeHeader(name);
    }

    /**
     * Removing through the list while walking its iterator works because the iterator reads a
     * snapshot; every match is removed, not just the first.
     */
    public void removeHeader(String name) {
        Iterator<Header> it = headerList.iterator();
        while (it.hasNext()) {
            Header header = it.next();
            if (header.getName().equalsIgnoreCase(name))
                headerList.remove(header);
        }
    }

    public boolean contains(String name) {
        for (Header header : headerList) {
            if (header.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    public void clear() {
        headerList.clear();
    }
}
