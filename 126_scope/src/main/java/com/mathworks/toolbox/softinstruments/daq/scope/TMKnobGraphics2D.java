package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Turns on the smooth drawing the knobs use: antialiased shapes and text.
 */
public class TMKnobGraphics2D
{
    public void setRenderingHint(Graphics g)
    {
        if (!(g instanceof Graphics2D))
            return;
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
}
