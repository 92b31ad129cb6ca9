/*
 * A label shows an expand or collapse icon and, when clicked, toggles an undecorated dialog that
 * holds a caller-supplied panel just below the label on screen. Subclasses hand over that panel
 * through setOpenPanel, which builds the dialog once and swaps its content. open and close then
 * show or hide the dialog and switch the icon. When the dialog loses focus it closes itself and
 * starts a short one-shot timer, and a click that arrives while that timer runs is swallowed, so
 * clicking the label to dismiss the popup does not reopen it at once.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Twist open panel.
 */
public class TwistOpenPanel extends MJLabel {

    private static ImageIcon fClosedIcon = new ImageIcon(TwistOpenPanel.class.getResource("/com/mathworks/page/datamgr/resources/ExpandButton.gif"));
    private static ImageIcon fOpenIcon = new ImageIcon(TwistOpenPanel.class.getResource("/com/mathworks/page/datamgr/resources/CollapseButton.gif"));

    /**
     * True while the popup is meant to be shown; the click handler reads it to choose between open
     * and close.
     */
    private boolean fOpenState = false;

    /**
     * One-shot 200 ms timer with no listener, used only as a flag that a focus-loss close has just
     * happened.
     */
    private Timer fLockTimer;

    protected MJPanel fOpenPanel = null;
    private MJDialog fOpenFrame;
    private boolean fFocusListenerAdded = false;

    /**
     * Constructs a twist open panel.
     */
    public TwistOpenPanel() {
        super(fClosedIcon, LEFT);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setBackground(UIManager.getColor("TextField.background"));
        setFocusable(false);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // A running timer means the dialog was just closed because this very click took
                // focus from it, so the click only clears the lock and does not reopen.
                if (fLockTimer.isRunning()) {
                    fLockTimer.stop();
                } else {
                    if (!fOpenState) {
                        open();
                    } else {
                        close();
                    }
                }
            }
        });

        fLockTimer = new Timer(200, null);
        fLockTimer.setRepeats(false);
    }

    /**
     * Opens the panel.
     */
    protected void open() {
        fOpenState = true;
        setIcon(fOpenIcon);

        if (fOpenFrame != null) {
            // Example: a label at screen (100, 50) with height 16 puts the dialog's top-left
            // corner at (100, 66), sized to the panel's preferred size.
            fOpenFrame.setSize(fOpenPanel.getPreferredSize().width, fOpenPanel.getPreferredSize().height);
            Point location = getLocationOnScreen();
            location.y += getBounds().height;
            fOpenFrame.setLocation(location);
            fOpenFrame.setVisible(true);
            fOpenFrame.setFocusableWindowState(true);
            fOpenFrame.requestFocus();
            // The flag stops the focus listener from being added again on later opens.
            if (!fFocusListenerAdded) {
                fFocusListenerAdded = true;
                fOpenFrame.addWindowFocusListener(new WindowFocusListener() {
                    public void windowGainedFocus(WindowEvent e) {
                    }

                    public void windowLostFocus(WindowEvent e) {
                        close();
                        fLockTimer.start();
                    }
                });
            }
        }
    }

    /**
     * Closes the panel.
     */
    protected void close() {
        fOpenState = false;
        setIcon(fClosedIcon);

        if (fOpenFrame != null) {
            fOpenFrame.setVisible(false);
        }
    }

    /**
     * Sets the open panel.
     *
     * @param panel open panel
     */
    protected void setOpenPanel(MJPanel panel) {
        // Until this runs the dialog is null, so open and close only switch the icon. The dialog
        // is built on the first call and stays unfocusable until open enables it; later calls only
        // replace the panel.
        if (fOpenFrame == null) {
            fOpenFrame = new MJDialog();
            fOpenFrame.setUndecorated(true);
            fOpenFrame.getContentPane().setBackground(UIManager.getColor("TextField.background"));
            fOpenFrame.setFocusableWindowState(false);
        } else if (fOpenPanel != null) {
            fOpenFrame.getContentPane().remove(fOpenPanel);
        }

        fOpenPanel = panel;

        fOpenFrame.getContentPane().add(fOpenPanel);
    }
}
