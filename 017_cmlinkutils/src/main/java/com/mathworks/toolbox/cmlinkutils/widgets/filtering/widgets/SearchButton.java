/*
 * Wraps a borderless MJButton that paints itself: a fill, a two-tone vertical gradient split at
 * mid-height (skipped in high-contrast mode), a rounded outline and the icon centred on top. A
 * click runs the given Runnable. Hover is not tracked by enter events; paint works it out each
 * time from the global pointer position. So the mouse listeners only request repaints on move,
 * exit, press and release, and paint reads the pressed and left-rounding flags they and the setter
 * leave.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.shared.computils.icon.IconSize;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class SearchButton
{
  private final MJButton fButton;
  private final Runnable fActionCode;
  private boolean fRoundedOnLeft;
  /**
   * Set between mouse press and release. The pressed colours appear only while the pointer is also
   * over the button.
   */
  private boolean fPressed;

  public SearchButton(Icon icon, final Runnable actionCode)
  {
    fActionCode = actionCode;
    fButton = new MJButton(icon)
    {
      @Override
      public void paint(final Graphics g)
      {
        // Paints on a copy of the Graphics so the stroke and colours set below do not leak to the
        // caller. The copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D) g.create();

        //Fill background so hidden parent panel does not show through
        g2.setColor(getParent().getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());

        // Hover stays false when no pointer info is available. Otherwise the screen position is
        // converted into this button's coordinates and tested with contains.
        boolean hover = false;
        final PointerInfo pi = MouseInfo.getPointerInfo();
        if (pi != null && pi.getLocation() != null)
        {
          hover = true;
          final Point mouse = new Point(pi.getLocation());
          SwingUtilities.convertPointFromScreen(mouse, this);
          if (!contains(mouse))
          {
            hover = false;
          }
        }

        g2.setColor(UIManager.getColor("control"));
        g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));

        if (!MJUtilities.isHighContrast())
        {
          // Each half starts at x = -3 so its left rounded corners fall outside the button. For a
          // 22 x 22 button the top half spans y 0 to 11 and the bottom y 11 to 21.5. The 2.5-high
          // strips at y 7.5 and y 11 cover the inner rounded corners, so the halves meet in a
          // straight line.
          final RoundRectangle2D roundRectTop = new RoundRectangle2D.Double(-3, 0,
                                                                            getWidth() + 2, getHeight() / 2, 5, 5);
          final RoundRectangle2D roundRectBot = new RoundRectangle2D.Double(-3, getHeight() / 2f,
                                                                            getWidth() + 2, (getHeight() - 1) / 2f, 5, 5);
          final Rectangle2D paintRectTop = new Rectangle2D.Double(-3, getHeight() / 2d - 3.5,
                                                                  getWidth() + 2, 2.5);
          final Rectangle2D paintRectBot = new Rectangle2D.Double(-3, getHeight() / 2d,
                                                                  getWidth() + 2, 2.5);

          final GradientPaint topPaint;
          final GradientPaint botPaint;
          // There are three looks: pressed with the pointer over the button, hovered only, and
          // idle. A press dragged off the button is drawn idle, and hovered and idle share the
          // same top half.
          if (fPressed && hover)
          {
            topPaint = createVerticalGradient(roundRectTop.getBounds2D(),
                                              new Color(230, 240, 249), new Color(197, 208, 219));
            botPaint = createVerticalGradient(roundRectBot.getBounds2D(),
                                              new Color(158, 175, 186), new Color(193, 204, 212));
          }
          else
          {
            topPaint = createVerticalGradient(roundRectTop.getBounds2D(),
                                              new Color(237, 239, 243), new Color(223, 228, 243));
            if (hover)
            {
              botPaint = createVerticalGradient(roundRectBot.getBounds2D(),
                                                new Color(193, 200, 220), new Color(231, 234, 241));
            }
            else
            {
              botPaint = createVerticalGradient(roundRectBot.getBounds2D(),
                                                new Color(212, 218, 239), new Color(237, 240, 246));
            }
          }
          final Paint oldPaint = g2.getPaint();
          g2.setPaint(topPaint);
          g2.fill(roundRectTop);
          g2.fill(paintRectTop);
          g2.setPaint(botPaint);
          g2.fill(roundRectBot);
          g2.fill(paintRectBot);
          g2.setPaint(oldPaint);
        }

        final RoundRectangle2D roundRect;
        // With left rounding the outline starts at x = 0 and shows all four corners. Otherwise it
        // starts at x = -3 like the gradient, so only the right corners show. Height minus one
        // keeps the bottom stroke inside.
        if (fRoundedOnLeft)
        {
          roundRect = new RoundRectangle2D.Double(0, 0,
                                                  getWidth() + 2, getHeight() - 1, 5, 5);
        }
        else
        {
          roundRect = new RoundRectangle2D.Double(-3, 0,
                                                  getWidth() + 2, getHeight() - 1, 5, 5);
        }

        // High-contrast mode draws no gradient, so a 2-pixel outline is the hover cue there.
        if (hover && MJUtilities.isHighContrast())
        {
          g2.setStroke(new BasicStroke(2.0f));
        }
        if (fPressed && hover)
        {
          g2.setColor(ColorUtils.convertToCurrentColorScheme(new Color(113, 123, 146), UIManager.getColor("control")));
          g2.draw(roundRect);
        }
        else
        {
          g2.setColor(ColorUtils.convertToCurrentColorScheme(new Color(168, 173, 185), UIManager.getColor("control")));
          g2.draw(roundRect);
        }

        // Centres the icon with integer division: a 16-pixel icon on a 22-pixel button is drawn at
        // offset 11 - 8 = 3. getIcon must not return null here.
        getIcon().paintIcon(this, g2, getWidth() / 2 - getIcon().getIconWidth() / 2, getHeight() / 2 - getIcon().getIconHeight() / 2);

        g2.dispose();
      }

      @Override
      public Dimension getPreferredSize()
      {
        // The square side is 11/8 of the standard icon height, truncated: a standard height of 16
        // gives 22.
        int length = IconSize.getStandardHeight() * 11 / 8;

        return new Dimension(length, length);
      }
    };
    fButton.setBorder(null);
    // paint computes hover itself, so these listeners only trigger repaints. No mouseEntered
    // handler is needed because moving onto the button already fires mouseMoved.
    fButton.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseExited(final MouseEvent e)
      {
        fButton.revalidate();
        fButton.repaint();
      }

      @Override
      public void mousePressed(final MouseEvent e)
      {
        fPressed = true;
        fButton.revalidate();
        fButton.repaint();
      }

      @Override
      public void mouseReleased(final MouseEvent e)
      {
        fPressed = false;
        fButton.revalidate();
        fButton.repaint();
      }
    });
    fButton.addMouseMotionListener(new MouseMotionListener()
    {
      // Dragging does not repaint, so during a drag the look changes only on exit or release.
      @Override
      public void mouseDragged(final MouseEvent e)
      {
      }

      @Override
      public void mouseMoved(final MouseEvent e)
      {
        fButton.revalidate();
        fButton.repaint();
      }
    });
    fButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent e)
      {
        fActionCode.run();
      }
    });
  }

  public void setIcon(Icon icon)
  {
    fButton.setIcon(icon);
    fButton.revalidate();
    fButton.repaint();
  }

  public void setToolTipText(String text)
  {
    fButton.setToolTipText(text);
  }

  /**
   * Does not repaint; the new shape appears at the next paint.
   */
  public void setRoundedOnLeft(boolean b)
  {
    fRoundedOnLeft = b;
  }

  public JComponent getComponent()
  {
    return fButton;
  }

  /**
   * The gradient runs from the top edge to one pixel above the bottom edge, with coordinates
   * truncated to int, and the end colours hold beyond those points. For bounds at y 0 with height
   * 11 it runs from y 0 to y 10.
   */
  private static GradientPaint createVerticalGradient(Rectangle2D bounds, Color top, Color bot)
  {
    return new GradientPaint((int) bounds.getX(), (int) bounds.getY(), top,
                             (int) bounds.getX(), (int) (bounds.getY() + bounds.getHeight() - 1), bot);
  }
}
