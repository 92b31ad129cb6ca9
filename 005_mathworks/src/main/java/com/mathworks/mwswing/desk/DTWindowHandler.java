package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Provides basic DTWindowActivator and DTWindowCloser
 * implementations for use with Dialogs and Frames that do not
 * contain any Desktop objects
 */
public class DTWindowHandler extends WindowAdapter implements DTWindowActivator, DTWindowCloser, ComponentListener, PropertyChangeListener {
    protected Window fWindow;

    /**
     * Create new DTWindowHandler to handle a window.
     * @param window the window being handled
     */
    public DTWindowHandler(Window window) {
        fWindow = window;
        // With DO_NOTHING_ON_CLOSE, closing goes through windowClosing, so canClose is consulted
        // before Swing can hide or dispose the window.
        if (window instanceof JDialog) {
            ((JDialog) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        } else if (window instanceof JFrame) {
            ((JFrame) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }
        DTWindowRegistry.getInstance().addActivator(this);
        fWindow.addWindowListener(this);
        fWindow.addComponentListener(this);
        fWindow.addPropertyChangeListener(this);

        // Listeners only report later show and hide events, so a window that starts hidden is
        // marked invisible here, after it is registered.
        if (!window.isVisible()) {
            DTWindowRegistry.getInstance().setVisible(this, false);
        }
    }

    /**
     * Disconnect from window and remove all registered listeners, this
     * method can be called to ensure this object does not cause any memory
     * leaks.
     */
    public void cleanup() {
        // Can be called more than once. Afterwards fWindow is null, and every method checks for
        // that.
        if (fWindow != null) {
            DTWindowRegistry.getInstance().removeActivator(this);
            fWindow.removeWindowListener(this);
            fWindow.removeComponentListener(this);
            fWindow.removePropertyChangeListener(this);
            fWindow = null;
        }
    }

    /**
     * Request focus on window it represents.
     */
    @Override
    public void activate() {
        if (fWindow == null) {
            return;
        }

        // toFront runs on the event dispatch thread. Calls from other threads are reposted there,
        // and the null check runs again in case cleanup happened in between.
        if (SwingUtilities.isEventDispatchThread()) {
            fWindow.toFront();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run(){
                    activate();
                }
            });
        }
    }

    /**
     * Return the short title of the window.
     * @return the short title of the window
     */
    @Override
    public String getShortTitle() {
        // After cleanup, "removed" is returned instead of a title.
        if (fWindow == null) {
            return "removed";
        } else if (fWindow instanceof MJDialog) {
            return ((MJDialog) fWindow).getSpecifiedTitle();
        } else if (fWindow instanceof MJFrame) {
            return ((MJFrame) fWindow).getSpecifiedTitle();
        } else if (fWindow instanceof Dialog) {
            return ((Dialog) fWindow).getTitle();
        } else if (fWindow instanceof Frame) {
            return ((Frame) fWindow).getTitle();
        }

        return fWindow.toString();
    }

    /**
     * Get name of group this window is associated with, this will usually be the empty string.
     * @return name of group
     */
    @Override
    public String getGroupName() {
        return "";
    }

    /**
     * Called before trying to close window.  If this
     * method returns false the window will not be closed.
     * @return true to close else false
     */
    @Override
    public boolean canClose() {
        return true;
    }

    /**
     * Close window
     */
    @Override
    public void close() {
        if (fWindow != null) {
            fWindow.dispose();
        }
    }

    /**
     * When the window is closing, close it if it can be closed.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        // Subclasses can override canClose to veto closing, or close to change how the window goes
        // away.
        if (canClose()) {
            close();
        }
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // Runs after dispose, releasing the registry entry and listeners so the window can be
        // collected.
        cleanup();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only title changes are passed to the registry.
        if ("title".equals(evt.getPropertyName())) {
            DTWindowRegistry.getInstance().nameChange(this);
        }
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        DTWindowRegistry.getInstance().setVisible(this, false);
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        //ignore
    }

    @Override
    public void componentResized(ComponentEvent e) {
        //ignore
    }

    @Override
    public void componentShown(ComponentEvent e) {
        DTWindowRegistry.getInstance().setVisible(this, true);

    }
}
