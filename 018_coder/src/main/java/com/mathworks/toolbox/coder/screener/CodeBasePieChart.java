package com.mathworks.toolbox.coder.screener;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Component to display a pie chart showing the distribution of the analyzed
 * code base between its files, with each slice colored by the file's score.
 */
public final class CodeBasePieChart
{
    private final ScreenerReportModel fModel;
    private final MJPanel fComponent;
    private final Map<File, Double> fFilePercentages;

    /**
     * Set by generateImage in the constructor. getPreferredSize and paintComponent read it without
     * a null check.
     */
    private BufferedImage fImage;

    /**
     * Pie diameter in pixels.
     */
    private static final double PIE_SIZE = 150.0;

    public CodeBasePieChart(final ScreenerReportModel model)
    {
        fModel = model;
        // Values are fractions of the whole, so 0.25 gives a 90 degree slice.
        fFilePercentages = model.getFilePercentages();

        fComponent = new MJPanel() {
            @Override public Dimension getPreferredSize() {
                // Minimum size equals preferred size below, so layouts that honour it keep the
                // whole image visible.
                return new Dimension(fImage.getWidth(), fImage.getHeight());
            }
            @Override public Dimension getMinimumSize() {
                return getPreferredSize();
            }
            @Override public void paintComponent(final Graphics graphics) {
                super.paintComponent(graphics);
                // Centres the image in the panel. A 400 pixel wide panel with a 300 pixel image
                // draws it at x 50.
                graphics.drawImage(fImage,
                        getWidth() / 2 - fImage.getWidth() / 2,
                        getHeight() / 2 - fImage.getHeight() / 2, this);
            }
        };
        if (!PlatformInfo.isMacintosh()) {
            fComponent.setOpaque(false);
        }
        generateImage();
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    private void generateImage()
    {
        /*
         * Perform a dummy rendering in order to get a ChartMetrics to use for
         * the final rendering. When completed this has the size and anchor
         * point of a Cartesian coordinate system in which we describe locations
         * within the pie chart.
         */
        final Graphics dummyGraphics =
                (new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).createGraphics();
        // The first pass runs with the ChartMetrics() bounds of Integer.MAX_VALUE, so nothing
        // lands at negative coordinates. It returns the tight bounds and centre that the second
        // pass uses. Both passes lay out the same shapes relative to the centre, so the second
        // pass reproduces the first, shifted into the smaller image.
        final ChartMetrics metrics = paintImage(dummyGraphics, fComponent.getFont(), new ChartMetrics());
        dummyGraphics.dispose();

        /*
         * Now render into a buffered image that we then paint on-demand into
         * the UI.
         */
        fImage = new BufferedImage((int)metrics.getBounds().getWidth(),
                                   (int)metrics.getBounds().getHeight(),
                                   BufferedImage.TYPE_INT_ARGB);

        final Graphics imageGraphics = fImage.createGraphics();
        paintImage(imageGraphics, fComponent.getFont(), metrics);
        imageGraphics.dispose();

        fComponent.revalidate();
        fComponent.repaint();
    }

    private ChartMetrics paintImage(final Graphics graphics, final Font font,
            final ChartMetrics priorMetrics)
    {
        // WIDTH / 2 is used below as the pie's horizontal centre. This holds because both kinds of
        // metrics put the centre at half the width.
        final double WIDTH = priorMetrics.getBounds().getWidth();
        final double CENTER_X = priorMetrics.getCenterPoint().getX();
        final double CENTER_Y = priorMetrics.getCenterPoint().getY();

        final double LEAD_LENGTH = 3.0;
        final double LEAD_DISPLACEMENT = 37.5;
        
        //
        // Alter this value to trade off balance versus increase usage of vertical space.
        //
        final double LINE_HEIGHT_CORRECTION_FACTOR = 1.4;

        // Keep track of the maximum extents of our paintings in order to determine the bounds
        // of the resulting image.
        double maxYDown = CENTER_Y + PIE_SIZE / 2.0;
        // Extents start as the pie's bounding box and only grow as labels and legend rows are
        // placed.
        double maxYUp = CENTER_Y - PIE_SIZE / 2.0;
        double maxXRight = WIDTH / 2.0 + PIE_SIZE / 2.0;
        double maxXLeft = WIDTH / 2.0 - PIE_SIZE / 2.0;

        // We use this to locate where the "other files" label will go in the
        // case of multiple small-percentage files.
        double smallFilesLabelAngle = 0;

        // Anti-aliasing makes for nicer-looking fonts.
        final Graphics2D g2d = (Graphics2D)graphics.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Java2D angles are in degrees, counterclockwise from three o'clock. Slices therefore
        // start at twelve o'clock and run counterclockwise: down the left side first, then back up
        // the right.
        double angle = 90.0;

        final double LINE_HEIGHT = LINE_HEIGHT_CORRECTION_FACTOR * g2d.getFontMetrics(font).getHeight();

        // First render the actual pie containing each of the files.
        double currentRightX = Integer.MAX_VALUE;
        // currentRightX and currentLeftX hold the y of the last label placed on each side. Each
        // right label is pushed at least LINE_HEIGHT above the previous one, and each left label
        // at least LINE_HEIGHT below it. The Integer.MAX_VALUE start puts no limit on the first
        // right label.
        double currentLeftX = 0.0;
        // Holds at most four entries: three file names, then "etc.".
        final List<String> smallMonikers = new ArrayList<String>();
        // A TreeSet, so the legend lists each score once, in ascending order.
        final Set<Integer> scores = new TreeSet<Integer>();
        for (final Map.Entry<File, Double> slice : fFilePercentages.entrySet()) {
            final String name = slice.getKey().getName();
            final double percentage = slice.getValue();
            final double arcAngle = 360.0 * percentage;
            
            final Arc2D.Double arc = new Arc2D.Double(CENTER_X - PIE_SIZE / 2.0,
                                                      CENTER_Y - PIE_SIZE / 2.0,
                                                      PIE_SIZE, PIE_SIZE,
                                                      angle, arcAngle,
                                                      Arc2D.PIE);
            // The same slice with half the sweep. Its end point is the middle of the outer edge,
            // where the leader line starts.
            final Arc2D.Double arc2 = new Arc2D.Double(CENTER_X - PIE_SIZE / 2.0,
                                                       CENTER_Y - PIE_SIZE / 2.0,
                                                       PIE_SIZE, PIE_SIZE,
                                                       angle, arcAngle / 2.0,
                                                       Arc2D.PIE);

            // angle now holds the end of this slice, so angle - arcAngle below recovers its start.
            angle += arcAngle;
            
            g2d.setStroke(new BasicStroke(0.7F));
            
            // Fill the slice.
            final int score = fModel.getFileScore(slice.getKey());
            scores.add(score);
            g2d.setColor(ScoreWidget.getScoreColor(score));
            g2d.fill(arc);
            
            // Outline the slice in white.
            g2d.setColor(new Color(250, 250, 250));
            g2d.draw(arc);
            // Slices under 10 degrees, about 2.8% of the code base, get no leader line of their
            // own and are summarised in one label.
            if (arcAngle < 10.0) {
                // Zero marks "unset". Start angles are never below 90, so only the first small
                // slice's start is kept.
                if (smallFilesLabelAngle == 0) {
                    smallFilesLabelAngle = angle - arcAngle;
                }

                // If there are more than 3 small percentage files, we shall
                // lump them together into a summary "other files" label.
                if (smallMonikers.size() < 3) {
                    smallMonikers.add(slice.getKey().getName());
                } else if (smallMonikers.size() == 3) {
                    smallMonikers.add("etc.");
                }
            } else {
                // This is the middle point of the outer edge of the slice.
                final Point2D arcPoint = arc2.getEndPoint();
                
                // The following code is responsible for rendering two
                // separate things.
                //
                // 1. The leading line from the wedge to the label.
                // 2. The label with the file's name.
                //
                // How they are arranged depends on whether the target point
                // is to the left, or right of, the center of the Pie.
                final double labelX;
                final double labelY;
                final double legendAreaX;
                if (arcPoint.getX() >= CENTER_X) {
                    // A fixed column beside the pie. With PIE_SIZE 150 and LEAD_DISPLACEMENT 37.5
                    // this is CENTER_X + 112.5, and the left side mirrors it at CENTER_X - 112.5.
                    labelX = CENTER_X + PIE_SIZE * (0.5 + LEAD_DISPLACEMENT / PIE_SIZE);
                    labelY = Math.min(currentRightX - LINE_HEIGHT, arcPoint.getY());

                    legendAreaX = labelX + LEAD_LENGTH;

                    // Update locals.
                    currentRightX = labelY;

                    // And extents.
                    maxYUp = Math.min(maxYUp, currentRightX - LINE_HEIGHT);
                    maxXRight = Math.max(maxXRight,
                            legendAreaX
                            + g2d.getFontMetrics().getStringBounds(name, g2d).getWidth());
                } else {
                    labelX = CENTER_X + PIE_SIZE * (-0.5 - (LEAD_DISPLACEMENT / PIE_SIZE));
                    labelY = Math.max(currentLeftX + LINE_HEIGHT, arcPoint.getY());
                    
                    // Left-hand text is right-aligned so that it ends LEAD_LENGTH before the
                    // leader line's end.
                    legendAreaX = labelX - LEAD_LENGTH
                                - g2d.getFontMetrics().getStringBounds(name, g2d).getWidth();

                    // Update locals.
                    currentLeftX = labelY;

                    // And extents.
                    maxYDown = Math.max(maxYDown, labelY + LINE_HEIGHT);
                    maxXLeft = Math.min(maxXLeft, legendAreaX);
                }

                // Rendering of the leading line.
                final Line2D.Double line = new Line2D.Double(arcPoint,
                                                             new Point2D.Double(labelX, labelY));
                g2d.setColor(new Color(180, 180, 180));
                g2d.draw(line);
                
                g2d.setColor(Color.BLACK);
                // Shifting the baseline down by half the ascent centres the text vertically on the
                // leader line's end.
                g2d.drawString(name,
                          (float)legendAreaX,
                          (float)(labelY + g2d.getFontMetrics(font).getAscent() / 2));
            }
        }

        // Render the label for the small files area two separate pieces of
        // content: the other files line being rendered, and then either a
        // list, or no list, of other small-percentage files.
        if (smallFilesLabelAngle > 0.0) {
            final double labelX;
            final double labelY;
            // 450 is the pie's end angle (90 + 360). With one small slice, the anchor is halfway
            // between its start and that end: a start of 440 gives an anchor at 445 degrees.
            if (smallMonikers.size() == 1) {
                // Single small percentage label: given an angle describing the
                // start of the span of the small percentage slices, take the
                // midpoint to get a line that spawns directly to the right of
                // the slice.
                final Arc2D.Double smallSlice = new Arc2D.Double(CENTER_X - PIE_SIZE / 2.0,
                                                                 CENTER_Y - PIE_SIZE / 2.0,
                                                                 PIE_SIZE, PIE_SIZE,
                                                                 smallFilesLabelAngle,
                                                                 (450.0 - smallFilesLabelAngle) / 2.0,
                                                                 Arc2D.PIE);

                final Point2D anchor = smallSlice.getEndPoint();

                labelY = Math.min(currentRightX - LINE_HEIGHT, anchor.getY());
                labelX = CENTER_X + PIE_SIZE * (0.5 + LEAD_DISPLACEMENT / PIE_SIZE);
                
                final Line2D.Double line = new Line2D.Double(anchor,
                                                             new Point2D.Double(labelX, labelY));

                g2d.setColor(new Color(180, 180, 180));
                g2d.draw(line);
            } else {
                // If there's more than one small category, take the starting
                // and ending angle so that we can draw two lines to indicate
                // that multiple slices are being covered.
                final Arc2D.Double smallSlices = new Arc2D.Double(CENTER_X - PIE_SIZE / 2.0,
                                                                  CENTER_Y - PIE_SIZE / 2.0,
                                                                  PIE_SIZE, PIE_SIZE,
                                                                  smallFilesLabelAngle,
                                                                  450.0 - smallFilesLabelAngle,
                                                                  Arc2D.PIE);

                // p2 sits at 450 degrees, the top of the pie. The two leader lines bracket the
                // span of small slices.
                final Point2D p1 = smallSlices.getStartPoint();
                final Point2D p2 = smallSlices.getEndPoint();

                labelY = Math.min(currentRightX - LINE_HEIGHT, p2.getY());
                labelX = CENTER_X + PIE_SIZE * (0.5 + LEAD_DISPLACEMENT / PIE_SIZE);

                final Line2D.Double leaderLine1 = new Line2D.Double(p1,
                                                                    new Point2D.Double(labelX, labelY));
                final Line2D.Double leaderLine2 = new Line2D.Double(p2,
                                                                    new Point2D.Double(labelX, labelY));
                g2d.setColor(new Color(180, 180, 180));
                g2d.draw(leaderLine1);
                g2d.draw(leaderLine2);
            }
            
            // Draw the "other files" label.
            if (smallMonikers.size() > 1) {
                // Grey marks a list of several small files rather than a single file name.
                g2d.setColor(new Color(0x444444));
            } else {
                g2d.setColor(Color.BLACK);
            }
            String smallFilesStr = StringUtils.listToDelimitedString(smallMonikers, ", ");
            if (smallFilesStr.trim().endsWith(",")) {
                smallFilesStr = smallFilesStr.substring(0, smallFilesStr.length() - 1);
            }
            
            g2d.drawString(smallFilesStr,
                      (float)(labelX + LEAD_LENGTH),
                      (float)(labelY + g2d.getFontMetrics(g2d.getFont()).getAscent() / 2));

            // Keep extents in sync.
            maxYUp =
                    Math.min(maxYUp, labelY - LINE_HEIGHT);
            maxXRight =
                    Math.max(maxXRight,
                                   labelX + LEAD_LENGTH
                                   + g2d.getFontMetrics().getStringBounds(smallFilesStr, g2d).getWidth());
        }

        // Create the legend.
        final double LEGEND_PADDING = 10.0;
        
        // Legend rows start LEGEND_PADDING below the bottom of the pie, aligned with its left
        // edge.
        double currentColorY = CENTER_Y + PIE_SIZE / 2.0 + LEGEND_PADDING;
        final double currentColorX = CENTER_X - PIE_SIZE / 2.0;
        if (PlatformInfo.isMacintosh()) {
            // The font change comes before the spacing computation, so on Mac the legend rows are
            // spaced for the 11 point font.
            g2d.setFont(font.deriveFont(11.0F));
        }
        
        final double ELEMENT_VERTICAL_SPACING =
                LINE_HEIGHT_CORRECTION_FACTOR * g2d.getFontMetrics(g2d.getFont()).getHeight();
        for (final Integer score : scores) {
            // The square is half a row tall and vertically centred in its row.
            final double squareSize = ELEMENT_VERTICAL_SPACING / 2.0;

            final Rectangle2D.Double colorSquare = new Rectangle2D.Double(currentColorX,
                                                                          currentColorY
                                                                              + (ELEMENT_VERTICAL_SPACING / 2.0)
                                                                              - (squareSize / 2.0),
                                                                          squareSize, squareSize);
            g2d.setColor(ScoreWidget.getScoreColor(score.intValue()));
            g2d.fill(colorSquare);
            g2d.setColor(g2d.getColor().darker());
            g2d.draw(colorSquare);
            
            g2d.setColor(Color.BLACK);
            // Needs one resource key per score value, e.g. "screener.score.3" for a score of 3.
            g2d.drawString(CoderResources.getString("screener.score." + score),
                      (float)(currentColorX + squareSize + 5.0),
                      (float)(currentColorY + ELEMENT_VERTICAL_SPACING
                                  - (g2d.getFontMetrics(g2d.getFont()).getAscent() / 2)));

            currentColorY += ELEMENT_VERTICAL_SPACING;
            
            // The legend is the lowest content, so it sets the bottom extent.
            maxYDown = Math.max(maxYDown, currentColorY);
        }

        // Free up graphics resources.
        g2d.dispose();

        // The larger half-width on either side of the pie decides the width, so the centre stays
        // at half the image width. For example, content reaching 200 right and 150 left of centre
        // gives 200.
        final double metricsMaxX = Math.max(maxXRight
                                                - CENTER_X,
                                            CENTER_X - maxXLeft);

        final double WIDTH_FUDGE_FACTOR = 2.0;

        // The height spans both vertical extents, and the centre's y is shifted so the topmost
        // extent lands at y 0. CENTER_Y 500 with maxYUp 380 puts the centre at y 120.
        final ChartMetrics newMetrics =
                new ChartMetrics(new Rectangle((int)(metricsMaxX * WIDTH_FUDGE_FACTOR),
                                               (int)(maxYDown - maxYUp + 1)),
                                 new Point((int)(metricsMaxX * WIDTH_FUDGE_FACTOR / 2.0),
                                           (int)(CENTER_Y - maxYUp)));
        return newMetrics;
    }

    /**
     * Opaque type to describe the location where the center of the Pie Chart
     * is inside the image, combined with the size of the rectangular image
     * holding the chart.
     *
     * Important: The center point is specified in "local" image co-ordinates,
     * i.e. specific to the Bounds of the same object, not relative to some
     * other enclosing component.
     */
    private static class ChartMetrics
    {
        private final Rectangle fBounds;
        private final Point fCenterPoint;

        ChartMetrics()
        {
            // Large enough that the first layout pass is never clipped. The centre sits at
            // Integer.MAX_VALUE / 2.
            fBounds = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE);
            fCenterPoint = new Point((int)(fBounds.getWidth() / 2.0),
                                     (int)(fBounds.getHeight() / 2.0));
        }

        ChartMetrics(final Rectangle bounds, final Point centerPoint)
        {
            fBounds = new Rectangle(bounds);
            fCenterPoint = new Point(centerPoint);
        }

        public Rectangle getBounds()
        {
            // Copies are returned so callers cannot change the metrics.
            return new Rectangle(fBounds);
        }

        public Point getCenterPoint()
        {
            return new Point(fCenterPoint);
        }
    }
}
