package com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser;

/**
 * A parsed signal (SG_) of a message.
 */
public class ASTSIGNAL {
    public String name;
    public int startBit;
    public int bitLength;
    /** Signal.STANDARD_SIGNAL, MULTIPLEXOR_SIGNAL or MULTIPLEXED_SIGNAL. */
    public int multiplexType;
    /** The multiplexor value that selects a multiplexed signal. */
    public int multiplexValue;
    /** The byte order digit after '@': 0 Motorola (big endian), 1 Intel (little endian). */
    public int byteLayout;
    public double factor;
    public double offset;
    public String units;
    /** Signal.SIGNED, UNSIGNED, IEEE_FLOAT or IEEE_DOUBLE. */
    public int dataType;
}
