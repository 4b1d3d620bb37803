/*
 * Stand-in for ksoap2-android's PropertyInfo (see SoapEnvelope): one named argument of a call.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
