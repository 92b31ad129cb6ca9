/*
 * Shows a hint label inside a tooltip window that follows a computed anchor point and closes
 * itself once focus leaves both the parent window and the tooltip. The constructor builds the
 * content panel, creates the tooltip, positions it through update, and shows it. It then registers
 * a move/resize listener on the anchor component and the parent window, plus a property listener
 * on the keyboard focus manager. update asks the positioner for a point and re-lays out the
 * tooltip only when that point has changed. close undoes all three listener registrations and
 * disposes the tooltip; the focus listener also calls it.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.TooltipWindow;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 * Utility for displaying a popup window ("hint"), positioned relative to some arbitrary
 * component, that automatically closes when focus changes.
 *
 */
public final class HintPopupFrame
{
    public final static Color BACKGROUND = new Color(254, 254, 216);
    public static final Color BORDER = PlatformInfo.isMacintosh() ? new Color(0x78, 0x73, 0x28) : new Color(0x59, 0x4b, 0x06);
    
    private final Window fParentWindow;

    private final Component fParent;

    private final ReturnRunnable<Point> fPositioner;

    private final MJPanel fContent;

    private final PropertyChangeListener fFocusListener;

    private final ComponentListener fComponentListener;

    private final Icon fIcon;

    private TooltipWindow fToolTip;

    /**
     * Last position handed to the tooltip, starting at 0, 0. If the positioner's first point is
     * exactly (0, 0), the first update skips the tooltip update call.
     */
    private int fAnchorX;

    private int fAnchorY;

    public HintPopupFrame(Window parent, final Component anchor, String hint, Icon icon, boolean wrapped, boolean animated, ReturnRunnable<Point> positioner)
    {
        fParentWindow = parent;
        fParent       = anchor;
        fIcon         = icon;
        fPositioner   = positioner;

        fContent      = new MJPanel();

        // Unwrapped hints get a GridBag cell with weights of 1.0, so the label fills the panel,
        // padded 8 top, 10 left, 4 bottom and 4 right.
        if (!wrapped)
        {
            fContent.setLayout(new GridBagLayout());

            final GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(8, 10, 4, 4);

            fContent.add(createLabel(hint), gbc);
        }
        else
        {
            fContent.add(createLabel(hint));
        }

        fContent.setOpaque(false);
        
        fToolTip = new TooltipWindow(fParentWindow, anchor, wrapped, animated, false, 28, HintPopupFrame.BACKGROUND, HintPopupFrame.BORDER);

        // Must run before showing, so that fAnchorX and fAnchorY hold the positioner's point when
        // showWithAnimation uses them.
        update();

        if(PlatformInfo.isMacintosh() && animated)
        {
            fToolTip.showWithAnimation(fContent, fAnchorX, fAnchorY);
        }
        else
        {
            // The window is non-focusable while it becomes visible, so showing it does not pull
            // focus from the parent. Focusability is restored afterwards so the hint can still be
            // clicked into.
            fToolTip.setFocusableWindowState(false);
            fToolTip.setVisible(true);
            fToolTip.setFocusableWindowState(true);
        }

        fFocusListener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Any focus-manager property change triggers this check. Moving focus into the
                // hint itself keeps it open; only leaving both windows closes it.
                if (!fParentWindow.isActive() && !fToolTip.isActive())
                    close();
            }
        };

        fComponentListener = new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                HintPopupFrame.this.update();
            }

            public void componentMoved(ComponentEvent e)
            {
                HintPopupFrame.this.update();
            }
        };

        // Registered on both, so moving or resizing either the anchor or the whole window
        // repositions the hint.
        fParent.addComponentListener(fComponentListener);
        fParentWindow.addComponentListener(fComponentListener);
        
        final KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        fm.addPropertyChangeListener(fFocusListener);
     }

    private void update()
    {
        final Point newanchor = fPositioner.run();

        // The positioner is called on every move or resize, but the tooltip is touched only when
        // the point actually differs.
        if (newanchor.getX() != fAnchorX || newanchor.getY() != fAnchorY)
        {
            // The casts drop any fractional part of the coordinates.
            fAnchorX = (int)newanchor.getX();
            fAnchorY = (int)newanchor.getY();

            fToolTip.update(fContent, fAnchorX, fAnchorY);
        }
    }

    public void close()
    {
        final KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        fm.removePropertyChangeListener(fFocusListener);
        
        fParentWindow.removeComponentListener(fComponentListener);
        fParent.removeComponentListener(fComponentListener);

        // Once disposed, the field is nulled, so a second close skips disposal; removing listeners
        // that are already gone is a no-op in AWT.
        if (fToolTip != null)
        {
            fToolTip.dispose();
            fToolTip = null;
        }
    }

    private MJLabel createLabel(String label)
    {
        final MJLabel result = new MJLabel(label);

        result.setIcon(fIcon);
        if (PlatformInfo.isMacintosh())
        {
            // Mac only: dark gray text instead of the label's default color.
            result.setForeground(new Color(0x34, 0x34, 0x34));
        }

        return result;
    }
}
