/*
 * Owns the Coder app's top-level window. It builds an MJFrame and its glass pane manager, hands
 * both to the app, sizes the window to the screen, and keeps the title and icons in step with the
 * app model. Closing the window closes the app. Callers add the workflow UI with setContent, show
 * it with setVisible, and tear it down with dispose.
 */
package com.mathworks.toolbox.coder.wfa;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.util.LeakableObject;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;

public final class CoderWorkflowFrame extends LeakableObject {

    private CoderApp fApp;
    private final MJFrame fFrame;
    private final GlassPaneManager fGlassPaneManager;
    private final WindowListener fWindowListener;

    public CoderWorkflowFrame(@NotNull final CoderApp app) {
        fApp = app;
        fFrame = new MJFrame();

        // Create this BEFORE initialising the app window, as some GUI utilities initialised here
        // require a glass pane to draw themselves on.
        fGlassPaneManager = new GlassPaneManager(fFrame.getRootPane()).
                                setAsTestingSingleton();
        fApp.setFrame(this, fFrame, fGlassPaneManager);

        // Try to generate a reasonably sized window suitably proportioned to the screen
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // The maximum window bounds exclude taskbars and docks, so capping the height by this
        // value keeps the window on screen.
        final int screenHeight =
            ge.getMaximumWindowBounds().height;
        // For example, at a DPI scale of 1.0 the width is 1045 on Windows and 980 elsewhere. On a
        // screen with 700 px of usable height, the height becomes 700, and the minimum size is 836
        // by 560 on Windows.
        final int preferredWidth = GuiUtils.scaleForDPI(PlatformInfo.isWindows() ? 1045 : 980);
        final int preferredHeight = Math.min(screenHeight, GuiUtils.scaleForDPI(740));
        fFrame.setSize(preferredWidth, preferredHeight);
        // However, don't make it tooooo small.
        fFrame.setMinimumSize(new Dimension((int) (0.8 * preferredWidth),
                                            (int) (0.8 * preferredHeight)));

        fFrame.setName("frame.coder");

        fApp.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // The title is refreshed only for these two property names, which are compared by
                // reference.
                if (e.getPropertyName() == "@file" ||
                    e.getPropertyName() == "generic-artifact") {
                    updateTitle();
                }
            }
        });

        // This sets the initial title and icons, because the listener above reacts only to later
        // changes.
        updateTitle();

        fWindowListener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the app on both events means it closes whether the user closes the
                // window or the frame is disposed.
                fApp.close();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                fApp.close();
            }
        };
        fFrame.addWindowListener(fWindowListener);
        fApp.registerWindow(fFrame);
    }

    /**
     * Hides the frame first, then releases the glass pane and the frame, and finally detaches the
     * close listener.
     */
    public void dispose() {
        setVisible(false);
        fGlassPaneManager.dispose();
        fFrame.dispose();
        fFrame.removeWindowListener(fWindowListener);
    }

    public void setVisible(boolean visible) {
        // The frame is re-centred each time it is shown, not only the first time.
        if (visible) {
            WindowUtils.centerWindowOnScreen(fFrame);
        }

        fFrame.setVisible(visible);
    }

    public void setContent(@NotNull Component content) {
        fFrame.add(content);
    }

    private void updateTitle() {
        final String DEFAULT_TITLE = GuiDefaults.getAppTitle(fApp.getModel());
        fFrame.setIconImages(GuiDefaults.getAppIconImages(fApp.getModel()));
        // The title is changed only when there is no app wrapper or the wrapper asks for the
        // default title. A temporary project gets the bare title; otherwise the configuration file
        // name is appended, as in "title - name".
        if (fApp.getAppWrapper() == null || fApp.getAppWrapper().isShowDefaultTitle()) {
            if (fApp.getModel().isTemporaryProjectFile()) {
                fFrame.setTitle(DEFAULT_TITLE);
            } else {
                fFrame.setTitle(DEFAULT_TITLE + " - " +
                    fApp.getModel().getConfiguration().getFile().getName());
            }
        }
    }
}
