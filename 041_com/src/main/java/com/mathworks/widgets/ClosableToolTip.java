/*
 * Shows a balloon tooltip near a target, holding a label, an optional icon and an optional close
 * button, unless the data's stored preference says the user already closed it. The static show
 * finds the source component's window, builds the content panel and wraps it in a BalloonToolTip
 * for a Frame or Dialog parent. Pressing the close button records the closed preference, disposes
 * the balloon and clears fBalloon, so getDialog then returns null and containsScreenPoint returns
 * false. cleanup releases the balloon if one still exists.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class ClosableToolTip
{
    /**
     * Null until show(Window) runs, and set back to null when the close button is pressed; the
     * public methods check it for null before use.
     */
    private BalloonToolTip     fBalloon;
    private final Rectangle    fTargetBounds;
    private final ClosableToolTipData fData;
    private final Point        fPoint;
    private final java.util.List<BalloonToolTip.ArrowDirection> fPossiblePositions;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.resources.RES_Widgets");

    /** Margin around the balloon bounds that still counts as inside the balloon. */
    private static final int WINDOW_MOUSE_MOVE_BUFFER = 12;  // pixels

    
    private ClosableToolTip(final ClosableToolTipData data,
                            final Rectangle targetBounds, 
                            final java.util.List<BalloonToolTip.ArrowDirection> possiblePositions,
                            final Point point)
    {
        fData = data;
        fTargetBounds = targetBounds;
        // Copied so later changes to the caller's list do not change where the balloon may be
        // placed.
        fPossiblePositions = new ArrayList<BalloonToolTip.ArrowDirection>(possiblePositions);
        fPoint = point;
    }
    
    
    public void cleanup() 
    {
        if (fBalloon != null) {
            fBalloon.cleanup();
        }
    }
    
    
    public static ClosableToolTip show(final MouseEvent e,
                                       final ClosableToolTipData data,
                                       final Rectangle targetBounds,
                                       final java.util.List<BalloonToolTip.ArrowDirection> possiblePositions,
                                       final Point point) throws ToolTipSourceParentIsNullException
    {
        final ClosableToolTip tt;
        // A tooltip the user closed earlier is not built at all and null is returned, so callers
        // must handle a null result.
        if (!data.isPreferenceSetToClose()) {
            tt = new ClosableToolTip(data, targetBounds, possiblePositions, point);
            // The event source is cast to Component; a source that is not yet inside a window
            // gives null here and leads to the checked exception below.
            final Window w = SwingUtilities.windowForComponent((Component) e.getSource());
            if (w == null) {
                throw new ToolTipSourceParentIsNullException("The tooltip source's parent is null.");
            }
            tt.show(w);
        }
        else {
            tt = null;
        }
        
        return tt;
    }

    
    private void show(final Window w)
    {
        /*
         * Create the contents for the ToolTip
         */
        final MJPanel mjPanel = new MJPanel();
        final MJLabel mjLabel = new MJLabel(fData.getText());
        final LightButton closeButton = new LightButton(BUNDLE.getString("button.tooltip.close"));
        // The close action stores the choice through the data's preference, so later calls to show
        // with data of the same name return null, and then drops the balloon.
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                fData.setPreferenceToClose(true);
                fBalloon.cleanup();
                fBalloon = null;
            }
        });
        final CellConstraints cc = new CellConstraints();
        // With an icon the close button is always added, even when the data is not closable; the
        // icon sits top-left in column 2 and the text in column 4, with 5px gaps around them.
        if (fData.getIcon() != null) {
            final MJLabel mjIconLabel = new MJLabel(fData.getIcon());
            mjPanel.setLayout(new FormLayout("5px, p, 5px, p, 5px",
                                             "5px, fill:p, 5px, p, 5px"));
            mjPanel.add(mjIconLabel, cc.xy(2, 2, CellConstraints.LEFT, CellConstraints.TOP));
            mjPanel.add(mjLabel, cc.xy(4, 2));
            mjPanel.add(closeButton, cc.xy(4, 4, CellConstraints.RIGHT, CellConstraints.CENTER));
        }
        else {
            // Closable text without an icon stacks the text above a right-aligned close button.
            if (fData.isClosable()) {
                mjPanel.setLayout(new FormLayout("5px, p, 5px",
                                                 "5px, p, 5px, p, 5px"));
                mjPanel.add(mjLabel, cc.xy(2, 2));
                mjPanel.add(closeButton, cc.xy(2, 4, CellConstraints.RIGHT, CellConstraints.CENTER));
            }
            else {
                // Non-closable text gets only a thin 1dlu margin and no button.
                mjPanel.setLayout(new FormLayout("1dlu, p, 1dlu",
                                                 "1dlu, p, 1dlu "));
                mjPanel.add(mjLabel, cc.xy(2, 2));
            }
        }
        mjPanel.setOpaque(true);
        mjPanel.setBackground(TooltipUtils.getTooltipBackground());
        
        /*
         * Create the balloon tool tip itself
         */
        fBalloon = createBalloonToolTip(w, mjPanel, mjLabel);
        // The dialog takes the data's name, which is null when the data was built from text alone.
        fBalloon.getDialog().setName(fData.getName());
        fBalloon.show();
    }


    /**
     * Create BalloonToolTip based on whether or not the given window is
     * a Frame or a Dialog.
     * 
     * @param w Window to create the BalloonToolTip for
     * @param panel The panel to render in the tooltip
     * @param label The label inside the panel
     * @return The BalloonToolTip
     */
    private BalloonToolTip createBalloonToolTip(final Window w,
                                                final MJPanel panel,
                                                final MJLabel label)
    {
        final BalloonToolTip balloonToolTip;
        // Only Frame and Dialog parents have a matching constructor; the label's preferred size,
        // not the panel's, is passed as the content size.
        if (w instanceof Frame) {
            balloonToolTip = new BalloonToolTip((Frame) w,
                                                panel,
                                                fPossiblePositions,
                                                label.getPreferredSize(),
                                                fTargetBounds,
                                                fPoint);
        }
        else if (w instanceof Dialog) {
            balloonToolTip = new BalloonToolTip((Dialog) w,
                                                panel,
                                                fPossiblePositions,
                                                label.getPreferredSize(),
                                                fTargetBounds,
                                                fPoint);
        }
        else {
            // Windows of any other type are refused.
            throw new IllegalArgumentException("Parent window type is not a Frame or Dialog");
        }
        return balloonToolTip;
    }


    public JDialog getDialog()
    {
        // Null both before the balloon is shown and after the close button has disposed it.
        return fBalloon == null ? null : fBalloon.getDialog();
    }
    
    
    public boolean containsScreenPoint(final Point p)
    {
        if (fBalloon != null) {
            final Rectangle balloonBounds = fBalloon.getBounds();
            // Grows the bounds by 12 pixels on every side: bounds (100, 100, 200, 50) become (88,
            // 88, 224, 74), so a point at (90, 95) still counts as inside.
            balloonBounds.x -= WINDOW_MOUSE_MOVE_BUFFER;
            balloonBounds.y -= WINDOW_MOUSE_MOVE_BUFFER;
            balloonBounds.height += (WINDOW_MOUSE_MOVE_BUFFER * 2);
            balloonBounds.width += (WINDOW_MOUSE_MOVE_BUFFER * 2);
            return balloonBounds.contains(p);
        }
        else {
            return false;
        }
    }
}
