package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Locale;

/**
 * MWCheckbox is a two-state button component that is, when appropriate, used in 
 * conjunction with MWExclusiveGroup to construct a set of mutually-exclusive radio-buttons.
 *
 * @product mwt
 */
public class MWCheckbox extends MWCanvas 
    implements ItemSelectable, MWExclusiveGroupItem, MWCommandSource {

    //
    // Constants
    //
    
    /**
     * Checkbox behavior.
     */
    public static final int CHECKBOX = 0;
    
    /**
     * Radiobutton behavior.
     */
    public static final int RADIO_BUTTON = 1;
    
    //
    // Constants
    //
    
    
    /**
     * Label offset.
     */
    private static final int LABEL_OFFSET = 18;
    
    /**
     * Repaint delay in milliseconds.
     */
    private static final int DELAY = 5;
    
    //
    // Instance variables
    //
    
    /**
     * String label.
     */
    private String fLabel;

    /**
     * Current state.
     */
    private boolean fState;
    
    /**
     * Mixed state.
     */
    private boolean fMixedState;
    
    /**
     * Appearance, either CHECKBOX or RADIO_BUTTON. Default is CHECKBOX.
     */
    private int fAppearance;
    
    /**
     * Behavior, either CHECKBOX or RADIO_BUTTON. Default is CHECKBOX.
     */
    private int fBehavior;
    
    /**
     * Component's group (null if not in a group).
     */
    private MWExclusiveGroup fGroup;
    
    /** 
     * Check size.
     */
    private int fCheckSize;
    
    /**
     * Mouse in flag.
     */
    private boolean fMouseIn;
    
    /**
     * Mouse tracking flag.
     */
    private boolean fTracking;
    
    /**
     * Has focus flag.
     */
    private boolean fHasFocus;
    
    /**
     * ItemListener.
     */
    transient ItemListener fItemListener;
    
    /**
     * Has rollover flag.
     */
    transient boolean fHasRollover;
    
    /**
     * Rollover state.
     */
    transient Rectangle fRolloverRect;
    
    /* 
     * Current command target for the component.
     */
    private MWCommandTarget fTarget;
    
    /** 
     * Command that this component is associate with.
     *
     * @see MWCheckbox#setCommand
     */
    private int fCommand;
    
    //
    // Constructors
    //
    
    /**
     * Create a checkbox
     * 
     * @param aLabel				the label string
     * @param initialState	the initial state
     * @param group					the exclusive group that the component belongs to
     */
    public MWCheckbox(String aLabel, boolean initialState, MWExclusiveGroup group) {
        super();
        
        // The group is stored before setState runs, so an initial true state registers this item
        // as the group's selection.
        fLabel = aLabel;
        fGroup = group;
        // Membership in a group fixes both appearance and behavior to RADIO_BUTTON; setBehavior
        // refuses to change behavior while fGroup is set.
        if (fGroup != null) {
            fAppearance = RADIO_BUTTON;
            fBehavior   = RADIO_BUTTON;
        } else {
            fAppearance = CHECKBOX;
            fBehavior   = CHECKBOX;
        }
        // fState starts false, so setState(false) changes nothing and does not repaint.
        setState(initialState);
        setMixedState(false);
        
        // One handler serves as both mouse and motion listener, so the tracking and rollover flags
        // it shares stay consistent.
        MouseHandler aMouseHandler = new MouseHandler();
        addMouseListener(aMouseHandler);
        addMouseMotionListener(aMouseHandler);
        
        setFont(Decorations.getFont(0));
    }
    
    
    /**
     * Create a checkbox.
     * 
     * @param aLabel				the label
     * @param group					the associated exclusive group
     * @param initialState	the initial state
     */
    public MWCheckbox(String aLabel, MWExclusiveGroup group, boolean initialState) {
        this(aLabel, initialState, group);
    }
    
    /**
     * Create a checkbox in its default state.
     * 
     * @param aLabel				the label
     * @param initialState	the initial state
     */
    public MWCheckbox(String aLabel, boolean initialState) {
        this(aLabel, initialState, null);
    }
    
    /**
     * Create a checkbox in its default state.
     * 
     * @param aLabel				the label
     */
    public MWCheckbox(String aLabel) {
        this(aLabel, false, null);
    }
    
    /**
     * Create a checkbox in its default state.
     */
    public MWCheckbox() {
        this("", false, null);
    }
    
    //
    // Event Handling
    //
    
    /**
     * Paints the checkbox.
     * 
     * @param g	graphics context
     */
    public void paint(Graphics g) {
        drawCheckbox(g);		
    }
    
    
    /**
     * Does the actual work of drawing the checkbox.
     * 
     * @param g	graphics context
     */
    private void drawCheckbox(Graphics g) {
        Point aPoint;
        
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getSize().width, getSize().height);
        }
        
        // center the checkbox vertically
        int vertOffset = (getSize().height - Decorations.getChecksize()) / 2;
        
        
        boolean alternate;
        
        // The pressed look is drawn only while a press is being tracked and the pointer is still
        // inside.
        alternate = fTracking && fMouseIn;
        
        if (fAppearance == RADIO_BUTTON) {
            Decorations.drawRadiobutton(g, 0, vertOffset, alternate, fState, 
                fMixedState, isEnabled(), fHasRollover);
        } else {
            Decorations.drawCheckbox(g, 0, vertOffset, alternate, fState, 
                fMixedState, isEnabled(), fHasRollover);
        }
        
        aPoint = calcLabelPos();
        
        g.setFont(getFont());
        Decorations.drawLabel(g, fLabel, aPoint.x, aPoint.y, false, isEnabled());
        
        // update the focus rect
        if (PlatformInfo.getAppearance() == 1) {
            // calcFocusRect returns null when the component has no focus.
            Decorations.drawFocusRect(g, calcFocusRect(aPoint));
        }
    }
    
    
    /**
     * Calculate the focus rectangle.
     * 
     * @param aPoint	the location point of the text
     */
    private Rectangle calcFocusRect(Point aPoint) {
        Rectangle aRect = null;
        
        // if the item has focus, draw focus rect around the label
        if (fHasFocus) {
            Font aFont = getFont();
            if (aFont != null) {
                FontMetrics aMetrics = getFontMetrics(aFont);
                if (PlatformInfo.getAppearance() == 1) {
                    aRect = new Rectangle();
                    aRect.x = aPoint.x;
                    // Moves from the baseline up to the top of the text line. For example,
                    // baseline 15, ascent 12 and leading 1 give a top of 2.
                    aRect.y = aPoint.y - (aMetrics.getAscent() 
                        + aMetrics.getLeading());
                    // One pixel is taken off the height and width so the outline stays within the
                    // text's extent.
                    aRect.height = aMetrics.getHeight() - 1;
                    aRect.width = aMetrics.stringWidth(fLabel) - 1;
                }
            } // if font != null
        }
        return aRect;
    }
    
    
    
    /**
     * Determine the label position.
     */
    private Point calcLabelPos() {
        Point aPoint;
        Font aFont;
        FontMetrics aMetrics;
        int vertOffset = 0;
        int fontHeight = 0;
        
        // find the y offset, ignoring the check offset
        aFont = getFont();
        if (aFont != null) {
            aMetrics = getFontMetrics(aFont);
            int leadingOffset = 0;
            // This adjustment applies only on Macintosh under a Japanese default locale, and only
            // when leading exceeds half the max ascent. getPreferredSize repeats the same test, so
            // change both together.
            if(PlatformInfo.isMacintosh()&&aMetrics.getLeading( )>(aMetrics.getMaxAscent( )>>1)) {
                // Special reduction of the leading for Japanese
                if(Locale.getDefault().equals(Locale.JAPAN)||Locale.getDefault().equals(Locale.JAPANESE)){
                    // A negative offset cuts the effective leading to maxAscent/8. For example,
                    // maxAscent 16 and leading 10 give 2 - 10 = -8, which leaves a leading of 2.
                    leadingOffset = (aMetrics.getMaxAscent( )>>3)-aMetrics.getLeading( );
                }
            }
            // This is the baseline distance from the top of the text line. Both it and fontHeight
            // take the same offset, so centering stays consistent.
            vertOffset = aMetrics.getAscent( ) + aMetrics.getLeading( ) + leadingOffset;
            fontHeight = aMetrics.getHeight()+leadingOffset;
        }
        
        aPoint = new Point();
        
        int checksize = Decorations.getChecksize();
        
        // center the label vertically
        aPoint.y = (getSize().height - fontHeight) / 2;
        // Turns the centered text top into a baseline. For example, height 20 and fontHeight 16
        // give a top of 2; with ascent 12 and leading 1 the baseline is 15.
        aPoint.y += vertOffset;
        
        // offset the label horizontally depending on the checkmark size
        if (checksize > 15) {
            aPoint.x = checksize + 5;
        } else {
            aPoint.x = LABEL_OFFSET;
        }
        
        return aPoint;
    }
    
    /**
     * Change the enabled state of the widget.
     * 
     * @param enable	true to enable the label, false to disable it
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        
        if (isShowing()) {
            repaint();
        }
    }
    
    
    /**
     * Get the checkbox label.
     * 
     * @return	the label
     */
    public String getLabel() {
        return fLabel;
    }
    
    
    /**
     * Set the checkbox label.
     * 
     * @param aLabel	the label
     */
    public void setLabel(String aLabel) {
        fLabel = aLabel;
        if (isShowing()) {
            repaint();
        }
    }
    
    /**
     * Get the current checkbox behavior.
     * 
     * @return	the behavior
     */
    public int getBehavior() {
        return fBehavior;
    }
    
    
    /**
     * Set the checkbox behavior.
     * 
     * @param newBehavior	RADIO_BUTTON or CHECKBOX
     */
    public void setBehavior(int newBehavior) {
        // Behavior is locked while the item is in a group. Values other than CHECKBOX or
        // RADIO_BUTTON are ignored.
        if (fGroup == null && 
            (newBehavior == RADIO_BUTTON || newBehavior == CHECKBOX)) {
            fBehavior = newBehavior;
        }
    }
    
    
    /**
     * Get the current checkbox appearance.
     * 
     * @return	the appearance
     */
    public int getAppearance() {
        return fAppearance;
    }
    
    
    /**
     * Set the checkbox appearance.
     * 
     * @param newAppearance	RADIO_BUTTON or CHECKBOX
     */
    public void setAppearance(int newAppearance) {
        // Appearance may change even inside a group. Unknown values are ignored, and no repaint is
        // issued here.
        if (newAppearance == RADIO_BUTTON || newAppearance == CHECKBOX) {
            fAppearance = newAppearance;
        }
    }
    
    
    /**
     * The preferredSize of the component
     *
     * @return the preferred size to render the component
     */
    public Dimension getPreferredSize() {
        Dimension preferredSize = new Dimension();
        Font aFont = getFont();
        // The label x offset already covers the check mark and its gap, so it is added to the text
        // width.
        Point labelLoc = calcLabelPos();
        int checksize = Decorations.getChecksize();
        
        // With no font or no label the size falls back to the label offset wide and checksize
        // high.
        if (aFont != null && fLabel != null) {
            FontMetrics aMetrics = getFontMetrics(aFont);
            preferredSize.width = aMetrics.stringWidth(fLabel);
            preferredSize.height = aMetrics.getHeight();
            if(PlatformInfo.isMacintosh()&&aMetrics.getLeading( )>(aMetrics.getMaxAscent( )>>1)) {
                if(Locale.getDefault().equals(Locale.JAPAN)||Locale.getDefault().equals(Locale.JAPANESE)){
                    // This is the same leading reduction calcLabelPos applies: leading -
                    // maxAscent/8 is removed from the height. For example, leading 10 and
                    // maxAscent 16 remove 8.
                    preferredSize.height -= aMetrics.getLeading( )-(aMetrics.getMaxAscent( )>>3);
                }
            }
            
        } else {
            preferredSize.width = 0;
            preferredSize.height = 0;
        }
        
        preferredSize.width += labelLoc.x;
        // The height is never less than the check mark.
        if (preferredSize.height < checksize) {
            preferredSize.height = checksize;
        }
        
        return preferredSize;
    }
    
    
    /**
     * The minimalSize of the component. Defaults to preferred size
     *
     * @return the preferred size to render the component
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    
    /**
     * Get the current state of the checkbox.
     * true means checked, false means unchecked.
     * 
     * @return	true if checked, false if not
     */
    public boolean getState() {
        return fState;
    }
    
    
    /**
     * Change the state of the checkbox.
     * true means checked, false means unchecked.
     * 
     * @param newState	the state to set
     */
    public void setState(boolean newState) {
        // In a group, setting true makes this the group's selected item. Clearing the currently
        // selected item is turned back into true, so a selected radio button cannot be unset
        // directly.
        if (fGroup != null) {
            if (newState) {
                fGroup.setSelectedItem(this);
            } else if (fGroup.getSelectedItem() == this) {
                // Ignore clear operations with no intervening set
                newState = true;
            }
        }
        // Listeners are not notified here; only user toggles send item events and commands.
        if (fState != newState) {
            fState = newState;
            if (isShowing()) {
                // Only the check mark area, from x 0 up to the label start, is repainted.
                repaint(0,0,calcLabelPos().x, getSize().height);
            }
        }
    }
    
    
    /**
     * Get the mixed state of the checkbox.
     * 
     * @return	true if mixed state
     */
    public boolean isMixedState() {
        return fMixedState;
    }
    
    
    /**
     * Set the mixed state of the checkbox, which is useful for displaying 
     * whether a checkbox is currently in a particular state, or a 
     * state-less menu item can do a particular action.   
     * 
     * @param newState	true tells checkbox to display itself with three states
     */
    public void setMixedState(boolean newState) {
        // The mixed flag is independent of fState; it is drawn on top of whatever state is set.
        if (newState != fMixedState) {
            fMixedState = newState;
            if (isShowing()) {
                repaint(0,0,calcLabelPos().x, getSize().height);
            }
        }
    }
    
    
    /**
     * Get the item's associated group.
     */
    public MWExclusiveGroup getGroup() {
        return fGroup;
    }
    
    
    /**
     * Set the item's associated group.
     * 
     * @param newGroup	the new group to associate with the item
     */
    public void setGroup(MWExclusiveGroup newGroup) {
        if (fGroup != null && fGroup.getSelectedItem() == this) {
            // The old group's selection is cleared only if this item was selected. fState,
            // appearance and behavior are left unchanged.
            fGroup.setSelectedItem(null);
        }
        fGroup = newGroup;
    }
    
    
    /**
     * Does this component accept input focus.
     */
    public boolean isFocusTraversable() {
        // Under appearance 0 the checkbox never takes focus; otherwise it takes focus only when
        // enabled.
        if (PlatformInfo.getAppearance() == 0) {
            return false;
        }
        return isEnabled();
    }
    
    
    /**
     * Process Key events. If the spacebar is pressed, the action is the same as
     * if the mouse was clicked.
     * 
     * @param e	a Key event
     */
    public void processKeyEvent(KeyEvent e) {
        // Only an unmodified space press toggles, and that event is not passed on to super.
        if (e.getID() == KeyEvent.KEY_PRESSED && 
            e.getModifiers() == 0 && e.getKeyCode() == KeyEvent.VK_SPACE) {
            toggleState();
        } else {
            super.processKeyEvent(e);
        }
    }
    
    
    /**
     * Process focus events. The component being drawn must repaint whenever
     * the focus changes.
     * 
     * @param e	a focus event
     */
    public void processFocusEvent(FocusEvent e) {
        
        boolean newFocusState;
        
        // see if the event represents a gain or loss in focus
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            newFocusState = false;
        } else {
            newFocusState = true;
        }
        
        // Repaints only on a real focus change. super is always called so focus listeners still
        // run.
        if (newFocusState != fHasFocus) {
            fHasFocus = newFocusState;
            repaint(DELAY);
        }			
        super.processFocusEvent(e);
    }
    
    
    /**
     * Toggle the state of the button.
     */
    private void toggleState() {
        boolean newState = false;
        
        // Leaving the mixed state always results in checked. A radio button can only be turned on
        // by the user.
        if (fMixedState || fBehavior == RADIO_BUTTON) {
            newState = true;
        } else if (fBehavior == CHECKBOX) {
            newState = !fState;
        } else {
            newState = fState;
        }
        
        // Leaving the mixed state counts as a change even when fState was already true. Clicking a
        // selected radio button fires nothing.
        if (fMixedState || newState != fState) {
            // The state is set before listeners and the command run, so they see the new value.
            setState(newState);
            
            if (fMixedState) {
                // The flag is cleared without its own repaint; the repaint at the end redraws it.
                fMixedState = false;
            }
            
            // send the ItemEvent
            if (fItemListener != null) {
                int aState;
                if (newState) {
                    aState = ItemEvent.SELECTED;
                } else {
                    aState = ItemEvent.DESELECTED;
                }
                ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                    this, aState);
                fItemListener.itemStateChanged(event);
            }
            
            // hook up a command
            if (fTarget != null) {
                // The command fires after the item event, and only when a target is set.
                fTarget.doCommand(fCommand);
            }
        }
        // Always repaints, including when nothing changed, so the pressed look from tracking is
        // cleared.
        repaint(DELAY);
    }
    
    
    /**
     * Utility for listeners etc
     */
    public Object [] getSelectedObjects() {
        // Returns null rather than an empty array when unchecked.
        if (fState) {
            Object [] selected = { this };
            return selected;
        } else {
            return null;
        }
    }
    
    
    /**
     * Add a listener to recieve item events when the state of the item changes.
     * 
     * @param lis	a listener to recieve item events
     */
    public synchronized void addItemListener(ItemListener lis) {
        // Listeners are chained through AWTEventMulticaster. toggleState reads the chain without
        // this lock.
        fItemListener = AWTEventMulticaster.add(fItemListener, lis);
    }
    
    
    /**
     * Remove an item listener.
     * 
     * @param lis	a listener to remove
     */
    public synchronized void removeItemListener (ItemListener lis)  {
        fItemListener = AWTEventMulticaster.remove(fItemListener, lis);
    }
    
    
    //
    // Inner classes
    //
    
    
    /**
     * Handles mouse and mouse motion events for tracking and rollover.
     */
    private class MouseHandler extends MouseAdapter
    implements MouseMotionListener {
        
        /**
         * Mouse Pressed. Start tracking.
         * 
         * @param e	a mouse event
         */
        public void mousePressed(MouseEvent e) {
            
            // on platform 0 ignore a control-click, on the others a right-click
            if ((PlatformInfo.getPlatform() == 0 &&
                (e.getModifiers() & MouseEvent.CTRL_MASK) == 0) 
                || ((PlatformInfo.getPlatform() != 0) 
                    && (e.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)) {

                // Disabled checkboxes ignore presses, so no tracking starts and no toggle happens
                // on release.
                if (isEnabled()) {
                    fTracking = true;
                    fMouseIn = true;
                    requestFocus(); // follow click to focus convention	
                    // Repaints only the check mark area to show the pressed look.
                    repaint(0,0,calcLabelPos().x, getSize().height);
                }
            }			
        }
        
        
        /** 
         * Stop tracking, and toggle the state of the checkbox if not already
         * toggled. 
         * 
         * @param e	a mouse event
         * @see #paint
         */
        public void mouseReleased(MouseEvent e) {
            
            // Bounds are in local coordinates so they can be compared with the event point.
            Rectangle bounds = new Rectangle(0,0,getSize().width, getSize().height);
            if (fTracking) {
                fTracking = false;
                // Rechecks the release point, since the pointer may have left without a drag
                // event.
                if (fMouseIn != bounds.contains(e.getPoint())) {					
                    fMouseIn = bounds.contains(e.getPoint());
                    repaint(DELAY);
                }
                // Toggles only when released inside. Otherwise the exit path clears the rollover,
                // which is no longer held by tracking.
                if (fMouseIn) {
                    toggleState();    
                } else {
                    mouseExited(e);
                }
                
                
            }		
            // Cleared on every release, tracked or not.
            fMouseIn = false;
        }
        
        
        /**
         * Show the rollover highlight when the mouse moves over the component.
         * 
         * @param e	a mouse event
         */
        public void mouseMoved(MouseEvent e) {
            // Sets rollover only on the XP appearance and only once; mouseExited clears it.
            if (PlatformInfo.useWindowsXPAppearance() && !fHasRollover) {
                fRolloverRect = getBounds();
                // Shifts the bounds to the origin so they match the local event point.
                fRolloverRect.translate(-fRolloverRect.x, -fRolloverRect.y);
                if (fRolloverRect.contains(e.getPoint())) {
                    fHasRollover = true;
                    // Repaints just the check mark square, centered vertically as in drawCheckbox.
                    repaint(0, (fRolloverRect.height - Decorations.getChecksize()) / 2, 
                        Decorations.getChecksize(), Decorations.getChecksize());
                }
            }				
        }
        
        
        /**
         * Enter the component area and show the rollover highlight, unless
         * the first button is down without tracking.
         * 
         * @param e	a mouse event
         */
        public void mouseEntered(MouseEvent e) {
            // Set first on every entry. Off the XP appearance, or when disabled, it stays set with
            // no repaint.
            fHasRollover = true;
            if (PlatformInfo.useWindowsXPAppearance() && isEnabled()) {
                // Entering with button 1 down and no tracking means the drag began elsewhere, so
                // no highlight is shown.
                if (!fTracking && (e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                    fHasRollover = false;
                } else {
                    repaint(0, (getSize().height - Decorations.getChecksize()) / 2, 
                        Decorations.getChecksize(), Decorations.getChecksize());
                }
            }
            
        }
        
        
        /** 
         * Leave the component area and clear the rollover highlight.
         * 
         * @param e	a mouse event
         */
        public void mouseExited(MouseEvent e) {
            if (fHasRollover) {
                fHasRollover = false;
                if (PlatformInfo.useWindowsXPAppearance() && isEnabled()) {
                    // While a press is tracked the highlight is kept, so it survives dragging out
                    // and back in.
                    if (fTracking) {
                        fHasRollover = true;
                    }
                    repaint(0, (getSize().height - Decorations.getChecksize()) / 2, 
                        Decorations.getChecksize(), Decorations.getChecksize());
                }
            }			
        }
        
        
        /**
         * Mouse dragged handler.
         * 
         * @param e	a mouse event
         */
        public void mouseDragged(MouseEvent e) {
            boolean inBounds;
            
            if (fTracking) {
                Point p = e.getPoint();
                Dimension d = getSize();
                // Edges count as inside here, including x == width and y == height.
                inBounds = (p.x >= 0 && p.x <= d.width && p.y >= 0 && p.y <= d.height);
                if (fMouseIn != inBounds) {					
                    fMouseIn = inBounds;
                    if (!inBounds && PlatformInfo.useWindowsXPAppearance() && isEnabled()) {
                        // Because fTracking is true, mouseExited keeps the rollover and only
                        // repaints the check mark.
                        mouseExited(e);
                        
                    }
                    repaint(0,0,calcLabelPos().x, getSize().height);
                    
                }
            }			
        }
        
    }
    
    
    // Implementation of MWCommandSource

    /**
     * This method sets the target command.
     *
     * @param newTarget command target
     */
    public void setTarget(MWCommandTarget newTarget) {
        fTarget = newTarget;
    }

    
    /** 
     * Get the current command target.
     *
     * @return returns the current command target or null if no command is set
     */
    final public MWCommandTarget getTarget() {
        return fTarget;
    }

    // Implementation of MWCommandSource
    
    /** 
     * Set the command associated with this component.
     *
     * @param commandID 
     */
    public void setCommand(int commandID) {
        fCommand = commandID;
    }
    
    
    /** 
     * Get the command associated with this component. 
     *
     * @return returns the current command associated with the this
     *  compoment
     */
    final public int getCommand() {
        return fCommand;
    }
    
    
    /** 
     * This method toggle the enable/disable state of the component when the 
     * component is associated with a command. 
     *
     * <p>A command enables/disables its associated components when the 
     * command enables/disables its associated command.
     *
     * @param enableIt true enables the component; false disables the
     *  component
     */
    public void enableCommand(boolean enableIt) {
        // setEnabled runs only on a real change, which avoids a needless repaint.
        if(enableIt != isEnabled()) {
            setEnabled(enableIt);
        }
    }
    
}
