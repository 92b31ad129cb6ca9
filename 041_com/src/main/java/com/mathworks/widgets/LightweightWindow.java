package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTTitleButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * <p>
 * Instances of this class give the appearance of a popup window, but in fact
 * contain a non-GPA window that may make use of the full Swing capabilities,
 * even on Macintosh where {@link javax.swing.Popup} would normally encounter
 * the limitations of running in heavyweight mode.
 * </p>
 * <p>
 * In use, the problem is very similar to that solved by
 * {@link com.mathworks.mwswing.MJPopupMenu} - that is, when a window gets too
 * complex (often due to the presence of {@link JEditorPane}), rendering can
 * slow tremendously because editor panes fall back to heavyweight rendering on
 * Macintosh, even when {@link Popup} is requested. The solution is to defer in
 * whole or part to a real heavyweight window. With luck, the window is of the
 * sort where a simple API like that presented by MJPopupMenu will suffice.
 * </p>
 * <p>
 * Where that is not the case, this API gives the caller more flexibility in
 * building their window.
 * </p>
 */
public class LightweightWindow
{
    //
    // Static data
    //

    /**
     * Width of matte border. Should be chosen as a compromise: long enough that
     * the line is clearly visible, but short enough that the border does not
     * consume too much space and prevent content panes from reaching a minimal
     * width.
     */
    private static final int BORDER_WIDTH = 2;

    //
    // Instance data
    //

    /**
     * Close button at top right of the window.
     */
    private final DTTitleButton fCloseButton;

    /**
     * Delegate class instance.
     */
    private final MJDialog fDialog;

    /**
     * Window listener that tracks activated/deactivated events and alters the
     * border if in use.
     */
    private final WindowAdapter fWindowListener;

    /**
     * Assists cleanup by listening for localized events and triggering general
     * cleanup.
     */
    private ActionListener fDisposer;

    //
    // Constructors
    //

    /**
     * Constructor.
     *
     * @param parent   the parent frame.
     * @param title the title of the window, if required.
     * @param content  the content to show in the window.
     * @param statusBar an optional status bar that will be displayed at the
     *                  bottom of the window.
     */
    public LightweightWindow(final Frame parent, final String title, final Component content,
                             final MJStatusBar statusBar)
    {
        // Always ends up with a status bar: the supplied one, or a default one when statusBar is
        // null.
        this(parent, title, content, statusBar, true);
    }
    /**
     * Constructor.
     *
     * @param parent   the parent frame.
     * @param title the title of the window, if required.
     * @param content  the content to show in the window.
     * @param statusBar an optional status bar that will be displayed at the
     *                  bottom of the window.
     * @param useStatusBar if this is true and no status bar argument is given,
     * a default status bar is added at the bottom of the window.
     */
    public LightweightWindow(final Frame parent,
                             final String title,
                             final Component content,
                             final MJStatusBar statusBar,
                             final boolean useStatusBar)
    {
        super();
        // Both parent and content are required; title and statusBar may be null.
        if (parent == null) {
            throw new IllegalArgumentException("'parent' cannot be null");
        }
        if (content == null) {
            throw new IllegalArgumentException("'contents' cannot be null");
        }

        fCloseButton = new DTTitleButton(7);
        fCloseButton.setName("CloseButton");

        // N.B. DO NOT mark this dialog as non-focusable - that prevents it
        // from receiving focus in some circumstances.
        fDialog = new MJDialog(parent, title, false);
        // The dialog is modeless. A native close fires windowClosing, whose handler disposes the
        // dialog itself.
        fDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        final JPanel mainPanel = new MJPanel(new BorderLayout(0, 0));

        // Mac keeps native decorations, so no grip bar is built there and fDisposer stays null.
        // Elsewhere the dialog is undecorated and relies on the grip bar to move and close it.
        if (PlatformInfo.isMacintosh()) {
            // Use the speedy grey Stipple appearance. This doesn't provide a
            // grip bar, but the content will usually have a widget to resize
            // the parent dialog anyway.
            fDialog.getRootPane().putClientProperty("Window.style", "small");
        } else {
            fDialog.setUndecorated(true);
            mainPanel.add(buildGripBar(), BorderLayout.NORTH);
        }

        mainPanel.add(content, BorderLayout.CENTER);
        // Add a default status bar if requested and none found.
        JComponent southComponent = statusBar;
        // A supplied status bar is shown whatever the flag says; useStatusBar only decides whether
        // a default is added when none is given.
        if (useStatusBar) {
            if (southComponent == null) {
                southComponent = new MJStatusBar();
            }
        }
        if (southComponent != null) {
            // southComponent can only be the argument or a new MJStatusBar, so the cast holds.
            mainPanel.add(augmentStatusBar((MJStatusBar)southComponent),
                          BorderLayout.SOUTH);
        }
        // The content pane must be set before updateBorder runs, because that method casts it to
        // JComponent and puts the line border on it.
        fDialog.setContentPane(mainPanel);

        // Starts out unfocused
        updateBorder(false);

        // Use an adapter to update the border upon activation or deactivation.
        // Also, this listener will trigger cleanup.
        fWindowListener = new WindowAdapter()
        {
            public void windowActivated(final WindowEvent e)
            {
                updateBorder(true);
            }

            public void windowDeactivated(final WindowEvent e)
            {
                updateBorder(false);
            }

            // The close button, windowClosing and windowClosed all lead to cleanup. Cleanup
            // removes this listener before disposing, so the windowClosed caused by dispose is not
            // seen here.
            public void windowClosed(final WindowEvent e)
            {
                cleanup();
            }

            public void windowClosing(final WindowEvent e)
            {
                cleanup();
            }
        };

        fDialog.addWindowListener(fWindowListener);
    }

    //
    // API
    //

    /**
     * Update the window's border according to whether or not the window has
     * focus.
     *
     * @param focused if <code>true</code>, put the window into focus-ON mode.
     */
    private void updateBorder(final boolean focused)
    {
        // On Mac nothing changes. Elsewhere the border is rebuilt on every call with the same
        // color, so focus shows only through the close button state.
        if (!PlatformInfo.isMacintosh()) {
            // Windows doesn't show the title of the grip bar, so ensure that
            // the window is clearly demarcated from its parent window by
            // adding a matte border of an appropriate color.
            final JComponent contentPane = (JComponent)fDialog.getContentPane();
            contentPane.setBorder(BorderFactory.createLineBorder(getPopupSelectionColor(),
                                                                 BORDER_WIDTH));
            // Show the user that the window has focus by enabling the close
            // button.
            fCloseButton.setActive(focused);
        }
    }

    /**
     * Retrieve the window that encloses the contained component.
     *
     * @return the newly constructed window. Never <code>null</code>.
     */
    public JDialog getWindow()
    {
        // Returns the same dialog on every call; after cleanup it is disposed.
        return fDialog;
    }

    //
    // Private methods
    //

    /**
     * Build the grip bar used to move and close the window.
     */
    private Component buildGripBar()
    {
        final MJGrip grip = new MJGrip(0);
        grip.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
        // Dragging the grip moves the dialog, which has no native title bar on this path.
        grip.setComponentToMove(fDialog);
        // Gradient is nice in this case. For secondary windows like tearoffs
        // the dotted gripper makes little sense.
        grip.setShouldDrawGradient(true);
        grip.setShouldDrawGripper(false);

        fDisposer = new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                cleanup();
            }
        };

        // The close button runs the same cleanup as closing the window.
        fCloseButton.addActionListener(fDisposer);

        final MJPanel component = new MJPanel();
        // One growing column and one row, so the close button and the grip share cell (1,1).
        final FormLayout layout = new FormLayout("d:grow", "d");
        final CellConstraints cc = new CellConstraints();
        final PanelBuilder builder = new PanelBuilder(layout, component);

        // The close button is added first, so it sits above the full-width grip in z-order and
        // gets clicks in its area. Swapping these two lines would hide it under the grip.
        builder.add(fCloseButton, cc.xy(1,1,"right, center"));
        builder.add(grip, cc.xy(1,1,"fill, fill"));

        return component;
    }

    /**
     * Cleanup code. Dispose the window and assist GC.
     */
    private void cleanup()
    {
        // Listeners are removed before dispose so that a second close event does not run cleanup
        // again.
        fCloseButton.removeActionListener(fDisposer);

        fDialog.removeWindowListener(fWindowListener);

        fDialog.dispose();
    }
    /**
     * Add a corner grip or spacer to the status bar to match its hidden
     * counterpart in the client component.
     *
     * @param statusBar modified in place.
     * @return the argument status bar for convenience.
     * @throws NullPointerException if the argument was null.
     */
    private static MJStatusBar augmentStatusBar(final MJStatusBar statusBar)
    {
        assert statusBar != null;

        // On Mac the 16 px strut only reserves space. Elsewhere the dialog is undecorated, so this
        // corner grip is its only resize handle.
        if (PlatformInfo.isMacintosh()) {
            // Mac windows don't resize anyway.
            statusBar.add(Box.createHorizontalStrut(16));
        } else {
            // Only Windows will support resize. Add the always enabled
            // version so light weight components with a status bar will
            // always have a resize grip.
            final MJCornerGrip grip = MJCornerGrip.createAlwaysVisibleCornerGrip();
            grip.setEnforceMinimumSize(true);
            statusBar.add(grip);
        }
        return statusBar;
    }

    /**
     * The color is read from the look and feel on each call and is used for both focus states.
     */
    private static Color getPopupSelectionColor()
    {
        // Border color.
        return UIManager.getColor("InternalFrame.activeTitleBackground");
    }

    @SuppressWarnings("unused")
    private static Color getPopupNonselectionColor()
    {
        return (PlatformInfo.getWindowsColorScheme() == 2) ?
               UIManager.getColor("InternalFrame.inactiveBorderColor") :
               UIManager.getColor("InternalFrame.inactiveTitleBackground");
    }
}
