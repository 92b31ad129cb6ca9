/*
 * Defines a widget drawn on a glass pane that paints itself, handles mouse clicks and hit-tests
 * points; the nested abstract base leaves paint, clicks and hit-testing to subclasses.
 */
package com.mathworks.toolbox.coder.app;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.jetbrains.annotations.Nullable;

public interface GlassPaneWidget {

    void paint(Component parent, Graphics2D g);

    void mouseClicked(MouseEvent e);

    boolean contains(int x, int y);

    @Nullable
    Rectangle getBounds();

    @Nullable
    String getTooltip(Point p);

    public static abstract class AbstractGlassPaneWidget implements GlassPaneWidget {

        @Override
        public String getTooltip(Point p) {
            // The base reports no tooltip and no bounds; both methods are marked nullable, so
            // callers must handle null.
            return null;
        }

        @Override
        @Nullable
        public Rectangle getBounds() {
            return null;
        }

    }

}
