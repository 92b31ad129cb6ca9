package com.mathworks.toolbox.instrument;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The VISA-serial objects' record of the serial ports (for example "ASRL1") that their open
 * objects hold, which the VISA resource lists leave out. The VISA-serial object itself is in no
 * part, so no port is held here.
 */
public class SerialVisa {

    private static final Set<String> portsInUse = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isInUse(String port) {
        return portsInUse.contains(port);
    }
}
