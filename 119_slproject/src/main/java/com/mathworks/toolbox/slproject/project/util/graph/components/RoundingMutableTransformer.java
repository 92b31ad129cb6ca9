/*
 * Wraps a JUNG MutableTransformer so that the AffineTransform it reports has its translation
 * rounded to whole units, with scale and shear left as they are.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components;

import edu.uci.ics.jung.visualization.transform.MutableTransformer;
import edu.uci.ics.jung.visualization.transform.MutableTransformerDecorator;

import java.awt.geom.AffineTransform;

class RoundingMutableTransformer extends MutableTransformerDecorator {
    RoundingMutableTransformer(MutableTransformer transformer) {
        super(transformer);
    }

    @Override
    public AffineTransform getTransform() {
        AffineTransform at = super.getTransform();
        // getMatrix fills {m00, m10, m01, m11, m02, m12}, so indices 4 and 5 are the x and y
        // translation. For example, 10.4 and -3.6 become 10 and -4.
        double[] matrix = new double[6];
        at.getMatrix(matrix);
        // round only the translation components
        for (int i = 4; i < matrix.length; i++) {
            matrix[i] = Math.round(matrix[i]);
        }
        return new AffineTransform(matrix);
    }
}
