package com.mathworks.mwswing;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import sun.awt.DisplayChangedListener;
import sun.java2d.SunGraphicsEnvironment;

/**
 * This class will detect when the screen size changes and will hide and re-show all base frames in the system so they
 * can reposition/resize themselves.
 *
 * This functionality uses the existing sun.awt.DisplayChangedListener mechanism in Java and is therefore subject
 * to any changes to this mechanism that might occur.
 */
public class ScreenSizeChangeHandler {
    static private DisplayChangedListener sDisplayChangedListener = null;

    /**
     * Add listeners that detect when the screen size changes.
     */
    public static void install() {
        // The class check runs before anything below touches the sun.java2d classes.
        if (GraphicsEnvironment.isHeadless() || !isDisplayChangedClassAvailable()) {
            // If we are headless or this function isn't present in the java install
            // don't try to do anything
            return;
        }
        // Make sure we are running a SunGraphicsEnvironment
        GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();

        // Checked only when assertions are enabled; otherwise a different environment fails at the
        // cast with ClassCastException.
        assert localGraphicsEnvironment instanceof SunGraphicsEnvironment;

        // Add a listener for the changed screen sizes
        SunGraphicsEnvironment sge = (SunGraphicsEnvironment) localGraphicsEnvironment;

        // install may run more than once; without removing the old listener, each display change
        // would toggle every frame once per registration.
        if (sDisplayChangedListener != null) {
            sge.removeDisplayChangedListener(sDisplayChangedListener);
        }

        sDisplayChangedListener = new DisplayChangedHandler();
        sge.addDisplayChangedListener(sDisplayChangedListener);
    }

    /**
     * A display change handler that invokes a range of visibility changes on base frames in MATLAB so that they can
     * resize and reposition themselves for the new screen size.
     */
    private static class DisplayChangedHandler implements DisplayChangedListener {

        public void displayChanged() {
            handler();
        }

        /**
         * Only size changes matter here.
         */
        public void paletteChanged() {
        }
    }

    public static void handler() {
        // We need to wait for these changes to settle down so schedule the changes for events in the EDT
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Get a list of frames in the system. This should be the frames in MATLAB and any
                // others that happen to be there.
                for (final Frame thisFrame : Frame.getFrames()) {
                    // Frames that are not showing are left hidden.
                    if (thisFrame.isShowing()) {
                        // If the frame is showing then make it invisible for a while
                        thisFrame.setVisible(false);
                        // Now schedule it to be shown in a little bit. It won't be immediately shown since this event
                        // pass through the EDT will complete before it shows up again
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                thisFrame.setVisible(true);
                            }
                        });
                    }
                }
            }
        });
    }

    private static boolean isDisplayChangedClassAvailable() {
        try {
            Class.forName("sun.awt.DisplayChangedListener");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
}
