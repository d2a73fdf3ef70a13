// A small stand-in for the ksoap2-android library, written for this project: a named element in a
// namespace with ordered properties (the request's method element, or a reply's element).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a child element; the value is sent as its text (null as an empty element). */
    public SoapObject addProperty(String name, Object value) {
        // Values are stored as strings here; ksoap2 keeps the object itself.
        properties.add(new String[] {name, value == null ? null : String.valueOf(value)});
        return this;
    }
}
