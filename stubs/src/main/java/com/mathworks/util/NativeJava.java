package com.mathworks.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

/*
 * Stand-in for the host's native window library class com.mathworks.util.NativeJava (not in any
 * part). Called members only. The native library is absent (nativeLibraryExists() is false), so
 * callers take their Java paths; the window calls that callers still make do the plain Java
 * thing, and the ones on native window handles (there are none: every handle is 0) do nothing.
 * changeFileAttribute sets a file read-only ("r") or writable ("w") through java.io.File.
 */
public class NativeJava {
    /** The JVM's clock needs no time zone correction here: the time is returned as given. */
    public static long compensateForTimeZoneProblem(long time) {
        return time;
    }

    public static boolean nativeLibraryExists() {
        return false;
    }

    /** The PDF reader's path, from the native lookup; without the native library none is known. */
    public static String getAcrobatPath() {
        return "";
    }

    public static long getHWnd(Component component) {
        return 0;
    }

    public static long hWndFromComponent(Component component) {
        return 0;
    }

    public static long hWndFromWindow(Window window) {
        return 0;
    }

    public static void setBounds(Window window, int x, int y, int width, int height) {
        window.setBounds(x, y, width, height);
    }

    public static Dimension getRestoredSize(Frame frame) {
        return frame.getSize();
    }

    public static void setRestoredSize(Frame frame, Dimension size) {
        frame.setSize(size);
    }

    public static void setRestoredSize(Frame frame, int width, int height) {
        frame.setSize(width, height);
    }

    public static Point getRestoredLocation(Frame frame) {
        return frame.getLocation();
    }

    public static void setRestoredLocation(Frame frame, Point location) {
        frame.setLocation(location);
    }

    public static void setRestoredLocation(Frame frame, int x, int y) {
        frame.setLocation(x, y);
    }

    /** Returns the handle of the previous small icon: none. */
    public static int setSmallIconImage(Frame frame, Image image, int previousIcon) {
        return 0;
    }

    public static boolean isThisProcessInForeground(long hWnd) {
        return true;
    }

    public static void enableNativeEvents(Window window, long hWnd) {
    }

    public static void disableNativeEvents(long hWnd) {
    }

    public static void enableNativeDialogEvents(Window dialog, long hWnd) {
    }

    public static void copyPrivateEventData(MouseEvent source, MouseEvent target) {
    }

    public static void drawScreenPolygon(int[] xPoints, int[] yPoints) {
    }

    public static boolean winClipboardHasText() {
        return false;
    }

    public static void winPostMessage(long hWnd, int message, int wParam, int lParam) {
    }

    public static void setMinimized(long hWnd, boolean minimized) {
    }

    public static void setfocus(long hWnd) {
    }

    public static String getWindowTitle(long hWnd) {
        return "";
    }

    /** Returns 0 when the window was destroyed: there is no native window to destroy. */
    public static int destroywindow(long hWnd) {
        return 1;
    }

    public static String windowsBrowseForFolder(long hWnd, String message) {
        return null;
    }

    /** The native file dialog is not there: returns null, as for a cancel. */
    public static String createWindowsFileDialogMulti(long hWnd, boolean open, String path, String file,
                                                      String filters, String title, boolean multiSelect,
                                                      boolean fileMustExist, Object reserved) {
        return null;
    }

    public static void macActivateIgnoringOtherApps() {
    }

    public static void changeFileAttribute(String path, String attributes) {
        new File(path).setWritable("w".equals(attributes));
    }

    /**
     * Moves the files (names separated by null characters) to the desktop's trash where the
     * platform has one; otherwise they stay.
     */
    public static void recycleFile(long hWnd, String files) {
        if (files == null || !java.awt.Desktop.isDesktopSupported()
            || !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.MOVE_TO_TRASH)) {
            return;
        }
        for (String name : files.split("\u0000")) {
            if (name.length() > 0) {
                java.awt.Desktop.getDesktop().moveToTrash(new File(name));
            }
        }
    }
}
