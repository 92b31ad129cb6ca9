package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * Every constructor registers the window with MJFullWindowRegistry, and dispose() unregisters it,
 * so each instance stays tracked from creation until disposal.
 */
public class MJWindow extends JWindow implements HWndProvider
{
    protected boolean fNativeEventsEnabled;
    static final String CLOSE_ACTION = "close-window";

    public MJWindow()
    { MJFullWindowRegistry.register(this); }

    public MJWindow(Frame owner)
    { super(owner); MJFullWindowRegistry.register(this); }

    public MJWindow(Window owner)
    { super(owner); MJFullWindowRegistry.register(this); }

    public MJWindow(GraphicsConfiguration configuration)
    { super(configuration); MJFullWindowRegistry.register(this); }

    public MJWindow(Window owner, GraphicsConfiguration configuration)
    { super(owner, configuration); MJFullWindowRegistry.register(this); }

    /**
     * Native events are enabled once per peer. The flag stops a repeated addNotify from enabling
     * them again, and dispose() clears it so a window shown again re-enables them.
     */
    public void addNotify()
    {
        super.addNotify();
        if (!fNativeEventsEnabled)
        {
            enableNativeEvents(this);
            fNativeEventsEnabled = true;
        }
    }

    public void dispose()
    {
        MJFullWindowRegistry.unregister(this);
        // This runs before super.dispose(), which releases the native window whose handle the
        // native call looks up.
        if (fNativeEventsEnabled)
        {
            disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }
        super.dispose();
    }

    static void disableNativeEvents(Window window)
    {
        // Native calls run only on Windows with the native library present; on other platforms
        // these methods do nothing.
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
            NativeJava.disableNativeEvents(NativeJava.hWndFromWindow(window));
    }

    static void enableNativeEvents(Window window)
    {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
            NativeJava.enableNativeEvents(window, NativeJava.hWndFromWindow(window));
    }

    private static int sUniqueTitleCount;

    /**
     * The title a new frame or dialog shows until it has a native handle. With the native
     * library on Windows the title gets a unique suffix, so that the native side can find the
     * window by its title; elsewhere the title itself is returned.
     */
    static String uniqueTitle(String title)
    {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
            return (title == null ? "" : title) + " \u0000" + (++sUniqueTitleCount);
        return title;
    }

    /**
     * Native events come only from the native library (see enableNativeEvents); a window that
     * receives one has nothing more to do with it here.
     */
    static void processNativeEvent(Window window, NativeEvent event)
    {
    }

    public long getHWnd()
    { return NativeJava.getHWnd(this); }

    /**
     * Handles Escape for frames and dialogs. It first closes one level of an open menu, and only
     * when no menu is open does it ask the window to close.
     */
    static class EscapeAction extends AbstractAction implements KeyListener
    {
        private Window fWindow;

        void attachTo(JFrame frame)
        {
            this.fWindow = frame;
            attachTo(frame.getRootPane());
        }

        void attachTo(JDialog dialog)
        {
            this.fWindow = dialog;
            attachTo(dialog.getRootPane());
            // Dialogs also get a key listener, so an Escape press dispatched to the dialog itself
            // still reaches the action.
            dialog.addKeyListener(this);
        }

        private void attachTo(JRootPane rootPane)
        {
            InputMap parentMap = rootPane.getInputMap(JRootPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // The new map is chained to the existing one, so earlier bindings still work while
            // Escape bound here takes precedence.
            InputMap inputMap = new InputMap();
            inputMap.setParent(parentMap);
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-window");
            rootPane.setInputMap(JRootPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
            rootPane.getActionMap().put("close-window", this);
        }

        public void actionPerformed(ActionEvent event)
        {
            if (!MJWindow.dismissMenu() && this.fWindow != null)
            {
                // Posting the event leaves the decision to the window's own close
                // handling, which runs later on the event queue.
                WindowEvent closingEvent = new WindowEvent(this.fWindow, WindowEvent.WINDOW_CLOSING);
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closingEvent);
            }
        }

        public void keyPressed(KeyEvent event)
        {
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
                actionPerformed(null);
        }

        public void keyTyped(KeyEvent event)
        {}

        public void keyReleased(KeyEvent event)
        {}
    }

    /**
     * Returns true when a menu selection was open, and the Escape is then used on the menu.
     * Example: for the path [menu bar, JMenu, popup] the loop stops at index 1 with removeCount 2,
     * so the new path is [menu bar] and the open menu closes. If no JMenu is found above index 0,
     * the new path is empty.
     */
    static boolean dismissMenu()
    {
        boolean dismissed = false;
        MenuSelectionManager manager = MenuSelectionManager.defaultManager();
        MenuElement[] selectedPath = manager.getSelectedPath();
        if (selectedPath != null && selectedPath.length > 0)
        {
            dismissed = true;
            if (selectedPath.length > 1)
            {
                // Trim the path back to the deepest open JMenu
                int removeCount = 1;
                int index = selectedPath.length - 1;
                while (index > 0 && !(selectedPath[index] instanceof JMenu))
                {
                    --index;
                    ++removeCount;
                }
                MenuElement[] newPath = new MenuElement[selectedPath.length - removeCount];
                System.arraycopy(selectedPath, 0, newPath, 0, selectedPath.length - removeCount);
                MenuSelectionManager.defaultManager().setSelectedPath(newPath);
            }
            else
                manager.clearSelectedPath();
        }
        return dismissed;
    }
}
