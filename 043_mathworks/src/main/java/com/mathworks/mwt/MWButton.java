/*
 * Implements one AWT canvas component that acts as a push button, toggle button or sticky
 * (radio-style) button, with an optional image and label. Mouse and key handlers update tracking
 * flags (fTracking, fMouseIn) and the selection flag fState. Activating the button fires action
 * listeners, the command target or item listeners, depending on fBehavior. calcLocations and
 * calcTextMargin recompute the image and text positions on every size query and every paint, and
 * drawButton then passes bevels, label and image to Decorations, using a per-appearance image
 * cache. Joining an exclusive group makes the button sticky and keeps the group's selected button
 * on.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Locale;
import java.util.TooManyListenersException;

/**
 * Push button, checkbox, or radio button component
 */
public class MWButton extends MWCanvas
    implements
        MouseListener,
        MouseMotionListener,
        ItemSelectable,
        MWExclusiveGroupItem,
        MWCommandSource,
        ActionListener {

    // Public constants

    public static final int BEHAVIOR_NORMAL = 0;
    /**
     * BEHAVIOR_NORMAL never keeps a true state. BEHAVIOR_TOGGLE flips fState on each activation,
     * and BEHAVIOR_STICKY only ever sets it to true, which is how grouped buttons behave.
     */
    public static final int BEHAVIOR_TOGGLE = 1;
    public static final int BEHAVIOR_STICKY = 2;
    /**
     * setBehavior stores this value as BEHAVIOR_TOGGLE with fActiveToggle false, so the button
     * still toggles but is never drawn pressed or down.
     */
    public static final int BEHAVIOR_TOGGLE_SPECIAL = 3;

    /**
     * An alignment packs the vertical choice in the high nibble and the horizontal choice in the
     * low nibble, and these masks split it again.
     */
    public static final int V_ALIGN_MASK = 0xF0;
    public static final int H_ALIGN_MASK = 0x0F;

    public static final int V_ALIGN_CENTER = 0x00;
    public static final int V_ALIGN_TOP    = 0x10;
    public static final int V_ALIGN_BOTTOM = 0x20;

    public static final int H_ALIGN_CENTER = 0x00;
    public static final int H_ALIGN_LEFT   = 0x01;
    public static final int H_ALIGN_RIGHT  = 0x02;

    /**
     * For example, GRAPHIC_ALIGN_BOTTOM_RIGHT is 0x20 | 0x02 = 0x22.
     */
    public static final int GRAPHIC_ALIGN_CENTER       = V_ALIGN_CENTER | H_ALIGN_CENTER;
    public static final int GRAPHIC_ALIGN_LEFT         = V_ALIGN_CENTER | H_ALIGN_LEFT;
    public static final int GRAPHIC_ALIGN_RIGHT        = V_ALIGN_CENTER | H_ALIGN_RIGHT;
    public static final int GRAPHIC_ALIGN_TOP          = V_ALIGN_TOP    | H_ALIGN_CENTER;
    public static final int GRAPHIC_ALIGN_BOTTOM       = V_ALIGN_BOTTOM | H_ALIGN_CENTER;
    public static final int GRAPHIC_ALIGN_TOP_LEFT     = V_ALIGN_TOP    | H_ALIGN_LEFT;
    public static final int GRAPHIC_ALIGN_BOTTOM_LEFT  = V_ALIGN_BOTTOM | H_ALIGN_LEFT;
    public static final int GRAPHIC_ALIGN_TOP_RIGHT    = V_ALIGN_TOP    | H_ALIGN_RIGHT;
    public static final int GRAPHIC_ALIGN_BOTTOM_RIGHT = V_ALIGN_BOTTOM | H_ALIGN_RIGHT;

    public static final int TEXT_PLACE_NORMAL = 0; // On top of the graphic
    /**
     * The non-normal placements put the text beside the image, and setTextPlacement accepts them
     * only while an image resource is set.
     */
    public static final int TEXT_PLACE_BELOW  = 1;
    public static final int TEXT_PLACE_ABOVE  = 2;
    public static final int TEXT_PLACE_LEFT   = 3;
    public static final int TEXT_PLACE_RIGHT  = 4;

    /**
     * This is not final because the static initializer lowers it for the XP look. It is the inset
     * on every side for layout, clipping and the focus rectangle.
     */
    private static int BEVEL_SIZE = 2;
    private static final int BORDER_MARGIN = 2;
    private static final int MIN_TEXT_WIDTH_NOT_XP = 80;
    private static final int MIN_TEXT_WIDTH_XP = 75;
    /**
     * Minimum preferred width for text-only buttons; the static initializer also changes it.
     */
    private static int MIN_TEXT_WIDTH = 80;
    private static final int MIN_WIDTH = 16;
    private static final int MIN_HEIGHT = 16;

    // Private object variables

    private String               fLabel;
    private MWImageResource      fImageResource;
    private boolean              fState;
    private boolean              fHideBevel;
    private boolean              fToolbarBevel;
    /**
     * True only when the behavior was set to exactly BEHAVIOR_TOGGLE. When false for a toggle,
     * drawButton suppresses the pressed and down looks and calcSizes drops the leading from the
     * text baseline.
     */
    private boolean              fActiveToggle;
    /**
     * When set, hovering over an enabled button, or having it selected, forces the bevel to be
     * drawn down.
     */
    private boolean              fRollover;
    private int                  fBehavior;
    private int                  fGraphicAlignment;
    private int                  fTextPlacement;
    private int                  fTextAlignment;
    private String               fActionCommand;
    /**
     * At most one drag listener. While one is set, it receives press, drag and release, and
     * mouseDragged stops updating fMouseIn.
     */
    private MWDragListener       fDragListener;
    protected MWExclusiveGroup   fGroup;
    /**
     * Whether the pointer counts as inside the button. Combined with fTracking, it decides the
     * pressed look.
     */
    private boolean              fMouseIn;
    private boolean              fTracking;
    /**
     * Set by mouseMoved and cleared by mouseExited. It gates the hidden-bevel rollover in
     * mouseEntered.
     */
    private boolean              fWantsToShow;
    private boolean              fSupportsFocus;
    private boolean              fHasFocus;
    /**
     * Images returned by Decorations.drawButtonImage and passed back on the next paint. The cache
     * is dropped when the appearance changes or the image resource is replaced, and flushImages
     * disposes its entries.
     */
    private MWImageResource[]    fDecorationCache;
    /**
     * The appearance value the decoration cache was built for. drawButton clears the cache
     * whenever PlatformInfo.getAppearance() returns something different.
     */
    private int                  fCachedAppearance;
    /**
     * Layout results from calcLocations, in component coordinates. fTextY is the text baseline,
     * not its top.
     */
    private int                  fImageX;
    private int                  fImageY;
    private int                  fImageW;
    private int                  fImageH;
    private int                  fTextX;
    private int                  fTextY;
    private int                  fTextW;
    private int                  fTextH;
    /**
     * Distance from the top of the text box down to its baseline.
     */
    private int                  fTextBase;
    /**
     * Gap between the image and text placed beside it, set by calcTextMargin.
     */
    private int                  fTextMargin;
    /**
     * Stored lowercased so processKeyEvent can match key characters regardless of case; 0 means no
     * mnemonic.
     */
    private char                 fMnemonic;
    /**
     * The displayed label text before the mnemonic character, measured only to offset the
     * underline.
     */
    private char []              fAltLead;
    /**
     * Underline width, x offset from the text origin, and y offset below the baseline (always 1).
     */
    private int                  fAltWidth;
    private int                  fAltX;
    private int                  fAltY;

    // Object variables for command target support

    private MWCommandTarget fTarget;
    /**
     * A BEHAVIOR_NORMAL activation calls fTarget.doCommand(fCommand) after notifying the action
     * listeners.
     */
    private int fCommand;

    // For XP look

    private static final Color sXPBlueTopOuter[] = {
        new Color(206, 227, 247),
        new Color(194, 209, 143),
        new Color(206, 201, 255)
    };

    /**
     * Like sXPBlueTopOuter, each XP color array has one entry for each scheme value returned by
     * PlatformInfo.getWindowsXPScheme().
     */
    private static final Color sXPBlueTopInner[] = {
        new Color(173, 199, 239),
        new Color(177, 203, 128),
        new Color(188, 212, 246)
    };

    private static final Color sXPBlueBottomInner[] = {
        new Color(115, 158, 222),
        new Color(144, 193, 84),
        new Color(137, 173, 128)
    };

    private static final Color sXPBlueBottomOuter[] = {
        new Color(82, 109, 231),
        new Color(128, 167, 102),
        new Color(105, 130, 238)
    };

    // The XP look uses a thinner bevel and a smaller minimum text width

    static {
        // This runs once when the class loads, so every button shares the reduced bevel and width.
        if(PlatformInfo.useWindowsXPAppearance()) {
            BEVEL_SIZE--;
            MIN_TEXT_WIDTH = MIN_TEXT_WIDTH_XP;
        }
    }

    // Hidden constructor

    private MWButton(MWImageResource image,
                     String label, int behavior, int graphicAlignment,
                     int textPlacement, int textAlignment, String actionCommand) {

        fImageResource      = image;
        fBehavior           = behavior;
        // Set from the raw behavior argument; only the exact BEHAVIOR_TOGGLE value turns it on.
        fActiveToggle       = (behavior == BEHAVIOR_TOGGLE);
        fGraphicAlignment   = graphicAlignment;
        fTextPlacement      = textPlacement;
        fTextAlignment      = textAlignment;
        fActionCommand      = actionCommand;
        fHideBevel          = false;
        fDefault            = false;
        fDecorationCache    = null;
        fCachedAppearance   = -1;

        // Keyboard focus support is on for any appearance other than 0; setFocusBehavior can
        // override it later.
        if(PlatformInfo.getAppearance() != 0)
            fSupportsFocus = true;

        if(PlatformInfo.useWindowsXPAppearance())
            fRollover = true;

        // The button listens to its own mouse events, so the handlers below drive tracking without
        // outside wiring.
        addMouseListener(this);
        addMouseMotionListener(this);

        // Use the normal font.

        setFont(Decorations.getFont(0));

        // Set the label, parsing out the mnemonic

        setLabel(label);
    }

    // Public constructor

    public MWButton(
        Image    image,
        String   label,
        int      behavior,
        int      graphicAlignment,
        int      textPlacement,
        int      textAlignment,
        String   actionCommand
    ) {
        // Wraps the AWT image in an MWImageResource and delegates to the hidden constructor.
        this(
            new MWImageResource(image), label, behavior,
            graphicAlignment, textPlacement, textAlignment, actionCommand
        );
    }


    public MWButton(Image image) {
        this(new MWImageResource(image));
    }


    public MWButton(MWImageResource image) {

        // An image-only button: empty label, centered graphic, normal behavior.
        this(image, "",
            BEHAVIOR_NORMAL, GRAPHIC_ALIGN_CENTER,
            TEXT_PLACE_NORMAL, H_ALIGN_CENTER, null
        );
    }


    public MWButton(String label) {

        // A text-only button with no image resource.
        this((MWImageResource)null, label,
            BEHAVIOR_NORMAL, GRAPHIC_ALIGN_CENTER,
            TEXT_PLACE_NORMAL, H_ALIGN_CENTER, null
        );
    }


    public MWButton(Image image, String label)  {

        // Image with the label placed to its right.
        this(new MWImageResource(image), label,
            BEHAVIOR_NORMAL, GRAPHIC_ALIGN_CENTER,
            TEXT_PLACE_RIGHT, H_ALIGN_CENTER, null
        );
    }


    public MWButton(Image           image,
                    MWExclusiveGroup grp) {

        // After delegating, a non-null group forces sticky behavior, while a null group leaves the
        // button as a normal push button.
        this(image);
        fGroup = grp;

        if(fGroup != null)
            fBehavior = BEHAVIOR_STICKY;
    }


    public MWButton(String           label,
                    MWExclusiveGroup    grp) {

        this(label);
        fGroup = grp;

        if(fGroup != null)
            fBehavior = BEHAVIOR_STICKY;
    }


    public MWButton(Image               image,
                    String              label,
                    MWExclusiveGroup    grp) {

        this(image, label);
        fGroup = grp;

        if(fGroup != null)
            fBehavior = BEHAVIOR_STICKY;
    }


    public MWButton() {

        // With no image and an empty label, the stored TEXT_PLACE_RIGHT has no image to sit
        // beside.
        this((MWImageResource)null, "",
            BEHAVIOR_NORMAL, GRAPHIC_ALIGN_CENTER, TEXT_PLACE_RIGHT, H_ALIGN_CENTER, null
        );
    }

    // Support dialog default button

    private transient boolean fDefault;

    /**
     * Ignored for toggle buttons, so they never become default. processFocusEvent calls this on
     * each focus change.
     */
    public void setDefault(boolean defaulable) {

        if(fBehavior != BEHAVIOR_TOGGLE)
            fDefault = defaulable;
    }


    public boolean isDefault()
    { return fDefault; }

    // Font modification stuff.

    public void setFont(Font f) {

        super.setFont(f);

        // When the font changes, the preferred size changes too,
        // and the container needs to know it.

        invalidate();
        repaint();
    }

    // For graying, enable and disable

    public void setEnabled(boolean b) {

        // Repaints only when the enabled state actually changes, so repeated calls are cheap.
        if(b != isEnabled()) {
            super.setEnabled(b);
            repaint();
        }
    }

    // Focus stuff

    public void setFocusBehavior(boolean on)
    { fSupportsFocus = on; }

    // Size stuff

    public Dimension getPreferredSize() {

        // Starts from the minimum size and widens only labelled text-only buttons. For example, a
        // 50-pixel label gives a minimum width of 58, which the preferred size raises to 80 (75
        // under XP).
        Dimension d = getMinimumSize();

        if(fImageResource == null && fLabel != null && fLabel.length() > 0 && d.width < MIN_TEXT_WIDTH)
            d.width = MIN_TEXT_WIDTH;

        return d;
    }


    public Dimension getMinimumSize() {

        Dimension d = new Dimension();

        // Layout is recomputed from the current font, label and image on every call, because
        // nothing caches it.
        calcLocations();
        calcTextMargin();

        switch(fTextPlacement) {
        // With the text drawn over the graphic, each dimension is the larger of the two. When the
        // text is taller, one extra pixel is added.
        case TEXT_PLACE_NORMAL:
            d.width = (fTextW > fImageW) ? fTextW : fImageW;
            d.height = (fTextH > fImageH) ? fTextH+1 : fImageH;
            break;
        case TEXT_PLACE_BELOW:
        case TEXT_PLACE_ABOVE:
            d.width = (fTextW > fImageW) ? fTextW : fImageW;
            d.height = fImageH + fTextH;
            break;
        case TEXT_PLACE_LEFT:
        case TEXT_PLACE_RIGHT:
            // For side-by-side placement, the widths add up along with the text margin.
            d.width = fTextW + fImageW + fTextMargin;
            d.height = (fTextH > fImageH) ? fTextH+1 : fImageH;
            break;
        }

        // Room for the bevel and border margin on each side
        d.width += 2 * (BEVEL_SIZE + BORDER_MARGIN);
        // This adds 2*(2+2)=8 pixels normally, or 2*(1+2)=6 under XP, where the bevel is 1.
        d.height += 2 * (BEVEL_SIZE + BORDER_MARGIN);

        return d;
    }


    public String getLabel()
    { return fLabel; }


    public void setLabel(String label) {

        int        idx;
        String     saved;

        fMnemonic = 0;
        fAltLead = null;

        // A null label is stored as null with no mnemonic, and calcSizes then treats the text as
        // empty.
        if(label != null) {

            // The character after the first single '&' is the mnemonic
            if(0 <= (idx = label.indexOf('&', 0)))
                do idx += 1; while(idx < label.length() && label.charAt(idx) == '&');

            // A mnemonic exists only if a character follows the run of ampersands. "Hi&" keeps its
            // ampersand and gets no mnemonic. For "Save &As", idx is 6, the mnemonic is 'a' and
            // the displayed label becomes "Save As".
            if(0 <= idx && idx < label.length()) {

                fMnemonic = Character.toLowerCase(label.charAt(idx));
                saved = null;

                // idx > 1 means text precedes the ampersand. saved excludes that ampersand at
                // idx-1. With a leading "&X", fAltLead stays null and the underline starts at
                // offset 0.
                if(idx > 1) {
                    saved = label.substring(0, idx-1);
                    fAltLead = saved.toCharArray();
                }

                // Only the last ampersand of the run is removed, so "&&x" displays as "&x" with
                // 'x' as the mnemonic.
                label = label.substring(idx, label.length());

                if(saved != null)
                    label = saved + label;
            }
        }

        fLabel = label;
        // Only invalidates; the new text appears on the next paint.
        invalidate();
    }


    public MWImageResource getImageResource()
    { return fImageResource; }


    public void setImageResource(MWImageResource image) {

        // Disposes the old resource and any cached decorations before replacing them, so the cache
        // never mixes images.
        flushImages();
        fImageResource = image;
        fDecorationCache = null;
        invalidate();
    }

    // Convenience functions for image setting and retrieving
    // that bypass the MWImageResource mechanism

    public Image getImage() {

        // Returns null when no image resource is set.
        if(fImageResource != null)
            return fImageResource.getImage(this);
        else
            return null;
    }


    public void setImage(Image image)
    {
        setImageResource(new MWImageResource(image));
    }

    // Interface ItemSelectable

    public boolean getState()
    { return fState; }


    public void setState(boolean b) {

        // In a group, true is passed on to the group. False on the group's selected item is turned
        // back into true, so setState(false) cannot clear a group's selection.
        if(fGroup != null) {
            if(b)
                fGroup.setSelectedItem(this);
            else if(fGroup.getSelectedItem() == this)
                b = true;
        }

        setStateInternal(b);
    }


    synchronized void setStateInternal(boolean b) {

        // Returns without firing an event when the state is unchanged.
        if(fState == b)
            return;

        // A BEHAVIOR_NORMAL button never stores true, whatever is requested.
        if(fBehavior == BEHAVIOR_NORMAL)
            fState = false;
        else
            fState = b;

        ItemEvent e;

        // The event reports the state that was actually stored, not the requested one.
        if(fState)
            e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.SELECTED);
        else
            e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.DESELECTED);

        // Listeners run synchronously while this method holds the button's monitor.
        processItemEvent(e);
        repaint();
    }

    // Interface MWExclusiveGroupItem

    public MWExclusiveGroup getGroup()
    { return fGroup; }


    public void setGroup(MWExclusiveGroup group) {

        // The old group's selection is cleared if this button was it. Joining a group makes the
        // button sticky, but leaving one does not restore the earlier behavior.
        if(fGroup != null && fGroup.getSelectedItem() == this)
            fGroup.setSelectedItem(null);

        if(group != null)
            fBehavior = BEHAVIOR_STICKY;

        fGroup = group;
    }


    public int getBehavior()
    { return fBehavior; }


    public void setBehavior(int behavior) {

        // Ignored while the button belongs to a group, so grouped buttons stay sticky.
        if(fGroup == null) {

            // Values outside 0 to 3 fall back to BEHAVIOR_NORMAL.
            if(behavior >= BEHAVIOR_NORMAL && behavior <= BEHAVIOR_STICKY)
                fBehavior = behavior;
            else if(behavior == BEHAVIOR_TOGGLE_SPECIAL)
                fBehavior = BEHAVIOR_TOGGLE;
            else
                fBehavior = BEHAVIOR_NORMAL;

            // Uses the raw argument, so BEHAVIOR_TOGGLE_SPECIAL gives toggle behavior with
            // fActiveToggle false.
            fActiveToggle = (behavior == BEHAVIOR_TOGGLE);
        }
    }

    // Bevel options

    public boolean getHideBevel()
    { return fHideBevel; }


    /**
     * Neither setter repaints; the change shows on the next paint.
     */
    public void setHideBevel(boolean b)
    { fHideBevel = b; }


    public boolean getToolbarBevel()
    { return fToolbarBevel; }


    public void setToolbarBevel(boolean b)
    { fToolbarBevel = b; }

    // Alignment and placement

    public int getGraphicAlignment()
    { return fGraphicAlignment; }


    public void setGraphicAlignment(int alignment) {

        int     vAlign, hAlign;

        // Masking then clamping rejects unknown codes. For example, 0x33 gives vAlign 0x30, which
        // is above 0x20 and becomes center, and hAlign 3, which becomes center, so the result is
        // 0.
        vAlign = alignment & V_ALIGN_MASK;
        hAlign = alignment & H_ALIGN_MASK;

        if(vAlign < V_ALIGN_CENTER || vAlign > V_ALIGN_BOTTOM)
            vAlign = V_ALIGN_CENTER;

        if(hAlign < H_ALIGN_CENTER || hAlign > H_ALIGN_RIGHT)
            hAlign = H_ALIGN_CENTER;

        // Adding the two parts is the same as OR-ing them, because the nibbles do not overlap.
        fGraphicAlignment = (vAlign) + (hAlign);
        invalidate();
    }


    public int getTextPlacement()
    { return fTextPlacement; }


    public void setTextPlacement(int placement) {

        // Without an image, only TEXT_PLACE_NORMAL is allowed, so the image has to be set before a
        // side placement.
        if(placement < TEXT_PLACE_NORMAL || placement > TEXT_PLACE_RIGHT || fImageResource == null)
            fTextPlacement = TEXT_PLACE_NORMAL;
        else
            fTextPlacement = placement;

        invalidate();
    }


    public int getTextAlignment()
    { return fTextAlignment; }


    public void setTextAlignment(int alignment) {

        // Only the horizontal codes 0 to 2 are valid for text; anything else centers it.
        if(alignment < H_ALIGN_CENTER || alignment > H_ALIGN_RIGHT)
            fTextAlignment = H_ALIGN_CENTER;
        else
            fTextAlignment = alignment;

        invalidate();
    }


    public String getActionCommand()
    {
        // Falls back to the displayed label, with its mnemonic ampersand already removed.
        return (fActionCommand != null) ? fActionCommand : fLabel;
    }


    public void setActionCommand(String command)
    { fActionCommand = command; }

    // Listeners

    transient ItemListener fItemListener;
    transient ActionListener fActionListener;


    /**
     * AWTEventMulticaster chains the listeners into the single fActionListener field.
     */
    public synchronized void addActionListener(ActionListener listener)
    { fActionListener = AWTEventMulticaster.add(fActionListener, listener); }


    public synchronized void removeActionListener(ActionListener listener)
    { fActionListener = AWTEventMulticaster.remove(fActionListener, listener); }


    private void processItemEvent(ItemEvent e)
    {
        // Delivers the event only when at least one item listener is registered.
        if(fItemListener != null)
            fItemListener.itemStateChanged(e);
    }


    public boolean isFocusTraversable() {

        // The button takes part in focus traversal only when focus support is on and it is
        // enabled.
        if(fSupportsFocus)
            return isEnabled();
        else
            return false;
    }


    public void processKeyEvent(KeyEvent e) {

        boolean     primed;
        boolean     needed;
        boolean     plain;

        primed = false;

        if(e.getID() == KeyEvent.KEY_PRESSED && isEnabled()) {

            // needed means Alt, optionally with Shift; plain means no modifier other than Shift.
            needed = (e.getModifiers() & ~InputEvent.SHIFT_MASK) == InputEvent.ALT_MASK;
            plain = (e.getModifiers() & ~InputEvent.SHIFT_MASK) == 0;

            // The mnemonic works with or without Alt, while Enter and Space work only without
            // modifiers.
            if(fMnemonic != 0 && (needed || plain) && Character.toLowerCase(e.getKeyChar()) == fMnemonic)
                primed = true;
            else if(plain && e.getKeyCode() == KeyEvent.VK_ENTER)
                primed = true;
            else if(plain && e.getKeyCode() == KeyEvent.VK_SPACE)
                primed = true;
            else if(needed && !fHasFocus)
                return;
        }

        // A matched key is consumed and activates the button the same way a click does.
        if(primed) {
            e.consume();
            toggleState();
        }
        else
            super.processKeyEvent(e);
    }


    public void processFocusEvent(FocusEvent e) {

        boolean gainFocus;

        gainFocus = true;

        if(e.getID() == FocusEvent.FOCUS_LOST)
            gainFocus = false;

        // Acts only on real changes. The default flag follows focus, so the focused button is
        // drawn as the default one.
        if(gainFocus != fHasFocus) {

            fHasFocus = gainFocus;
            setDefault(gainFocus);
            repaint();
        }

        super.processFocusEvent(e);
    }


    /**
     * Keyboard counterpart of the mouseReleased dispatch. It needs no tracking and fires
     * immediately.
     */
    private void toggleState() {

        switch(fBehavior) {

        case BEHAVIOR_NORMAL:

            repaint();

            // The action event uses id 0, with the command taken from getActionCommand.
            if(fActionListener != null)
                fActionListener.actionPerformed(new ActionEvent(this, 0, getActionCommand()));

            if(fTarget != null)
                fTarget.doCommand(fCommand);

            break;

        case BEHAVIOR_TOGGLE:

            setState(!fState);
            repaint();
            break;

        case BEHAVIOR_STICKY:

            // Sticky buttons only turn on; activating a selected one just repaints.
            if(!fState)
                setState(true);

            repaint();
            break;
        }
    }


    public Object [] getSelectedObjects() {

        // Returns a one-element array holding the label when selected, otherwise null.
        if(fState) {
            Object [] ret = new Object [1];
            ret[0] = fLabel;
            return ret;
        }
        else
            return null;
    }


    public synchronized void addItemListener(ItemListener listener)
    { fItemListener = AWTEventMulticaster.add(fItemListener, listener); }


    public synchronized void removeItemListener(ItemListener listener)
    { fItemListener = AWTEventMulticaster.remove(fItemListener, listener); }


    public synchronized void addDragListener(MWDragListener listener)
        throws TooManyListenersException {

        // Only one drag listener is allowed; adding a second throws TooManyListenersException.
        if(fDragListener == null)
            fDragListener = listener;

        else
            throw new TooManyListenersException();
    }


    public synchronized void removeDragListener(MWDragListener listener) {

        // Clears the listener only if the caller passes the one currently registered.
        if(fDragListener == listener)
            fDragListener = null;
    }

    // Implement the MouseListener interface

    public void mouseClicked(MouseEvent e)
    {}


    public void mouseEntered(MouseEvent e) {

        // The hidden-bevel rollover applies only under appearance 1, only with no mouse button
        // held, and only after mouseMoved has set fWantsToShow.
        if(fHideBevel && isShowing() && PlatformInfo.getAppearance() == 1
            && (e.getModifiers() & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) == 0) {

            if(fWantsToShow) {

                fMouseIn = true;

                if(isEnabled())
                    repaint();
            }
        }

        // Rollover highlighting works independently of the hidden-bevel path, and fMouseIn stops a
        // repeat repaint.
        if(fRollover && ! fMouseIn) {

            fMouseIn = true;

            if(isEnabled())
                repaint();
        }
    }


    public void mouseExited(MouseEvent e) {

        // Cleared so the next mouseMoved will call mouseEntered again.
        fWantsToShow = false;

        if(fHideBevel && isShowing() && PlatformInfo.getAppearance() == 1 && fMouseIn) {

            fMouseIn = false;

            if(isEnabled())
                repaint();
        }

        if(fRollover && fMouseIn) {

            fMouseIn = false;

            if(isEnabled())
                repaint();
        }
    }

    public void mousePressed(MouseEvent e) {

        Rectangle   bounds;

        // The bounds are in local coordinates, so the event point can be tested directly.
        bounds = new Rectangle(0, 0, getSize().width, getSize().height);

        // Presses on a disabled button or outside its bounds start no tracking, so the matching
        // release does nothing.
        if(isEnabled() && bounds.contains(e.getPoint())) {

            fTracking = true;
            fMouseIn = true;

            if(fSupportsFocus)
                requestFocus();

            repaint();

            // The drag listener is told about the press after tracking has started.
            if(fDragListener != null)
                fDragListener.startDrag(e);
        }
    }


    public void mouseReleased(MouseEvent e) {

        Rectangle   bounds;

        bounds = new Rectangle(0, 0, getSize().width, getSize().height);

        // Only a release that follows an accepted press is handled.
        if(fTracking) {

            fTracking = false;

            // Resynchronises fMouseIn with the release point, in case no drag events updated it.
            if(fMouseIn != bounds.contains(e.getPoint())) {
                fMouseIn = !fMouseIn;
                repaint();
            }

            // The button fires only when released inside, so dragging out before release cancels
            // the click.
            if(fMouseIn) {

                switch(fBehavior) {

                case BEHAVIOR_NORMAL:

                    fMouseIn = bounds.contains(e.getPoint());
                    repaint();

                    if(fActionListener != null)
                        fActionListener.actionPerformed(new ActionEvent(this, 0, getActionCommand()));

                    if(fTarget != null)
                        fTarget.doCommand(fCommand);

                    break;

                case BEHAVIOR_TOGGLE:

                    setState(!fState);
                    fMouseIn = bounds.contains(e.getPoint());
                    repaint();

                    break;

                case BEHAVIOR_STICKY:

                    if(!fState)
                        setState(true);

                    fMouseIn = bounds.contains(e.getPoint());
                    repaint();

                    break;
                }
            }

            // finishDrag runs after any activation, whether or not the release was inside.
            if(fDragListener != null)
                fDragListener.finishDrag(e);
        }
    }

    // Implement MouseMotionListener interface

    public void mouseMoved(MouseEvent e) {

        // The first motion while neither flag is set retries mouseEntered. This lets the hidden
        // bevel appear after an enter that was first declined because fWantsToShow was false.
        if( ! fWantsToShow && ! fMouseIn) {
            fWantsToShow = true;
            mouseEntered(e);
        }
    }


    public void mouseDragged(MouseEvent e) {

        boolean  isin;
        Point    p;
        Dimension size;

        if(fTracking) {

            // With a drag listener present, drags go to it and the pressed look stays as it was at
            // the press.
            if(fDragListener != null)
                fDragListener.continueDrag(e);
            else {
                p = e.getPoint();
                size = getSize();

                // Uses half-open ranges, so x equal to the width counts as outside.
                isin = (p.x >= 0 && p.x < size.width) &&
                    (p.y >= 0 && p.y < size.height);

                if(fMouseIn != isin) {
                    fMouseIn = isin;
                    repaint();
                }
            }
        }
    }

    // More command target stuff

    public void setTarget(MWCommandTarget t)
    { fTarget = t; }


    public final MWCommandTarget getTarget()
    { return fTarget; }


    public void setCommand(int command)
    { fCommand = command; }


    public final int getCommand()
    { return fCommand; }


    public void enableCommand(boolean on)
    {
        // Only calls setEnabled when the state differs.
        if(on != isEnabled())
            setEnabled(on);
    }

    // Painting

    public void paint(Graphics g)
    { drawButton(g); }


    /**
     * Calls paint directly, skipping the background clear that AWT's default update performs.
     */
    public void update(Graphics g)
    { paint(g); }

    // Manage image cleanup

    public void removeNotify() {

        // Clears the focus flag so a button that is added again is not drawn as focused.
        fHasFocus = false;
        super.removeNotify();
        flushImages();
    }


    private void flushImages() {

        int     i;

        // Releases the image resource and every cached decoration image.
        if(fImageResource != null)
            fImageResource.dispose();

        if(fDecorationCache != null) {

            for(i=0; i<fDecorationCache.length; i++) {

                if(fDecorationCache[i] != null)
                    fDecorationCache[i].dispose();
            }
        }
    }

    // Some logic for subclass to have some control...

    protected boolean isTracking()
    { return fTracking && fMouseIn; }


    protected boolean isMouseIn()
    { return fMouseIn; }

    // Where all button drawing takes place. This is the place to edit to
    // add drawing code

    private void drawButton(Graphics g) {

        boolean     hilite;
        boolean     bpressed;
        boolean     bdown;
        Rectangle   bounds;
        Frame       parentFrame;
        Window      parentWindow;
        Shape       savedClip;

        // Layout is recomputed on each paint so it follows size, font or label changes.
        calcLocations();
        calcTextMargin();

        // Button is reported "pressed" unless it's in non-active toggle mode,
        // while it is being tracked and the mouse is "in" the button

        if(fBehavior == BEHAVIOR_TOGGLE && !fActiveToggle)
            bpressed = false;
        else
            bpressed = fTracking && fMouseIn;

        // bdown selects the down or checked look. Non-active toggles never show it.
        if(fBehavior == BEHAVIOR_TOGGLE && !fActiveToggle)
            bdown = false;        // not down
        else
            bdown = fState;       // check mark is display

        // Toggle and sticky buttons are highlighted while pressed or selected; normal buttons only
        // while pressed.
        switch(fBehavior) {
        case BEHAVIOR_TOGGLE:
            if(fTracking && fMouseIn)
                hilite = true;
            else
                hilite = fState;
            break;
        case BEHAVIOR_STICKY:
            if(fTracking && fMouseIn)
                hilite = true;
            else
                hilite = fState;
            break;
        default:
            hilite = fTracking && fMouseIn;
            break;
        }

        // Moves the bounds to local coordinates for drawing.
        bounds = this.getBounds();
        bounds.translate(-bounds.x, -bounds.y); // Use local coordinates

        if(fHideBevel && PlatformInfo.getAppearance() == 1) {

            parentFrame = MWComponent.getComponentFrame(this);

            // Because && binds tighter than ||, a selected button always gets its bevel. Otherwise
            // it needs an MWFrame parent, the pointer inside, the button enabled, and either an
            // active frame or the XP look.
            if(parentFrame instanceof MWFrame &&
                fMouseIn &&
                isEnabled() &&
                ( ((MWFrame) parentFrame).isFrameActive() || PlatformInfo.useWindowsXPAppearance() ) ||
                ( getState() )) {

                if(fToolbarBevel)
                    Decorations.drawTBButtonBevel(g, bounds, hilite, fState, isEnabled());
                else if(fImageResource == null)
                    Decorations.drawTextButtonBevel(g, bounds, hilite, fState, isEnabled());
                else
                    Decorations.drawButtonBevel(g, bounds, hilite, fState, isEnabled());
            }
            else {
                // Clear the background
                g.setColor(getBackground());
                // With no bevel shown, the background is filled so earlier bevel drawing is
                // erased.
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }
        else if(fDefault && PlatformInfo.getAppearance() != 0) {

            // Draws a one-pixel default outline and shrinks the bevel area by one, except for a
            // focused button under appearance 2 or with the XP look.
            if( ! (fHasFocus && PlatformInfo.getAppearance() == 2 ) &&
                 ! PlatformInfo.useWindowsXPAppearance() ) {

                g.setColor(Decorations.getColor(10));
                g.drawRect(0, 0, bounds.width-1, bounds.height-1);
                bounds.grow(-1, -1);
            }

            // Rollover forces the down bevel while the pointer hovers over an enabled button in an
            // active frame or dialog (or under XP), or whenever the button is selected.
            if(fRollover) {

                parentWindow = getTopLevelWindow();

                if( fMouseIn &&
                    isEnabled() &&
                    (PlatformInfo.useWindowsXPAppearance() ||
                    (parentWindow instanceof MWFrame && ((MWFrame) parentWindow).isFrameActive()) ||
                    (parentWindow instanceof MWDialog && ((MWDialog) parentWindow).isFrameActive())) ||
                    getState())
                    bdown = true;
            }

            if(fImageResource == null)
                Decorations.drawTextButtonBevel(g, bounds, hilite, bdown, isEnabled());
            else
                Decorations.drawButtonBevel(g, bounds, hilite, bdown, isEnabled());
        }
        else {

            if(fRollover) {

                parentWindow = getTopLevelWindow();

                if( fMouseIn &&
                    isEnabled() &&
                    (PlatformInfo.useWindowsXPAppearance() ||
                    (parentWindow instanceof MWFrame && ((MWFrame) parentWindow).isFrameActive()) ||
                    (parentWindow instanceof MWDialog && ((MWDialog) parentWindow).isFrameActive())) ||
                    getState())
                    bdown = true;
            }

            if(fImageResource == null)
                Decorations.drawTextButtonBevel(g, bounds, hilite, bdown, isEnabled());
            else
                Decorations.drawButtonBevel(g, bounds, hilite, bdown, isEnabled());
        }

        // The clip is saved here and restored at the end, so the narrowed clip does not leak to
        // the caller.
        savedClip = g.getClip();

        // Outside XP, clipping to the inside of the bevel keeps the label and image from
        // overdrawing it.
        if( ! PlatformInfo.useWindowsXPAppearance() )
            g.clipRect(BEVEL_SIZE, BEVEL_SIZE, getSize().width-BEVEL_SIZE*2, getSize().height-BEVEL_SIZE*2);

        if(fHasFocus && fBehavior != BEHAVIOR_TOGGLE && PlatformInfo.getAppearance() == 1) {

            if( ! PlatformInfo.useWindowsXPAppearance() ) {

                // Insets the focus rectangle. For example, with bounds width 80 and bevel 2, x
                // becomes 3 and width becomes 80-7=73.
                bounds.x += BEVEL_SIZE+1;
                bounds.y += BEVEL_SIZE+1;
                bounds.width -= (BEVEL_SIZE+1)*2+1;
                bounds.height -= (BEVEL_SIZE+1)*2+1;

                Decorations.drawFocusRect(g, bounds);
            }
            else if( ! hilite && ! fMouseIn )
                drawXPFocusOutline(g, bounds);
        }

        // Draw the label and its mnemonic underline
        g.setFont(getFont());
        // The label is drawn at the baseline position fTextY, using the pressed state rather than
        // the highlight.
        Decorations.drawButtonLabel(g, fLabel, fTextX, fTextY, bpressed, isEnabled());
        drawMnemonic(g, fTextX, fTextY, bpressed, isEnabled());

        // Drop cached decorations when the appearance changes

        if(PlatformInfo.getAppearance() != fCachedAppearance) {
            // Dropping the cache here makes drawButtonImage rebuild it below.
            fCachedAppearance = PlatformInfo.getAppearance();
            fDecorationCache = null;
        }

        // The cache is passed in and the returned array replaces it.
        if(fImageResource != null)
            fDecorationCache = Decorations.drawButtonImage(fDecorationCache, g, fImageResource, fImageX, fImageY, bpressed, isEnabled());

        g.setClip(savedClip);
    }


    /**
     * The hilite parameter receives bpressed from drawButton.
     */
    private void drawMnemonic(Graphics g, int lx, int ty, boolean hilite, boolean enable) {

        Color       color;
        int         x, y;

        if(fMnemonic != 0) {

            // The underline starts fAltX past the text origin and one pixel below the baseline.
            x = lx + fAltX;
            y = ty + fAltY;

            // An enabled button that is not pressed under appearance 1 gets a single solid
            // underline. Otherwise the disabled or pressed branch below draws it in gray tones.
            if(enable && (! hilite || PlatformInfo.getAppearance() != 1)) {

                if(PlatformInfo.getAppearance() == 1)
                    color = SystemColor.controlText;
                else if(hilite && PlatformInfo.getAppearance() == 0)
                    color = Color.white;
                else
                    color = Color.black;

                g.setColor(color);
                g.drawLine(x, y, x+fAltWidth, y);
            }
            else {
                if(PlatformInfo.getAppearance() == 1)
                    color = Decorations.getColor(9);
                else
                    color = Color.gray;

                g.setColor(color);
                g.drawLine(x, y, x+fAltWidth, y);

                // For appearances other than 0, a second line offset one pixel down and right
                // gives an etched look.
                if(PlatformInfo.getAppearance() != 0) {

                    g.setColor(Decorations.getColor(7));
                    x += 1;
                    y += 1;
                    g.drawLine(x, y, x+fAltWidth, y);
                }
            }
        }
    }


    private void drawXPFocusOutline(Graphics g, Rectangle b) {

        int scheme;
        int width, height;

        // The scheme indexes the three-entry color arrays, so it must be 0 to 2.
        scheme = PlatformInfo.getWindowsXPScheme();
        width = b.width-1;
        height = b.height-1;

        // The coordinates start from 0,0 and use only b's size, drawing two horizontal rows at
        // each edge and two columns at each side.
        g.setColor(sXPBlueTopOuter[scheme]);

        g.drawLine(2, 1, width-2, 1);

        g.setColor(sXPBlueTopInner[scheme]);

        g.drawLine(1, 2, width-1, 2);

        g.setColor(sXPBlueBottomInner[scheme]);

        g.drawLine(1, height-2, width-1, height-2);

        g.setColor(sXPBlueBottomOuter[scheme]);

        g.drawLine(2, height-1, width-2, height-1);

        g.setColor(sXPBlueTopInner[scheme]);

        g.drawLine(1, 3, 1, height-3);
        g.drawLine(width-1, 3, width-1, height-3);

        // The inner columns use the inner bottom color except under scheme 2, where they are
        // white.
        if(PlatformInfo.getWindowsXPScheme() != 2)
            g.setColor(sXPBlueBottomInner[scheme]);
        else
            g.setColor(Color.white);

        g.drawLine(2, 3, 2, height-3);
        g.drawLine(width-2, 3, width-2, height-3);
    }

    // Support functions to compute locations, used by paint and preferredsz

    private void calcLocations() {

        // calcSizes must run first because both alignment steps read the sizes it fills. alignText
        // follows alignImage because side and stacked text is placed relative to fImageX and
        // fImageY.
        calcSizes();
        alignImage();
        alignText();
    }


    private void alignImage() {

        int hAlign;
        int vAlign;

        // Compute x

        hAlign = fGraphicAlignment & H_ALIGN_MASK;
        vAlign = fGraphicAlignment & V_ALIGN_MASK;

        switch(hAlign) {
        case H_ALIGN_CENTER:
            // For example, with width 100, image 16, text 40 and margin 3, the image x is 42, and
            // for right placement it becomes 42-21=21, putting the text at 40 so the pair spans 21
            // to 80.
            fImageX = (getSize().width - fImageW) / 2;

            if(fTextPlacement == TEXT_PLACE_LEFT)
                fImageX += (fTextW + fTextMargin) / 2;
            else if(fTextPlacement == TEXT_PLACE_RIGHT)
                fImageX -= (fTextW + fTextMargin) / 2;

            break;
        case H_ALIGN_LEFT:
            fImageX = BEVEL_SIZE+BORDER_MARGIN;
            break;
        case H_ALIGN_RIGHT:
            fImageX = getSize().width - fImageW - (BEVEL_SIZE+BORDER_MARGIN);
            break;
        }

        // Compute y

        switch(vAlign) {
        case V_ALIGN_CENTER:
            // Centering vertically shifts the image by half the text height when the text is
            // stacked above or below it.
            fImageY = (getSize().height - fImageH) / 2;

            if(fTextPlacement == TEXT_PLACE_ABOVE)
                fImageY += fTextH / 2;
            else if(fTextPlacement == TEXT_PLACE_BELOW)
                fImageY -= fTextH / 2;

            break;
        case V_ALIGN_TOP:
            fImageY = BEVEL_SIZE+BORDER_MARGIN;
            break;
        case V_ALIGN_BOTTOM:
            fImageY = getSize().height - fImageH - (BEVEL_SIZE+BORDER_MARGIN);
            break;
        }
    }


    private void alignText() {

        switch(fTextPlacement) {

        case TEXT_PLACE_NORMAL:

            // The text box is centered vertically, and fTextBase converts its top into the
            // baseline.
            fTextY = (getSize().height - fTextH) / 2 + fTextBase;

            switch(fTextAlignment) {
            case H_ALIGN_CENTER:
                fTextX = (getSize().width - fTextW) / 2;
                break;
            case H_ALIGN_LEFT:
                fTextX = BEVEL_SIZE+BORDER_MARGIN;
                break;
            case H_ALIGN_RIGHT:
                fTextX = getSize().width - fTextW - (BEVEL_SIZE+BORDER_MARGIN);
                break;
            }

            break;

        case TEXT_PLACE_BELOW:

            fTextX = (getSize().width - fTextW) / 2;
            // Text placed below starts at the image bottom; text placed above ends at the image
            // top.
            fTextY = fImageY + fImageH + fTextBase;
            break;

        case TEXT_PLACE_ABOVE:

            fTextX = (getSize().width - fTextW) / 2;
            fTextY = fImageY - fTextH + fTextBase;
            break;

        case TEXT_PLACE_LEFT:

            // Side text sits one margin away from the image edge.
            fTextX = fImageX - fTextW - fTextMargin;
            fTextY = (getSize().height - fTextH) / 2 + fTextBase;
            break;

        case TEXT_PLACE_RIGHT:

            fTextX = fImageX + fImageW + fTextMargin;
            fTextY = (getSize().height - fTextH) / 2 + fTextBase;
            break;
        }
    }


    private void calcSizes() {

        FontMetrics     fm;
        Image           img;
        Font            font;
        int             x;

        // Fill in image portion

        if(fImageResource != null && fImageResource.getImage(this) != null) {
            img = fImageResource.getImage(this);
            // AWT returns -1 for a width or height that is not yet known, such as an image still
            // loading.
            fImageW = img.getWidth(this);
            fImageH = img.getHeight(this);
        }
        else {
            fImageW = 0;
            fImageH = 0;
        }

        // Fill in text portion

        font = getFont();

        // Text with no font or an empty label measures as 0 by 0.
        if(font != null && fLabel != null && fLabel.length() > 0) {

            fm = getFontMetrics(font);
            x = 0;

            // For Japanese on the Macintosh, compensate for an unusually
            // large leading, which would otherwise make the line too tall
            if(PlatformInfo.isMacintosh() && fm.getLeading() > (fm.getMaxAscent() >> 1)) {
                if((Locale.getDefault().equals(Locale.JAPAN)) ||
                   (Locale.getDefault().equals(Locale.JAPANESE)) ) {
                    // Here x is negative. For example, max ascent 16 and leading 10 give x = 2-10
                    // = -8, which cuts the height by 8 and sets the baseline to ascent + 2.
                    x = (fm.getMaxAscent()>>3) - fm.getLeading();
                }
            }

            fTextW = fm.stringWidth(fLabel);
            fTextH = fm.getHeight() + x;
            fTextBase = fm.getAscent() + fm.getLeading() + x;

            // Non-active toggles drop the leading from the baseline, leaving it at the font
            // ascent.
            if(fBehavior == BEHAVIOR_TOGGLE && !fActiveToggle) {
                fTextBase -= fm.getLeading() + x;
            }

            // The underline metrics are updated only when there is a mnemonic; otherwise they keep
            // old values, which go unused.
            if(fMnemonic != 0) {
                fAltWidth = fm.charWidth(fMnemonic);
                fAltY = 1;

                if(fAltLead != null)
                    fAltX = fm.charsWidth(fAltLead, 0, fAltLead.length);
                else
                    fAltX = 0;
            }
        }
        else {
            fTextW = 0;
            fTextH = 0;
            fTextBase = 0;
        }
    }


    private void calcTextMargin() {

        Font font;

        font = getFont();

        // The margin is half the width of the digit "3"; for a 7-pixel digit, it is 3. Without a
        // font it falls back to BORDER_MARGIN.
        if(font != null)
            fTextMargin = getFontMetrics(font).stringWidth("3") / 2;
        else
            fTextMargin = BORDER_MARGIN;
    }


    /**
     * Action events sent to the button itself are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {}
}
