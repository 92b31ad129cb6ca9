/*
 * Base frame for the tool's windows. The constructor sets the window icon and registers the frame
 * with the clear manager, so a tool clear disposes it. It can centre itself on the screen and,
 * once setMinimumSize is called, a component listener checks every resize and move and widens or
 * heightens the frame back to the recorded minimum.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

class DFFrame extends MJFrame implements DFToolClearListener {

    private ImageIcon fMatlabIcon = null;
    private Dimension fMinSize = null;
    private Rectangle fOldBounds = null;
    private ResizeListener fResizeListener;


    DFFrame() {
	this("");
    }

    DFFrame(String title) {
	super(title);
	setMatlabIcon();
	DFToolClearManager.getDFToolClearManager().addListener(this);
    }

    /**
     * For example, a 1280x1024 screen and a 400x300 frame give x = (1280-400)/2 = 440 and y =
     * (1024-300)/2 = 362.
     */
    public void center() {


	Dimension d = getToolkit().getScreenSize();
	Dimension ds = this.getSize();
	int x = (d.width - ds.width) / 2;
	int y = (d.height - ds.height) / 2;
	this.setLocation(x,y);  
    }


    /**
     * Cached Class used for resource lookup, loaded through classForName the first time an icon is
     * needed.
     */
    static Class dfFrameClass;

    private void setMatlabIcon() {

	if (fMatlabIcon == null) {
	    // On Windows the icon path is relative to this class's package; elsewhere an absolute path
	    // to the 48-pixel icon is used.
	    if (PlatformInfo.isWindows()) {
		fMatlabIcon = new ImageIcon( (dfFrameClass==null ? 
					     dfFrameClass = classForName("com.mathworks.toolbox.stats.DFFrame") : 
					     dfFrameClass).getResource("resources/matlabicon.gif"));
	    } else { // non-windows
		fMatlabIcon = new ImageIcon( (dfFrameClass==null ? 
					     dfFrameClass = classForName("com.mathworks.toolbox.stats.DFFrame") : 
					     dfFrameClass).getResource("/com/mathworks/toolbox/stats/resources/matlabicon48.gif"));
	    }
	}

	this.setIconImage(fMatlabIcon.getImage());

    }

    public void dfToolClearing() {
	this.dispose();
    }

    /**
     * Off the event dispatch thread, and when PlatformInfo.isVersion2 is true, disposal is
     * deferred to the event thread; otherwise it runs at once.
     */
    public void dispose() {

		if ( !SwingUtilities.isEventDispatchThread()
				&& PlatformInfo.isVersion2() ) {

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					superDispose();
				}
			});
		} else {
			super.dispose();
		}
    }

	/**
	 * Lets the Runnable reach the superclass dispose rather than this override, which would repeat
	 * the thread check.
	 */
	private void superDispose() {
		super.dispose();
	}

    /**
     * Takes the current size as the minimum, so call it after the frame has been sized.
     */
    public void setMinimumSize() {
	setMinimumSize(getSize(), getBounds());
    }

    /**
     * The bounds given here are the reference position used to tell whether the user has moved the
     * frame.
     */
    public void setMinimumSize(Dimension minSize, Rectangle bounds) {

	this.fMinSize = minSize;
	this.fOldBounds = bounds;

	fResizeListener = new ResizeListener();
	this.addComponentListener(fResizeListener);
    }

    private void resize() {

		// The listener is detached while the bounds are corrected and re-attached at the end.
		removeComponentListener(fResizeListener);
		Rectangle r = getBounds();
		if (r.width < fMinSize.width || r.height < fMinSize.height) {
			Rectangle nr = new Rectangle();

			//
			// Set width and x
			//
			if (r.width < fMinSize.width) {
				nr.width = fMinSize.width;

				// Did the user move the frame
				// from its initial loc?
				if (r.x == fOldBounds.x) {
					nr.x = fOldBounds.x;
				} else {
					// Keeps the right edge fixed: with r.x=100, r.width=200 and a minimum width of
					// 300, nr.x = 100+200-300 = 0, so the right edge stays at 300.
					nr.x = r.x + r.width - fMinSize.width;
				}
			} else {
				nr.width = r.width;
				nr.x = r.x;
			}

			//
			// Set height and y
			//
			if (r.height < fMinSize.height) {
				nr.height = fMinSize.height;

				// Did the user move the frame
				// from its initial loc?
				if (r.y == fOldBounds.y) {
					nr.y = fOldBounds.y;
				} else {
					// Same rule vertically: the bottom edge stays where it is.
					nr.y = r.y + r.height - fMinSize.height;
				}
			} else {
				nr.height = r.height;
				nr.y = r.y;
			}

			// If we make it here, then set the bounds
			// to the new rectangle and modify the 
			// recorded old bounds.
			setBounds(nr);
			validate();
		}
	    // Updated after every event, so the next check compares against the latest bounds.
	    fOldBounds = getBounds();
		addComponentListener(fResizeListener);
	}


    /**
     * Loads a class by name, rethrowing a missing class
     * as a NoClassDefFoundError.
     */
    static Class classForName(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }


    /**
     * Both resizes and moves run the same minimum-size check.
     */
    private class ResizeListener extends ComponentAdapter {

	public void componentResized(ComponentEvent event) {
	    resize();
	}

	public void componentMoved(ComponentEvent event) {
	    resize();
	}
    }
}
