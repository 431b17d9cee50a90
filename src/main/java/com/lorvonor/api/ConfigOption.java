/*
 * A string-valued provider setting of a given kind; writeValue reports whether the write
 * succeeded.
 */
package com.lorvonor.api;

public interface ConfigOption {

    enum Kind {BOOLEAN, INTEGER, DOUBLE, STRING, ENUM}

    String id();

    String label();

    Kind kind();

    String readValue();

    boolean writeValue(String value);

    default String[] allowedValues() {
        return new String[0];
    }
}
