/*
 * Contract for drawing extra content onto a SyntaxTextPane through a Graphics2D.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Graphics2D;

public interface StpPainter
{
    void paint(SyntaxTextPane component, Graphics2D g);
}
