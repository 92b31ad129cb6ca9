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

    /** No native library maps drive letters to shares here: the path stands for itself. */
    public static File resolveMappedDriveToUnc(String path) {
        return new File(path);
    }

    /** The stat values of one file, read through java.io.File (st_mtime in seconds). */
    public static class StatEntry {
        public final long st_size;
        public final long st_mtime;
        /** The time of the file's last status change, in seconds. */
        public final long st_ctime;
        public final boolean s_isdir;
        /** The owner's read, write and execute bits, as the native stat gives them (0400, 0200, 0100). */
        public final long st_mode;
        private final String fName;

        StatEntry(File file) {
            fName = file.getName();
            st_size = file.length();
            st_mtime = file.lastModified() / 1000;
            st_ctime = changeTime(file) / 1000;
            s_isdir = file.isDirectory();
            st_mode = (file.canRead() ? 0400 : 0) | (file.canWrite() ? 0200 : 0) | (file.canExecute() ? 0100 : 0);
        }

        public String getName() {
            return fName;
        }

        /** The status change time (milliseconds) where the file system keeps one, else the modification time. */
        private static long changeTime(File file) {
            try {
                Object time = java.nio.file.Files.getAttribute(file.toPath(), "unix:ctime");
                return ((java.nio.file.attribute.FileTime) time).toMillis();
            } catch (Exception e) {
                return file.lastModified();
            }
        }
    }

    public static StatEntry getStat(String path) {
        File file = new File(path);
        return file.exists() ? new StatEntry(file) : null;
    }

    /** Hands each entry of the folder to the receiver until it returns false. */
    public static void listFiles(String path, AsyncReceiver<StatEntry> receiver) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!receiver.receive(new StatEntry(file))) {
                return;
            }
        }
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

    public static long getNativeWindowFromComponent(Component component) {
        return 0;
    }

    public static long hWndFromWindow(Window window) {
        return 0;
    }

    public static void setBounds(Window window, int x, int y, int width, int height) {
        window.setBounds(x, y, width, height);
    }

    public static Dimension getRestoredSize(Window frame) {
        return frame.getSize();
    }

    public static void setRestoredSize(Window frame, Dimension size) {
        frame.setSize(size);
    }

    public static void setRestoredSize(Window frame, int width, int height) {
        frame.setSize(width, height);
    }

    public static Point getRestoredLocation(Window frame) {
        return frame.getLocation();
    }

    public static void setRestoredLocation(Window frame, Point location) {
        frame.setLocation(location);
    }

    public static void setRestoredLocation(Window frame, int x, int y) {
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

    public static void enableNativeDialogEvents(Window dialog, long hWnd, boolean modal) {
    }

    /** Native events of a figure's drawing canvas: there is no native canvas here. */
    public static void enableNativeCanvasEvents(Object canvas, long hWnd) {
    }

    /** The stack of modal native windows: there are none here. */
    public static void clearModalStack() {
    }

    public static void removeHWndFromModalStack(long hWnd) {
    }

    /** Windows font metrics: only on Windows with the native library, so never here. */
    public static void getWindowsTextMetric(long deviceContext, String text, int style, int size, Object metric) {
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

    /** Activity reporting goes to the native library, which is absent: nothing to record. */
    public static void recordUIEvent() {
    }

    /** A Macintosh system colour by name; without the native library, the nearest Java system colour. */
    public static java.awt.Color componentColorFromSystemColor(String name) {
        if (name.indexOf("elected") >= 0) {
            return java.awt.SystemColor.textHighlight;
        }
        return name.startsWith("keyboardFocus") ? java.awt.SystemColor.controlHighlight : java.awt.SystemColor.textText;
    }

    // Called by the older toolkit (mwt): native window menus, native printing and fonts of the
    // Windows host. There is no native side here: the menu and printing calls do nothing, a
    // maximised state is the frame's own, the caret blinks at the toolkit's rate.
    public static long getMenuBar(long hWnd) {
        return 0;
    }

    public static long getSubmenu(long hMenu, int index) {
        return 0;
    }

    public static void drawMenuBar(long hWnd) {
    }

    public static void setMenuItemLabel(long hMenu, int id, String label) {
    }

    public static void attachThreadInput() {
    }

    public static void detachThreadInput() {
    }

    public static int getCaretBlinkRate() {
        Object rate = java.awt.Toolkit.getDefaultToolkit().getDesktopProperty("awt.cursorBlinkRate");
        return rate instanceof Integer ? (Integer) rate : 0;
    }

    public static boolean isMaximized(java.awt.Frame frame) {
        return (frame.getExtendedState() & java.awt.Frame.MAXIMIZED_BOTH) == java.awt.Frame.MAXIMIZED_BOTH;
    }

    public static boolean isMinimized(java.awt.Frame frame) {
        return (frame.getExtendedState() & java.awt.Frame.ICONIFIED) != 0;
    }

    public static void setMaximized(java.awt.Frame frame, boolean maximized) {
        frame.setExtendedState(maximized ? java.awt.Frame.MAXIMIZED_BOTH : java.awt.Frame.NORMAL);
    }

    public static boolean isMaximized(java.awt.Dialog dialog) {
        return false;
    }

    public static boolean isMinimized(java.awt.Dialog dialog) {
        return false;
    }

    public static void setMaximized(java.awt.Dialog dialog, boolean maximized) {
    }

    public static void setMinimized(Window window, boolean minimized) {
        if (window instanceof Frame) ((Frame) window).setExtendedState(minimized ? Frame.ICONIFIED : Frame.NORMAL);
    }

    public static void setNextModalParent(long hWnd) {
    }

    public static String createWindowsFileDialog(long hWnd, boolean open, String path, String file,
                                                 String filter, String title) {
        return null;
    }

    public static void handlePrintRequest(Object request) {
    }

    public static void startJob(long hdc) {
    }

    public static void endJob(long hdc) {
    }

    public static void nextPage(long hdc) {
    }

    public static void setColor(long hdc, int r, int g, int b) {
    }

    public static void setFont(long hdc, String name, int style, int size) {
    }

    public static void getFontMetrics(long hdc, String name, int style, int size, Object metrics) {
    }

    public static int charsWidth(long hdc, String name, int style, int size, char[] chars, int offset, int count) {
        return 0;
    }

    public static void drawChars(long hdc, char[] chars, int offset, int count, int x, int y) {
    }

    public static void drawString(long hdc, String s, int x, int y) {
    }

    public static void drawLine(long hdc, int x1, int y1, int x2, int y2) {
    }

    public static void drawRect(long hdc, int x, int y, int width, int height) {
    }

    public static void fillRect(long hdc, int x, int y, int width, int height) {
    }

    public static void setMenuItemThings(Object menuItem, String label, String mnemonic, String accelerator) {
    }

    /** The native mouse button state; without the native library the buttons read as released (1). */
    public static int getMouseButtonState() {
        return 1;
    }

    /** The process's current folder. */
    public static String getCurrentDirectory() {
        return System.getProperty("user.dir");
    }
}
