/*
 * Stand-in for the kSOAP2 library (org.ksoap2), written from the app's own calls (WebService).
 * SoapObject is the request element of one SOAP call: its namespace, its name and its
 * properties, kept in the order they were added. It holds simple values only (Integer, String,
 * null); no nested objects, no attributes, no reading back.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Properties can only be added here, while a kSOAP2 SoapObject can also be read back with
 * getProperty.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final ArrayList<String> propertyNames = new ArrayList<String>();
    final ArrayList<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property after those already added; the value may be null. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
