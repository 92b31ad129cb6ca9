package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Image;
import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.ImageIcon;

/**
 * An iconified lightweight node: a lightweight node that can provide its corresponding icon and description.
 *
 */
public class IconifiedLightweightNode extends NodeDecorator {
    private static final ConcurrentMap<File, Image> ICON_CACHE = new ConcurrentHashMap<File, Image>();

    private final transient Image fImage;
    private final String fDescription;

    /**
     * Constructs an iconified lightweight node.
     * 
     * @param inner the inner lightweight node being decorated
     * @param iconFile the file to load and use as an icon for this node
     * @param description the description of this node
     * 
     */
    public IconifiedLightweightNode(LightweightNode inner, File iconFile, String description) {
        super(inner);
        fImage = getImage(iconFile);
        fDescription = description;
    }

    /**
     * Constructs an iconified lightweight node.
     * 
     * @param inner the inner lightweight node being decorated
     * @param image to use as the icon for this node
     * @param description the description of this node
     * 
     */
    public IconifiedLightweightNode(LightweightNode inner, Image image, String description) {
        super(inner);
        fImage = image;
        fDescription = description;
    }

    @Override
    public IconifiedLightweightNode copy() {
        return new IconifiedLightweightNode(getBaseNode().copy(), fImage, fDescription);
    }

    /**
     * Gets the icon for this node.
     * 
     * @return an image as an icon for this node
     */
    public Image getImage() { return fImage; }

    /**
     * Gets the description of the lightweight node.
     * 
     * @return the description of this lightweight node.
     */
    public String getDescription() { return fDescription; }

    private Image getImage(File iconFile) {
        if (!ICON_CACHE.containsKey(iconFile)) {
            ICON_CACHE.putIfAbsent(iconFile, createImage(iconFile));
        }
        return ICON_CACHE.get(iconFile);
    }

    private Image createImage(File iconFile) {
        ImageIcon icon = new ImageIcon(iconFile.getAbsolutePath(), fDescription);
        if (ResolutionUtils.scalingEnabled()) {
            icon = IconUtils.createScaledIcon(icon, ResolutionUtils.scaleSize(icon.getIconWidth()), ResolutionUtils.scaleSize(icon.getIconHeight()));
        }
        return icon.getImage();
    }
}
