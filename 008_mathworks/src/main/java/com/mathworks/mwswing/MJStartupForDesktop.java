/*
 * Performs the desktop part of Swing start-up once per JVM: it sets the icon of the shared dialog
 * root frame, sets up mouse-wheel redirection and the look and feel, and installs global AWT event
 * listeners. init() runs from the static initializer and again whenever MJStartup.init(true) calls
 * it; sInitialized makes later calls return at once. The flag is set only after every step, so if
 * a step throws, the next call reruns all of them. The listeners are registered with the default
 * Toolkit and stay for the life of the JVM.
 */
package com.mathworks.mwswing;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class MJStartupForDesktop {
    /**
     * Read once at class load; only the exact lower-case value "true" turns the warning on.
     */
    private static final boolean WARN_ABOUT_LOOK_AND_FEEL_CHANGE = "true".equals(System.getProperty("mathworks.WarnAboutLookAndFeelChange"));

    private static boolean sInitialized = false;

    // Minimum interval between triggering the external UI event.
    private static final int MIN_EVENT_GAP = 2000;


    static {
        MJStartupForDesktop.init();
    }


    private MJStartupForDesktop() {
        // This is a static only non-instantiable class
    }


    static void init() {
        if(sInitialized) { // Prevent re-initialization when MJStartup.init() gets invoked more than it needs to be
            return;
        }

        // Set the default icon for all dialogs.
        JOptionPane.getRootFrame().setIconImage(ApplicationIcon.MATLAB_32x32.getIcon().getImage());

        MouseWheelRedirectorUtils.initializeRedirectorAndCreateSettingListener();

        PlafUtils.setLookAndFeel();
        MJStartupForDesktop.warnAboutLookAndFeelChanging();

        // The Escape-key listener is installed on Windows only.
        if (PlatformInfo.isWindows()) {
            MJStartupForDesktop.applyResizeEscapeWorkAround();
        }

        // Activity reporting goes through NativeJava, so the listener is added only when its
        // native library is present.
        if (NativeJava.nativeLibraryExists()) {
            enableUIActivityReporting();
        }

        sInitialized = true;
    }


    /* Optionally print a stack trace whenever the Swing look and feel is changed.
     */
    private static void warnAboutLookAndFeelChanging() {
        if (WARN_ABOUT_LOOK_AND_FEEL_CHANGE) {
            UIManager.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("lookAndFeel".equals(evt.getPropertyName())) {
                        // The exception is built only to print the caller's stack and is never
                        // thrown, so the look-and-feel change still goes ahead.
                        new RuntimeException("The Swing Look and Feel should not be changed").printStackTrace();
                    }
                }
            });
        }
    }


    private static void applyResizeEscapeWorkAround() {
        // Relayout frames on Escape key releases that arrive without a tracked press
        Toolkit.getDefaultToolkit().addAWTEventListener(new EscapeKeyHandler(), AWTEvent.KEY_EVENT_MASK);
    }


    private static class EscapeKeyHandler implements AWTEventListener {
        private boolean fEscapeDown;

        public void eventDispatched(AWTEvent event) {
            if(event.getID() == KeyEvent.KEY_PRESSED || event.getID() == KeyEvent.KEY_RELEASED) {
                KeyEvent keyEvent = (KeyEvent)event;

                int keyCode = keyEvent.getKeyCode();
                if(keyCode == KeyEvent.VK_ESCAPE) {
                    if(event.getID() == KeyEvent.KEY_PRESSED) {
                        fEscapeDown = true;
                    } else { // KEY_RELEASED
                        if(!fEscapeDown) {
                            // windowForComponent finds the top-level window holding the key
                            // event's source, and only a JFrame is revalidated and repainted.
                            Window targetWindow = SwingUtilities.windowForComponent(((KeyEvent)event).getComponent());
                            if(targetWindow instanceof JFrame) {
                                targetWindow.revalidate();
                                targetWindow.repaint();
                            }
                        }
                    }
                }
                fEscapeDown = false;
            }
        }
    }


    private static void enableUIActivityReporting() {
        Toolkit.getDefaultToolkit().addAWTEventListener(new UIActivityReporter(),
                                                        (AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK));
    }


    /**
     * Throttles reports of user activity, so at most one press is reported in each 2000 ms window.
     */
    private static class UIActivityReporter implements AWTEventListener, ActionListener {
        private final Timer timer = new Timer(MIN_EVENT_GAP, this);

        UIActivityReporter() {
            // A single-shot timer stops after one delay, so isRunning() turns false again. If it
            // repeated, it would stay running and block every report after the first.
            timer.setRepeats(false);
        }

        public void eventDispatched(AWTEvent event) {
            // Example: presses at 0, 500 and 2100 ms report at 0 and 2100. The press at 500 falls
            // while the timer started at 0 is still running.
            if((event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == KeyEvent.KEY_PRESSED) && !timer.isRunning()) {
                NativeJava.recordUIEvent();
                // Restart timer
                timer.start();
            }
        }

        /**
         * The timer is only used through isRunning(), so firing it needs no action.
         */
        public void actionPerformed(ActionEvent e) {
            // No event specific implementation
        }
    }
}
