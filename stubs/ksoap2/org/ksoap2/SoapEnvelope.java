// Stand-in for ksoap2's SoapEnvelope, which no registry here serves: the members KIOSK uses.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The answer's body element, read by the transport. */
    public Object bodyIn;
    /** The request, written by the transport. */
    public Object bodyOut;
}
