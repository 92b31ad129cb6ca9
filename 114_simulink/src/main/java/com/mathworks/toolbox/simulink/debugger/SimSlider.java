/*
 * Extends an mwt slider and adds TICK_AREA_HEIGHT pixels below it for tick marks. While the base
 * class paints, handles keys or moves the thumb, fIsPainting makes getSize report a height that
 * excludes that area, so the base slider works within the space above the ticks. After base
 * painting, the class draws one tick per unit of range, and then its own focus rectangle in place
 * of the base one.
 */
package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.mwt.MWSlider;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/** An mwt slider with tick marks below the slider
 */
public class SimSlider extends MWSlider {
  private final int TICK_HEIGHT      = 4;
  /**
   * The tick area is 6 pixels tall: 4 for the ticks and 2 spare.
   */
  private final int TICK_AREA_HEIGHT = TICK_HEIGHT + 2;
  /**
   * Set only around super.paint, processKeyEvent and moveIt.
   */
  private boolean   fIsPainting;
  private Rectangle fTickArea;
  private Color     fFocusColor;
  private int       fSliderLength;
  private MWToolTip fToolTip;

  public SimSlider(int orientation, 
                   int minimum, 
                   int maximum, 
                   int value,
                   int length,
                   String toolTipString) {
    super (orientation, minimum, maximum, value);
    fSliderLength = length;
    setFocusBehavior(false);
    setForeground(Decorations.getColor(11));

    Dimension d = getPreferredSize();
    // The tooltip is sized from the preferred size at construction, which already includes the
    // tick area.
    fToolTip = new MWToolTip(this, toolTipString, 0, 0, d.width, d.height);
   }

  public void processKeyEvent(KeyEvent e) {
       // The flag is raised so that key handling uses the reduced height.
       fIsPainting = true;
       super.processKeyEvent(e);
       fIsPainting = false;
  }

  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    // The stored length replaces the long dimension, and the height then grows by 6 in either
    // orientation. For example, a horizontal slider of length 200 with a base height of 20 becomes
    // 200x26.
    if (this.getOrientation() == VERTICAL) {
      d.height = fSliderLength;
    } else {
      d.width = fSliderLength;
    }
    d.setSize(d.width, d.height+TICK_AREA_HEIGHT);   
    return d;
  }

  public Dimension getSize() {
    Dimension d = super.getSize();
    if (fIsPainting) {
      d.height = d.height - TICK_AREA_HEIGHT;
    }
    return d;
  }

  public int getSliderLength() {
    return fSliderLength;
  }
  
  /**
   * Only stores the value, which takes effect the next time getPreferredSize is called.
   */
  public void setSliderLength(int len) {
    fSliderLength = len;
  }

  public void paint(Graphics g) {
    fIsPainting = true;
    // The base focus drawing is switched off during super.paint. The returned value is then
    // restored and decides whether the focus rectangle is drawn below.
    boolean needed = setFocusState(false);
    super.paint(g);
    setFocusState(needed);
    fIsPainting = false;

    if (fTickArea == null) {
      fTickArea = new Rectangle();
    } 
    Rectangle clip = g.getClipBounds();
    Dimension d = super.getSize();
    fTickArea.x = 0;
    // The tick area begins 7 pixels above the bottom edge.
    fTickArea.y = d.height - TICK_AREA_HEIGHT - 1;
    fTickArea.width = d.width;
    fTickArea.height = d.height;
    if (fTickArea.intersects(clip)) {
      
      g.clearRect(fTickArea.x, fTickArea.y, fTickArea.width, fTickArea.height);

      // With min 0, max 4, width 100 and a thumb of 10, the inner ticks fall at x = 5 + 88*i/4,
      // which is 27, 49 and 71, and the ends fall at 5 and 92. If max equals min, no inner ticks
      // are drawn.
      int numTicks = getMaximum() - getMinimum();
      int sliderWidth = sliderThumbLength();

      g.setColor(getForeground());
      // Draw the internal slider marks
      for (int i = 1; i < numTicks; i++) {
        int x = sliderWidth/2+(((d.width-2-sliderWidth)*i)/numTicks)-1+1;
        g.drawLine(x, d.height - TICK_HEIGHT - 1, x, d.height - 2);
      }
      // Draw the ends
      g.drawLine(sliderWidth/2, d.height - TICK_HEIGHT - 1, sliderWidth/2, 
                                d.height - 2);
      int xx = d.width - sliderWidth/2 - 1 - 2;

      g.drawLine(xx, d.height - TICK_HEIGHT - 1, xx, 
                                d.height - 2);

    }
    // Paint my own focus
    if(needed) {
      if(fFocusColor == null) {
         Color bgColor = getBackground();
         // An appearance value of 2 selects black and any other value selects gray. If every
         // channel is within 16 of the background, a mid gray (148) is used instead so the
         // rectangle stays visible.
         Color fgColor = (PlatformInfo.getAppearance() == 2) ? Color.black : Color.gray;
         int rd = Math.abs(fgColor.getRed() - bgColor.getRed());
         int gd = Math.abs(fgColor.getGreen() - bgColor.getGreen());
         int bd = Math.abs(fgColor.getBlue() - bgColor.getBlue());
         fFocusColor = (rd < 16 && gd < 16 && bd < 16) ? new Color(148, 148, 148) : fgColor;
      }
      g.setColor(fFocusColor);
      g.drawRect(0, 0, d.width -1, d.height -1);
    }
 }
 
  protected void moveIt(Point location) {
    fIsPainting = true;
    super.moveIt(location);
    fIsPainting = false;
  }

  /**
   * Both increments are fixed at 1, so each step moves the slider exactly one tick.
   */
  public int getBlockIncrement() {
    return 1;
  }
  
  public int getUnitIncrement() {
    return 1;
  }
 
}
