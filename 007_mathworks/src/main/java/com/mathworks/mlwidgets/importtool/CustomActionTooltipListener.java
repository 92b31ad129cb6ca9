package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.actionbrowser.ActionBrowserUtils;
import com.mathworks.mlwidgets.actionbrowser.ActionToolTip;
import com.mathworks.mlwidgets.actionbrowser.ActionToolTipPanel;
import com.mathworks.mlwidgets.actionbrowser.HelpOnSelectionProvider;
import com.mathworks.mlwidgets.actionbrowser.HelpPopupLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;

/**
 * Extended mouselistener to provide contextual help for custom date formats
 */
public class CustomActionTooltipListener extends MouseAdapter {

    /**
     * Must hold at least one component: getWidestComponent and getParentFrame both read element 0.
     */
    protected final JComponent[] fComponents;

    /*
     * Info for the ActionTooltip popped up on request
     */
    protected Point fPt = null; // location of popup
    protected Component fAdditionalInlineComponent = null;

    private final ICustomActionTooltipComponent fCustomActionTT;
    // true if an ActionTT is being shown (or wants to be shown)
    private boolean fActionTipPending = false;
    /**
     * Static, so all listeners share one tooltip. Showing or hiding it from any instance replaces
     * or closes the one another instance opened.
     */
    protected static ActionToolTip sActionTip = null;

    private final HelpOnSelectionProvider fHelpListener;

    /**
     * Guards fActionTipPending, which is read and written both from mouse events and from the
     * timer callback.
     */
    private final Object fActionTipPendingObj = new Object();

    private JTableHeader fHeader; // if this is for a column, give it a ptr to the table header

    private final static int SCROLLBAR_WIDTH = 20;
    // defer to ActionToolTipPanel to give us width, plus room for a scrollbar.
    public static final int ACTION_TOOLTIP_WIDTH = ActionToolTipPanel.DEFAULT_SIZE.width + SCROLLBAR_WIDTH;
    /*
     * this is the default height of the ActionToolTip, used to position the
     * tooltip and limit its size.
     */
    private final static int ACTION_TOOLTIP_HEIGHT = ActionToolTipPanel.DEFAULT_SIZE.height;
    private static final int SPACE_BUFFER = 10;

    // Number of custom date help lines in the resources.
    private static final int NUM_CUSTOM_DATE_LINES = 47;

    /*
     * The following listener shows popup hints.
     */
    protected CustomActionTooltipListener(ICustomActionTooltipComponent customActionTT, JComponent[] components) {

        fCustomActionTT = customActionTT;
        // The array is copied, so later changes to the caller's array do not change the set.
        // Standard Swing tooltips are cleared so they do not show alongside the action tooltip.
        fComponents = components.clone();
        for (final JComponent component : components) {
            component.setToolTipText(null);
        }
        // want to intercept and absorb context help requests from ActionTooltip, so
        // that it doesn't get passed on further.
        fHelpListener = new HelpOnSelectionProvider() {

            @Override
            public void showHelpOnSelection(final URL url, final Rectangle rect) {
                fCustomActionTT.hideOtherComponents();
                ActionBrowserUtils.showHelpOnSelection(url, rect, null, fCustomActionTT.getHelpPopupLauncher());
            }

            @Override
            public void showHelpOnSelection(final String ref, final Rectangle rect) {
                fCustomActionTT.hideOtherComponents();
                // only show help if the launcher's parent is in a window
                final HelpPopupLauncher helpLauncher = fCustomActionTT.getHelpPopupLauncher();
                if (SwingUtilities.getWindowAncestor(helpLauncher.getParentComponent()) != null) {
                    ActionBrowserUtils.showHelpOnSelection(fCustomActionTT.getFunctionName(), rect, null, helpLauncher);
                }
            }
        };
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        final boolean bActionTipPending;
        synchronized (fActionTipPendingObj) {
            bActionTipPending = fActionTipPending;
        }
        // Skipping here keeps repeated entries from stacking extra one-shot timers while a tooltip
        // is open or already scheduled.
        if (sActionTip != null && (sActionTip.isShowing() || bActionTipPending)) {
            return; // already showing or about to be shown
        }
        synchronized (fActionTipPendingObj) {
            fActionTipPending = true;
        }
        showActionToolTip(getWidestComponent());
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        try {
            if (sActionTip == null) {
                return;
            }

            // The tooltip is hidden only when the pointer is outside both the inline component and
            // the tooltip. If there is no balloon and no visible dialog, attRect stays null and
            // the tooltip is kept. Exceptions are swallowed, such as getLocationOnScreen on a
            // component that is no longer showing.
            final Point p = getMouseLocationOnScreen(e);
            boolean contains = false;
            if (fAdditionalInlineComponent != null && fAdditionalInlineComponent.isVisible()) {
                final Point pos = fAdditionalInlineComponent.getLocationOnScreen();
                final Rectangle r = new Rectangle(pos.x, pos.y, fAdditionalInlineComponent.getSize().width,
                        fAdditionalInlineComponent.getSize().height);
                if (r.contains(p)) {
                    contains = true;
                }
            }
            if (!contains) {
                // should only hide actiontooltip if we've left the bounds of the
                // component *and* the ActionToolTip
                Rectangle attRect = null;
                if (sActionTip.getBalloon() != null) {
                    attRect = getActionTTBounds(sActionTip.getBalloon().getLocationOnScreen(), sActionTip.getBalloon()
                            .getBounds());
                }
                else if (sActionTip.getDialog() != null && sActionTip.getDialog().isVisible()) {
                    attRect = getActionTTBounds(sActionTip.getDialog().getLocationOnScreen(), sActionTip.getDialog()
                            .getBounds());
                }
                if (attRect != null && !attRect.contains(p)) {
                    hideActionToolTip();
                }

            }
        } catch (final Exception npe) {
            // ignored
        }
    }

    // Widens the given bounds to the width the ActionToolTip is actually displayed at,
    // and moves them to the given location.
    private static Rectangle getActionTTBounds(final Point pt, final Rectangle attipBds) {
        // This modifies the rectangle passed in. For example, a location of (500, 300) gives x =
        // 490, y = 300, and width = panel default width + 20.
        attipBds.width = ACTION_TOOLTIP_WIDTH;
        attipBds.x = pt.x - SPACE_BUFFER;
        attipBds.y = pt.y;
        return attipBds;
    }

    protected static Point getMouseLocationOnScreen(final MouseEvent me) {
        return me.getLocationOnScreen();
    }

    protected static Point getComponentLocation(final JComponent c) {
        Point pt;
        try {
            pt = c.getLocationOnScreen();
        } catch (final IllegalComponentStateException ex) {
            // The (0, 0) fallback is rejected by the zero-coordinate check in showActionToolTip.
            pt = new Point();
            // return empty point so that caller can exit cleanly.
        }
        return pt;

    }

    public void hideActionToolTip() {
        synchronized (fActionTipPendingObj) {
            fActionTipPending = false;
        }
        if (sActionTip != null) {
            sActionTip.hide();
            sActionTip = null;
        }
        // repaint the table of the header
        if (fHeader != null) {
            fHeader.getTable().repaint();
        }
    }

    protected void showActionToolTip(final JComponent c) {
        // general method for showActionToolTip for a column, or a listbox
        if (!c.isShowing()) {
            return;
        }
        // fPt is taken when the timer is scheduled and later positions the arrow, while the bounds
        // are recomputed when the timer fires.
        fPt = c.getLocationOnScreen();
        // One-shot delay of 1000 ms. If hideActionToolTip clears the pending flag first, the
        // callback does nothing.
        final Timer t = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent eAction) {
                showActionToolTip();
            }
        });
        t.setRepeats(false);
        t.start();
    }

    // geometrically wider column will have the longer/wider text, and so will make the most sense to try
    // to center the help picture over it.
    JComponent getWidestComponent() {
        JComponent ret = fComponents[0];
        for (final JComponent c : fComponents) {
            // A component replaces the current pick only if it is wider.
            if (c.getWidth() > ret.getWidth()) {
                ret = c;
            }
        }
        return ret;
    }

    protected void showActionToolTip() {

        // only continue if the tooltip is still pending
        final boolean bActionTipStillPending;
        synchronized (fActionTipPendingObj) {
            // Reading and clearing under one lock means only one pending request turns into a
            // tooltip.
            bActionTipStillPending = fActionTipPending;
            fActionTipPending = false;
        }
        if (!bActionTipStillPending) {
            return; // omit..noop
        }

        final JComponent guiComp = getWidestComponent();

        final Point pt = getComponentLocation(guiComp);

        // Height is always the panel default. Width covers the component plus the inline component
        // when that is visible.
        final Rectangle bounds = new Rectangle(pt.x, pt.y, guiComp.getWidth(), ACTION_TOOLTIP_HEIGHT);
        if (fAdditionalInlineComponent != null && fAdditionalInlineComponent.isVisible()) {
            bounds.width += fAdditionalInlineComponent.getWidth();
        }
        // Any location with x or y equal to 0 counts as invalid, including the fallback from
        // getComponentLocation.
        if (pt.x == 0 || pt.y == 0) {
            // treat a zero coordinate as an invalid location and don't show the tooltip.
            return; // noop (showActionTT)
        }

        // if a tooltip is still visible, close it before launching
        if (sActionTip != null) {
            hideActionToolTip();
        }

        sActionTip = ActionToolTip.createActionToolTip(getParentFrame(), new ActionToolTipPanel(fHelpListener, false),
                bounds, fHelpListener);

        // Example: fPt = (100, 200) and bounds.width = 150 give an arrow point of (260, 210).
        sActionTip.setArrowPointLocation(new Point(fPt.x + bounds.width + SPACE_BUFFER, fPt.y + SPACE_BUFFER));

        fCustomActionTT.setTooltipComponent(sActionTip);

        if (sActionTip.getDialog() != null) {
            // Caps the dialog at the panel default height and the widened width.
            sActionTip.getDialog().setMaximumSize(new Dimension(ACTION_TOOLTIP_WIDTH, ACTION_TOOLTIP_HEIGHT));
        }
        openToolTip();
    }

    private static void openToolTip() {
        String customText;
        customText = getCustomText();

        sActionTip.openTooltip(customText, ImportToolUtils.getResourceString("customDate.helpTT.Title"), true);
    }

    private static String getCustomText() {
        final StringBuilder sb = new StringBuilder(ImportToolUtils.getResourceString("customDate.helpTT.Header"));
        // Keys 1 to 47 are appended in order after the header. A key that fails to load is skipped
        // without a placeholder.
        for (int i = 1; i <= NUM_CUSTOM_DATE_LINES; i++) {
            try {
                sb.append(ImportToolUtils.getResourceString("customDate.helpTT." + i));
            } catch (final Exception e) {
                // do nothing
            }
        }
        return sb.toString();
    }

    protected Frame getParentFrame() {
        // Returns null when the first component has no JFrame ancestor.
        return (Frame) SwingUtilities.getAncestorOfClass(JFrame.class, fComponents[0]);
    }

    protected void setAdditionalCompDisplayed(final Component rhs) {
        fAdditionalInlineComponent = rhs;
    }

    void setTableHeader(final JTableHeader hdr) {
        fHeader = hdr;
    }

}
