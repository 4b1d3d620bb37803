/*
 * Stand-in for kobjects' Base64 (shipped with ksoap2-android, which no registry here serves):
 * standard base64, handed on to java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

    public static byte[] decode(String string) {
        return java.util.Base64.getDecoder().decode(string);
    }
}
