package com.a.a.e;

/** Stand-in for the obfuscated JTS ParseException (org.locationtech.jts.io.ParseException). */
public class a_2 extends Exception {

    public a_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
