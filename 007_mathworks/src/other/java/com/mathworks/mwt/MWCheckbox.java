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
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Locale;

/**
MWCheckbox defines a checkbox or optionable radiobutton (selection circle),
drawn by the component itself.

When created as a part of a group, the checkbox will render as a radiobutton

@see MWExclusiveGroup
*/
public class MWCheckbox extends MWCanvas implements ItemSelectable,
MWExclusiveGroupItem, MWCommandSource {


  /** Appearance and behavior of a regular checkbox.
  @see #setAppearance(int)
  */
  public final static int CHECKBOX = 0;

  /** Appearance and behavior of a radio button; used for checkboxes
  in a group.
  @see #setAppearance(int)
  */
  public final static int RADIO_BUTTON = 1;

  /**
   * Label x position used whenever the check size is 15 pixels or less; larger checks push the
   * label to checkSize + 5 instead.
   */
  private static final int LABEL_OFFSET = 18;

  /**
   * Passed to repaint(long), so the repaint is requested within 5 milliseconds.
   */
  private final static int DELAY = 5;

  private String fLabel;
  private boolean fState;
  private boolean fMixedState;
  private int fAppearance;
  private int fBehavior;
  private MWExclusiveGroup fGroup;
  private int fCheckSize;
  private boolean fMouseIn;
  private boolean fTracking;
  private boolean fHasFocus;
  transient  ItemListener fItemListener;
  transient boolean fHasRollover = false;
  transient Rectangle fRolloverRect;
  private MWCommandTarget fTarget;
  private int fCommand;
/**
Create a new MWCheckbox with the given label and state.
@param label Label text
@param state The initial state of the checkbox
@param group Exclusive group for the checkbox
*/
  public MWCheckbox(String label, boolean state, MWExclusiveGroup group) {
    super();
    fLabel = label;
    fGroup = group;
    // Items in a group start with radio appearance and behavior, and setBehavior refuses changes
    // while a group is set.
    if (group != null) { // Use RadioButton appearance when added to a group
      fAppearance = RADIO_BUTTON;
      fBehavior = RADIO_BUTTON;
    } else {
      fAppearance = CHECKBOX;
      fBehavior = CHECKBOX;
    }
    // Runs after fGroup is assigned, so a true initial state also makes this the group's selected
    // item.
    setState(state);
    setMixedState(false);
    MouseHandler mouseHandler = new MouseHandler();
    addMouseListener(mouseHandler);
    addMouseMotionListener(mouseHandler);
    setFont(Decorations.getFont(0));
  }


/**
Create a new MWCheckbox with a label in a group.
@param label Label text
@param group Exclusive group for the checkbox
@param state The initial state of the checkbox
*/
  public MWCheckbox(String label, MWExclusiveGroup group, boolean state) {
    this(label, state, group);
  }
/**
Create a new MWCheckbox with a label.
@param label Label text
@param state The initial state of the checkbox
*/
  public MWCheckbox(String label, boolean state) {
    this(label, state, null);
  }
/**
Create a new MWCheckbox with a label.
@param label Label text
*/
  public MWCheckbox(String label) {
    this(label, false, null);
  }
/**
Create a new MWCheckbox with no label.
*/
  public MWCheckbox() {
    this("", false, null);
  }
/**
Paints the component.
@param g Graphics context in which to paint
*/
  public void paint(Graphics g) {
    drawCheckbox(g);
  }

// Draw checkbox, radiobutton, and label
// Draw an opaque background if so flagged
  private void drawCheckbox(Graphics g) {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getSize().width, getSize().height);
    }
    // Centers the check vertically; for example, a height of 20 with a check size of 13 gives y =
    // 3.
    int y = (getSize().height - Decorations.getChecksize())/ 2;
    // The pressed look shows only while a press is being tracked and the pointer is still inside.
    boolean armed = fTracking && fMouseIn;
    if (fAppearance == RADIO_BUTTON) {
      Decorations.drawRadiobutton(g, 0, y, armed, fState, fMixedState,
        isEnabled(), fHasRollover);
    } else {
      Decorations.drawCheckbox(g, 0, y, armed, fState, fMixedState,
        isEnabled(), fHasRollover);
    }
    Point p = calcLabelPos();
    g.setFont(getFont());
    Decorations.drawLabel(g, fLabel, p.x, p.y, false, isEnabled());

    // draw a focus rectangle if we have the focus
    if (PlatformInfo.getAppearance() == 1){
       Decorations.drawFocusRect(g, calcFocusRect(p));
    }
  }

  /**
   * Hugs the label text: it starts at the label x, its top is the baseline minus ascent and
   * leading, and it is one pixel short of the text width and height.
   */
  private Rectangle calcFocusRect(Point p){
      Rectangle focusRect = null;
      if (fHasFocus){
          Font textFont = getFont();
          if (textFont != null){
              FontMetrics fontMetrics = getFontMetrics(textFont);
              if (PlatformInfo.getAppearance() == 1) {
                // give a border around the label for focus
                focusRect = new Rectangle();
                focusRect.x = p.x;
                focusRect.y = p.y - (fontMetrics.getAscent() +
                                     fontMetrics.getLeading());
                focusRect.height = fontMetrics.getHeight() -1;
                focusRect.width = fontMetrics.stringWidth(fLabel)-1;
              }
          }
      }
      return focusRect;
  }

// Determine where to draw label in checkbox
  private Point calcLabelPos() {
    Font f = getFont();
    int faCent = 0;
    int lineHeight = 0;
    if (f != null) {
      FontMetrics fm = getFontMetrics(f);
      // Mac Japanese font's leading is too much, adjust it
      int adjust = 0;
      if (PlatformInfo.isMacintosh() && 
          fm.getLeading() > (fm.getMaxAscent() >> 1) &&
          (Locale.getDefault().equals(Locale.JAPAN) ||
           Locale.getDefault().equals(Locale.JAPANESE))) {
        // Replaces the leading with maxAscent/8. For maxAscent 16 and leading 10, adjust = 2 - 10
        // = -8, so the effective leading is 2.
        adjust = (fm.getMaxAscent() >> 3) - fm.getLeading(); 
      }
      // when calculating leading, need to take into account whether 
      // this is a Mac and Locale is Japanese
      faCent = fm.getAscent() + fm.getLeading() + adjust;
      lineHeight = fm.getHeight() + adjust;
    }
    Point labelPos = new Point();
    int checkSize = Decorations.getChecksize();
    labelPos.y = (getSize().height - (lineHeight))/2;
    labelPos.y += faCent;
    // For example, a check size of 20 puts the label at x = 25, while a size of 13 uses
    // LABEL_OFFSET (18).
    if (checkSize > 15) {  // checkboxes bigger than 15 pixels
      labelPos.x = checkSize + 5;  // push the label past the check
    } else {
      labelPos.x = LABEL_OFFSET;
    }
    return labelPos;
  }
/**
Enable or disable this checkbox.
@param state Enabled state of component
*/
  public void setEnabled(boolean state) {
    super.setEnabled(state);
    if (isShowing()) {  // Repaint the component now
      this.repaint();
    }
  }

/**
 Return the label of this checkbox.
 @return The label of the checkbox
 */
  public String getLabel() {
    return fLabel;
  }

/**
 Sets the label of this checkbox to be the string argument.
 @param label The new label for this button.
 */
  public void setLabel(String label) {
    fLabel = label;
    if (isShowing()) {
      repaint();
    }
  }


/**
 Returns whether this checkbox is CHECKBOX or RADIO_BUTTON behavior
 @return Behavior of the checkbox
 @see #setBehavior
 */
  public int getBehavior() {
    return fBehavior;
  }

/**
 Specifies whether this checkbox should be CHECKBOX or RADIO_BUTTON behavior.
 Note: only works if the checkbox does not belong to a group.
 @param behavior Whether the checkbox is CHECKBOX or RADIO_BUTTON behavior
 @see #getBehavior
 */
  public void setBehavior(int behavior) {
    // Both values are ignored while a group is set, and any value other than the two constants is
    // ignored too.
    if (fGroup == null) {
      if (behavior == RADIO_BUTTON || behavior == CHECKBOX) {
        fBehavior = behavior;
      }
    }
  }

/**
 Returns whether the appearance of this checkbox is CHECKBOX or RADIO_BUTTON.
 @return Whether the checkbox appearance is CHECKBOX or RADIO_BUTTON
 @see #setAppearance
 */
  public int getAppearance() {
    return fAppearance;
  }

/**
 Specifies whether this checkbox should look like a CHECKBOX or RADIO_BUTTON.
 @param appearance Whether the checkbox looks like a CHECKBOX or RADIO_BUTTON
 @see #getAppearance */
  public void setAppearance(int appearance) {
    // Unlike setBehavior, this works even inside a group, so appearance and behavior can differ.
    if (appearance == RADIO_BUTTON || appearance == CHECKBOX) {
      fAppearance = appearance;
    }
  }

/**
Get the preferred dimension of this component
@return The preferred Dimension
*/
  public Dimension getPreferredSize() {
    // Width is the label width plus the label x, and height is the larger of the line height and
    // the check size. For example, a 60-pixel label with a 13-pixel check gives 78 wide.
    Dimension d = new Dimension();
    Font f = getFont();
    Point labelPos = calcLabelPos();
    int checkSize = Decorations.getChecksize();
    if (f != null && fLabel != null) {
      FontMetrics fm = getFontMetrics(f);
      d.width = fm.stringWidth(fLabel);
      d.height = fm.getHeight();
      // Mac Japanese font's leading is too much,
      // subtract the excess from the height metric
      if (PlatformInfo.isMacintosh() && fm.getLeading() > 
          (fm.getMaxAscent() >> 1) &&
          (Locale.getDefault().equals(Locale.JAPAN) ||
           Locale.getDefault().equals(Locale.JAPANESE))) {     
        // Same correction as calcLabelPos, so the height matches the adjusted line height used for
        // placing the label.
        d.height -= (fm.getLeading() - (fm.getMaxAscent() >> 3));
      }      
    } else {
      // With no label or font, only the check area is sized: width labelPos.x, height the check
      // size.
      d.width = 0;
      d.height = 0;
    }
    d.width += labelPos.x;
    if (d.height < checkSize) {
      d.height = checkSize;
    }
    return d;
  }
/**
Get the minimum dimension of this component
@return The minimum Dimension
*/
  public Dimension getMinimumSize() {
    // Minimum equals preferred, so layouts that honor it never clip the label.
    return getPreferredSize();
  }

/**
 Return the state of this checkbox.
 @return The state of the checkbox. true means checked otherwise not.
 */
  public boolean getState() {
    return fState;
  }

/**
 Set the state of this checkbox. If the checkbox belongs to an MWExclusiveGroup,
 only select the checkbox if `state' argument is true.
 @param state The state of of the checkbox
 @see #getState
 @see #setMixedState
 */
  public void setState(boolean state) {
    // In a group, true asks the group to select this item. False is turned back into true while
    // this is the group's selected item, so the selected radio cannot be cleared through setState.
    if (fGroup != null) {
      if (state) {
        fGroup.setSelectedItem(this);
      } else if (fGroup.getSelectedItem() == this) {
        state = true;
      }
    }
    if (fState != state) {
      fState = state;
      if (isShowing()) {
        // Only the check area to the left of the label is repainted.
        repaint(0, 0, calcLabelPos().x, this.getSize().height);
      }
    }
  }
/**
 Gets whether this checkbox is in mixed state or not.
 @return Whether this checkbox is in mixed state or not.
 @see #setMixedState
 */
  public boolean isMixedState() {
    return fMixedState;
  }
/**
 Set whether or not this checkbox is in mixed-state
 @see #isMixedState
 @see #setState
 */
  public void setMixedState(boolean state) {
    if (state != fMixedState) {
      fMixedState = state;
      if (isShowing()) {
        repaint(0, 0, calcLabelPos().x, getSize().height);
      }
    }
  }

/**
Get the checkbox exclusive group of this checkbox
@return The exclusive group of this button, or null if it does not belong.
*/
  public MWExclusiveGroup getGroup() {
    return fGroup;
  }
/**
Set the exclusive group of this checkbox.
Setting the group to null will remove this checkbox from its group.
@param newGroup The checkbox group this checkbox belongs to
@see MWExclusiveGroup
*/
  public void setGroup(MWExclusiveGroup newGroup) {
    // Clears the old group's selection if this was it. Appearance and behavior are left as they were.
    if (fGroup != null && fGroup.getSelectedItem() == this) {
      fGroup.setSelectedItem(null);
    }
    fGroup = newGroup;
  }
/**
Does this component take part in focus traversal?
@return True if this button can take focus
*/
  public boolean isFocusTraversable() {
    // With appearance 0, the checkbox never takes part in focus traversal; otherwise it follows
    // the enabled state.
    if (PlatformInfo.getAppearance() == 0) {
      return false;
    }
    return isEnabled();
  }
/**
Process all key events for this component. Spacebar toggles the
checkbox while focus is on it.
@param ev The AWT KeyEvent
*/
  public void processKeyEvent(KeyEvent ev) {
    // Only an unmodified space press toggles the checkbox, and that event is not passed on to key
    // listeners.
    if (ev.getID() == KeyEvent.KEY_PRESSED
        && ev.getModifiers() == 0 && ev.getKeyCode() == KeyEvent.VK_SPACE) {
      toggleState();
    } else {
      super.processKeyEvent(ev); // pass along to listeners
    }
  }
/**
Process focus events for this component. Focus events should
call repaint to update the component state and adjust the focus rectangle.
@param ev The AWT FocusEvent
*/
  public void processFocusEvent(FocusEvent ev) {
    boolean hasFocus;
    // Every focus event other than FOCUS_LOST counts as gaining focus. The repaint happens only on
    // a real change.
    if (ev.getID() == FocusEvent.FOCUS_LOST) {
      hasFocus = false;
    } else {
      hasFocus = true;
    }
    if (hasFocus != fHasFocus) {
      fHasFocus = hasFocus;
      repaint(DELAY);
    }
    super.processFocusEvent(ev); // pass event to listeners
  }


// Toggle our state. Gets called from mouse or keyboard events.
// Will notify any ItemListeners being informed of the event.
private void toggleState() {
  // addEvent is the target state: mixed state or radio behavior always selects, and checkbox
  // behavior inverts.
  boolean addEvent;
  if (fMixedState || fBehavior == RADIO_BUTTON) {
    addEvent = true;
  } else if (fBehavior == CHECKBOX) {
    addEvent = !fState;
  } else {
    addEvent = fState;
  }
  // A selected radio does nothing when clicked again. Mixed state always fires, even when fState
  // is already true.
  if (fMixedState || addEvent != fState) {
    // Update state and post item event
    setState(addEvent);
    if (fMixedState) {
      // Cleared directly, without setMixedState's repaint; the repaint at the end covers it.
      fMixedState = false;
    }

    // Listeners run after the state is updated, so getState inside a listener returns the new
    // value. The command target is notified after them.
    if (fItemListener != null) {
      int state;
      if (addEvent) {
        state = ItemEvent.SELECTED;
      } else {
        state = ItemEvent.DESELECTED;
      }
      ItemEvent iEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
        this, state);
      fItemListener.itemStateChanged(iEvent);
    }

    if (fTarget != null) {
       fTarget.doCommand(fCommand);
    }

  }
  // Repaints even when nothing changed, which clears the pressed look after a release.
  repaint(DELAY);
}


    /**
     * Returns the selected items or null if no items are
     * selected.
     */
    public Object[] getSelectedObjects(){
        // Gives null rather than an empty array when unchecked. Mixed state is not considered.
        Object [] retValue = null;
        if (fState){
           retValue = new Object[1];
           retValue[0] = this;
        }
        return retValue;
    }

    // listener and command source methods
    public synchronized void addItemListener(ItemListener l){
       // A null listener leaves the chain unchanged.
       fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l){
       fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }


// Internal class to process mouse events
private class MouseHandler extends MouseAdapter implements MouseMotionListener {
  /**
   * Holding CTRL (platform 0) or META (other platforms) suppresses tracking, so no toggle follows
   * on release.
   */
  public void mousePressed(MouseEvent ev) {
    boolean toggleTrack;
    if (PlatformInfo.getPlatform() == 0) {
      toggleTrack =
        (ev.getModifiers() & InputEvent.CTRL_MASK) == 0;
    } else {
      toggleTrack =
        (ev.getModifiers() & InputEvent.META_MASK) == 0;
    }
    if (isEnabled() && toggleTrack) {
      // track only on button 1 pushes
      fTracking = true;
      fMouseIn = true;
      requestFocus();
      repaint(0, 0, calcLabelPos().x, getSize().height);
    }
  }
  public void mouseReleased(MouseEvent ev) {
    // Uses local coordinates, which exclude the right and bottom edges.
    Rectangle bounds = new Rectangle(0, 0, getSize().width, getSize().height);
    if (fTracking) {
      fTracking = false;
      if (fMouseIn != bounds.contains(ev.getPoint())) {
        fMouseIn = bounds.contains(ev.getPoint());
        repaint(DELAY);
      }
      if (fMouseIn) {
        toggleState();
      } else {  // this is how we get faux rollover effects w/ stationary cursor
        // A release outside the checkbox does not toggle, but it still drops the rollover.
        mouseExited(ev);
      }
    }
    // Cleared on every release, whether or not a press was tracked.
    fMouseIn = false;
  }

  public void mouseMoved(MouseEvent ev)
  {
    // primarily to get the fRolloverRect coordinates
    if( PlatformInfo.useWindowsXPAppearance() && !fHasRollover )
    {
        // getBounds is in parent coordinates, so it is moved to the origin before being compared
        // with the event point.
        fRolloverRect = getBounds();
        fRolloverRect.translate(-fRolloverRect.x,-fRolloverRect.y);
        if( fRolloverRect.contains(ev.getPoint()) )
        {
            fHasRollover = true;
            repaint( 0, (fRolloverRect.height - Decorations.getChecksize()) / 2,
                        Decorations.getChecksize(), Decorations.getChecksize());
        }
    }
  }

  public void mouseEntered(MouseEvent ev)
  {
        // The flag is set even when the XP look is off or the checkbox is disabled; in those cases
        // nothing is repainted.
        fHasRollover = true;
        // check for any pressed mouse buttons, if
        // pressed, then a drag is in operation.
        if( PlatformInfo.useWindowsXPAppearance() && isEnabled() )
        {
            // A button-1 press that did not start here means a drag is entering from elsewhere, so
            // no rollover is shown.
            if( !fTracking && ((ev.getModifiers() & InputEvent.BUTTON1_MASK) != 0) )
            {
                fHasRollover = false;
                return;
            }
            repaint( 0, (getSize().height - Decorations.getChecksize()) / 2,
                        Decorations.getChecksize(), Decorations.getChecksize());
        }
  }

  public void mouseExited(MouseEvent ev)
  {
        // While tracking, the flag is set back to true, so a pressed check keeps its rollover.
        if (fHasRollover)
        {
            fHasRollover = false;
            if( PlatformInfo.useWindowsXPAppearance() && isEnabled() )
            {
                // keep the rollover while the mouse is being tracked
                if( fTracking ) fHasRollover = true;
                repaint( 0, (getSize().height - Decorations.getChecksize()) / 2,
                            Decorations.getChecksize(), Decorations.getChecksize());
            }
        }
  }


  public void mouseDragged(MouseEvent ev) {
    if (fTracking) {
      Point p = ev.getPoint();
      Dimension d = getSize();
      // Inclusive bounds, unlike the Rectangle.contains test on release.
      boolean isIn = p.x >= 0 && p.x <= d.width && p.y >= 0 &&
                     p.y <= d.height;
      if(fMouseIn != isIn)
      {
          fMouseIn = isIn;
          if( !fMouseIn && PlatformInfo.useWindowsXPAppearance() && isEnabled() )
          {
            mouseExited(ev);
          }
          repaint(0, 0, calcLabelPos().x, getSize().height);
      }
    }
  }
}



   /**
    * Sets the target that receives this checkbox's command
    */
   public void setTarget( MWCommandTarget target ){
       fTarget = target;
   }
   /**
    * Gets the current command target.
    *
    */
   public final MWCommandTarget getTarget(){
       return fTarget;
   }
   /**
    * set the command id which will be passed to a command target.
    */
   public void setCommand( int id ){
       fCommand = id;
   }
   /**
    * Get the command id.
    *
    */
   public final int getCommand(){
       return fCommand;
   }

   /**
    * MWCommandSource implementation, so that the command can be enabled and disabled
    */
   public void enableCommand( boolean enable ){
        // setEnabled is called only on a real change, which avoids an extra repaint.
        if( enable != isEnabled() ) setEnabled(enable);
   }

}
