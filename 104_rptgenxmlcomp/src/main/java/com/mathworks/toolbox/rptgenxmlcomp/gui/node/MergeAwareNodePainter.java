/*
 * Wraps another NodePainter and changes its output for nodes that carry a
 * MergeAwareLightweightNode decorator, forwarding every other request to the delegate unchanged. A
 * merged node or merged parameter is painted in the colour profile's "MergedColor". A node's icon
 * gets a "deleted" overlay when the difference has no snippet on its chosen target side. It gets a
 * "merged" overlay when the node, or any visible parameter of it, is merged. Overlays are read
 * from classpath resources on every call and composited with the delegate's icon, so the result is
 * drawn on a fresh image and not cached.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.util.SerializingColorManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collection;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class MergeAwareNodePainter<T extends Difference<LightweightNode> & Mergeable<LightweightNode>> implements NodePainter<T> {
    private final NodePainter<T> fDelegate;
    /**
     * Read once when the painter is built, so a later change of colour profile does not reach an
     * existing painter.
     */
    private final Color fMergedColor = SerializingColorManager.getInstance().getCurrentProfile().getColor("MergedColor");

    public MergeAwareNodePainter(NodePainter<T> delegate) {
        fDelegate = delegate;
    }

    public boolean canPaintNode(LightweightNode node) {
        return fDelegate.canPaintNode(node);
    }

    public void paintNode(final Graphics2D g, final Rectangle paintArea, LightweightNode node, T difference) {
        g.setColor(getNodeColor(node, difference));
        g.fillRect(paintArea.x, paintArea.y, paintArea.width, paintArea.height);
    }

    public Color getNodeColor(LightweightNode node, T difference) {
        // The node must implement NodeDecorator, because the cast is made before any check. A null
        // decorator means the node is not merge-aware, and the delegate's colour is used.
        final MergeAwareLightweightNode mergeAwareNode = ((NodeDecorator) node).getDecoratorByClass(MergeAwareLightweightNode.class);
        return mergeAwareNode != null && mergeAwareNode.isMerged() ? fMergedColor : fDelegate.getNodeColor(node, difference);
    }

    public ImageIcon getNodeImage(LightweightNode node, T difference) {
        final ImageIcon delegateIcon = fDelegate.getNodeImage(node, difference);
        // A null side means no target snippet has been chosen, and the delegate's icon is then
        // returned as it is.
        final ComparisonSide side = difference.getTargetSnippetChoice();
        if (NodeDecorator.isDecoratedBy(node, MergeAwareLightweightNode.class) && side != null) {
            MergeAwareLightweightNode mergeAwareNode = ((NodeDecorator) node).getDecoratorByClass(MergeAwareLightweightNode.class);
            // The deleted check comes first, so a node whose chosen side has no snippet shows the
            // deleted overlay even when it is also merged.
            return difference.getSnippet(side) == null ? getDeletedImage(delegateIcon) : mergeAwareNode.isMerged() ||
                    hasVisibleMergedParameter(mergeAwareNode) ? getMergedIcon(delegateIcon) : delegateIcon;
        }
        return delegateIcon;
    }

    /**
     * Scans every snippet of the difference and stops at the first one whose parameter of this
     * name is merged. Only if none is merged does the delegate decide, and per NodePainter the
     * delegate may return null.
     */
    public Color getParameterColor(T referenceDifference, String parameterName) {
        Color paramColor = null;

        final Collection<LightweightNode> snippets = referenceDifference.getSnippets();

        for (LightweightNode snippet : snippets) {
            final MergeAwareLightweightParameter param = getParameter(snippet, parameterName);

            if (param != null && param.isMerged()) {
                paramColor = fMergedColor;
                break;
            }
        }

        if (paramColor == null)
            paramColor = fDelegate.getParameterColor(referenceDifference, parameterName);

        return paramColor;
    }

    private static ImageIcon getDeletedImage(ImageIcon icon) {
        final Image image = getOverlaidImage(icon, "deleted_overlay.png");
        // Null when the overlay could not be built. The tooltip wraps the delegate icon's
        // description.
        return image == null ? null : new ImageIcon(image,
                ResourceManager.format("xmlcomp.merge.icontooltip.deleted", icon.getDescription()));
    }

    private static ImageIcon getMergedIcon(ImageIcon icon) {
        final Image image = getOverlaidImage(icon, "merged_overlay.png");
        return image == null ? null : new ImageIcon(image,
                ResourceManager.format("xmlcomp.merge.icontooltip.merged", icon.getDescription()));
    }

    private static MergeAwareLightweightParameter getParameter(LightweightNode node, String name) {
        MergeAwareLightweightParameter param = null;

        // Returns null for a null node or a node that is not merge-aware, so callers must check
        // before use.
        if (node != null && NodeDecorator.isDecoratedBy(node, MergeAwareLightweightNode.class)) {
            final MergeAwareLightweightNode mergeAwareNode = ((NodeDecorator) node).getDecoratorByClass(MergeAwareLightweightNode.class);
            param = mergeAwareNode.getMergeAwareParameter(name);
        }

        return param;
    }

    /**
     * Returns an image the size of the overlay, or null when the icon is null or the overlay
     * resource cannot be read. A failed read is swallowed. DST_OVER draws the icon behind the
     * overlay's existing pixels, at 70% opacity, so the overlay stays on top.
     */
    private static Image getOverlaidImage(ImageIcon icon, String overlayImage) {
        Image finalImage = null;

        if (icon != null) {
            try {
                final BufferedImage image = ImageIO.read(MergeAwareNodePainter.class.getClassLoader().
                        getResource("com/mathworks/toolbox/rptgenxmlcomp/gui/resources/" + overlayImage));
                final Graphics2D g = (Graphics2D) image.getGraphics();

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.7F));
                // Centres the icon on the overlay. A 12-pixel icon on a 16-pixel overlay is offset
                // by (16 - 12) / 2 = 2.
                g.drawImage(icon.getImage(), (image.getWidth() - icon.getIconWidth()) / 2,
                        (image.getHeight() - icon.getIconHeight()) / 2, null);
                // Releases the drawing context before the image is handed out.
                g.dispose();

                finalImage = image;
            } catch (IOException ignored) {
            }
        }

        return finalImage;
    }

    private static boolean hasVisibleMergedParameter(MergeAwareLightweightNode mergeAwareNode) {
        // The count comes from the outer decorator's parameter list, while each parameter is
        // fetched from the merge-aware decorator by the same index. Both must therefore list
        // parameters in the same order and length.
        for (int i = 0; i < mergeAwareNode.getOuterDecorator().getParameters().size(); i++) {
            MergeAwareLightweightParameter param = mergeAwareNode.getMergeAwareParameter(i);

            if (param.isMerged() && param.isVisible())
                return true;
        }

        return false;
    }
}
