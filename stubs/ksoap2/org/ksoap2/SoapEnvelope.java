/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, which no registry here serves: a small
 * working replacement written from Service.java's calls, holding a request and its reply.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;
    /** The request's method element, and what the reply's body gave back. */
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
