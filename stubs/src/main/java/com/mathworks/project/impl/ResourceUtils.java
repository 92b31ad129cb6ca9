package com.mathworks.project.impl;

import java.awt.Color;

/* Stand-in for the host's deployment project framework (ResourceUtils): the colours of a project window's panels;
 * called members only. */
public final class ResourceUtils {
    /** The window's background, as the apps packager's own constant has it. */
    public static final Color APP_BACKGROUND = new Color(240, 240, 241);
    /** The panels inside it. */
    public static final Color APP_INNER_BACKGROUND = Color.WHITE;
    /** A file set's list. */
    public static final Color FILESET_BACKGROUND = Color.WHITE;

    /** A step that passed, and one that failed: a green tick and a red cross. */
    public static final javax.swing.Icon STEP_PASSED = new StepIcon(true);
    public static final javax.swing.Icon STEP_FAILED = new StepIcon(false);

    private static final class StepIcon implements javax.swing.Icon {
        private final boolean fPassed;

        StepIcon(boolean passed) {
            fPassed = passed;
        }

        public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
            java.awt.Graphics2D g2d = (java.awt.Graphics2D) g.create();
            g2d.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setStroke(new java.awt.BasicStroke(2.5f));
            g2d.setColor(fPassed ? new Color(0, 150, 0) : new Color(200, 0, 0));
            if (fPassed) {
                g2d.drawPolyline(new int[] {x + 3, x + 7, x + 13}, new int[] {y + 8, y + 12, y + 3}, 3);
            } else {
                g2d.drawLine(x + 3, y + 3, x + 13, y + 13);
                g2d.drawLine(x + 13, y + 3, x + 3, y + 13);
            }
            g2d.dispose();
        }

        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }
    }

    private ResourceUtils() {
    }
}
