package com.mathworks.deployment.util;

import com.mathworks.util.PlatformInfo;

/* Stand-in for the host's deployment framework (not in any part): where a dialog puts its OK and Help options,
 * by the platform's order (the Mac puts the confirming option last). */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static int getOkOptionIndex() {
        return PlatformInfo.isMacintosh() ? 1 : 0;
    }

    public static int getHelpOptionIndex() {
        return PlatformInfo.isMacintosh() ? 0 : 1;
    }
}
