/*
 * Implements a painted checkbox or radio button: Decorations draws the check square beside a text
 * label, and the control keeps a checked flag plus a separate mixed flag. Mouse clicks and
 * unmodified space-bar presses both end in toggleState. It picks the new value from the behavior,
 * applies it through setState, clears the mixed flag, then notifies item listeners and the command
 * target. When an exclusive group is attached, setState routes selection through the group and
 * will not deselect the group's selected item. A nested mouse handler tracks press, drag and
 * release, and handles rollover highlighting under the Windows XP appearance.
 */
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

public class MWCheckbox extends MWCanvas implements ItemSelectable, MWExclusiveGroupItem, MWCommandSource {

   public static final int CHECKBOX = 0;

   public static final int RADIO_BUTTON = 1;

   /**
    * Label x position used when the check size is 15 or less; a larger check puts the label at
    * checksize + 5 instead.
    */
   private static final int LABEL_OFFSET = 18;

   /**
    * Millisecond delay handed to repaint(long) for focus, toggle and release repaints.
    */
   private static final int DELAY = 5;

   private String fLabel;

   private boolean fState;

   /**
    * Indeterminate display state; the next toggle from it always ends checked and clears it.
    */
   private boolean fMixedState;

   /**
    * Appearance chooses how the check is drawn, while fBehavior chooses the toggle rule; the
    * constructor sets both the same, but their setters change them independently.
    */
   private int fAppearance;

   private int fBehavior;

   private MWExclusiveGroup fGroup;

   private int fCheckSize;

   private boolean fMouseIn;

   /**
    * True from an accepted press until release; while it and fMouseIn are both true the check is
    * drawn highlighted.
    */
   private boolean fTracking;

   private boolean fHasFocus;

   /**
    * Chain of listeners built with AWTEventMulticaster; null when none are registered.
    */
   transient java.awt.event.ItemListener fItemListener;

   transient boolean fHasRollover;

   transient Rectangle fRolloverRect;

   /**
    * Commandable Interface:
    */
   private MWCommandTarget fTarget;

   /**
    * Passed to the target's doCommand after each toggle that changes or un-mixes the state.
    */
   private int fCommand;

   /**
    * A non-null group forces radio appearance and behavior, and setState(true) then makes this the
    * group's selected item.
    */
   public MWCheckbox(String label, boolean state, MWExclusiveGroup group) {
      fLabel = label;
      fGroup = group;
      if (group != null) {
         fAppearance = RADIO_BUTTON;
         fBehavior = RADIO_BUTTON;
      } else {
         fAppearance = CHECKBOX;
         fBehavior = CHECKBOX;
      }
      setState(state);
      setMixedState(false);

      MouseHandler listener = new MouseHandler();
      addMouseListener(listener);
      addMouseMotionListener(listener);

      setFont(Decorations.getFont(0));
   }

   public MWCheckbox(String label, MWExclusiveGroup group, boolean state) {
      this(label, state, group);
   }

   public MWCheckbox(String label, boolean state) {
      this(label, state, null);
   }

   public MWCheckbox(String label) {
      this(label, false, null);
   }

   public MWCheckbox() {
      this("", false, null);
   }

   public void paint(Graphics g) {
      drawCheckbox(g);
   }

   private void drawCheckbox(Graphics g) {
      if (isOpaque()) {
         g.setColor(getBackground());
         g.fillRect(0, 0, getSize().width, getSize().height);
      }

      // Centres the check vertically, e.g. height 24 and check size 13 give y 5.
      int y_pos = (getSize().height - Decorations.getChecksize()) / 2;
      boolean isHighlighted = fTracking && fMouseIn;
      if (fAppearance == RADIO_BUTTON) {
         Decorations.drawRadiobutton(g, 0, y_pos, isHighlighted, fState, fMixedState, isEnabled(), fHasRollover);
      }
      else
         Decorations.drawCheckbox(g, 0, y_pos, isHighlighted, fState, fMixedState, isEnabled(), fHasRollover);

      Point label_pos = calcLabelPos();
      g.setFont(getFont());
      Decorations.drawLabel(g, fLabel, label_pos.x, label_pos.y, false, isEnabled());
      // Focus outline is drawn only when the appearance value is 1; calcFocusRect gives null when
      // the control lacks focus.
      if (PlatformInfo.getAppearance() == 1) {
         Decorations.drawFocusRect(g, calcFocusRect(label_pos));
      }
   }

   /**
    * Outlines the label text: top is the baseline minus ascent and leading, width is the label's
    * string width minus 1.
    */
   private Rectangle calcFocusRect(Point label_pos) {
      Rectangle focusRect = null;
      if (fHasFocus) {
         Font f = getFont();
         if (f != null) {
            FontMetrics fm = getFontMetrics(f);
            if (PlatformInfo.getAppearance() == 1) {
               focusRect = new Rectangle();
               focusRect.x = label_pos.x;
               focusRect.y = label_pos.y - (fm.getAscent() + fm.getLeading());
               focusRect.height = fm.getHeight() - 1;
               focusRect.width = fm.stringWidth(fLabel) - 1;
            }
         }
      }
      return focusRect;
   }

   /**
    * Returns the label baseline, placed so the text line is centred vertically; e.g. height 20,
    * font height 15, ascent 12, leading 0 gives y = 2 + 12 = 14. Without a font y is just half the
    * height.
    */
   private Point calcLabelPos() {
      int baseline_center = 0;
      int maxHeight = 0;
      Font f = getFont();
      if (f != null) {
         int offset = 0;
         FontMetrics fm = getFontMetrics(f);
         // On Macintosh in a Japanese locale with leading over half the max ascent, offset is
         // negative, e.g. max ascent 16, leading 10 gives 2 - 10 = -8, pulling the text up.
         if (PlatformInfo.isMacintosh() && (fm.getLeading() > fm.getMaxAscent() >> 1)
                 && (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE))) {
            offset = (fm.getMaxAscent() >> 3) - fm.getLeading();
        }

         baseline_center = fm.getAscent() + fm.getLeading() + offset;
         maxHeight = fm.getHeight() + offset;
      }

      Point label_pos = new Point();
      int checksize = Decorations.getChecksize();
      label_pos.y = (getSize().height - maxHeight) / 2;
      label_pos.y += baseline_center;
      if (checksize > 15) {
         label_pos.x = checksize + 5;
      } else {
         label_pos.x = LABEL_OFFSET;
      }
      return label_pos;
   }

   public void setEnabled(boolean state) {
      super.setEnabled(state);
      if (isShowing()) {
         repaint();
      }
   }

   public String getLabel() {
      return fLabel;
   }

   public void setLabel(String label) {
      fLabel = label;
      if (isShowing()) {
         repaint();
      }
   }

   public int getBehavior() {
      return fBehavior;
   }

   public void setBehavior(int behavior) {
      // Behavior can change only while no group is attached; values other than the two constants
      // are ignored.
      if (fGroup == null && (behavior == RADIO_BUTTON || behavior == CHECKBOX)) {
         fBehavior = behavior;
      }
   }

   public int getAppearance() {
      return fAppearance;
   }

   public void setAppearance(int app) {
      if (app == RADIO_BUTTON || app == CHECKBOX) {
         fAppearance = app;
      }
   }

   /**
    * Width is label text width plus the label's x offset, height is the font height but never less
    * than the check size; e.g. text 60, offset 18, font height 15, check 13 gives 78 by 15.
    */
   public Dimension getPreferredSize() {
      Dimension min_size = new Dimension();
      Font p = getFont();
      Point label_pos = calcLabelPos();
      int checksize = Decorations.getChecksize();

      if (p != null && fLabel != null) {
         FontMetrics fm = getFontMetrics(p);
         min_size.width = fm.stringWidth(fLabel);
         min_size.height = fm.getHeight();
         if (PlatformInfo.isMacintosh() && (fm.getLeading() > fm.getMaxAscent() >> 1)
                 && (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE))) {
            // Same size as the offset in calcLabelPos with the sign reversed, so the height
            // shrinks by that amount.
            int offset = fm.getLeading() - (fm.getMaxAscent() >> 3);
            min_size.height -= offset;
         }
      } else {
         // With no font or no label, only the check and its offset are counted.
         min_size.width = min_size.height = 0;
      }
      min_size.width += label_pos.x;  /* add in offset from button */
      if (min_size.height < checksize) {
         min_size.height = checksize;
      }
      return min_size;
   }

   public Dimension getMinimumSize() {
      return getPreferredSize();
   }

   public boolean getState() {
      return fState;
   }

   /**
    * In a group, true selects this item there, and false is turned back to true when this is the
    * group's selected item, so a grouped item cannot be cleared directly.
    */
   public void setState(boolean state) {
      if (fGroup != null) {
         if (state) {
            fGroup.setSelectedItem(this);
         }
         else {
            MWExclusiveGroupItem excTest = fGroup.getSelectedItem();
            if (excTest == this) {
               state = true;
            }
         }
      }
      if (fState != state) {
         fState = state;
         if (isShowing()) {
            Point pos = calcLabelPos();
            // Only the check area left of the label is repainted.
            repaint(0, 0, pos.x, getSize().height);
         }
      }
   }

   public boolean isMixedState() {
      return fMixedState;
   }

   public void setMixedState(boolean state) {
      if (state != fMixedState) {
         fMixedState = state;
         if (isShowing()) {
            Point pos = calcLabelPos();
            repaint(0, 0, pos.x, getSize().height);
         }
      }
   }

   public MWExclusiveGroup getGroup() {
      return fGroup;
   }

   public void setGroup(MWExclusiveGroup exclusive_group) {
      if (fGroup != null && fGroup.getSelectedItem() == this) {
         // If this was the old group's selected item, that group is left with none before switching.
         fGroup.setSelectedItem(null);
      }
      fGroup = exclusive_group;
   }

   /**
    * Never focusable when the appearance value is 0; otherwise only while enabled.
    */
   public boolean isFocusTraversable() {
      if (PlatformInfo.getAppearance() == 0) {
         return false;
      }
      return isEnabled();
   }

   /**
    * processKeyEvent - implement Item Selction via SPACE_BAR
    */
   public void processKeyEvent(KeyEvent e) {
      /* select item on SPACE */
      if (e.getID() == KeyEvent.KEY_PRESSED && e.getModifiers() == 0
              && e.getKeyCode() == KeyEvent.VK_SPACE) {
         // Only a space press with no modifiers toggles; every other key event, space with
         // modifiers included, goes to the superclass.
         toggleState();
      } else {
         super.processKeyEvent(e);
      }
   }

   /**
    * processFocusEvent - act on focus changes
    */
   public void processFocusEvent(FocusEvent e) {
      boolean set_focus = true;
      // Any focus event other than FOCUS_LOST counts as gaining focus.
      if (e.getID() == FocusEvent.FOCUS_LOST) {
         set_focus = false;
      }
      /* repaint on focus changes only */
      if (set_focus != fHasFocus) {
         fHasFocus = set_focus;
         repaint(DELAY);
      }
      // Passed on so registered focus listeners still receive the event.
      super.processFocusEvent(e);
   }

   private void toggleState() {
      boolean newState;
      int state;

      // From mixed, or as a radio button, the result is always checked; a checkbox flips.
      if (fMixedState // mixed state is just like clearing the first time.
              || fBehavior == RADIO_BUTTON) // radio button just "pops on"
      {
         newState = true;
      } else if (fBehavior == CHECKBOX) // checkbox "toggles"
      {
         newState = !fState;
      } else {
         newState = fState;
      }

      // Mixed forces the update even when the value is unchanged: a checked, mixed checkbox stays
      // true but still fires SELECTED and loses mixed. A radio already on and not mixed fires
      // nothing.
      if (fMixedState || newState != fState) {
         setState(newState);
         if (fMixedState) {
            // Cleared directly rather than through setMixedState, so the repaint below covers it.
            fMixedState = false;
         }
         if (fItemListener != null) {
            state = newState ? ItemEvent.SELECTED : ItemEvent.DESELECTED;
            ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, state);
            fItemListener.itemStateChanged(ie);
         }
         if (fTarget != null) {
            fTarget.doCommand(fCommand);
         }
      }
      repaint(DELAY);
   }

   /**
    * One-element array holding this control when checked, otherwise null.
    */
   public Object[] getSelectedObjects() {
      if (fState) {
         Object[] items = new Object[1];
         items[0] = this;
         return items;
      }
      return null;
   }

   public synchronized void addItemListener(java.awt.event.ItemListener l) {
      fItemListener = AWTEventMulticaster.add(fItemListener, l);

   }

   public synchronized void removeItemListener(java.awt.event.ItemListener l) {
      fItemListener = AWTEventMulticaster.remove(fItemListener, l);
   }

   private class MouseHandler extends MouseAdapter implements MouseMotionListener {

      public void mousePressed(MouseEvent e) {
         boolean usePopup = true;
         // Platform value 0 skips presses with Ctrl held; others skip presses with button 3.
         if (PlatformInfo.getPlatform() == 0)
            usePopup = (e.getModifiers() & InputEvent.CTRL_MASK) == 0;
         else
            usePopup = (e.getModifiers() & InputEvent.BUTTON3_MASK) == 0;

         if (isEnabled() && usePopup) {
            fTracking = true;
            fMouseIn = true;
            // Focus moves to the control so the focus outline follows the click.
            requestFocus();
            Point pos = calcLabelPos();
            repaint(0, 0, pos.x, getSize().height);
         }
      }

      public void mouseReleased(MouseEvent e) {
         Rectangle bounds = new Rectangle(0, 0, getSize().width, getSize().height);
         if (fTracking) {
            fTracking = false;

            // Rectangle.contains excludes the right and bottom edges, unlike the inclusive test in
            // mouseDragged.
            if (fMouseIn != bounds.contains(e.getPoint())) {
               fMouseIn = bounds.contains(e.getPoint());
               repaint(DELAY);
            }

            if (fMouseIn) {
               toggleState();
            } else {
               // A release outside ends the rollover through the exit path.
               mouseExited(e);
            }
         }
         // Reset on every release, tracked or not.
         fMouseIn = false;
      }

      /**
       * Under the XP appearance only, sets rollover once when the pointer is inside the local
       * bounds, and repaints just the check square.
       */
      public void mouseMoved(MouseEvent e) {
         if (!PlatformInfo.useWindowsXPAppearance())
            return;

         if (!fHasRollover) {
            fRolloverRect = getBounds();
            fRolloverRect.translate(-fRolloverRect.x, -fRolloverRect.y);

            if (fRolloverRect.contains(e.getPoint())) {
               fHasRollover = true;
               MWCheckbox.this.repaint(0, (fRolloverRect.height - Decorations.getChecksize()) / 2,
                       Decorations.getChecksize(), Decorations.getChecksize());
            }
         }
     }

      public void mouseEntered(MouseEvent e) {
         // Set before the appearance test, so the flag is raised on every platform.
         fHasRollover = true;

         // only XP does this
         if (!(PlatformInfo.useWindowsXPAppearance() && isEnabled()))
            return;

         // Entering with button 1 held but no tracking (a press begun elsewhere) shows no
         // rollover.
         if (!fTracking && ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)) {
            fHasRollover = false;
            return;
         }
         MWCheckbox.this.repaint(0, (MWCheckbox.this.getSize().height - Decorations.getChecksize()) / 2,
                 Decorations.getChecksize(), Decorations.getChecksize());
         return;
      }

      public void mouseExited(MouseEvent e) {
         // if not there, just return
         if (!fHasRollover)
            return;

         fHasRollover = false;
         // only for WinXP
         if (!(PlatformInfo.useWindowsXPAppearance() && isEnabled()))
            return;
         // While a press is tracked the rollover stays on, yet the check is still repainted.
         if (fTracking)
            fHasRollover = true;

         MWCheckbox.this.repaint(0, (MWCheckbox.this.getSize().height - Decorations.getChecksize()) / 2,
                 Decorations.getChecksize(), Decorations.getChecksize());
         return;
      }

      public void mouseDragged(MouseEvent e) {
         if (fTracking) {
            Point p = e.getPoint();
            Dimension size = getSize();
            // Inclusive edges, so the pixel at width or height still counts as inside.
            boolean mouseIn = p.x >= 0 && p.x <= size.width && p.y >= 0 && p.y <= size.height;

            if (fMouseIn != mouseIn) {
               fMouseIn = mouseIn;
               // Dragging out under the XP appearance ends the rollover too.
               if (!fMouseIn && PlatformInfo.useWindowsXPAppearance() && isEnabled())
                  mouseExited(e);

               Point pos = calcLabelPos();
               repaint(0, 0, pos.x, getSize().height);
            }
         }
      }
   }

   // Commandable implementation
   public void setTarget(MWCommandTarget target) {
      fTarget = target;
   }

   public final MWCommandTarget getTarget() {
      return fTarget;
   }

   public void setCommand(int command) {
      fCommand = command;
   }

   public final int getCommand() {
      return fCommand;
   }

   public void enableCommand(boolean enable) {
      // setEnabled is called only when the value differs, avoiding a needless repaint.
      if (enable != isEnabled())
         setEnabled(enable);
   }
}
