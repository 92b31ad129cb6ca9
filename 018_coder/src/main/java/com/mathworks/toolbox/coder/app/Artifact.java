/*
 * Lists the build artifact kinds and gives each a label, a description and large and small icons
 * from the coder resources, with keys built from the constant's name. The first icon request on
 * any constant loads and pads icons for every constant at once, so that all icons of one size
 * share the same centred bounding box. The three HDL kinds share one icon pair. A label can carry
 * the platform's file extension for libraries and executables.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

/**
 * Enum defining artifact types for build configurations.
 */
public enum Artifact
{
    C_CODE,
    MEX_FILE,
    STATIC_LIBRARY,
    SHARED_LIBRARY,
    EXECUTABLE,
    GENERIC_ASIC_FPGA,
    FPGA_TURNKEY,
    IP_CORE_LIBRARY,
    MATLAB_FUNCTION_BLOCK;

    /**
     * Set for every constant at once by initializeIcons; null until the first icon request.
     */
    private Icon fIcon;
    private Icon fSmallIcon;

    public String getLabel() {
        // The resource key is "app.artifact." followed by the camel-case form of the constant
        // name; getDescription adds ".desc" to the same key.
        return CoderResources.getString("app.artifact." +
                StringUtils.upperCaseToCamelCase(toString(), false));
    }

    public String getDescription() {
        return CoderResources.getString("app.artifact." +
                StringUtils.upperCaseToCamelCase(toString(), false) + ".desc");
    }

    public Icon getIcon() {
        // A null field on any constant triggers a reload of the icons for every constant, not just
        // this one.
        if (fIcon == null) {
            initializeIcons();
        }
        return fIcon;
    }

    public Icon getSmallIcon() {
        if (fSmallIcon == null) {
            initializeIcons();
        }
        return fSmallIcon;
    }

    private Icon getRawIcon() {
        // The same three constants that isHdl reports share one HDL icon; all others use a
        // name-based resource.
        if (this == GENERIC_ASIC_FPGA || this == FPGA_TURNKEY || this == IP_CORE_LIBRARY) {
            return CoderResources.getIcon("artifact.hdl.png");
        } else {
            return CoderResources.getIcon("artifact." +
                    StringUtils.upperCaseToCamelCase(toString(), false) + ".png");
        }
    }

    private Icon getRawSmallIcon() {
        if (this == GENERIC_ASIC_FPGA || this == FPGA_TURNKEY || this == IP_CORE_LIBRARY) {
            return CoderResources.getIcon("artifact.hdl.small.png");
        } else {
            return CoderResources.getIcon("artifact." +
                    StringUtils.upperCaseToCamelCase(toString(), false) + ".small.png");
        }
    }

    /**
     * Two passes are needed because the padding size depends on every icon: the first finds the
     * largest width and height, the second redraws each icon into that size.
     */
    private static void initializeIcons() {
        // Determine the maximum dimensions of the different icons so we can normalize them
        Dimension smallMaxSize = new Dimension();
        Dimension maxSize = new Dimension();
        for (Artifact artifact : Artifact.values()) {
            artifact.fIcon = artifact.getRawIcon();
            artifact.fSmallIcon = artifact.getRawSmallIcon();
            // Width and height maxima are taken separately, so a 16x24 icon and a 24x16 icon both
            // end up in a 24x24 box.
            smallMaxSize.width = Math.max(smallMaxSize.width,
                    artifact.fSmallIcon.getIconWidth());
            smallMaxSize.height = Math.max(smallMaxSize.height,
                    artifact.fSmallIcon.getIconHeight());
            maxSize.width = Math.max(maxSize.width,
                    artifact.fIcon.getIconWidth());
            maxSize.height = Math.max(maxSize.height,
                    artifact.fIcon.getIconHeight());
        }

        // Pad all icons to be normalized
        for (Artifact artifact : Artifact.values()) {
            artifact.fIcon = normalizeIconSize(artifact.fIcon,
                    maxSize.width, maxSize.height);
            artifact.fSmallIcon = normalizeIconSize(artifact.fSmallIcon,
                    smallMaxSize.width, smallMaxSize.height);
        }
    }

    private static Icon normalizeIconSize(Icon icon, int maxWidth, int maxHeight) {
        final BufferedImage iconImage = new BufferedImage(maxWidth, maxHeight,
                BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = iconImage.createGraphics();

        // Centres with integer division: a 15x15 icon in a 24x24 box is drawn at 24/2 - 15/2 = 12
        // - 7 = 5, leaving 5 pixels left and 4 right.
        icon.paintIcon(null, g2d, maxWidth/2 - icon.getIconWidth()/2,
                maxHeight/2 - icon.getIconHeight()/2);

        // Releases the graphics context once the icon is drawn, before the image is wrapped.
        g2d.dispose();

        return new ImageIcon(iconImage);
    }
    
    public @NotNull String getLabelWithExtension() {
        String extension = "";
        // Constants without a case keep the empty extension and get the plain label.
        switch (this) {
            case STATIC_LIBRARY:
                extension = PlatformInfo.isWindows() ? "lib" : "a";
                break;
            case SHARED_LIBRARY:
                if (PlatformInfo.isWindows()) {
                    extension = "dll";
                } else if (PlatformInfo.isMacintosh()) {
                    extension = "dylib";
                } else {
                    extension = "so";
                }
                break;
            case EXECUTABLE:
                // Executables get an extension only on Windows; elsewhere the label is unchanged.
                if (PlatformInfo.isWindows()) {
                    extension = "exe";
                }
                break;
        }
        // Example: SHARED_LIBRARY on a Mac gives "<label> (.dylib)"; EXECUTABLE on Linux gives
        // just the label.
        return !extension.isEmpty() ? String.format("%s (.%s)", getLabel(), extension) : getLabel();
    }

    /**
     * Returns whether this artifact is HDL coder artifact type.
     * 
     * @return is artifact type HDL
     */
    public boolean isHdl() {
        return this == GENERIC_ASIC_FPGA
                || this == IP_CORE_LIBRARY
                || this == FPGA_TURNKEY;
    }
}
