/*
 * Draws a semicircular-style score gauge: five colored ring segments, a needle and either number
 * labels (maximized) or the current score centered at the bottom (compact). setScore clamps the
 * value to 0..5 and drives the needle through the shared Animator, stepping fNeedleDegree and
 * repainting ScorePanel on every step. setScreenerContext takes both the score and a problem list
 * from a ScreenerReportModel and builds the hover tooltip content. Mouse listeners added in the
 * constructor show, move and close one lazily created TooltipWindow. setScore must be called on
 * the event dispatch thread.
 */
package com.mathworks.toolbox.coder.screener;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.wfa.setup.ScreenerSummary;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class ScoreGauge implements ComponentBuilder {
   /**
    * Segment fill colors, painted in order from the gauge's starting angle clockwise, one per
    * score step.
    */
   private static final Color[] COLORS = new Color[]{
         new Color(0xb22222), new Color(0xff4500), new Color(0xffd700),
         new Color(0xa4d55a), new Color(0x589717)
   };

   /**
    * Needle target angle in degrees for scores 1..5, indexed by score - 1, measured from the same
    * origin the painter uses for fNeedleDegree.
    */
   private static final double[] NEEDLE_ANGLES = {30.0, 80.0, 140.0, 200.0, 270.0};

   private final JComponent fComponent;
   private final Animator fAnimator;
   /**
    * Chooses the large layout with the five number labels and a wider hole margin, or the compact
    * layout that prints only the current score.
    */
   private final boolean fMaximized;

   /**
    * Current needle position in degrees; written by the animation steps and read by
    * paintComponent.
    */
   private double fNeedleDegree;
   /**
    * The in-flight needle animation, or null when idle; isAnimating reports this, and
    * animationEnding compares against it to ignore superseded animations.
    */
   private ReversibleAnimation fAnimation;
   private Component fTooltipContent;
   private TooltipWindow fTooltip;
   private boolean fUseTooltips;
   private int fScore;

   public ScoreGauge(final Animator animator, final boolean maximized) {
      this(animator, maximized, 0);
   }

   public ScoreGauge(final Animator animator, final int score) {
      this(animator, true, score);
   }

   public ScoreGauge(final Animator animator, final boolean maximized, final int score) {
      fAnimator = animator;
      fMaximized = maximized;
      fComponent = new ScorePanel();
      fComponent.putClientProperty("mwjavaguitest.instance", this);
      fComponent.setName("wfa.screener.gauge");

      // fScore starts at 0, so a starting score of 0 returns early in setScore and leaves the
      // needle at 0 without animating.
      setScore(score);
      setupForTooltips();
      setUseTooltips(true);
   }

   public void setOpqaue(boolean opaque) {
      fComponent.setOpaque(opaque);
   }

   public boolean isUseTooltips() {
      return fUseTooltips;
   }

   public void setUseTooltips(final boolean f_useTooltips) {
      fUseTooltips = f_useTooltips;
   }

   private void setupForTooltips() {
      final MouseAdapter listener = new MouseAdapter() {
         @Override
         public void mouseMoved(final MouseEvent event) {
            showTooltip(event.getLocationOnScreen());
         }

         @Override
         public void mouseExited(final MouseEvent event) {
            closeTooltip();
         }

         @Override
         public void mouseEntered(final MouseEvent event) {
            showTooltip(event.getLocationOnScreen());
         }
      };

      fComponent.addMouseListener(listener);
      fComponent.addMouseMotionListener(listener);
   }

   private void closeTooltip() {
      if (fTooltip == null) {
         return;
      }

      fTooltip.close();
   }

   private void showTooltip(final Point point) {
      // No content exists for a perfect score (see setScreenerContext), so nothing is shown then.
      if (!isUseTooltips() || fTooltipContent == null) {
         return;
      }

      // Created lazily because the owner window is only known once the component is in a displayed
      // hierarchy; until then hovering does nothing.
      if (fTooltip == null) {
         final Window parent = SwingUtilities.getWindowAncestor(fComponent);
         if (parent == null) {
            return;
         }
         fTooltip = new TooltipWindow(parent, fComponent, false, false, false, 1, HintPopupFrame.BACKGROUND, Color.BLACK);
      }

      // An already visible tooltip only follows the mouse; a new one is shown with animation on
      // macOS, or shown directly elsewhere and kept non-focusable so the gauge's window keeps
      // focus.
      if (fTooltip.isShowing()) {
         fTooltip.setSizeAndLocation(point.x, point.y);
      } else {
         if (PlatformInfo.isMacintosh()) {
            fTooltip.showWithAnimation(fTooltipContent, point.x, point.y);
         } else {
            fTooltip.update(fTooltipContent, point.x, point.y);
            fTooltip.setVisible(true);
            fTooltip.setFocusableWindowState(false);
         }
      }
   }

   public void setScreenerContext(final ScreenerReportModel model) {
      setScore(model.getScore().getScore());
      // Closed first so a tooltip showing the previous model's content does not stay on screen.
      closeTooltip();
      // Tests the clamped fScore that setScore just stored, so any score of 5 or above yields no
      // tooltip.
      fTooltipContent = (fScore == 5) ? null : createScreenerSummaryPanel(model.getScore().getScore(), model.getProblemsByImpact());
   }

   private static JComponent createScreenerSummaryPanel(final int score, final List<ScreenerProblemType> problems) {
      // Two columns (a 5dlu indent and a preferred-width column) with a header row and a 5dlu gap;
      // one preferred-height row is appended per problem.
      final FormLayout layout = new FormLayout("5dlu, p", "p, 5dlu");
      final CellConstraints cc = new CellConstraints();
      final JComponent panel = new MJPanel(layout);
      panel.setOpaque(false);

      // The header spans both columns; wrapping the resource text in html lets the label render
      // markup from the resource.
      panel.add(new MJLabel("<html>" + CoderResources.getString("wfa.screener.summary." + score) + "</html>"),
              cc.xyw(1, 1, 2));

      // Problems start at row 3, after the header and the gap row, and sit in column 2 so they
      // appear indented under the header.
      int row = 3;
      RowSpec rowSpec = new RowSpec(Sizes.PREFERRED);

      for (final ScreenerProblemType problem : problems) {
         layout.appendRow(rowSpec);
         panel.add(ScreenerSummary.createScreenerProblemLabel(problem), cc.xy(2, row++));
      }

      return panel;
   }

   public void setScore(final int value) {
      MJUtilities.assertEventDispatchThread();

      // Clamps into 0..5, for example setScore(9) stores 5 and setScore(-2) stores 0;
      // NEEDLE_ANGLES[score - 1] below relies on this range.
      final int score = Math.max(0, Math.min(value, 5));
      final int oldScore = fScore;

      if (fScore == score) {
         return;
      }

      // Stopping the running animation before starting a new one lets a new score take over
      // mid-swing; the next animation reads the current fNeedleDegree as its start.
      if (fAnimation != null) {
         fAnimator.stop(fAnimation);
         fAnimation = null;
      }
      fScore = score;

      if (score > 0) {
         fAnimator.animate(AnimationTrack.VERY_SLOW_LINEAR, fAnimation = new ReversibleAnimation() {
            private double fStart;
            private double fEnd;

            @Override
            public void animationStarting(final boolean waitForEnd) {
               // Start and end are captured when the animator actually starts, not when it is
               // scheduled, so the needle moves from wherever it currently is.
               fStart = fNeedleDegree;
               fEnd = NEEDLE_ANGLES[score - 1];
            }

            @Override
            public void animationEnding(final boolean wasNotCancelled) {
               // Only the animation still registered as current clears fAnimation and snaps to the
               // exact end angle, so a stopped older animation cannot overwrite a newer one.
               if (wasNotCancelled && this.equals(fAnimation)) {
                  fAnimation = null;
                  fNeedleDegree = fEnd;
               }
               fComponent.repaint();
            }

            @Override
            public void step(final double t) {
               fNeedleDegree = Tweens.applyInterpolation(t, fStart, fEnd);
               fComponent.repaint();
            }
         });
      } else {
         // A score of 0 resets the needle immediately with no animation.
         fNeedleDegree = 0.0;
         fComponent.repaint();
      }
   }

   public JComponent getComponent() {
      return fComponent;
   }

   public double getNeedleAngle() {
      return fNeedleDegree;
   }

   public boolean isAnimating() {
      return fAnimation != null;
   }
   public int getScore() { return fScore; }

   private class ScorePanel extends MJPanel {
      @Override
      public void paintComponent(final Graphics g) {
         // Works on a copy so the antialiasing hint, stroke and font changes do not leak to the
         // caller's Graphics; the copy is disposed at the end.
         final Graphics2D g2 = (Graphics2D) g.create();
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

         if (isOpaque()) {
            if (getParent() != null) {
               g2.setColor(getParent().getBackground());
            } else {
               g2.setColor(UIManager.getColor("control"));
            }

            g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
         }

         // With start 230 the step is (460 - 180) / 5 = 56 degrees, so the five segments sweep 280
         // degrees clockwise from 230 down to -50.
         double start = 230;
         final double inc = ((start * 2) - 180) / 5;
         final double marginX = GuiUtils.scaleForDPI(10), marginY = marginX;
         final double gWidth = getWidth() - marginX * 2;
         final double gHeight = getHeight() - marginY * 2;
         final double outerWidth = getWidth() - marginX;
         final double outerHeight = getHeight() - marginY;

         // The hole is an ellipse inset further than the outer arc, so subtracting it from each
         // pie slice leaves a ring segment whose thickness is the margin difference.
         final double holeMarginX = fMaximized ? GuiUtils.scaleForDPI(20) : GuiUtils.scaleForDPI(16);
         final double holeMarginY = holeMarginX;
         final double holeWidth = getWidth() - holeMarginX * 2;
         final double holeHeight = getHeight() - holeMarginY * 2;

         for (final Color color : COLORS) {
            g2.setColor(color);
            // A negative extent sweeps clockwise, so each color continues from where the previous
            // one ended.
            final Area area = new Area(new Arc2D.Double(marginX, marginY, gWidth, gHeight, start, -inc, Arc2D.PIE));
            area.subtract(new Area(new Arc2D.Double(holeMarginX, holeMarginY, holeWidth, holeHeight, 0, 360, Arc2D.PIE)));
            g2.fill(area);
            start -= inc;
         }

         // Converts fNeedleDegree to radians (0.0174532925 per degree) and adds a fixed radian
         // offset; with y growing downward, larger degrees turn the needle clockwise on screen.
         final double angle = -4.014257274999999 + 0.0174532925 * fNeedleDegree;
         // Polar radius of an ellipse with half-axes outerWidth / 2 and outerHeight / 2, so the
         // needle ends on that ellipse, half a margin beyond the colored ring's outer edge.
         final double length = Math.sqrt(1 / (Math.pow(Math.sin(angle) / (outerHeight / 2), 2) + Math.pow(Math.cos(angle) / (outerWidth / 2), 2)));

         g2.setColor(new Color(75, 75, 75));
         g2.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
         g2.fill(new RoundRectangle2D.Double(
               getWidth() / 2 - GuiUtils.scaleForDPI(4), getHeight() / 2 - GuiUtils.scaleForDPI(4),
               GuiUtils.scaleForDPI(8), GuiUtils.scaleForDPI(8), 16, 16));
         g2.draw(new Line2D.Double(
               getWidth() / 2,
               getHeight() / 2,
               getWidth() / 2 + (length * Math.cos(angle)),
               getHeight() / 2 + (length * Math.sin(angle))));

         if (fMaximized) {
            g2.setFont(g2.getFont().deriveFont(Font.BOLD, GuiUtils.scaleForDPI(14)));
            for (int degreeIndex = 0; degreeIndex < 5; degreeIndex++) {
               double degree = NEEDLE_ANGLES[degreeIndex];
               // Labels are nudged off their segment angle: indices 0, 1 and 4 by -8 degrees
               // (index 4 by a further -4), index 3 by +8, and index 2 by +8 only while the score
               // is 3.
               if (degreeIndex == 2 || degreeIndex == 3) {
                  if (degreeIndex == 3 || fScore == 3) {
                     degree += 8;
                  }
               } else {
                  degree -= 8;
               }

               if (degreeIndex == 4) {
                  degree -= 4;
               }

               final double angle2 = -4.014257274999999 + 0.0174532925 * degree;
               // Same ellipse radius as the needle, but with both axes shrunk by a scaled 40
               // pixels so the numbers sit inside the ring.
               final double length2 = Math.sqrt(1.0 / (Math.pow(Math.sin(angle2) / ((outerHeight - GuiUtils.scaleForDPI(40)) / 2), 2) + Math.pow(Math.cos(angle2) / ((outerWidth - GuiUtils.scaleForDPI(40)) / 2), 2)));

               // Labels 4 and 5 are shifted 8 pixels left and every label 8 pixels down to keep
               // the glyphs clear of the ring.
               g2.drawString(Integer.toString(degreeIndex + 1),
                             (float) ((getWidth() / 2) + (length2 * Math.cos(angle2))) - (degreeIndex > 2 ? 8 : 0),
                             (float) ((getHeight() / 2) + (length2 * Math.sin(angle2))) + 8);
            }
         } else {
            g2.setFont(g2.getFont().deriveFont(Font.BOLD, GuiUtils.scaleForDPI(18)));
            final String score = Integer.toString(fScore);
            // The text bounds center the score horizontally and place it above the bottom edge by
            // its height plus half a margin.
            final Rectangle2D bounds = new TextLayout(score, g2.getFont(), g2.getFontRenderContext()).getBounds();
            g2.drawString(score, (int) ((getWidth() - bounds.getWidth()) / 2), (int) (getHeight() - bounds.getHeight() - marginY / 2));
         }

         g2.dispose();
      }

      @Override
      public Dimension getPreferredSize() {
         return fMaximized ? new Dimension(GuiUtils.scaleForDPI(200), GuiUtils.scaleForDPI(185)) :
                             new Dimension(GuiUtils.scaleForDPI(110), GuiUtils.scaleForDPI(102));
      }
   }
}
