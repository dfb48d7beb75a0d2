/*
 * An unchangeable name and value pair, with equality and hash over both, so headers can sit in
 * sets.
 */
package com.cybezo.net;

/**
 * One HTTP header: name and value.
 */
public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Header))
            return false;
        Header other = (Header) o;
        // Names compare case-sensitively here, unlike the lookups in DynamicHeaders; a null value
        // equals only another null value.
        return name.equals(other.name) && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + (value == null ? 0 : value.hashCode());
    }
}
