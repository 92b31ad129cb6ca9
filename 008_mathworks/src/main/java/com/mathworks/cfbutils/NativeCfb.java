/*
 * Declares native file-system, shell, icon and dialog routines backed by the "nativecfb" library,
 * which the static initializer loads once when the class is initialized. Directory listing and
 * search hand their results to a StatEntryReceiver callback instead of returning a collection,
 * while getStat returns one StatEntry. The only Java-side logic is collapsing backslashes in
 * Windows paths and finding a native window handle for an AWT component. On Windows that handle
 * comes from the enclosing Window through HWndProvider, and on Mac the root component goes to a
 * native lookup. Methods that take a long hWnd, such as recycleFile and the dialogs, accept that
 * value.
 */
package com.mathworks.cfbutils;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

import javax.swing.SwingUtilities;

public final class NativeCfb {

    static {
        // Catching Throwable keeps class initialization from failing when the library is missing;
        // the stack trace is printed and each native method then fails only when it is called.
        try {
            System.loadLibrary("nativecfb");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static native boolean fileExists(final String name);

    public static native boolean useNormalizedForm(final String name);

    public static native StatEntry getStat(final String name); // returns stat entry for given name

    public static native boolean checkWindowsHiddenFilePreference();

    public static native String getFileTypeDescription(String name, boolean isDir);

    public static native long getFileIconIndex(String name, boolean isDir, boolean isOpen);

    public static native boolean getFileIcon(String name, boolean isDir, boolean open,
                                             final int[] iconInfo);
    
    /**
     * Entries are pushed one at a time to the receiver rather than collected into a return value.
     */
    public static native boolean listFiles(String name,
                                           final StatEntryReceiver receiver);// lists files in provided name

    public static native boolean findFilesWindows(String name, final String pattern,
                                                  final boolean recurse, final StatEntryReceiver receiver);

    public static native String getCurrentDirectory();

    // Collapses repeated backslashes, except in the first two characters so that
    // a leading double backslash (UNC prefix) is kept
    public static String getNormalizedWindowsPath(final File f) {
        final char[] path = f.getAbsolutePath().toCharArray();
        final int len = path.length;
        // The output never grows, so it is sized to the input length, and count tracks how much of
        // it is filled.
        final char[] result = new char[len];
        int count = 0;
        for (int i = 0; i < len; i++) {
            final char ii = path[i];
            if (i > 1) {
                if (ii != '\\') {
                    result[count++] = ii;
                } else {
                    // The check is against the input's previous character, not the output's, so
                    // every run of backslashes after index 1 becomes one backslash; for example,
                    // \\srv\\\a becomes \\srv\a, and \\\x becomes \\x because index 2 follows the
                    // backslash at index 1.
                    if (path[i - 1] != '\\') {
                        result[count++] = ii;
                    }
                }
            } else {
                result[count++] = ii;
            }
        }
        return new String(result, 0, count);
    }

    public static native boolean getNonLockingInputHandle(String name, FileDescriptor ifd);

    public static native File resolveMappedDriveToUnc(final String name);

    public static native void changeFileAttribute(String name, String attrs);

    public static native boolean setPermissions(final String name, final long permBits);

    public static native int recycleFile(long hWnd, String name);

    public static native void shellExecuteExplore(String fileLocation);

    public static native boolean trashFile(String filePath);

    public static native String followIfMacAlias(String path);

    public static native String toAbsolutePath(String path);

    public static native List<String> showNativeFileDialogMulti(long hWnd, boolean save,
                                                                String title, String suggestedFolder, String initialFile,
                                                                int typeIndex, String typeDescription, boolean multiSelect,
                                                                boolean dirSel,
                                                                String typeFilter,
                                                                int doNotResetFlags);

    public static native String browseForFolder(long hWnd, String title,
                                                String suggestedFolder);

    public static native boolean isPackage(String path);

    /**
     * A component that is not itself a Window is replaced by its enclosing window; a component
     * with no enclosing window yields 0 rather than an exception.
     */
    private static long hWndFromComponent(Component c) {
        if (!isWindows()) {
            throw new IllegalStateException("This method may be called only on Windows.");
        }
        if (c == null) {
            throw new IllegalArgumentException();
        }
        if (!(c instanceof Window)) {
            c = SwingUtilities.windowForComponent(c);
        }
        if (c instanceof Window) {
            return hWndFromWindow((Window)c);
        } else {
            return 0;
        }
    }

    /**
     * Only windows that implement HWndProvider can supply a handle; any other Window gives 0.
     */
    private static long hWndFromWindow(Window w) {
        if (!isWindows()) {
            throw new IllegalStateException("This method may be called only on Windows.");
        }
        if (w == null) {
            throw new IllegalArgumentException();
        }
        if (w instanceof HWndProvider) {
            return ((HWndProvider)w).getHwnd();
        } else {
            return 0;
        }
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    private static boolean isMacintosh() {
        return System.getProperty("os.name").startsWith("Mac OS");
    }

    private static native long getNSWindowFromComponent(final Object rootNSView);

    /**
     * A null component returns 0 before the platform check, so null never throws, even on
     * platforms other than Windows and Mac.
     */
    public static long getNativeWindowFromComponent(final Component component) {
        if (component == null) {
            return 0;
        }
        if (isWindows()) {
            return hWndFromComponent(component);
        } else if (isMacintosh()) {
            return getNSWindowFromComponent(SwingUtilities.getRoot(component));
        } else {
            throw new IllegalStateException(
                    "This method may be called only on Windows or Mac");
        }
    }

    // private constructor
    private NativeCfb() {
    }
}
