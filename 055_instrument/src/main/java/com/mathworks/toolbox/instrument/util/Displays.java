package com.mathworks.toolbox.instrument.util;

import com.mathworks.toolbox.instrument.Instrument;

/** The texts that the objects' displays share. */
public class Displays {

    private static final String LINESEP = Instrument.LINESEP;

    /** What a deleted object shows. */
    public static String invalidDisplay() {
        return LINESEP + "   Invalid instrument object." + LINESEP
            + "   This object is not associated with any hardware and" + LINESEP
            + "   should be removed from your workspace using CLEAR." + LINESEP + " " + LINESEP;
    }

    /**
     * The properties that all interface objects can set, as SET lists them; kind "terminator"
     * is an object that reads up to a terminator.
     */
    public static String getSetDisplay(String kind) {
        String text = "    General properties:" + LINESEP
            + "    ByteOrder: [ {littleEndian} | bigEndian ]" + LINESEP;
        if (kind.equals("terminator"))
            text += "    BytesAvailableFcnMode: [ {terminator} | byte ]" + LINESEP;
        return text
            + "    InputBufferSize" + LINESEP
            + "    Name" + LINESEP
            + "    Tag" + LINESEP
            + "    Timeout" + LINESEP
            + "    TimerPeriod" + LINESEP
            + " " + LINESEP;
    }
}
