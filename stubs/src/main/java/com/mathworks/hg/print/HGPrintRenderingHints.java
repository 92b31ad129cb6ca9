package com.mathworks.hg.print;

import java.awt.RenderingHints;

/*
 * Stand-in for the host's printing hints (com.mathworks.hg.print.HGPrintRenderingHints, in no
 * part): the key the host's print and export path sets on a Graphics2D that writes vector output
 * (PostScript, PDF), so that the renderer draws whole paths rather than pieces.
 */
public class HGPrintRenderingHints {
    public static final RenderingHints.Key VECTOR_OUTPUT_KEY = new RenderingHints.Key(1) {
        public boolean isCompatibleValue(Object value) {
            return value instanceof Boolean;
        }
    };
}
