package com.mathworks.toolbox.coder.widgets;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout manager for managing the placement of the faux columns.
 */
public interface FauxColumnLayout {
    /**
     * @param numFauxFields How many faux cells need to be laid out.
     * @param root Top level rectangle which encompasses the layout area
     * @return A list of rectangles, one for each faux cell
     */
    List<Rectangle2D> layoutFauxCells(int numFauxFields, Rectangle2D root);


    /**
     * Allocates an even amount of space for each of the cells.
     */
    final class EvenLayout implements FauxColumnLayout {
        @Override
        public List<Rectangle2D> layoutFauxCells(int numFauxFields, Rectangle2D root) {
            // Example: root x=10, width 300, 3 fields gives width 100 and x = 10, 110, 210. With 0
            // fields the width is a non-finite double, but no rectangles are produced. A negative
            // count throws NegativeArraySizeException.
            double fauxCellWidth = getFakeCellWidth(root, numFauxFields);
            double[] fauxXCoords = getFakeCellXCoordinates(root, numFauxFields);
            final List<Rectangle2D> result = new ArrayList<Rectangle2D>();
            for (int i = 0; i < fauxXCoords.length; ++i) {
                result.add(new Rectangle2D.Double(fauxXCoords[i],
                                                  root.getY(),
                                                  fauxCellWidth,
                                                  root.getHeight()));
            }
            return result;
        }

        private static double getFakeCellWidth(Rectangle2D realRect, int numFields) {
            // Double division keeps fractional widths, so the cells exactly span the root width.
            return realRect.getWidth() / numFields;
        }

        private static double[] getFakeCellXCoordinates(Rectangle2D realRect, int numFields) {
            double[] result = new double[numFields];
            double fauxWidth = getFakeCellWidth(realRect, numFields);
            for (int i = 0; i < numFields; ++i) {
                result[i] = realRect.getX() + (i * fauxWidth);
            }
            return result;
        }
    }
}
