package com.mathworks.toolbox.instrument.events;

/**
 * An instrument object's event as its callback receives it: the event type and the time it
 * happened as a clock vector (year, month, day, hour, minute, seconds).
 */
public class ICEvent {

    private final String type;

    private final double[] absTime;

    /** A datagram's sender and its size, for a datagram's event; null and 0 for others. */
    private String datagramAddress;

    private int datagramPort;

    private int datagramLength;

    public ICEvent(String type, double[] absTime) {
        this.type = type;
        this.absTime = absTime;
    }

    public ICEvent(String type, double[] absTime, String datagramAddress, int datagramPort, int datagramLength) {
        this(type, absTime);
        this.datagramAddress = datagramAddress;
        this.datagramPort = datagramPort;
        this.datagramLength = datagramLength;
    }

    public String getType() {
        return type;
    }

    public double[] getAbsTime() {
        return absTime;
    }

    public String getDatagramAddress() {
        return datagramAddress;
    }

    public int getDatagramPort() {
        return datagramPort;
    }

    public int getDatagramLength() {
        return datagramLength;
    }
}
