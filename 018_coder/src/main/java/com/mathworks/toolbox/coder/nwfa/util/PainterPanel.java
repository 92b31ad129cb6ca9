/*
 * A panel that paints its normal background and then hands a graphics context to an optional
 * Painter, which can be given at construction or set later.
 */
package com.mathworks.toolbox.coder.nwfa.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A javax.swing.JPanel that paints its content through a Painter.
 */
public class PainterPanel extends JPanel
{
    private Painter<? super PainterPanel> fPainter;


    public PainterPanel()
    {
    }

    public PainterPanel(LayoutManager theLayout)
    {
        super(theLayout);
    }

    public PainterPanel(Painter<? super PainterPanel> thePainter)
    {
        setPainter(thePainter);
    }

    public PainterPanel(LayoutManager theLayout,
                        Painter<? super PainterPanel> thePainter)
    {
        super(theLayout);
        setPainter(thePainter);
    }

    @Override
    protected void paintComponent(Graphics theG)
    {
        super.paintComponent(theG);
        if (fPainter != null)
        {
            // The painter gets a copy that is disposed afterwards, so any transform, clip or hint
            // it changes stays out of the Graphics that Swing then passes to borders and children.
            final Graphics2D g2d = (Graphics2D)theG.create();
            fPainter.paint(this, g2d);
            g2d.dispose();
        }
    }

    /**
     * @return      The painter (may be null).
     */
    public Painter<?> getPainter()
    {
        return fPainter;
    }

    public void setPainter(Painter<? super PainterPanel> thePainter)
    {
        fPainter = thePainter;
    }
}
