package com.mathworks.toolbox.instrument.browser.objects;

import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.TCPIP;
import com.mathworks.toolbox.instrument.UDP;
import com.mathworks.toolbox.testmeas.util.TMException;

import javax.swing.JPanel;

/**
 * An instrument that a hardware scan found (or the user added): its type, address and
 * identification, the date of the scan, the page that shows it and, once connected, the
 * instrument object that talks to it.
 */
public class BrowserObject {

    private final String type;
    private final String address;
    private String identification;
    private String scanDate;
    private JPanel panel;
    protected Instrument instrumentObject;

    /** type is the object type ("tcpip", "udp", ...); a network address is "host:port". */
    public BrowserObject(String type, String address, String identification, String scanDate) {
        this.type = type;
        this.address = address;
        this.identification = identification;
        this.scanDate = scanDate;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    public void setPanel(JPanel panel) {
        this.panel = panel;
    }

    /** The instrument object made for this instrument, or null while none was made. */
    public Instrument getInstrumentObject() {
        return instrumentObject;
    }

    /** The instrument object, made the first time (as the type's constructor makes it). */
    public Instrument createInstrumentObject() throws TMException {
        if (instrumentObject == null || !instrumentObject.isvalid())
            instrumentObject = makeInstrumentObject();
        return instrumentObject;
    }

    protected Instrument makeInstrumentObject() throws TMException {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && (type.equals("tcpip") || type.equals("udp"))) {
            String host = address.substring(0, colon);
            int port;
            try {
                port = Integer.parseInt(address.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new TMException("The port of " + address + " is not a number.");
            }
            return type.equals("tcpip") ? new TCPIP(host, port) : new UDP(host, port);
        }
        throw new TMException("No " + type + " object can be made from the browser.");
    }
}
