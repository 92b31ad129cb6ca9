package com.mathworks.mwswing;

import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class MJUtilities {

    // Fonts lists available for the toolbox
    private static final int FONT_LIST_FULL = 1;
    private static final int FONT_LIST_NATIVE = 2;
    
    private static boolean sBeepEnabled = true;
    
    /**
     * Loaded during class initialization. A missing bundle makes the whole class fail to
     * initialize.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_mwswing");

    // Flag controlling whether threading checks should be performed.
    private static boolean sThreadingChecksEnabled = false;

    // Warning count.
    private static int sThreadWarningCount;
    
    // Flag that suppresses full stack trace logging of threading warnings.
    private static boolean sThreadSafetyWarningStackTraceSuppressed = false;
    
    static final String JDirect_MacOSX = "/System/Library/Frameworks/Carbon.framework/Versions/A/Carbon";
    
    /**
     * This runs during static initialization, before the declaration of mjUtilitiesClass further
     * down. That declaration has no initializer, so the cached value stays set. Adding "= null"
     * there would clear it again after this line runs.
     */
    static Object sJDirectLinkage = JDirect3Link(MJUtilities.mjUtilitiesClass == null ? MJUtilities.mjUtilitiesClass = MJUtilities.loadClass("com.mathworks.mwswing.MJUtilities") : MJUtilities.mjUtilitiesClass);
    private static native short GetCurrentProcess(byte[] psn);
    private static native short SetFrontProcessWithOptions(byte[] psn, int options);
    private static native short _SetFrontProcessWithOptions(byte[] psn, int options);
    
    private static String[] sFontListFull = null;
    private static String[] sFontListNativeOnly = null;

    // NOTE- the index structure of sDefaultFontNames is related to FONT_NAMES:
    // 0 -> "DIALOG"
    // 1 -> "DIALOGINPUT"
    // 2 -> "SERIF"
    // 3 -> "SANSSERIF"
    // 4 -> "MONOSPACED"
    private final static String[] FONT_NAMES =
    { "dialog", "dialoginput", "serif", "sansserif", "monospaced" };
    
    /**
     * Every per-platform name and encoding array below is indexed in parallel with FONT_NAMES.
     * Each must keep five entries in the same order.
     */
    private final static String[] FONT_NAMES_GLNX =
    { "lucida", "lucidatypewriter", "lucidabright", "lucida", "lucidatypewriter" };

    private final static String[] FONT_NAMES_HPUX =
    { "helvetica", "courier", "times", "helvetica", "courier" };

    private final static String[] FONT_NAMES_SOL2 =
    { "helvetica", "courier", "times", "helvetica", "courier" };

    private final static String[] FONT_NAMES_MAC =
    { "helvetica", "courier", "times", "helvetica", "courier" };

    private final static String[] FONT_NAMES_WIN_ENGLISH =
    { "Arial", "Courier New", "Times New Roman", "Arial", "Courier New" };

    private final static String[] FONT_NAMES_WIN_JAPANESE =
    { "Arial", "Courier New", "Times New Roman", "Arial", "\uff2d\uff33 \u30b4\u30b7\u30c3\u30af" };

    private final static String[] FONT_ENCODINGS_ENGLISH =
    { "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET" };

    private final static String[] FONT_ENCODINGS_JAPANESE =
    { "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET", "ANSI_CHARSET", "SHIFTJIS_CHARSET" };

    /**
     * Slot 0 is "dialog". Its entry is the fallback for unknown names in getOSFontEncoding and for
     * a null string in escapesToUnicode.
     */
    private final static int REFERENCE_FONT_INDEX = 0;

    private static String[] sDefaultFontNames = null, sDefaultFontEncodings = null;

    /**
     * True only where NativeJava's library is present and the display is X Windows.
     */
    private static boolean sCopyPrivateDuringMouseEventConversion =
        NativeJava.nativeLibraryExists() && PlatformInfo.isXWindows();

    private static boolean sAssistiveTechChecked, sAssistiveTechAvailable;

    private static Method sNSWindow_title, sNSApplication_windows, sNSArray_objectEnumerator;
    private static Object sSharedApplicationObject;

    /**
     * Returns null unless this is a Macintosh on a 1.3 VM. Any Throwable while constructing the
     * Linker also gives null, which sends macActivateIgnoringOtherApps down the Cocoa path.
     */
    private static Object JDirect3Link(Class targetClass) {
        if (!PlatformInfo.isMacintosh() || !PlatformInfo.isVersion13()) {
            return null;
        }

        Object out = null;
        try {

            Class[] classes = new Class[] {
                classClass == null ? classClass = loadClass("java.lang.Class") : classClass,
                Boolean.TYPE
            };

            Object[] values = new Object[] {
                targetClass,
                Boolean.TRUE
            };

            Class linkerClass = Class.forName("com.apple.mrj.jdirect.Linker");
            Constructor linkerConstructor = linkerClass.getConstructor(classes);
            out = linkerConstructor.newInstance(values);

        }
        catch (Throwable e) {}

        return out;
    }

    /**
     * @return true if the full stack trace is suppressed for threading
     * warnings.
     */
    public static boolean threadSafetyWarningStackTraceSuppressed() {
        return sThreadSafetyWarningStackTraceSuppressed;
    }

    /**
     * Controls whether the warning mechanism logs the current stack trace to
     * the process console for assertion violation. The default is <code>false</code>.
     *
     * @param bSuppressSafetyWarningStackTrace if true the full stack trace is
     * suppressed for threading warnings.
     */
    public static void setThreadSafetyWarningStackTraceSuppressed(boolean bSuppressSafetyWarningStackTrace) {
        sThreadSafetyWarningStackTraceSuppressed = bSuppressSafetyWarningStackTrace;
    }

    /**
     * @return true if threading checks enabled.
     */
    /**
     * How far a check box's text stands from its left edge: the box's icon and the gap after it.
     */
    public static int getCheckBoxIndent() {
        javax.swing.Icon icon = javax.swing.UIManager.getIcon("CheckBox.icon");
        int gap = javax.swing.UIManager.getInt("CheckBox.textIconGap");
        return (icon == null ? 0 : icon.getIconWidth()) + gap;
    }

    public static boolean threadingChecksEnabled() {
        return sThreadingChecksEnabled;
    }

    /**
     * Controls whether violations of thread safety are tested.
     *
     * @param enabled If true, threading safety checks are enabled.
     */
    public static void setThreadingChecksEnabled(boolean enabled) {
        sThreadingChecksEnabled = enabled;
    }

    /**
     * This method should be called in places where the programmer is asserting
     * that the code executing is in the context of the AWT event thread.
     * If it is not then a warning will be issued indicating a suspected
     * threading problem. The warning created internally will have a stack
     * trace recorded, and per invocation a warning count is maintained to
     * aid in tracking down the location of threading problems.
     * <p>
     * This method will be a no-op if threading checks are not enabled.
     *
     * @see MJUtilities#setThreadingChecksEnabled
     * @see MJUtilities#getThreadWarningCount
     */
    public static void assertIsEventThread() {
        // The warning is constructed only to capture the calling stack and is never thrown. Output
        // goes to System.out.
        if (sThreadingChecksEnabled && !SwingUtilities.isEventDispatchThread()) {
            sThreadWarningCount++;
            ThreadSafetyWarning warning = new ThreadSafetyWarning();
            if (sThreadSafetyWarningStackTraceSuppressed) {
                System.out.println(warning.getMessage());
            }
            else {
                warning.printStackTrace(System.out);
            }
        }
    }

    /**
     * @return The number of warnings generated by assert threading violations.
     */
    public static int getThreadWarningCount() {
        return sThreadWarningCount;
    }

    /**
     * Created to report a possible thread safety violation, i.e. access to
     * Swing components from a thread other than the EDT.
     */
    static class ThreadSafetyWarning extends Throwable {
        public ThreadSafetyWarning() {
            super("Unsafe Swing component access from " + Thread.currentThread().getName());
        }
    }
    
    /**
     * @return the internationalization resources
     */
    public static String intlString( String propertyName ) {
        // Throws MissingResourceException for an unknown key.
        return sRes.getString(propertyName);
    }

    /**
     * @return a copy of the passed string with the mnemonic '&' character
     *         removed. On the Macintosh a trailing "(x)" mnemonic text is
     *         removed as well.
     */
    public static String exciseAmpersand(String str) {
        // The trailing "(x)" is removed only on the Macintosh. Elsewhere only the '&' goes.
        return exciseMnemonic(str, PlatformInfo.isMacintosh());
    }

    /**
     * Binds, in the component's input map, the keys that the manager's current set gives the
     * context's actions which the component's action map holds.
     */
    public static void registerWithKeyBindingManager(JComponent component,
            com.mathworks.mwswing.binding.KeyBindingManager manager, String contextId) {
        Object[] ids = component.getActionMap().allKeys();
        if (ids == null || !manager.containsContext(contextId)) {
            return;
        }
        InputMap map = component.getInputMap();
        for (Object id : ids) {
            if (id instanceof String && manager.isActionSupportedByContext(contextId, (String) id)) {
                for (com.mathworks.mwswing.binding.KeyStrokeList keys : manager.getCurrentKeyBindingSet()
                        .getKeyBindings(manager.getContext(contextId), manager.getActionData((String) id))) {
                    if (!keys.isMultiStroke()) {
                        map.put(keys.getKeyStrokes().get(0), id);
                    }
                }
            }
        }
    }

    /**
     * @return a copy of the passed string with the mnemonic '&' character
     *         and any trailing "(x)" mnemonic text removed
     */
    public static String exciseMnemonic(String str) {
        return exciseMnemonic(str, true);
    }
  
    private static String exciseMnemonic(String str, boolean excise) {
        if (str != null) {
            boolean removedMnemonic = false;
            int i = str.indexOf('&');
            char mnemonic = (char)0;
            // An '&' followed by whitespace is not a mnemonic marker and is skipped. An '&' as the
            // last character is never considered. Only the first qualifying '&' is removed.
            // Example: "Find & &Replace" becomes "Find & Replace" with mnemonic 'R'.
            for (; i >= 0 && i < str.length() - 1; i = str.indexOf('&', i + 1)) {
                mnemonic = str.charAt(i + 1);
                if (Character.isWhitespace(mnemonic)) {
                    continue;
                }
                str = str.substring(0, i) + str.substring(i+1);
                removedMnemonic = true;
                break;
            }
            // The trailing "(x)" is stripped only when an '&' was actually removed and excise is
            // set. Example: "File(&F)" becomes "File(F)", then "File".
            if (removedMnemonic && excise) {
                str = removeMnemonicText(str, mnemonic);
            }
        }
        return str;
    }
    
    /**
     * @return the mnemonic character in the passed string
     */
    public static char findMnemonic(String str) {
        if (str != null) {
            if (PlatformInfo.isMacintosh()) {
                return 0;
            } else {
                // Macintosh never reports a mnemonic. The marker rules match exciseMnemonic.
                for (int i = str.indexOf('&'); i >= 0 && i < str.length() - 1; i = str.indexOf('&', i + 1)) {
                    char c = str.charAt(i + 1);
                    if (Character.isWhitespace(c)) {
                        continue;
                    }
                    return c;
                }
            }
        }
        return 0;
    }
    
    /**
     * @return the index of the specified character following an '&' in the text
     * string, or -1 if there is no valid mnemonic.
     */
    public static int indexOfMnemonic(String str) {
        if (str != null) {
            if (PlatformInfo.isMacintosh()) {
                return -1;
            } else {
                for (int i = str.indexOf('&'); i >= 0 && i < str.length() - 1; i = str.indexOf('&', i + 1)) {
                    char c = str.charAt(i + 1);
                    if (Character.isWhitespace(c)) continue;
                    // Returns the index of the mnemonic character, not of the '&'. Callers
                    // subtract one to get the index in the text once the '&' is removed. Example:
                    // "Save &As" returns 6, and the displayed index in "Save As" is 5.
                    return i+1;
                }
            }
        }
        return -1;
    }
    
    /**
     * Set the mnemonic and mnemonic index for the given button to the first character preceded by an '&'
     */
    public static void setMnemonicFromText(AbstractButton button, String text) {
        int i = indexOfMnemonic(text);
        if (i == -1) {
            button.setMnemonic((char)0);
        } else {
            button.setMnemonic(text.charAt(i));
            // i-1 addresses the same character in the label text after exciseAmpersand has removed
            // the '&'.
            button.setDisplayedMnemonicIndex(i-1);
        }
    }
    
    /**
     * Set the mnemonic and mnemonic index for the given label to the first character preceded by an '&'
     */
    public static void setMnemonicFromText(JLabel label, String text) {
        int i = indexOfMnemonic(text);
        if (i == -1) {
            label.setDisplayedMnemonic((char)0);
        } else {
            label.setDisplayedMnemonic(text.charAt(i));
            label.setDisplayedMnemonicIndex(i-1);
        }
    }

    /**
     * Removes a trailing "(x)" only when it is the last parenthesised group, holds exactly one
     * character, and that character equals mnemonic (case-sensitive). A trailing "..." is kept.
     * Example: "Open(O)..." with 'O' becomes "Open...". A space before "(" is not removed.
     */
    public static String removeMnemonicText(String str, int mnemonic) {

        String result = str;

        if (str != null) {
            if (str.length() >= 3 && (str.endsWith(")") || str.endsWith(")..."))) {
                int lastIndex = str.lastIndexOf(")");
                int startIndex = str.lastIndexOf("(");

                if (startIndex == lastIndex - 2 && str.charAt(lastIndex - 1) == mnemonic) {
                    result = str.substring(0, lastIndex - 2) + str.substring(lastIndex + 1);
                }
            }
        }

        return result;
    }
    

  /**
   * Return the number of characters of a string that will fit when rendered in the 
   * given font.
   * @param chars The characters to test
   * @param metrics The font metrics in the font to be tested
   * @param allowedWidth The width available; the count of characters fitting within this width is returned
   * @return a value in the range [0, chars.length] that indicates the number of characters that will fit.
   */
    public static int getFitCount(char[] chars, FontMetrics metrics, int allowedWidth) {
        // Returns the full length when everything fits. Otherwise the width of "... " is reserved
        // and characters are dropped from the end until the prefix fits, possibly down to 0.
        // Example: allowedWidth 100 with "... " measuring 20 leaves 80 for the prefix. Each step
        // re-measures the whole prefix.
        int width = metrics.charsWidth(chars, 0, chars.length);
        if (width <= allowedWidth) {
            return chars.length;
        }
        allowedWidth -= metrics.stringWidth("... ");
        int extent = chars.length;
        while (width > allowedWidth) {
            if (extent <= 0) {
                break;
            }
            extent--;
            width = metrics.charsWidth(chars, 0, extent);
        }
        return extent;
    }
    
    /**
     * Prune a string to ensure that it is no wider than specified when rendered in the given font.
     * @param value The original string
     * @param metrics The font metrics in the font to be tested
     * @param allowedWidth The width available for the rendered string
     * @return A new string terminated by "..." if necessary to fit within the space specified
     */
    public static String shortenString(String value, FontMetrics metrics, int allowedWidth) {
      // value must be non-null. When nothing fits, the result is just "...".
      if (metrics.stringWidth(value) <= allowedWidth) {
          return value;
      }
      final int len = value.length();
      char[] chars = new char[len];
      value.getChars(0, len, chars, 0);
      StringBuffer buf = new StringBuffer(value.substring(0, getFitCount(chars, metrics, allowedWidth)));
      buf.append("...");
      return buf.toString();
    }
    
    public static Action findAction(JTextComponent text, String actionName) {
        Action result = null;
        Action actions[] = text.getActions();
        for (int i = 0; i < actions.length; i++) {
            // Every action must have a String NAME; a null name throws here. The first match wins,
            // or null when none matches.
            if (((String)actions[i].getValue(Action.NAME)).equals(actionName)) {
                result = actions[i];
                break;
            }
        }
        return result;
    }

    static void updateInputMap(JTextComponent textComponent) {
        // Bind the clipboard and select-all actions to the menu shortcut keys if those keys are unbound
        InputMap inputMap = textComponent.getInputMap();
        // The menu shortcut mask is Command on the Macintosh and Ctrl elsewhere. Existing bindings
        // for these strokes are left alone.
        KeyStroke ctrl_x = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        if (inputMap.get(ctrl_x) == null) {
            inputMap.put(ctrl_x, DefaultEditorKit.cutAction);
        }
        KeyStroke ctrl_c = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        if (inputMap.get(ctrl_c) == null) {
            inputMap.put(ctrl_c, DefaultEditorKit.copyAction);
        }
        KeyStroke ctrl_v = KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        if (inputMap.get(ctrl_v) == null) {
            inputMap.put(ctrl_v, DefaultEditorKit.pasteAction);
        }
        KeyStroke ctrl_a = KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        if (inputMap.get(ctrl_a) == null) {
            inputMap.put(ctrl_a, DefaultEditorKit.selectAllAction);
        }
    }
    
    public static void dispose(AbstractButton b) {
        if (b.getAction() != null) {
            // Buttons without an action are untouched. Macintosh menu items get a
            // DisposedButtonAction rather than null.
            if (PlatformInfo.isMacintosh() && b instanceof JMenuItem) {
                b.setAction(new DisposedButtonAction());
            } else {
                b.setAction(null);
            }
        }
    }
    
    public static void setOptionFont(JButton button) {
        Font uiFont = UIManager.getFont("OptionPane.buttonFont");
        if (uiFont != null) {
            button.setFont(uiFont);
        }
    }
    
    public static boolean isRightMouseButton(MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e);
    }

    public static boolean isPopupPrecursor(MouseEvent e) {
        // True for any right-button event, but only on Windows.
        return PlatformInfo.isWindows() && SwingUtilities.isRightMouseButton(e);
    }
    
    /** A size in pixels at 96 dots per inch, scaled to the screen's resolution. */
    public static int getPixelSize(int pixelsAt96Dpi) {
        return Math.round(pixelsAt96Dpi * PlatformInfo.getVirtualScreenDPI() / 96f);
    }

    public static boolean isMacintoshPopupTrigger(MouseEvent e) {
        // A control-click with the left button, which the Macintosh treats as a right click.
        return PlatformInfo.isMacintosh() && e.isControlDown() && SwingUtilities.isLeftMouseButton(e);
    }

    /** Adds the JIDE components' look-and-feel extension to the current look and feel. */
    public static void initJIDE() {
        com.jidesoft.plaf.LookAndFeelFactory.installJideExtension();
    }

    public static boolean isPopupSuccesor(MouseEvent e) {
        // True for any right-button event, but only on X Windows.
        return PlatformInfo.isXWindows() && SwingUtilities.isRightMouseButton(e);
    }
    
    public static MouseEvent convertMouseEvent(Component source, MouseEvent sourceEvent, Component destination) {
        MouseEvent result = SwingUtilities.convertMouseEvent(source, sourceEvent, destination);
        // Decided once at class load. The first failure disables the copy for the rest of the
        // process, and the converted event is still returned.
        if (sCopyPrivateDuringMouseEventConversion) {
          try {
              NativeJava.copyPrivateEventData(sourceEvent, result);
          }
          catch (Throwable e) {
              sCopyPrivateDuringMouseEventConversion = false;
          }
        }
        return result;
    }
    
    /**
     * @return the bounds of the primary screen in the default graphics environment, as a Rectangle
     */
    public static Rectangle getScreenBounds() {
        // Primary screen size minus its insets, such as a taskbar. Example: 1920x1080 with a
        // 40-pixel bottom inset gives (0, 0, 1920, 1040).
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Rectangle bounds = new Rectangle(0, 0, screenSize.width, screenSize.height);
        final GraphicsEnvironment enviro = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice device = enviro.getDefaultScreenDevice();
        if (device != null) {
            final GraphicsConfiguration config = device.getDefaultConfiguration();
            if (config != null) {
                final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
                bounds.x = insets.left;
                bounds.y = insets.top;
                bounds.width -= (insets.left + insets.right);
                bounds.height -= (insets.top + insets.bottom);
            }
        }
        return bounds;
    }

    public static Rectangle getVirtualScreenBounds() {
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] devices = env.getScreenDevices();
        // A single screen delegates to getScreenBounds, which excludes screen insets. With several
        // screens, the union of every configuration's full bounds is returned and insets are not
        // subtracted.
        if (devices.length == 1) {
            return getScreenBounds();
        }
        Rectangle result = new Rectangle();
        for (int i = 0; i < devices.length; i++) {
            final GraphicsConfiguration[] configs = devices[i].getConfigurations();
            for (int j = 0; j < configs.length; j++) {
                result = result.union(configs[j].getBounds());
            }
        }
        return result;
    }

    public static boolean hasMultipleMonitors() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = env.getScreenDevices();
        return devices.length > 1;
    }
    
    /**
     * @return the desired point, modified to ensure the popup is displayed on screen
     */
    public static Point getPopupLocation(Component source, Dimension popupSize, Point desiredLocation) {
        // This converts desiredLocation to screen coordinates in place, so the point passed in is
        // changed. The returned point is that same object. If no raster screen contains the point,
        // it comes back converted but not clamped.
        SwingUtilities.convertPointToScreen(desiredLocation, source);
        final GraphicsEnvironment enviro = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice[] devices = enviro.getScreenDevices();
        for (int i = 0; i < devices.length; i++) {
            final GraphicsDevice device = devices[i];
            if (device.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
                final GraphicsConfiguration config = device.getDefaultConfiguration();
                if (config.getBounds().contains(desiredLocation)) {
                    final Rectangle bounds = config.getBounds();
                    final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
                    bounds.x += insets.left;
                    bounds.y += insets.top;
                    bounds.width -= (insets.left + insets.right);
                    bounds.height -= (insets.top + insets.bottom);
                    ensureOnScreen(bounds, desiredLocation, popupSize, 0);
                    return desiredLocation;
                }
            }
        }
        return desiredLocation;
    }
    
    /**
     * Clamps against the union of all monitors, so the result may straddle two screens.
     */
    public static Point ensureOnScreen(Point desiredLocation, Dimension popupSize, int margin) {
        return ensureOnScreen(getVirtualScreenBounds(), desiredLocation, popupSize, margin);    
    }
    
    /**
     * For a desired location and specified popup size, modify the location (if necessary) to
     * ensure the window will be displayed on screen
     * @return the possibly modified desired location
     */
    public static Point ensureOnScreen(Rectangle bounds, Point desiredLocation, Dimension popupSize, int margin) {
        // Handle right edge
        final int rightEdge = desiredLocation.x + popupSize.width;
        final int relativeActualRight = bounds.x + bounds.width - margin;
        if (rightEdge > relativeActualRight) {
            desiredLocation.x = relativeActualRight - popupSize.width;
        }
        if (desiredLocation.x < bounds.x + margin) {
            desiredLocation.x = bounds.x + margin;
        }
        // Handle bottom edge
        final int bottomEdge = desiredLocation.y + popupSize.height;
        final int relativeActualBottom = bounds.y + bounds.height - margin;
        if (bottomEdge > relativeActualBottom) {
            desiredLocation.y = relativeActualBottom - popupSize.height;
        }
        if (desiredLocation.y < bounds.y + margin) {
            desiredLocation.y = bounds.y + margin;
        }
        return desiredLocation;
    }
    
    public static int getDoubleClickInterval() {
        final Toolkit kit = Toolkit.getDefaultToolkit();
        // Falls back to 500 ms when the desktop property is missing or not an Integer.
        final Object rawInterval = kit.getDesktopProperty("awt.multiClickInterval");
        if (rawInterval instanceof Integer) {
            return ((Integer)rawInterval).intValue();
        } else {
            return 500;
        }
    }
    
    public static int getCaretBlinkRate() {
        final Toolkit kit = Toolkit.getDefaultToolkit();
        // Falls back to 500 ms when the desktop property is missing or not an Integer.
        final Object rawRate = kit.getDesktopProperty("awt.cursorBlinkRate");
        if (rawRate instanceof Integer) {
            return ((Integer)rawRate).intValue();
        } else {
            return 500;
        }
    }
    
    public static boolean isModifierOnly(int vkCode) {
        // Only these four key codes count as modifiers; AltGraph and others do not.
        return ( vkCode == KeyEvent.VK_CONTROL ||
                 vkCode == KeyEvent.VK_ALT ||
                 vkCode == KeyEvent.VK_META ||
                 vkCode == KeyEvent.VK_SHIFT);

    }

    public static void beep() {
        if (sBeepEnabled)
            Toolkit.getDefaultToolkit().beep();
    }

    public static void setBeepEnabled(boolean beepEnabled) {
        sBeepEnabled = beepEnabled;
    }
    
    
    public static void macActivateIgnoringOtherApps() {
        if (PlatformInfo.isMacintosh()) {
            // Without a JDirect linkage, NSApplication is reached through the Cocoa Java bridge by
            // reflection. With it, the native Carbon functions bound by the linker are called.
            // Every failure is swallowed, so activation may silently not happen.
            if (sJDirectLinkage == null) {
                try {
                    // [NSApp activateIgnoringOtherApps: YES];
                    Class app = Class.forName("com.apple.cocoa.application.NSApplication");
                    if (app != null) {
                        Method sharedApplication = app.getMethod("sharedApplication", null);
                        if (sharedApplication != null) {
                            Object theApp = sharedApplication.invoke(null, null);
                            Method activate = theApp.getClass().getMethod("activateIgnoringOtherApps", new Class[] { Boolean.TYPE } );
                            activate.invoke(theApp, new Object[] { Boolean.TRUE });
                        }
                    }  
                }
                catch (Exception e) {}
            }
            else {
                try {
                    // Buffer filled in by GetCurrentProcess and passed unchanged to the
                    // front-process call. Return codes are ignored.
                    byte[] psn = new byte[8];
                    GetCurrentProcess(psn);
                    if (PlatformInfo.isMacOSX_1()) {
                        _SetFrontProcessWithOptions(psn, 0);
                    }
                    else {
                        SetFrontProcessWithOptions(psn, 1);
                    }
                }
                catch (Throwable e) {}                
            }
        }
    }
    
    public static void addFirstMouseListener(Component component, MouseListener mouseListener) {
        MouseListener[] oldListeners = component.getMouseListeners();
        // Listeners are removed in reverse and re-added in their original order, so the new
        // listener ends up first in the component's list and the others keep their relative order.
        for (int i = oldListeners.length - 1; i >= 0; i--) {
            component.removeMouseListener(oldListeners[i]);
        }
        component.addMouseListener(mouseListener);
        for (int i = 0; i < oldListeners.length; i++ ){
            component.addMouseListener(oldListeners[i]);
        }        
    }

    public static void addFirstMouseMotionListener(Component component, MouseMotionListener mouseMotionListener) {
        MouseMotionListener[] oldListeners = component.getMouseMotionListeners();
        // Same reordering as addFirstMouseListener: the new listener goes first and the rest keep
        // their order.
        for (int i = oldListeners.length - 1; i >= 0; i--) {
            component.removeMouseMotionListener(oldListeners[i]);
        }
        component.addMouseMotionListener(mouseMotionListener);
        for (int i = 0; i < oldListeners.length; i++) {
            component.addMouseMotionListener(oldListeners[i]);
        }
    }
    
    /**
     * Simulate the Windows behavior of showing a context menu anchored to the text caret.
     * @param component The component that receives the events
     * @param source The source component for the MMouse events
     * @param time The time to use as a base time for subsequent events
     */
    public static void triggerContextMenu(Component component, Component source, long time) {
        // Throws on every platform but Windows. The anchor is the caret's top-left, or the visible
        // rectangle's origin when the caret has no view, or (0,0) for non-Swing components.
        if (!PlatformInfo.isWindows()) {
            throw new IllegalStateException("The invokeContextMenu method should only be used on Microsoft Windows platforms.");
        }
        Point location;
        if (component instanceof JTextComponent) {
            JTextComponent text = (JTextComponent)component;
            try { 
                Rectangle caretRect = text.modelToView(text.getCaretPosition());
                location = caretRect != null ? caretRect.getLocation() : text.getVisibleRect().getLocation();
            }
            catch (BadLocationException e) {
                location = text.getVisibleRect().getLocation();
            }
        }
        else if (component instanceof JComponent) {
            JComponent jcomp = (JComponent)component;
            location = jcomp.getVisibleRect().getLocation();
        }
        else {
            location = new Point();
        }
        final MMouseEvent e1 = new MMouseEvent(source, MouseEvent.MOUSE_PRESSED, time, 8, location.x, location.y, 1, false, true);
        final MMouseEvent e2 = new MMouseEvent(source, MouseEvent.MOUSE_RELEASED, time+10, 8, location.x, location.y, 1, true, true);
        final MMouseEvent e3 = new MMouseEvent(source, MouseEvent.MOUSE_CLICKED, time+20, 8, location.x, location.y, 1, false, true);
        // Pressed, released and clicked are dispatched synchronously in that order, with
        // timestamps time, time+10 and time+20.
        component.dispatchEvent(e1);
        component.dispatchEvent(e2);
        component.dispatchEvent(e3);
    }

    /**
     * Runs the runnable now when called on the event dispatch thread, else queues it there.
     */
    public static void runOnEventDispatchThread(Runnable runnable) {
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            javax.swing.SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Returns at once. Exceptions thrown by the method are printed, not propagated.
     */
    public static void invokeLater(final Object fTarget, final Method fMethod, final Object[] fArgs) {
        new Invoker(fMethod, fTarget, fArgs, false);
    }

    /**
     * The result is read once queueSynchronousEvent returns. It is null for void methods or when
     * the call threw; the exception is only printed.
     */
    public static Object invokeAndWait(final Object fTarget, final Method fMethod, final Object[] fArgs) {
        return new Invoker(fMethod, fTarget, fArgs, true).getResult();
    }

    private static class Invoker {
        private Object fResult = null;
        public Invoker(final Method fMethod, final Object fTarget, final Object[] fArgs, boolean wait) {
            Runnable runnable = new Runnable() {
                public void run() {
                    try { fResult = fMethod.invoke(fTarget, fArgs); }
                    catch (Exception e) {
                        System.out.println("Exception while dispatching java method:");
                        e.printStackTrace();
                    }
                }
            };
            if (wait) {
                SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(runnable), false);
            }
            else {
                SwingUtilities.invokeLater(runnable);
            }
        }
        public Object getResult() {
            return fResult;
        }
    }

    /**
     * Returns the cached array itself, so callers must not modify it.
     */
    public static String[] getFontList() {
        return getFontList(FONT_LIST_FULL);
    }

    /**
     * This method returns a list of fonts that excludes the Java logical font names. 
     * 
     * @return String[]
     */
    public static String[] getNativeFontList() {
        return getFontList(FONT_LIST_NATIVE);
    }
    
    public static boolean validateFont(Font font) {

    	String[] installedFonts = getFontList();
    	boolean foundFont = false;
    	
        for (int i = 0; i < installedFonts.length; i++) {
    
            String currentValue = installedFonts[i];
            // Font.getName is compared case-insensitively against family names. Logical names
            // count as installed.
            if (font.getName().equalsIgnoreCase(currentValue)) {
                foundFont = true;
                break;
            }
        }

    	return foundFont;
    }

    /**
     * This method returns a string array of the available font family names. For
     * FONT_LIST_FULL all families are returned; for FONT_LIST_NATIVE the Java logical
     * font names (see FONT_NAMES) are left out. Both lists are cached.
     * 
     * @see java.awt.GraphicsEnvironment
     * @param listType the list of fonts wanted (FONT_LIST_FULL or FONT_LIST_NATIVE).
     * @return String[]
    */
    private static String[] getFontList( final int listType ) {
        
        // Filled once; font families installed later are not listed.
        if (sFontListFull == null) {
            GraphicsEnvironment ge =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
            sFontListFull = ge.getAvailableFontFamilyNames();
        }

        if (listType == FONT_LIST_FULL) {
            return sFontListFull;
        }
        
        if (sFontListNativeOnly == null) {

            ArrayList nativeFontList = new ArrayList(sFontListFull.length);
            for (int i = 0; i < sFontListFull.length; i++) {
                String currentValue = sFontListFull[i];
                // The five logical names are dropped, compared case-insensitively.
                if (!(FONT_NAMES[0].equalsIgnoreCase(currentValue) ||
                        FONT_NAMES[1].equalsIgnoreCase(currentValue) ||
                        FONT_NAMES[2].equalsIgnoreCase(currentValue) ||
                        FONT_NAMES[3].equalsIgnoreCase(currentValue) ||
                        FONT_NAMES[4].equalsIgnoreCase(currentValue))) {
                    nativeFontList.add(currentValue);
                }

            }

            sFontListNativeOnly = (String[]) nativeFontList.toArray(new String[nativeFontList.size()]);
        }

        return sFontListNativeOnly;        
    }

    public static String getOSFontName(String fontName) {
        // Non-logical names come back unchanged. Logical names are matched case-insensitively and
        // mapped per platform. Example: "Monospaced" on English Windows gives "Courier New".
        String osFontName = translatePureJavaToOS(fontName);
        if (osFontName != null) {
            return escapesToUnicode(osFontName);
        } else {
            return fontName;
        }
    }

    public static String getOSFontEncoding(String fontName) {
        if (!PlatformInfo.isWindows()) return null;
        if (sDefaultFontNames == null) {
            initFontValues();
        }
        for (int i = 0; i < FONT_NAMES.length; i++) {
            if (fontName.equalsIgnoreCase(FONT_NAMES[i])) {
                return sDefaultFontEncodings[i];
            }
        }
        // Names that are not logical fonts get the reference font's encoding.
        return sDefaultFontEncodings[REFERENCE_FONT_INDEX];
    }

    private static String translatePureJavaToOS(String fontName) {        
        if (sDefaultFontNames == null) {
            initFontValues();
        }
        
        for (int i = 0; i < FONT_NAMES.length; i++) {
            if (fontName.equalsIgnoreCase(FONT_NAMES[i])) {
                return sDefaultFontNames[i];
            }
        }
        return null;
    }
    
    private static void initFontValues() {
        if (PlatformInfo.isWindows()) {
            // The default locale's language is read once, on first use. Later locale changes do
            // not switch tables.
            if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
                sDefaultFontNames = FONT_NAMES_WIN_JAPANESE;
                sDefaultFontEncodings = FONT_ENCODINGS_JAPANESE;
            } else { 
                sDefaultFontNames = FONT_NAMES_WIN_ENGLISH;
                sDefaultFontEncodings = FONT_ENCODINGS_ENGLISH;
            }
        }
        // Later checks override earlier ones. Unrecognised platforms fall back to the SOL2 table.
        // Encodings are set only on Windows and stay null elsewhere.
        if (PlatformInfo.isLinux()) sDefaultFontNames = FONT_NAMES_GLNX;
        if (PlatformInfo.isSolaris()) sDefaultFontNames = FONT_NAMES_SOL2;
        if (PlatformInfo.isHpVM()) sDefaultFontNames = FONT_NAMES_HPUX;
        if (PlatformInfo.isMacintosh()) sDefaultFontNames = FONT_NAMES_MAC;
        if (sDefaultFontNames == null) sDefaultFontNames = FONT_NAMES_SOL2;
    }

    private static String escapesToUnicode(String str) {
        StringBuffer out = new StringBuffer(64);
        if (str == null) str = translatePureJavaToOS(FONT_NAMES[REFERENCE_FONT_INDEX]);
        EscapeHandler in = new EscapeHandler(new StringReader(str));
        try {
            int c = in.read();
            while (c != -1) {
                out.append((char)c);
                c = in.read(); 
            }
        } catch (IOException e) {}
        return out.toString();
    }
    
    private static Class mjUtilitiesClass, classClass, runnableClass;
    
    /**
     * Turns the checked ClassNotFoundException into an Error so this can run inside field
     * initializers.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    /**
     * Given a Frame, find the NSWindow whose title matches the frame's title. Returns null on
     * error instead of throwing an exception.
     * @param frame A Frame
     * @return an NSWindow object or null
     */
    public static Object getNSWindowFromFrame(Frame frame) {
        Object window = null;
        // Throws before the null check, so even a null frame throws on other platforms.
        if (!PlatformInfo.isMacintosh()) {
            throw new IllegalStateException("The getNSWindowFromFrame method should only be used on Macintosh OS X.");
        }
        if (frame == null) {
            return null;
        }
        Object[] args = new Object[0];
        // The lookups run in this order, and sNSArray_objectEnumerator is assigned last. So a
        // non-null value means all four reflective handles resolved. If any step fails, the lookup
        // is tried again on the next call.
        if (sNSArray_objectEnumerator == null) {  // Look up the Cocoa methods only once
            Class[] argTypes = new Class[0];
            try {
                Class nsapp = Class.forName("com.apple.cocoa.application.NSApplication");
                sSharedApplicationObject = nsapp.getDeclaredMethod("sharedApplication", argTypes).invoke(null, args);
                sNSApplication_windows = nsapp.getDeclaredMethod("windows", argTypes);
                Class nswindow = Class.forName("com.apple.cocoa.application.NSWindow");
                sNSWindow_title = nswindow.getDeclaredMethod("title", argTypes);
                Class nsarray = Class.forName("com.apple.cocoa.foundation.NSArray");
                sNSArray_objectEnumerator = nsarray.getDeclaredMethod("objectEnumerator", argTypes);
            }
            catch (Exception e) {}
        }
        if (sNSArray_objectEnumerator != null) {
            try {
                Object array = sNSApplication_windows.invoke(sSharedApplicationObject, args);
                Enumeration windows = (Enumeration)sNSArray_objectEnumerator.invoke(array, args);
                String frameTitle = frame.getTitle();
                // The first Cocoa window with a title exactly equal to the frame's title is
                // returned. Any reflective or cast failure yields null.
                while (windows.hasMoreElements()) {
                    Object nsWindow = windows.nextElement();
                    String windowTitle = (String)sNSWindow_title.invoke(nsWindow, args);
                    if (windowTitle.equals(frameTitle)) {
                        window = nsWindow;
                        break;
                    }
                }
            }
            catch (Exception e) {}
        }
        return window;
    }
    
    /**
     * Query whether an assistive technology is configured in the JRE's accessibility.properties.
     * @return true if Runnable lists as an interface of the first configured tech
     */
    public static boolean isAssistiveTechAvailable() {
        // Computed once and cached; later changes to the file are not seen. The result is false
        // except on Windows, when the file exists and the configured class implements Runnable.
        // getInterfaces lists only interfaces the class itself declares, not inherited ones.
        if (!sAssistiveTechChecked) {
            if (!PlatformInfo.isWindows()) {
                sAssistiveTechAvailable = false;
            } else {
                String javaHome = System.getProperty("java.home");
                File file = new File(new File(javaHome, "lib"), "accessibility.properties");
                if (file.exists()) {
                    String asstechName = "\nassistive_technologies=";
                    String asstechName2 = "\rassistive_technologies=";
                    String asstechName3 = "assistive_technologies=";
                    String properties = FileUtils.getFileContents(file.getAbsolutePath());
                    String techList = null;
                    // The key is matched at the very start of the file, or else right after a '\n'
                    // or a '\r'. When both line-break forms occur, the match after '\r' is used.
                    if (properties.indexOf(asstechName3) == 0) {
                        // If line is first
                        techList = properties.substring(asstechName3.length() + 0);
                    }
                    else {
                        int index = properties.indexOf(asstechName);
                        int indexAlt = properties.indexOf(asstechName2);
                        if (index != -1) {
                            techList = properties.substring(index + asstechName.length());
                        }
                        if (indexAlt != -1) {
                            techList = properties.substring(indexAlt + asstechName2.length());
                        }
                    }
                    // The value runs to the first '\n' or '\r', whichever comes first. The trimmed
                    // remainder of that line is loaded as a single class name. A failed load
                    // leaves the result false.
                    if (techList != null) {
                        int lfIndex = techList.indexOf("\n");
                        int crIndex = techList.indexOf("\r");
                        int endOfList = techList.length();
                        if (lfIndex != -1) {
                            endOfList = lfIndex;
                        }
                        if (crIndex != -1) {
                            endOfList = endOfList < crIndex ? endOfList : crIndex;
                        }
                        String firstTech = techList.substring(0, endOfList).trim();
                        try {
                            Class clazz = Class.forName(firstTech);
                            Class[] interfaces = clazz.getInterfaces();
                            boolean isRunnable = false;
                            for (int i = 0; i < interfaces.length; i++) {
                                isRunnable = isRunnable || interfaces[i].equals(runnableClass == null ? runnableClass = loadClass("java.lang.Runnable") : runnableClass);
                            }
                            sAssistiveTechAvailable = isRunnable;
                        }
                        catch (Exception e) {}
                    }
                }
            }
            sAssistiveTechChecked = true;
        }
        return sAssistiveTechAvailable;
    }

    public static Color getBlackOrWhiteContrasting(Color foreground) {
        float[] hsb = Color.RGBtoHSB(foreground.getRed(), foreground.getGreen(), foreground.getBlue(), null);
        // Brightness is the HSB maximum channel. Example: (64,64,64) gives 0.25, so white. Pure
        // blue gives 1.0, so black.
        return hsb[2] < 0.5F ? Color.white : Color.black;
    }
    
    /**
     * @return a foreground color that will be legible when painted on top of the secondary selection color
     */
    public static Color getSecondarySelectionForeground(Component component) {
        Color foreground = component.getForeground();
        Color secondarySelection = getSecondarySelectionBackground(component);
        if (!areContrasting(foreground, secondarySelection)) {
            foreground = getBlackOrWhiteContrasting(secondarySelection);
        }
        return foreground;
    }
    
    /**
     * @return a background color appropriate to be used as a secondary selection color, contrasting
     * with the component's background
     */
    public static Color getSecondarySelectionBackground(Component component) {
        // Macintosh starts from controlHighlight and other platforms from activeCaptionBorder.
        Color suggestedColor = PlatformInfo.isMacintosh() ? SystemColor.controlHighlight : SystemColor.activeCaptionBorder;
        Color background = component.getBackground();
        // A very dark background (brightness under 0.25) gets a mid-brightness colour of the same
        // hue. Otherwise its brightness is scaled to 67%. Example: a white background gives about
        // (171,171,171).
        if (!areContrasting(suggestedColor, background)) {
            float[] hsb = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null);
            if (hsb[2] < 0.25f) {
                hsb[2] = 0.5f;
            }
            else {
                hsb[2] *= 0.67f;
            }
            suggestedColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        }
        return suggestedColor;
    }
    
    public static boolean areContrasting(Color primary, Color background) {
        int rdist = primary.getRed() - background.getRed();
        int gdist = primary.getGreen() - background.getGreen();
        int bdist = primary.getBlue() - background.getBlue();
        // Squared RGB distance must exceed 1000, which is a straight-line distance above about
        // 31.6. Example: white against (240,240,240) gives 675, not contrasting. White against
        // (230,230,230) gives 1875, contrasting.
        int dist = rdist*rdist + gdist*gdist + bdist*bdist;
        return dist > 1000;
    }
    
    public static boolean isHighContrast() {
        boolean result = false;
        if (PlatformInfo.isWindows() && !PlatformInfo.useWindowsXPAppearance()) {
            Color buttonForeground = (Color)UIManager.get("Button.foreground");
            Color buttonBackground = (Color)UIManager.get("Button.background");
            // Checked only on Windows without the XP appearance. Black-on-white buttons, or any
            // black button background, count as high contrast. Both UIManager values must be Color
            // or null.
            result = (Color.black.equals(buttonForeground) && Color.white.equals(buttonBackground)) || Color.black.equals(buttonBackground);
        }
        return result;
    }

    /**
     * Set the window to display the wait cursor.
     * @param window The window to modify.
     */
    public static void setGlobalWaitCursor(Window window) {
        GlobalCursorGlassPane.show(window, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    
    /**
     * A null cursor removes the global cursor instead of setting one.
     */
    public static void setGlobalCursor(Window window, Cursor cursor) {
        if (cursor != null) {
            GlobalCursorGlassPane.show(window, cursor);
        } else {
            GlobalCursorGlassPane.hide(window);
        }
    }    
    
    public static Cursor getGlobalCursor(Window window) {
        return GlobalCursorGlassPane.getCursor(window);
    }
    
    public static void clearGlobalCursor(Window window) {
        GlobalCursorGlassPane.hide(window);
    }

    /**
     * 
     * @param toBind component to bind
     * @param min minimum size
     * @param max maximum size
     */
    static void bound(Component toBind, Dimension min, Dimension max) {
        int desiredWidth = toBind.getSize().width;
        int desiredHeight = toBind.getSize().height;
        
        // min is applied before max, so when min exceeds max the max wins. A null bound is
        // skipped.
        if (min != null) {
            desiredWidth = Math.max(desiredWidth, min.width);
            desiredHeight = Math.max(desiredHeight, min.height);    
        }
        
        if (max != null) {
            desiredWidth = Math.min(desiredWidth, max.width);
            desiredHeight = Math.min(desiredHeight, max.height);
        }
        
        // Only set size if has changed
        if (desiredHeight != toBind.getSize().height || desiredWidth != toBind.getSize().width) {
            toBind.setSize(desiredWidth, desiredHeight);
        }

    }
    
    /**
     *   
     * @param evt event for which to handle a mouse release
     * @param row row the mouse event occurred at.
     * @param model selection model over which the calling list contains
     */
    public static void handleMouseReleased(MouseEvent evt, int row, ListSelectionModel model) {
        // Ctrl-release on a selected row deselects only that row. Ctrl on an unselected row
        // without Shift falls through and makes that row the only selection. Shift moves only the
        // lead.
        if (evt.isControlDown() && model.isSelectedIndex(row)) {
            model.removeSelectionInterval(row, row);
        } else if (evt.isShiftDown()) {
            model.setLeadSelectionIndex(row);            
        }else {
            model.setSelectionInterval(row, row);
        }

    }

    /** Queues the runnable on the event dispatch thread. */
    public static void invokeLater(Runnable runnable) {
        javax.swing.SwingUtilities.invokeLater(runnable);
    }

    /** A press, release or click of the left button with no modifier key and no popup trigger. */
    public static boolean isBasicMouseEvent(java.awt.event.MouseEvent e) {
        return javax.swing.SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger()
                && (e.getModifiersEx() & (java.awt.event.InputEvent.SHIFT_DOWN_MASK | java.awt.event.InputEvent.CTRL_DOWN_MASK
                        | java.awt.event.InputEvent.ALT_DOWN_MASK | java.awt.event.InputEvent.META_DOWN_MASK)) == 0;
    }

    /** Removes a bracketed mnemonic such as "(&F)" (as in "File(&F)"); null stays null. */
    public static String exciseBracketMnemonic(String str) {
        return str == null ? null : str.replaceAll("\\(&.\\)", "");
    }

    public static boolean isEventDispatchThread() { return javax.swing.SwingUtilities.isEventDispatchThread(); }

    /** Asserts (with assertions on) that the caller runs on the event dispatch thread. */
    public static void assertEventDispatchThread() {
        assert javax.swing.SwingUtilities.isEventDispatchThread() : "not on the event dispatch thread";
    }
}
