package com.mathworks.mwt;

import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.Timer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.ref.WeakReference;

/**
 * A tool tip that shows up if you position the cursor over the
 * target and leave the cursor there for a certain amount of time, and
 * then goes away either when you move the cursor off the target or after
 * some time.
 */
public class MWToolTip extends MWPanel implements ActionListener, MouseListener,
        MouseMotionListener, Floater {
    /**
     * Holds the one tip currently registered with the shared timer. setListener replaces it and
     * removeListener clears it, so at most one tip receives ticks at a time.
     */
    private static WeakReference<MWToolTip> sLastListener = new WeakReference<MWToolTip>(null);
    private Rectangle fPaintBounds;

    // When the last tip went away; a tip that wants to show soon after that shows right away
    private static long sTipUpTime;
    /**
     * A single repeating timer shared by every tip. The first constructor call creates and starts
     * it.
     */
    private static Timer sTimer;
    private static MWToolTip sCurrentTip = null;

    /**
     * Tick period in ms. Every delay below is checked only on a tick, so each is accurate to about
     * 100 ms.
     */
    private static final int TIMER_PERIOD = 100;
    /**
     * Hover time in ms before a tip appears.
     */
    private static final int TIP_WAIT_TIME = 1000;
    /**
     * Time in ms a shown tip stays up before a tick hides it.
     */
    private static final int TIP_UP_TIME = 5000;
    /**
     * If the previous tip was hidden less than this many ms ago, the next tip shows on the first
     * tick, without the hover wait.
     */
    private static final int TIP_WAS_TIME = 500;

    private static final Color backgroundColor = new Color(255, 255, 192);

    // The enclosing window
    private Window fWindow;

    // Whether or not it's currently up
    private boolean fShowing;

    // The thing I'm attached to
    private Component fThing;

    // whatever text is to be displayed by the thing
    private String fText;

    // A rectangle relative to the component in which the tip should be displayed
    private Rectangle fRect;

    // Whether or not the tip should ever be displayed
    private boolean fDontShow;

    // Keep track of when the tip came on
    private long fOnTime;

    // Whether or not the current mouse position wants the tip on
    private boolean fWantsToShow;
    private Point fShowLocation;

    private long fWantTime;

    private boolean fListeningToTimer;

    /**
     * Returns without showing when there is no top-level window, the MWFrame is inactive or the
     * text is empty. It also gives up on any exception, e.g. getLocationOnScreen throws while the
     * component is not on screen.
     */
    private void showToolTip() {
        // Make sure no others are currently showing up
        if (sCurrentTip != null) {
            sCurrentTip.hideToolTip();
        }

        Window w = MWUtils.getTopLevelWindow(fThing);
        // The tip lives as a child of the top-level window, so it moves there when the component
        // ends up in a different window. Index 0 puts it first in z-order, so it paints above the
        // other children.
        if (w != fWindow) {
            if (fWindow != null) {
                fWindow.remove(this);
            }
            fWindow = w;
            // With no window, fWindow stays null and the next tick tries again.
            if (fWindow == null) return;
            if (fWindow.getLayout() instanceof MWBorderLayout) {
                fWindow.add(this, "Floating", 0);
            } else {
                fWindow.add(this, 0);
            }
        }

        // If the top-level window is an MWFrame and not in the active group,
        // don't show the tip.
        if (fWindow instanceof MWFrame) {
            if (!((MWFrame)fWindow).isFrameActive()) return;
        }

        // If we have no string to display, forget it
        if ((fText == null) || (fText.length() == 0)) return;

        try {
            // Find out where I'm located, relative to the top-level window in which I'm displayed
            Point p = fThing.getLocationOnScreen();
            // Figure out where I should be shown, relative to the bounds of the top-level window
            Point showLoc = new Point();
            showLoc.x = fShowLocation.x + p.x;
            // The tip sits below the cursor. Example: cursor at (30,10), component on screen at
            // (200,100), window at (150,80): showLoc=(230,125), so the tip's origin is (230-4-150,
            // 125+5-80) = (76,50).
            showLoc.y = fShowLocation.y + p.y + 15;
            Rectangle b = fWindow.getBounds();
            Point wLoc = fWindow.getLocationOnScreen();
            b.x = wLoc.x;
            b.y = wLoc.y;
            // Move me to that location, relative to the component it goes in
            FontMetrics fm = getFontMetrics(fWindow.getFont());
            // 4 px padding on each side. Example for 2 lines with height 15 and leading 2: height
            // is 30-2+8 = 36.
            setBounds(
                    showLoc.x - 4 - b.x,
                    showLoc.y + 5 - b.y,
                    maxStringWidth(fm) + 8,
                    (fm.getHeight() * getLineCount()) - fm.getLeading() + 8);
            // Make sure that we're in the window
            Rectangle myBds = getBounds();
            // b becomes the window's inner area in window coordinates. Right and bottom are
            // clamped before left and top, so a tip larger than the window keeps its top-left
            // corner, and the text start, visible.
            b.x = b.y = 0;
            Insets inset = fWindow.getInsets();
            b.x += inset.left;
            b.y += inset.top;
            b.width -= inset.left + inset.right;
            b.height -= inset.top + inset.bottom;
            if ((myBds.x + myBds.width) > (b.x + b.width)) {
                myBds.translate(b.x + b.width - myBds.x - myBds.width, 0);
            }
            if ((myBds.y + myBds.height) > (b.y + b.height)) {
                myBds.translate(0, b.y + b.height - myBds.y - myBds.height);
            }
            if (myBds.x < b.x) {
                myBds.translate(b.x - myBds.x, 0);
            }
            if (myBds.y < b.y) {
                myBds.translate(0, b.y - myBds.y);
            }
            setBounds(myBds.x, myBds.y, myBds.width, myBds.height);
            setVisible(true);

            fShowing = true;
            fWantsToShow = false;
            // Starts the TIP_UP_TIME countdown that actionPerformed checks.
            fOnTime = System.currentTimeMillis();
            sCurrentTip = this;
        } catch (Exception ex) {
            // The tip just doesn't show up
        }
    }

    /**
     * Also called through collapse() and disposeToolTip(). Clears sCurrentTip even if another tip
     * set it.
     */
    private void hideToolTip() {
        // No conditions are checked here, so the tip can be hidden for any reason.
        fShowing = false;
        setVisible(false);
        // This time stamp lets the next tip skip the hover wait (see TIP_WAS_TIME).
        sTipUpTime = System.currentTimeMillis();
        sCurrentTip = null;
        // If I'm in a window that's controlled by some other layout manager type, I can't just
        // remove the tip window and expect the layout manager to take care of repainting what's underneath.
        // We have to handle this on our own, I guess by forcing a redraw on the area underneath
        // the old tool tip window.
        if (!(fWindow == null)
                && !(fWindow.getLayout() instanceof MWBorderLayout)
                && !(fPaintBounds == null)) {
            // fPaintBounds is set only by paint, so a tip that never painted repaints nothing
            // here.
            fWindow.repaint(fPaintBounds.x, fPaintBounds.y, fPaintBounds.width, fPaintBounds.height);
        }
    }

    /**
     * Something has happened that fires off a timer event.  See if this tool
     * tip should be shown.  That is, should a tool tip appear over the component
     * under the cursor?
     */
    public void actionPerformed(ActionEvent evt) {
        // Only the tip registered by setListener gets these ticks, one every TIMER_PERIOD ms.
        if (fDontShow) {
            return;
        }
        if (fShowing) {
            if (System.currentTimeMillis() - fOnTime > TIP_UP_TIME) {
                hideToolTip();
            }
        } else if (fWantsToShow) {
            if ((System.currentTimeMillis() - fWantTime > TIP_WAIT_TIME) ||
                    (System.currentTimeMillis() - sTipUpTime < TIP_WAS_TIME)){
                showToolTip();
            }
        }
    }

    /**
     * Handle a MOUSE_MOVED event.  For our purposes, only OK if we're located over the right
     * component.
     */
    public void mouseMoved(MouseEvent e) {
        if (fDontShow) {
            return;
        }
        // An empty fRect makes the whole component live. Coordinates are the component's own.
        if (((fRect.isEmpty()) || (fRect.contains(e.getPoint())))) {
            if (!fShowing && !fWantsToShow) {
                fWantsToShow = true;
                fWantTime = System.currentTimeMillis();
            }
        } else {
            if (fShowing) {
                hideToolTip();
            }
        }
        // Updated even outside fRect, so the tip appears at the last cursor position.
        fShowLocation = e.getPoint();
    }

    /**
     * When the mouse exits the bounds of the component, no one wants the tip to show up
     */
    public void mouseExited(MouseEvent e) {
        if (fShowing) {
            hideToolTip();
        }
        fWantsToShow = false;
        // Drops the timer registration only if this tip still holds it.
        removeListener(this);
    }

    /**
     * Dragged mouses are never cool
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * A click hides the tip and keeps it from showing up again until the mouse
     * re-enters the component.
     */
    public void mouseClicked(MouseEvent e) {
        if (fShowing) {
            hideToolTip();
        }
        // Stays set until mouseEntered clears it. Until then, ticks and moves are ignored.
        fDontShow = true;
    }

    /**
     * Entering the component is always cool.  I'm never going to show up immediately, but I'll
     * keep waiting in the background.  Have to be called before the mouse moves so's I can keep
     * track of the start position.
     */
    public void mouseEntered(MouseEvent e) {
        fDontShow = false;
        // Prevents adding this tip to the timer twice. setListener, removeListener and
        // removeNotify reset the flag.
        if (!fListeningToTimer) {
            setListener(this);
            fListeningToTimer = true;
        }
        fShowLocation = e.getPoint();
    }

    public void mousePressed(MouseEvent e) {
        // A press hides the tip at once, without waiting for the click.
        mouseClicked(e);
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Does nothing; the tip shows up on its own timing.
     */
    public void show(Component c, int x, int y) {
    }

    public boolean getAutoCollapse() {
        return true;
    }

    public void collapse() {
        hideToolTip();
    }

    public void setFloaterOwner(FloaterOwner owner) {
    }

    public FloaterOwner getFloaterOwner() {
        return null;
    }

    /**
     * Draws through the window's Graphics, in window coordinates, using this tip's bounds. That
     * works because the tip is a direct child of the window.
     */
    public void paint(Graphics g) {
        // Don't use the graphics context handed to me; rather, use the one
        // for the top-level window (which is probably my component's parent's component's ... )
        Graphics gc = fWindow.getGraphics();
        // Get the metrics for the current font
        FontMetrics fm = getFontMetrics(fWindow.getFont());
        // Always draw me over the top of whatever might be underneath
        Rectangle b = getBounds();
        // And remember the rectangle that I marked out
        fPaintBounds = b;
        gc.setColor(backgroundColor);
        gc.fillRect(b.x, b.y, b.width, b.height);
        // No antialiasing: just outline the edges with black
        gc.setColor(Color.black);
        // The outline is 1 px smaller, so it stays inside the filled area.
        gc.drawRect(b.x, b.y, b.width - 1, b.height - 1);
        // Find out where I'm going to draw all the stuff that I want to outline
        // Here's my current position, relative to the top-level window
        int x = b.x + 4;
        // First baseline is ascent+4 below the top, matching the 4 px padding in showToolTip.
        int y = b.y + fm.getAscent() + 4;
        int startChar = 0;
        int endChar = 0;
        int len = fText.length();
        int lineHeight = fm.getHeight();
        getLineCount();
        // Each CR or LF ends a line, so CR+LF yields an empty line between, as getLineCount also
        // counts.
        while (endChar < len) {
            endChar = startChar;
            // Find the next line-ending character
            while ((endChar < len) &&
                    (fText.charAt(endChar) != '\n') &&
                    (fText.charAt(endChar) != '\r')) {
                ++endChar;
            }
            // Now draw the string consisting of startChar -> endChar - 1
            gc.drawString(fText.substring(startChar, endChar), x, y);
            // Find the next start character
            ++endChar;
            startChar = endChar;
            // Move down one line
            y += lineHeight;
        }
        // The Graphics came from getGraphics, so it must be released here.
        gc.dispose();
    }

    public void removeNotify() {
        super.removeNotify();
        // Cleared so the next mouseEntered registers with the timer again.
        fListeningToTimer = false;
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
    }

    public String getText() {
        return fText;
    }

    public void setText(String s) {
        fText = s;
    }

    /**
     * A tip is always tied to some other component which it tries to display over
     */
    public MWToolTip(Component thing, String text, Rectangle checkRect) {
        super();
        setOpaque(true);
        setVisible(false);
        setSize(50,20);
        fThing = thing;
        fText = text;
        fRect = checkRect;
        // Mouse motions
        fThing.addMouseMotionListener(this);
        fThing.addMouseListener(this);
        // Whenever I want to be able to do anything, I need to have the timer
        if (sTimer == null) {
            sTimer = new Timer(TIMER_PERIOD, "MWToolTip");
            sTimer.setIsRepeating(true);
            sTimer.start();
        }
    }

    /**
     * This one takes the rectangle as separate coordinates
     */
    public MWToolTip(Component thing, String text, int x, int y, int w, int h) {
        this(thing, text, new Rectangle(x, y, w, h));
    }

    /**
     * This one assumes that you want the tip displayed over the entire thing
     */
    public MWToolTip(Component thing, String text) {
        // Uses thing's size at construction, so later resizes do not change the rectangle. A 0x0
        // size gives an empty rectangle, which means the whole component.
        this(thing, text, 0, 0, thing.getSize().width, thing.getSize().height);
    }

    /**
     * Call this when you want your tooltip to go away from the target that
     * it was created for.
     */
    public void disposeToolTip() {
        // fThing becomes null, so a repeated call does nothing.
        if (fThing != null) {
            if (fShowing) {
                hideToolTip();
            }
            fThing.removeMouseMotionListener(this);
            fThing.removeMouseListener(this);
            sTimer.removeActionListener(this);
            fThing = null;
        }
    }

    /**
     * This is a test routine to exercise the ToolTip.  It starts off an
     * MWFrame and throws an MWToolTip at one corner
     */
    public static void main(String[] args) {
        MWFrame f = new MWFrame("ToolTip Tester");
        f.setSize(540, 350);
        MWToolTip tip = new MWToolTip(f, "Here's a tooltip!", 20, 20, 100, 100);
        f.addWindowListener(new MWWindowActivater(tip));
        f.addComponentListener(new MWWindowResizer(500,150,true));
        f.show();
    }

    // Find out how many lines my string takes up, treating both CR and LF as line endings
    private int getLineCount() {
        int len;
        int endChar;
        boolean carriagePending;
        int count = 0;
        int i;
        len = fText.length();
        // carriagePending means the next character starts a line. Example: "ab\n\ncd" counts 3
        // lines: "ab", an empty line and "cd".
        carriagePending = true;
        i = 0;
        if (len == 0) {
            return 0;
        }
        // Drop any trailing line endings
        endChar = len;
        while ((endChar > 0) &&
                ((fText.charAt(endChar - 1) == '\n') ||
                        (fText.charAt(endChar - 1) == '\r'))) {
            --endChar;
        }
        // If everything's a line ending, count the whole string
        if (endChar == 0) {
            endChar = fText.length();
        }
        while (i < endChar) {
            if ((fText.charAt(i) == '\n') ||
                    (fText.charAt(i) == '\r')) {
                if (carriagePending) {
                    ++count;
                }
                carriagePending = true;
            } else {
                if (carriagePending) {
                    ++count;
                    carriagePending = false;
                }
            }
            ++i;
        }
        return count;
    }

    // Find the width of the widest line in this string (ignoring the weirdness of CR + LF)
    private int maxStringWidth(FontMetrics fm) {
        int startChar = 0;
        int endChar = 0;
        int len = fText.length();
        int lineWidth;
        int maxWidth = 0;
        while (endChar < len) {
            endChar = startChar;
            // Find the next line-ending character
            while ((endChar < len) &&
                    (fText.charAt(endChar) != '\n') &&
                    (fText.charAt(endChar) != '\r')) {
                endChar++;
            }
            // Now find the width of that string
            lineWidth = fm.stringWidth(fText.substring(startChar, endChar));
            if (maxWidth < lineWidth) {
                maxWidth = lineWidth;
            }
            // Find the next start character
            endChar++;
            startChar = endChar;
        }
        return maxWidth;
    }

    /**
     * Static registration state is guarded by the class lock. The displaced tip gets its flag
     * cleared, so its next mouseEntered registers it again.
     */
    private static synchronized void setListener(MWToolTip newListener) {
        MWToolTip lastListener = sLastListener.get();
        if (lastListener != null) {
            lastListener.fListeningToTimer = false;
            sTimer.removeActionListener(lastListener);
        }

        sLastListener = new WeakReference<MWToolTip>(newListener);
        sTimer.addActionListener(newListener);
    }

    private static synchronized void removeListener(MWToolTip listener) {
        MWToolTip lastListener = sLastListener.get();
        // listener must be non-null. A tip already displaced by another leaves the current
        // registration alone.
        if (listener.equals(lastListener)) {
            lastListener.fListeningToTimer = false;
            sTimer.removeActionListener(lastListener);
            sLastListener = new WeakReference<MWToolTip>(null); // Null-out the old ref.
        }
    }
}
