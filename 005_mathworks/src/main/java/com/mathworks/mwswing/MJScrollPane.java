package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;


/**
 * A JScrollPane that shows both scrollbars at all times on Macintosh
 * (unless policies are given to the constructor) and can optionally
 * stay anchored to the bottom of its view.
 * <p>
 * <b>Notes:</b> The Macintosh scrollbar policies are applied by the
 * constructors that do not take the vertical_scrollbar_policy and
 * horizontal_scrollbar_policy parameters. They can be overridden at
 * runtime using the setVerticalScrollBarPolicy and
 * setHorizontalScrollBarPolicy methods.
 */
public class MJScrollPane extends JScrollPane {
    private ChangeListener fViewportSafetyListener;
    /**
     * Only updated by the viewport listener that anchorToBottom adds. Without that call it stays
     * false.
     */
    private boolean fAtBottom;
    private boolean fAnchorToBottom;

    /**
     * Creates a new, empty MJScrollPane.
     */
    public MJScrollPane() {
        super();
        // On Macintosh both bars are always shown. The constructors that take policies skip this.
        if (PlatformInfo.isMacintosh()) {
            this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
	addSafetyListeners();
    }

    /**
     * Creates a new MJScrollPane with the specified view component.
     * 
     * @param view The component to be displayed in the viewport.
     */
    public MJScrollPane(Component view) {
	super(view);
        if (PlatformInfo.isMacintosh()) {
            this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
        addSafetyListeners();
    }

    /**
     * Creates an empty (no viewport view) scroll pane with the specified scrollbar policies.
     *
     * @param vertical_scrollbar_policy One of the vertical scrollbar constants,
     * one of:  VERTICAL_SCROLLBAR_ALWAYS, VERTICAL_SCROLLBAR_AS_NEEDED,
     * VERTICAL_SCROLLBAR_NEVER;
     * policy params specified will override Macintosh defaults.
     * @param horizontal_scrollbar_policy One of the horizontal scrollbar constants,
     * one of:  HORIZONTAL_SCROLLBAR_ALWAYS, HORIZONTAL_SCROLLBAR_AS_NEEDED,
     * HORIZONTAL_SCROLLBAR_NEVER;
     * policy params specified will override Macintosh defaults.
     */
    public MJScrollPane(int vertical_scrollbar_policy, int horizontal_scrollbar_policy) {
        super(vertical_scrollbar_policy, horizontal_scrollbar_policy);
        addSafetyListeners();
    }

    /**
     * Creates a scroll pane with the specified view component displayed in the viewport
     * and the specified scrollbar policies.
     *
     * @param component The components to display in the scrollpane.
     * @param vertical_scrollbar_policy One of the vertical scrollbar constants,
     * one of:  VERTICAL_SCROLLBAR_ALWAYS, VERTICAL_SCROLLBAR_AS_NEEDED,
     * VERTICAL_SCROLLBAR_NEVER;
     * policy params specified will override Macintosh defaults.
     * @param horizontal_scrollbar_policy One of the horizontal scrollbar constants,
     * one of:  HORIZONTAL_SCROLLBAR_ALWAYS, HORIZONTAL_SCROLLBAR_AS_NEEDED,
     * HORIZONTAL_SCROLLBAR_NEVER;
     * policy params specified will override Macintosh defaults.
     */
    public MJScrollPane(Component component,
                        int vertical_scrollbar_policy, int horizontal_scrollbar_policy) {
	super(component, vertical_scrollbar_policy, horizontal_scrollbar_policy);
	addSafetyListeners();
    }

    /**
     * Anchors the view to the bottom. If this method is called and the
     * view is scrolled to the bottom, it stays there when the pane is resized.
     */
    public void anchorToBottom() {
        fAnchorToBottom = true;

        // This listener is required to compute at bottom (since it must be done
        // after the scrollbars are fully updated)
        if (getViewport() != null) {
            // If there is no viewport, no listener is added and fAtBottom never becomes true, so
            // anchoring has no effect.
            getViewport().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    computeAtBottom();
                }
            });
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        // fAtBottom still reflects the position before this resize, because it is only recomputed
        // on viewport changes.
        if (fAnchorToBottom && fAtBottom) {
            // Scroll back to the bottom once the new size has been applied.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getVerticalScrollBar() != null) {
                        // For example, a maximum of 500 and an extent of 120 give a value of 380.
                        int newVal = getVerticalScrollBar().getMaximum()
                            - getVerticalScrollBar().getModel().getExtent();
                        getVerticalScrollBar().setValue(newVal);
                    }
                }
            });
        }
    }

    private void computeAtBottom() {
        if (getVerticalScrollBar() != null) {
            // At the bottom means value == maximum - extent, e.g. 380 == 500 - 120.
            fAtBottom = getVerticalScrollBar().getValue() ==
                getVerticalScrollBar().getMaximum()
                - getVerticalScrollBar().getModel().getExtent();
        }
    }

    private void addSafetyListeners() {
	if (MJUtilities.threadingChecksEnabled()) {
	    fViewportSafetyListener = new ChangeSafetyListener(this);
	    // addSafetyListeners runs after the superclass constructor, so a viewport exists here.
	    getViewport().addChangeListener(fViewportSafetyListener);
	    this.addPropertyChangeListener(new PropertySafetyListener(this));
	}
    }

    public void setViewport(JViewport viewport) {
	// Null when threading checks are off, and also during the superclass constructor's own
	// setViewport call.
	if (fViewportSafetyListener != null) {
	    getViewport().removeChangeListener(fViewportSafetyListener);
	    viewport.addChangeListener(fViewportSafetyListener);
	}
	super.setViewport(viewport);
    }

    public JScrollBar createHorizontalScrollBar() {
        // The superclass bar is built between exempt() and reinstate(), so only this creation is
        // exempted.
        BareSwingDetector.exempt();
        JScrollBar bar = super.createHorizontalScrollBar();
        BareSwingDetector.reinstate();

        return bar;
    }

    public JScrollBar createVerticalScrollBar() {
        BareSwingDetector.exempt();
        JScrollBar bar = super.createVerticalScrollBar();
        BareSwingDetector.reinstate();

        return bar;
    }

    protected JViewport createViewport() {
        // The custom viewport is used only when isXWindows and isVersion15 are both true.
        if (PlatformInfo.isXWindows() && PlatformInfo.isVersion15()) {
            return new MJViewport();
        } else {
            return super.createViewport();
        }
    }

    static class MJViewport extends JViewport {
        public void setViewPosition(Point p) {
            try {
                // An InvalidPipeException is discarded here, and the view may stay where it was.
                super.setViewPosition(p);
            } catch (IllegalStateException e) {
                // Rendering pipeline failures while scrolling are ignored.
            }
        }
    }

    /** Whether the view is scrolled to its end (or needs no scrolling). */
    public boolean isAtBottom() {
        javax.swing.JScrollBar bar = getVerticalScrollBar();
        return bar == null || bar.getValue() + bar.getVisibleAmount() >= bar.getMaximum();
    }
}
