package com.mathworks.mwswing;

import java.awt.AWTException;
import java.awt.Robot;

/**
 * Utilities for using java.awt.Robot.
 */
public class RobotUtils {

    /**
     * After one failed creation, every later call throws with the cached message and does not try
     * again.
     */
    private static boolean sRobotSupported = true;
    private static String sRobotErrorMessage = null;

    /**
     * Creates a robot if possible, throwing an exception if not.
     * @return a robot, if it's supported on this platform.
     * @throws AWTException if the platform is not supported or the robot
     *   could not be created.
     */
    public static Robot createRobot() throws AWTException {
        // isSupportedRobotPlatform always returns true, so only the else branch runs.
        if (!isSupportedRobotPlatform()) {
            throw new AWTException("Robot API is not currently well-supported on this platform.");
        } else {
            if (sRobotSupported) {
                try {
                    return new Robot();
                } catch (AWTException e){
                    sRobotSupported = false;
                    sRobotErrorMessage = e.getLocalizedMessage();
                }
            }

            // Reached only after a creation failure, now or earlier.
            throw new AWTException(sRobotErrorMessage);
        }
    }

    public static boolean isSupportedRobotPlatform() {
        // All platforms are assumed acceptable.
        return true;
    }
}
