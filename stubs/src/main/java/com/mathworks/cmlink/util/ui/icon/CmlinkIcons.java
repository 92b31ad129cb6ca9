package com.mathworks.cmlink.util.ui.icon;

import com.mathworks.cmlink.api.LocalStatus;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/* Stand-in for the host's source-control link library (not in any part): one icon per source-control status (the same instance each time), a dot of the status's
   colour, and the checked-out mark. */
public final class CmlinkIcons {

    private static final int SIZE = 16;
    private static final Map<LocalStatus, Icon> ICONS = new EnumMap<>(LocalStatus.class);
    private static final Icon CHECKED_OUT = dot(Color.ORANGE, 6);

    static {
        ICONS.put(LocalStatus.UNKNOWN, dot(Color.LIGHT_GRAY, 10));
        ICONS.put(LocalStatus.NOT_UNDER_CM, dot(Color.WHITE, 10));
        ICONS.put(LocalStatus.UNMODIFIED, dot(new Color(0, 153, 0), 10));
        ICONS.put(LocalStatus.MODIFIED, dot(new Color(0, 102, 204), 10));
        ICONS.put(LocalStatus.ADDED, dot(new Color(102, 204, 0), 10));
        ICONS.put(LocalStatus.DELETED, dot(Color.DARK_GRAY, 10));
        ICONS.put(LocalStatus.MISSING, dot(Color.RED, 10));
        ICONS.put(LocalStatus.CONFLICTED, dot(new Color(204, 0, 0), 12));
        ICONS.put(LocalStatus.IGNORED, dot(Color.GRAY, 6));
        ICONS.put(LocalStatus.EXTERNAL, dot(new Color(153, 102, 204), 10));
    }

    private CmlinkIcons() {
    }

    private static Icon dot(Color color, int diameter) {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int offset = (SIZE - diameter) / 2;
        g.setColor(color);
        g.fillOval(offset, offset, diameter, diameter);
        g.setColor(Color.GRAY);
        g.drawOval(offset, offset, diameter - 1, diameter - 1);
        g.dispose();
        return new ImageIcon(image);
    }

    public static Icon getIcon(LocalStatus status) {
        return ICONS.get(status);
    }

    public static Icon getCheckedOutIcon() {
        return CHECKED_OUT;
    }
}
