package com.mathworks.toolbox.coder.proj.textfield;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

/**
 * Paints a {@link FormattedTextField}: its tokens, selection and caret.
 */
public interface FormattedTextFieldPainter {

    /**
     * Paints the field and returns the rectangle that each of its tokens takes.
     */
    Map<Token, Rectangle> paint(FormattedTextField text, Graphics2D g);
}
