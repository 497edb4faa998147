/*
 * Stand-in for the maker's query library (co.id.eazy): the columns and values of one row to
 * write, in the order they were given.
 */
package co.id.eazy.query.service;

import java.util.LinkedHashMap;

public class RecordEntry extends LinkedHashMap<String, String> {

    public void createEntry(String column, String value) {
        put(column, value);
    }
}
