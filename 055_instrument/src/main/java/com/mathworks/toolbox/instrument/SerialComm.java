package com.mathworks.toolbox.instrument;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * The machine's serial ports, as the serial objects name them.
 */
public class SerialComm {

    private static final String[] PORT_PREFIXES = {"ttyS", "ttyUSB", "ttyACM"};

    /** The serial port device files of this machine, sorted; an empty array when there are none. */
    public static String[] findAllPorts() {
        Vector<String> ports = new Vector<String>();
        String[] names = new File("/dev").list();
        if (names != null) {
            for (String name : names)
                for (String prefix : PORT_PREFIXES)
                    if (name.startsWith(prefix))
                        ports.addElement("/dev/" + name);
        }
        String[] result = ports.toArray(new String[0]);
        Arrays.sort(result);
        return result;
    }
}
