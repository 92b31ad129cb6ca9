package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTException;
import java.awt.Robot;

/**
 * Utility class that wraps {@link Robot} construction to check if Robot is
 * functional on the current platform.
 *
 */
public class RobotUtils {

    /**
     * Cleared after the first failed construction and never set back, so every later call throws
     * without trying again.
     */
    private static boolean sRobotSupported = true;
    /**
     * Message of that first failure, reused for every later exception.
     */
    private static String sRobotErrorMessage;

    /**
     * See {@link java.awt.Robot#Robot()} except throws an {@link AWTException} if
     * the {@link Robot} API is not well-supported on the current platform. On:
     * <ul>
     * <li>platforms other than Macintosh, creates and returns a Robot instance that
     * may throw an {@link AWTException} based on certain conditions (see
     * {@link java.awt.Robot#Robot()} javadoc).</li>
     * <li>Macintosh, does not create any instance and throws an
     * {@link AWTException}.</li>
     * </ul>
     * In the worst case, an {@link AWTException} is thrown once from Robot
     * construction per JVM and all subsequent attempts to create Robot may throw
     * {@link AWTException} without any Robot construction attempts.
     *
     * @return fully-constructed Robot instance
     * @throws AWTException if Robot API is not well-supported on the current
     *                      platform. See {@link #isSupportedRobotPlatform()}.
     */
    public static Robot createRobot() throws AWTException {
        // Defaults to skipping Robot construction on Macintosh.
        return createRobot(false);
    }

    /**
     * See {@link java.awt.Robot#Robot()} except lazily checks for functionality
     * on the current platform. On:
     * <ul>
     * <li>platforms other than Macintosh, creates and returns a Robot instance that
     * may throw an {@link AWTException} based on certain conditions (see
     * {@link java.awt.Robot#Robot()} javadoc).</li>
     * <li>Macintosh, does not create any instance and throws an
     * {@link AWTException}.</li>
     * </ul>
     * In the worst case, an {@link AWTException} is thrown once from Robot
     * construction per JVM and all subsequent attempts to create Robot may throw
     * {@link AWTException} without any Robot construction attempts.
     *
     * @param allPlatforms specify as true to force attempts to create a Robot
     *                     instance on the Macintosh platform.
     *
     * @return fully-constructed Robot instance
     * @throws AWTException if Robot creation is unsupported, see also
     *                      {@link java.awt.Robot#Robot()}. On the Macintosh platform, must
     *                      specify allPlatforms as true to get past this point.
     */
    public static Robot createRobot(boolean allPlatforms) throws AWTException {
        // The platform check comes before the cached failure, so on Macintosh without allPlatforms
        // this message is thrown even if no Robot was ever tried.
        if (!allPlatforms && !isSupportedRobotPlatform()) {
            throw new AWTException("Robot API is not currently "
                    + "well-supported on this platform; specify allPlatforms true "
                    + "to create Robot instance anyway.");
        }

        if (sRobotSupported) {
            try {
                return new Robot();
            } catch (AWTException e) {
                // Record the failure so later calls throw at once; the original exception itself
                // is not rethrown.
                sRobotSupported = false;
                sRobotErrorMessage = e.getLocalizedMessage();
            }
        }

        // Reached only after a construction failure, in this call or an earlier one.
        throw new AWTException(sRobotErrorMessage);
    }

    /**
     * @return true if and only if, in general, the Robot API is supported on this
     * platform.
     */
    public static boolean isSupportedRobotPlatform() {
        // The only platform rejected here is Macintosh.
        return !(PlatformInfo.isMacintosh());
    }
}
