package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

/**
 * Set of static debug utilities for FigurePeer. The main embeded object, "Logger", has two features: A logging
 * function that allows clients to disable or enable particular groups of messages. It allows you to view those messages
 * in a log file, a cmd window, and/or a separate graphical log window
 * 
 */

public class DebugUtilities {
    // The single logger instance used in the entire application
    private static Logger sLogger = null;

    // Create the logger when the class is loaded.
    static {
        // Until the scheduled runnable runs, sLogger is null and every static method below returns
        // without effect.
        initializeLogger();
    }

    // Initializes the sLogger on the event dispatch thread
    public static void initializeLogger() {
        Runnable r = new Runnable() {
            public void run() {
                sLogger = new Logger();
            }
        };

        // Creation is scheduled only when no logger exists yet.
        if (null == sLogger) {
            FigurePeer.runOnEDT(r);
        }
    }

    /* possible values and effects:
     * 0 logging off 
     * 1 messages to standard output 
     * 2 messages to debug log file 
     * 4 messages to logging window 
     * 16 surprising events 
     * 32 method tracing 
     * 64 invoke tracing 
     * 128 size changes 
     * 256 listeners 
     * 512 events 
     * 1024 desktop 
     * 2048 modal 
     * 4096 figure tree locking 
     * 8192 temp 
     * 16384 activate */

    public static final int DEBUG_CMD_WINDOW = 1;
    /**
     * Bits 1, 2 and 4 choose output targets. The higher bits choose message classes, and both
     * kinds share one level value.
     */
    public static final int DEBUG_LOG_FILE = 2;
    public static final int DEBUG_LOG_WINDOW = 4;
    public static final int DEBUG_SURPRISES = 16;
    public static final int DEBUG_TRACE_METHODS = 32;
    public static final int DEBUG_TRACE_INVOKES = 64;
    public static final int DEBUG_SIZE = 128;
    public static final int DEBUG_LISTENERS = 256;
    public static final int DEBUG_EVENTS = 512;
    public static final int DEBUG_DESKTOP = 1024;
    public static final int DEBUG_MODAL = 2048;
    public static final int DEBUG_TREELOCK = 4096;
    public static final int DEBUG_ACTIVATE = 16384;
    public static final int DEBUG_TEMP = 8192;

    /**
     * This logger class allows for messages to be passed on to standard output, a log file or the logging window
     * itself. This logger class should only be accessed by one thread and not in multiple threads.
     */
    private static class Logger {
        MJFrame logFrame = new MJFrame("Logger");
        MJTextArea jta = new MJTextArea();
        MJScrollPane jsp = new MJScrollPane(jta);
        PrintStream ps;
        private int fDebug = 0;

        public Logger() {
            // The constructor builds Swing components, so it must run on the event dispatch
            // thread.
            assert SwingUtilities.isEventDispatchThread();
            MJButton clear = new MJButton("Clear");
            clear.addActionListener(new MyActionListener());
            MJPanel topPanel = new MJPanel(new FlowLayout());
            topPanel.add(clear);

            logFrame.getContentPane().add(jsp, BorderLayout.CENTER);
            logFrame.getContentPane().add(topPanel, BorderLayout.NORTH);
            logFrame.setSize(200, 400);
        }

        public void setDebugOptions(int level) {
            fDebug = level;
        }

        public boolean isDebugOptions() {
            // Any nonzero level counts, even one with no output target bit.
            if (fDebug == 0) return false;
            return true;
        }

        /* log it to where it goes */
        final void logMessage(int debugClass, String joe, Object mss) {

            // 7 masks the three target bits. Level 32 alone selects method tracing but writes
            // nothing, while 33 sends it to standard output.
            if ((fDebug & 7) == 0) {
                return; // early exit if no output target is enabled.
            }
            // With level 33, a message of class 64 gives 64 & 33 == 0 and is dropped.
            if ((debugClass & fDebug) == 0) {
                return; // early exit if silenced here.
            }

            if ((fDebug & 1) != 0) {
                System.out.println(joe + " " + mss);
            }
            if ((fDebug & 2) != 0) {
                println(joe + " " + mss);
            }
            if ((fDebug & 4) != 0) {
                showln(joe + " " + mss);
            }
        }

        /**
         * This function appends the given message to the log file.
         */
        private void println(String msg) {
            // The file is opened on first write, relative to the working directory, and an
            // existing file is overwritten. If the open fails, ps stays null and the next message
            // tries again.
            if (ps == null) {
                try {
                    ps = new PrintStream(new FileOutputStream("figure_log.txt"));
                } catch (IOException ioe) {
                }
            }

            if (ps != null) {
                ps.println(msg);
                // Each line is flushed so the file is current without a close.
                ps.flush();
            }
        }

        /**
         * This is the function that logs the input to the GUI window that is set up by this Logger.
         */
        private void showln(String msg) {
            // A newline is added so each message occupies its own line in the text area.
            if (!msg.endsWith("\n")) {
                msg = msg.concat("\n");
            }

            // The anonymous Runnable below needs a final copy of the message.
            final String finalMessage = msg;
            FigurePeer.runOnEDT(new Runnable() {
                public void run() {
                    if (!logFrame.isVisible()) {
                        logFrame.setVisible(true);
                    }
                    jta.append(finalMessage);
                    // Scrolling to the maximum keeps the newest message in view.
                    jsp.getVerticalScrollBar().setValue(jsp.getVerticalScrollBar().getMaximum());
                }
            });
        }

        /**
         * This class erases the text in the log window when the Clear button is pressed.
         */
        private class MyActionListener implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                jta.setText("");
            }
        } // private class to listen to the clear button
    }

    /** 
     * Sets the debug options of the logger, if it has been created.
     */
    public static void setDebugOptions(int level) {
        // Options set before the logger exists are lost, not kept for later.
        if (sLogger == null) {
            return;
        }
        sLogger.setDebugOptions(level);
    }

    public static boolean isDebugOptions() {
        if (sLogger == null) {
            return false;
        }
        return sLogger.isDebugOptions();
    }

    /** 
     * Passes the message to the logger, if it has been created.
     */
    public static void logMessage(int debugClass, String joe, Object mss) {
        if (sLogger == null) {
            return;
        }

        sLogger.logMessage(debugClass, joe, mss);

    }
}
