/*
 * Enumerates the kinds of circuit component and gives each a small icon: a size in pixels and a
 * routine that paints into a Graphics2D at the origin. Constants without overrides inherit the 16
 * by 16 size and an empty paint. Each override replaces only what differs, such as a wider area
 * for a text tag. Most kinds paint a short text tag, ADD, PRODUCT and MUL draw line symbols, and
 * the two delay kinds draw a stacked fraction sized from font metrics. fromString maps a file name
 * to a constant.
 */
package com.mathworks.toolbox.coder.graph;

import com.mathworks.project.impl.util.StringUtils;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

/**
 * Callers size a panel with getIconWidth and getIconHeight and then call paintIcon. The paint code
 * reads its own size through those same methods, so overriding a size also moves the ADD, PRODUCT
 * and delay drawings.
 */
public enum ComponentKind
{
    EML {
        @Override
        public int getIconWidth() {
            return 30;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            // Text-tag kinds paint on a copy of the caller's Graphics so any state they set stays
            // local. They draw the tag with its baseline at y=10 starting at x=2, then dispose the
            // copy.
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("EML", 2, 10);
            g.dispose();
        }
    },
    /**
     * BLOCK, BLACK_BOX and PORT keep the defaults, so they get a 16 by 16 area in which nothing is
     * painted.
     */
    BLOCK,
    CONST {
        @Override
        public int getIconWidth() {
            return 60;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("CONST", 2, 10);
            g.dispose();
        }
    },
    SERIALIZER {
        @Override
        public int getIconWidth() {
            return 40;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("SER", 2, 10);
            g.dispose();
        }
    },
    DE_SERIALIZER {
        @Override
        public int getIconWidth() {
            return 40;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("DSER", 2, 10);
            g.dispose();
        }
    },
    DATA_CONV {
        @Override
        public int getIconWidth() {
            return 40;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("DCV", 2, 10);
            g.dispose();
        }
    },
    DATA_UNBUFFER {
        @Override
        public int getIconWidth() {
            return 40;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("DUNB", 2, 10);
            g.dispose();
        }
    },
    COUNTER_LIMITED {
        @Override
        public int getIconWidth() {
            return 35;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("CTR", 2, 10);
            g.dispose();
        }
    },
    ANNOTATION {
        @Override
        public int getIconWidth() {
            return 20;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("A", 2, 10);
            g.dispose();
        }
    },
    HW_DEMUX {
        @Override
        public int getIconWidth() {
            return 60;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("HW_DM", 2, 10);
            g.dispose();
        }
    },
    /**
     * CONCAT, SPLIT and NETWORK_INST are the only text kinds with a 50-pixel height. Their text
     * still sits in the top strip near y=10.
     */
    CONCAT {
        @Override
        public int getIconWidth() {
            return 60;
        }

        @Override
        public int getIconHeight() {
            return 50;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("CONCAT", 2, 10);
            g.dispose();
        }
    },
    SPLIT {
        @Override
        public int getIconWidth() {
            return 60;
        }

        @Override
        public int getIconHeight() {
            return 50;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("SPLIT", 2, 10);
            g.dispose();
        }
    },
    RATE_TRANSITION {
        @Override
        public int getIconWidth() {
            return 30;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("RT", 2, 10);
            g.dispose();
        }
    },
    /**
     * Draws exactly what PRODUCT draws. PRODUCT's own getIconWidth and getIconHeight drive the
     * geometry, and these match MUL's only while neither constant overrides the default size.
     */
    MUL {
        @Override
        public void paintIcon(final Graphics2D graphics) {
            PRODUCT.paintIcon(graphics);
        }
    },
    ADD {
        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.setStroke(new BasicStroke(2));
            // A plus sign through the centre with 2-pixel margins. At the default 16 by 16 the
            // vertical stroke is x=8 from y=2 to 14, and the horizontal stroke is y=8 from x=2 to
            // 14.
            g.drawLine(getIconWidth() / 2, 2, getIconWidth() / 2, getIconHeight() - 2);
            g.drawLine(2, getIconHeight() / 2, getIconWidth() - 2, getIconHeight() / 2);
            g.dispose();
        }
    },
    PRODUCT {
        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.setStroke(new BasicStroke(1.6f));
            // Antialiasing is turned on for the diagonals. At 16 by 16 the strokes run from (3,3)
            // to (13,13) and from (13,3) to (3,13).
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawLine(3, 3, getIconWidth() - 3, getIconHeight() - 3);
            g.drawLine(getIconWidth() - 3, 3, 3, getIconHeight() - 3);
            g.dispose();
        }
    },
    NETWORK_INST {
        @Override
        public int getIconWidth() {
            return 50;
        }

        @Override
        public int getIconHeight() {
            return 50;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("INST", 2, 10);
            g.dispose();
        }
    },
    MEMORY {
        @Override
        public int getIconWidth() {
            return 35;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("MEM", 2, 10);
            g.dispose();
        }
    },
    /**
     * The three RAM kinds share width 35 and the same tag, so their icons look alike.
     */
    RAM_SINGLE {
        @Override
        public int getIconWidth() {
            return 35;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("RAM", 2, 10);
            g.dispose();
        }
    },
    RAM_DUAL {
        @Override
        public int getIconWidth() {
            return 35;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("RAM", 2, 10);
            g.dispose();
        }
    },
    RAM_SIMPLE_DUAL {
        @Override
        public int getIconWidth() {
            return 35;
        }

        @Override
        public void paintIcon(Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("RAM", 2, 10);
            g.dispose();
        }
    },
    UNIT_DELAY {
        @Override
        public int getIconHeight() {
            return 40;
        }

        @Override
        public void paintIcon(final Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            // Antialiasing is set off explicitly, so the result does not depend on the hint the
            // caller's Graphics carried.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            // If the named font family is not installed, AWT substitutes a default font. The
            // metrics below follow whichever font is actually used.
            g.setFont(new Font("Lucida Grande", Font.BOLD, 10));
            g.setStroke(new BasicStroke(2));
            final Rectangle2D stringBounds1 = g.getFontMetrics().getStringBounds("1", g);
            // The '1' is centred horizontally on the 16-pixel width. Its baseline sits 2 pixels
            // plus the font descent above the middle, which with height 40 means a baseline at 18
            // minus the descent.
            g.drawString("1", (float) (getIconWidth() / 2.0 - stringBounds1.getWidth() / 2.0),
                    (float) (getIconHeight() / 2.0 - 2 - g.getFontMetrics().getDescent()));
            // A bar across the vertical middle (y=20) spans the width of '1', starting one pixel
            // in, and is drawn with the 2-pixel stroke.
            final Line2D line = new Line2D.Double(getIconWidth() / 2.0 - stringBounds1.getWidth() / 2.0 + 1,
                    getIconHeight() / 2.0, getIconWidth() / 2.0 + stringBounds1.getWidth() / 2.0, getIconHeight() / 2.0);
            g.draw(line);
            final Rectangle2D stringBounds2 = g.getFontMetrics().getStringBounds("z", g);
            // The 'z' goes below the bar. Its baseline is at 20 + 2 + the string height minus the
            // descent, and the half height here uses integer division.
            g.drawString("z", (float) (getIconWidth() / 2.0 - stringBounds2.getWidth() / 2.0),
                    (float) (getIconHeight() / 2 + 2 + stringBounds2.getHeight() - g.getFontMetrics().getDescent()));
            g.dispose();
        }
    },
    /**
     * Same layout as UNIT_DELAY but on a 40 by 40 area, so the horizontal centre moves to x=20.
     */
    INTEGER_DELAY {
        @Override
        public int getIconHeight() {
            return 40;
        }

        @Override
        public int getIconWidth() {
            return 40;
        }

        @Override
        public void paintIcon(final Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setFont(new Font("Lucida Grande", Font.BOLD, 10));
            g.setStroke(new BasicStroke(2));
            final Rectangle2D stringBounds1 = g.getFontMetrics().getStringBounds("1", g);
            g.drawString("1", (float) (getIconWidth() / 2.0 - stringBounds1.getWidth() / 2.0),
                    (float) (getIconHeight() / 2.0 - 2 - g.getFontMetrics().getDescent()));
            final Line2D line = new Line2D.Double(getIconWidth() / 2.0 - stringBounds1.getWidth() / 2.0 + 1,
                    getIconHeight() / 2.0, getIconWidth() / 2.0 + stringBounds1.getWidth() / 2.0, getIconHeight() / 2.0);
            g.draw(line);
            final Rectangle2D stringBounds2 = g.getFontMetrics().getStringBounds("z", g);
            // The lower string is placed using the bounds measured for 'z', so its centring
            // follows those metrics rather than its own width.
            g.drawString("ID", (float) (getIconWidth() / 2.0 - stringBounds2.getWidth() / 2.0),
                    (float) (getIconHeight() / 2 + 2 + stringBounds2.getHeight() - g.getFontMetrics().getDescent()));
            g.dispose();
        }
    },
    PORT_BUFFER {
        @Override
        public int getIconWidth() {
            return 20;
        }

        @Override
        public void paintIcon(final Graphics2D graphics) {
            final Graphics2D g = (Graphics2D) graphics.create();
            g.drawString("PB", 2, 10);
            g.dispose();
        }
    },
    BLACK_BOX,
    PORT;

    /**
     * Default icon size for every kind that does not override it. Layout code uses these values as
     * a preferred size.
     */
    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 16;
    }

    public void paintIcon(Graphics2D graphics) {
        // do nothing
    }

    /**
     * Drops the last four characters of the name, such as a dot and three-letter extension. A name
     * shorter than four characters throws StringIndexOutOfBoundsException, and a null name throws
     * NullPointerException.
     */
    public static ComponentKind fromString(final String fileName) {
        final String baseName = fileName.substring(0, fileName.length() - 4);
        // EML is matched as written, before any conversion is applied.
        if (baseName.equals("EML")) {
            return EML;
        }
        // Other names go through camelCaseToLowerCase and are upper-cased with Locale.ENGLISH, so
        // locale rules such as the Turkish dotless i cannot change the letters. valueOf throws
        // IllegalArgumentException when no constant has the resulting name.
        return ComponentKind.valueOf(StringUtils.camelCaseToLowerCase(baseName).toUpperCase(Locale.ENGLISH));
    }
}
