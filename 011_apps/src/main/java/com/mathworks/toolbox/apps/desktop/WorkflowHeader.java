/*
 * Draws the header of the workflow: one gradient chevron per added pane, each spanning the
 * horizontal extent of its content component and carrying a white label with the pane's name.
 * addPane registers the content and its label, and updateLabelSizes places each label inside its
 * chevron, widening content that is too narrow for it. Panel paints the chevrons, and Metrics
 * computes the edges of each chevron from the content component's bounds. Metrics uses the
 * content's own x position directly, so a chevron lines up with its content only when the
 * content's parent shares the header's x origin.
 */
package com.mathworks.toolbox.apps.desktop;

import com.mathworks.mlwidgets.explorer.util.ExplicitColorAndFontProvider;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.ResourceUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Widget that draws a header for the Apps workflow. The header is
 * a set of graphic panes, with each pane containing a label representing
 * its workflow stage.
 */
public final class WorkflowHeader
{
    private final MJPanel fComponent;
    /**
     * Insertion order is the left-to-right order of the chevrons and decides which pane counts as
     * first or last in Metrics.
     */
    private final Map<String, Component> fPanes = new LinkedHashMap<>();
    private final Map<String, MJLabel> fLabels = new HashMap<>();
    /**
     * Set to the preferred height of the most recently added label; the header is one and a half
     * times this tall.
     */
    private int HEADER_HEIGHT;

    public WorkflowHeader()
    {
        fComponent = new Panel();
    }

    /**
     * Add a pane with the given name for the given content.
     */
    public void addPane(final String name, final Component content)
    {
        fPanes.put(name, content);
        MJLabel nameLabel = new MJLabel(name);
        nameLabel.setForeground(Color.WHITE);
        nameLabel.setOpaque(false);
        // Label font is 4/3 of the system UI font size, for example 12 becomes 16.
        nameLabel.setFont(FontUtils.getSystemUIFont().deriveFont((float)(1.3333333333333333 * FontUtils.getSystemUIFont().getSize())));
        HEADER_HEIGHT = nameLabel.getPreferredSize().height;
        fComponent.add(nameLabel);
        fLabels.put(name, nameLabel);
        updateLabelSizes();
        
        // Labels are re-placed whenever any content component is resized, since the chevrons
        // follow its bounds.
        content.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                updateLabelSizes();
            }
        });
    }
    
    private void updateLabelSizes()
    {
        int paneIdx = 0;
        for (Map.Entry<String,Component> pane : fPanes.entrySet())
        {
            MJLabel paneLabel = fLabels.get(pane.getKey());
            
            Metrics metrics = new Metrics(paneIdx, pane.getValue());
            // The minimum content width is tail width plus arrow width plus label width plus 40
            // pixels. For a middle pane the tail is 16 (19 − 3) and the arrow 16 (10 − (−6)), so a
            // 100-pixel label needs 172.
            int appNameTailLength = metrics.tailRight - metrics.tailLeft;
            int appNameArrowLength = metrics.arrowRight - metrics.arrowLeft;
            int appNameLabelLength = paneLabel.getPreferredSize().width;
            int appNameLength =  appNameTailLength + appNameArrowLength + appNameLabelLength + 40;
            
            Component workflowPane = pane.getValue();
            // A width of 0 means the content is not laid out yet and is skipped; content is only
            // ever widened, never shrunk.
            if (workflowPane != null && workflowPane.getWidth() != 0 && workflowPane.getWidth() < appNameLength)
            {
                workflowPane.setSize(new Dimension(appNameLength, workflowPane.getHeight()));
                workflowPane.setPreferredSize(new Dimension(appNameLength, workflowPane.getHeight()));
                workflowPane.setMinimumSize(new Dimension(appNameLength, 0));
                // Recomputed because the new width moves arrowLeft and arrowRight.
                metrics = new Metrics(paneIdx, pane.getValue());
            }
            
            int h = (int)paneLabel.getPreferredSize().getHeight();
            // The label starts 16 pixels right of the tail notch, is centred vertically and lifted
            // 2 pixels, and stretches to arrowLeft.
            paneLabel.setLocation(metrics.tailRight + 16, fComponent.getHeight() / 2 - h / 2 - 2);
            paneLabel.setSize(metrics.arrowLeft - metrics.tailRight - 16, h);
            
            paneIdx++;
        }
        
        fComponent.revalidate();
        fComponent.repaint();
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    private class Panel extends MJPanel implements ExplicitColorAndFontProvider
    {
        Panel()
        {
            // No layout manager; updateLabelSizes sets every label's location and size directly.
            setLayout(null);
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Width 0 leaves the width to the parent layout; for a 20-pixel label the height is 20
            // + 10 = 30.
            return new Dimension(0, HEADER_HEIGHT + HEADER_HEIGHT/2);
        }

        @Override
        public Dimension getMinimumSize()
        {
            return new Dimension(0, HEADER_HEIGHT + HEADER_HEIGHT/2);
        }

        @Override
        public void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(ResourceUtils.APP_BACKGROUND);
            g2d.fillRect(0, 0, getWidth(), getHeight());

            int paneIdx = 0;
            for (Map.Entry<String,Component> pane : fPanes.entrySet())
            {
                final Color topColor = new Color (39,88,142);
                final Color bottomColor = new Color (13,61,115);
                
                Metrics metrics = new Metrics(paneIdx, pane.getValue());
                
                // Outline: the top edge runs from tailLeft to arrowLeft, points out to arrowRight
                // at centerY, returns along the bottom edge and cuts in to the notch at tailRight.
                // On the first pane tailLeft and tailRight are both 0, so its left edge is flat;
                // on the last pane arrowLeft equals arrowRight, so its right edge is flat.
                GeneralPath shape = new GeneralPath();
                shape.append(new Line2D.Double(metrics.tailLeft, 0, metrics.arrowLeft, 0), true);
                shape.append(new Line2D.Double(metrics.arrowLeft, 0, metrics.arrowRight, metrics.centerY), true);
                shape.append(new Line2D.Double(metrics.arrowRight, metrics.centerY, metrics.arrowLeft, metrics.maxY), true);
                shape.append(new Line2D.Double(metrics.arrowLeft, metrics.maxY, metrics.tailLeft, metrics.maxY), true);
                shape.append(new Line2D.Double(metrics.tailLeft, metrics.maxY, metrics.tailRight, metrics.centerY),
                    true);
                shape.append(new Line2D.Double(metrics.tailRight, metrics.centerY, metrics.tailLeft, 0), true);

                // The gradient spans the whole header height, so every chevron shades the same
                // way.
                g2d.setPaint(new GradientPaint(0, 0, topColor, 0, getHeight(), bottomColor));
                g2d.fill(shape);
                
                paneIdx++;
            }
            
            // Disposes only the copy made by create(), leaving the caller's Graphics untouched.
            g2d.dispose();
        }
    }
    
    private class Metrics
    {
        final int arrowLeft;
        final int arrowRight;
        final int centerY;
        final int maxY;
        final int tailLeft;
        final int tailRight;
        
        Metrics(int paneIdx, Component innerComp)
        {
            // Example for a middle pane at x 200 with width 150: arrowLeft 344, arrowRight 360,
            // tailLeft 203, tailRight 219, so the point sticks 10 pixels past the content and the
            // notch reaches 16 pixels in.
            boolean lastPane = (paneIdx == fPanes.size() - 1);
            arrowLeft = lastPane ? innerComp.getX() + innerComp.getWidth() 
                        : (innerComp.getX() + innerComp.getWidth() - 6);
            arrowRight = lastPane ? (innerComp.getX() + innerComp.getWidth())
                        : (innerComp.getX() + innerComp.getWidth() + 10);
            centerY = (fComponent.getHeight() / 2);
            maxY = (fComponent.getHeight() - 1);
            tailLeft = (paneIdx == 0 ? 0 : innerComp.getX() + 3);
            tailRight = (paneIdx == 0 ? 0 : innerComp.getX() + 19);
        }
    }

    /**
     * Only the panel's child labels are removed, then the layout is refreshed; fPanes and fLabels
     * keep their entries.
     */
    public void remove()
    {
        fComponent.removeAll();
        fComponent.revalidate();
    }
}
