/*
 * Renders a screener score as a horizontal five-cell bar that grows in from the left, followed by
 * a circular badge with the score number and an optional caption label. The first paint at a
 * usable width starts a Swing Timer that shrinks fCrunch, the amount by which the colored bar is
 * drawn short, until it reaches 0. paintBar, paintGrid and paintLabel all size themselves from
 * computeScoreInterval, so they track the graph's current width. When the bar finishes, the
 * caption is revealed if it was added to the panel.
 */
package com.mathworks.toolbox.coder.screener;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.Timer;

public final class ScoreWidget {
   /**
    * A negative origin pushes the bars' rounded left ends off the panel so they appear flush with
    * the left edge.
    */
   private static final int ORIGIN_X = GuiUtils.scaleForDPI(-8);

   private static final Color GRID_COLOR = new Color(110, 110, 110);
   private static final Color LABEL_COLOR = new Color(35, 35, 35);

   /**
    * Indexed directly by score 1..5; index 0 is null, so getScoreColor(0) returns null.
    */
   private static final Color[] GRADIENT_INNER = new Color[]{
         null, new Color(0xb22222), new Color(0xff4500), new Color(0xffd700),
         new Color(0xa4d55a), new Color(0x589717)
   };

   private static final Color[] GRADIENT_OUTER = new Color[]{
         null, new Color(0xdc143c), new Color(0xff8c00), new Color(0xffff00),
         new Color(236, 247, 213), new Color(206, 226, 148)
   };

   private final MJPanel fGraph;
   private final MJPanel fComponent;
   private final int fScore;
   private final boolean fProblematicFiles;

   private boolean fStarted;
   /**
    * Pixels by which the colored bar is still drawn short of its final length; 0 means fully
    * grown.
    */
   private int fCrunch;
   private double fMoveInterval;
   private Timer fTimer;
   private MaskableLabel fLabel;

   public ScoreWidget(final ScreenerScore score) {
      this(score, true, false);
   }

   public ScoreWidget(final ScreenerScore score, final boolean insertLabel, boolean isLabelShown) {
      fScore = score.getScore(); //score number property
      // Flags an overall score below 4 with a line score above 3 and a file score of 1 or 2; it
      // selects the ".files" variant of the caption resource.
      fProblematicFiles = score.getScore() < 4 && score.getLineScore() > 3 && score.getFileScore() > 0 && score.getFileScore() < 3;

      fGraph = new MJPanel() { //actual graph area
         @Override
         public Dimension getPreferredSize() {
            return new Dimension(GuiUtils.scaleForDPI(50), GuiUtils.scaleForDPI(insertLabel ? 25 : 16));
         }

         @Override
         public Dimension getMinimumSize() {
            return getPreferredSize();
         }

         @Override
         public void paintComponent(final Graphics g) {
            super.paintComponent(g);
            paintBar((Graphics2D) g);
            paintGrid((Graphics2D) g);

            paintLabel((Graphics2D) g);
         }

         @Override
         public void paint(final Graphics g) {
            // The animation starts on the first paint wider than a scaled 10 pixels, because the
            // bar length depends on the real width that computeScoreInterval reads.
            if (!fStarted && getWidth() > GuiUtils.scaleForDPI(10)) {
               start();
            }

            super.paint(g);
         }

         private void start() {
            fStarted = true;
            fMoveInterval = 3;
            final int interval = computeScoreInterval();
            // the bar starts fully retracted and grows with an accelerating step
            fCrunch = interval * fScore;
            fTimer = new Timer(25, new ActionListener() {
               @Override
               public void actionPerformed(final ActionEvent e) {
                  // Each 25 ms tick subtracts a step that starts at 3 and grows by 1.2 times (3,
                  // 3.6, 4.32, ...), truncated to int and floored at 0, so the bar accelerates
                  // until it is fully grown.
                  fCrunch = (int) (fCrunch - fMoveInterval);
                  fMoveInterval *= 1.2;
                  fCrunch = Math.max(0, fCrunch);
                  if (fCrunch == 0) {
                     // The caption is turned on only if it sits in a parent, which holds when it
                     // was inserted into the form layout.
                     fLabel.setPainted(fLabel.getParent() != null);
                     fTimer.stop();
                     fTimer = null;
                  }
                  revalidate();
                  repaint();
               }
            });
            fTimer.start();
         }
      };

      fLabel = new MaskableLabel(CoderResources.getString("screener.score." + fScore + (fProblematicFiles ? ".files" : "")));

      // With a label, the graph spans both columns of row 1 and the caption sits in row 3 after a
      // 3dlu gap; without one, the graph alone fills a BorderLayout.
      fComponent = new MJPanel(insertLabel ? new FormLayout("fill:d:grow, fill:d", "fill:d, 3dlu, fill:d:grow") : new BorderLayout(0, 0));
      if (!PlatformInfo.isMacintosh()) {
         fComponent.setOpaque(false);
         fGraph.setOpaque(false);
      }
      if (insertLabel) {
         final CellConstraints cc = new CellConstraints();
         fComponent.add(fGraph, cc.xyw(1, 1, 2));
         fComponent.add(fLabel, cc.xy(1, 3));

         // The caption keeps its layout space even when hidden, since MaskableLabel only skips
         // painting.
         fLabel.setPainted(isLabelShown);
      } else {
         fComponent.add(fGraph);
      }
   }

   public static Color getScoreColor(final int score) {
      return GRADIENT_INNER[score];
   }

   public JComponent getComponent() {
      return fComponent;
   }

   private int computeScoreInterval() {
      // Integer width of one score cell after reserving a scaled 8 pixels, split into five cells.
      return (fGraph.getWidth() - GuiUtils.scaleForDPI(8)) / 5;
   }

   private void paintBar(Graphics2D g2) {
      g2 = (Graphics2D) g2.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(new Color(0, 0, 0, 0));
      g2.fillRect(0, 0, fGraph.getWidth(), fGraph.getHeight());
      final int interval = computeScoreInterval();

      g2.setColor(Color.WHITE);
      // The white track covers all five cells plus a scaled 16 pixels for the rounded right end.
      final Shape barArea = new RoundRectangle2D.Double(
            ORIGIN_X, GuiUtils.scaleForDPI(1),
            interval * 5 + GuiUtils.scaleForDPI(16), fGraph.getHeight() - GuiUtils.scaleForDPI(2), 16, 16);
      g2.fill(barArea);

      GradientPaint gradient;
      // A cyclic vertical gradient from the outer color at the top to the inner color at
      // mid-height, mirrored back toward the bottom.
      gradient = new GradientPaint(0, 0, GRADIENT_OUTER[fScore], 0, fGraph.getHeight() / 2, GRADIENT_INNER[fScore], true);
      g2.setPaint(gradient);
      // The colored bar is the score's cells minus the remaining fCrunch, which is what the timer
      // animates.
      final Shape scoreArea = new RoundRectangle2D.Double(
            ORIGIN_X, GuiUtils.scaleForDPI(1),
            interval * fScore + GuiUtils.scaleForDPI(16) - fCrunch, fGraph.getHeight() - GuiUtils.scaleForDPI(2), 16, 16);
      g2.fill(scoreArea);

      g2.dispose();
   }

   private void paintGrid(Graphics2D g2) {
      // Drawn into a separate transparent image so the clearRect calls below erase only grid
      // lines, not the bar already painted underneath.
      final BufferedImage image = new BufferedImage(fGraph.getWidth(), fGraph.getHeight(), BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      final int interval = computeScoreInterval();

      // Cells are drawn right to left; clearing each cell's interior erases the left edge of the
      // cell drawn just before it, leaving the rounded right ends as separators.
      for (int i = 4; i >= 0; i--) {
         final int x = ORIGIN_X + interval * i;
         final int width = interval + GuiUtils.scaleForDPI(15);
         final int height = fGraph.getHeight() - GuiUtils.scaleForDPI(1);

         g.setColor(GRID_COLOR);
         g.draw(new RoundRectangle2D.Double(x, 0, width, height, 16, 16));

         g.setBackground(new Color(255, 255, 255, 0));
         g.clearRect(x + GuiUtils.scaleForDPI(1), GuiUtils.scaleForDPI(1),
                     width - GuiUtils.scaleForDPI(15), height - GuiUtils.scaleForDPI(1));
      }

      g.setColor(GRID_COLOR);
      // Closes the left side, whose rounded edge lies off-panel because of the negative origin.
      g.drawLine(0, 0, 0, fGraph.getHeight());

      g.dispose();

      g2.drawImage(image, 0, 0, null);
   }

   private void paintLabel(final Graphics2D g2) {
      final Graphics2D g = (Graphics2D) g2.create();

      // While the bar is still 5 or more pixels short, the badge is translated far off the visible
      // area, so it appears only as the bar finishes.
      if (fCrunch >= 5) {
         g.translate(Integer.MAX_VALUE, Integer.MAX_VALUE);
      }

      final int interval = computeScoreInterval();
      g.setFont(new Font("Arial", Font.BOLD, GuiUtils.scaleForDPI(12)));
      final FontMetrics metrics = g.getFontMetrics();
      // The badge diameter is 1.7 times the larger of the font ascent and one fixed character's
      // advance width.
      int borderSize = (int) Math.max(metrics.getAscent() * 1.7, metrics.getWidths()[51] * 1.7);

      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(Color.WHITE);
      // Centered on the middle of the score's cell, at interval times (score - 0.5) from the
      // origin plus a scaled 12 pixels.
      g.fill(new RoundRectangle2D.Double(
            (int) (ORIGIN_X + (interval * (fScore - 0.5)) + GuiUtils.scaleForDPI(12) - (borderSize / 2)),
            (fGraph.getHeight() / 2) - (borderSize / 2), borderSize, borderSize, borderSize, borderSize));

      // Three outlines with alpha 135, 80 and 25, each a scaled 2 pixels smaller and recentered,
      // give a fading rim.
      for (int i = 0; i < 3; i++) {
         g.setColor(new Color(0, 0, 0, 135 - i * 55));
         g.draw(new RoundRectangle2D.Double(
               (int) (ORIGIN_X + (interval * (fScore - 0.5)) + GuiUtils.scaleForDPI(12) - (borderSize / 2)),
               (fGraph.getHeight() / 2) - (borderSize / 2), borderSize, borderSize, borderSize, borderSize));
         borderSize -= GuiUtils.scaleForDPI(2);
      }

      g.setColor(LABEL_COLOR);
      g.drawString(Integer.toString(fScore), (float) (ORIGIN_X + (interval * (fScore - 0.5))) - metrics.getWidths()[51] / 2 + GuiUtils.scaleForDPI(12) - 0.2f,
            (fGraph.getHeight() / 2) + metrics.getAscent() / 2 - 0.8f);
      g.dispose();
   }

   private class MaskableLabel extends MJLabel {
      /**
       * When false, the label keeps its size and place in the layout but draws nothing.
       */
      private boolean fPainted = true;

      MaskableLabel(final String s) {
         super(s);
      }

      void setPainted(final boolean isPainted) {
         fPainted = isPainted;
         repaint();
      }

      @Override
      public void paintComponent(Graphics g) {
         if (fPainted) {
            super.paintComponent(g);
         }
      }
   }
}
