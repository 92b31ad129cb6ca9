/*
 * Paints a toolbar drop-down button for running tests as a filled play triangle followed by a
 * localized label, and sizes itself to fit both. Its tooltip is fetched from ToolbarUtils each
 * time it is requested.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.DropDownButton;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.util.ReturnRunnable;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * A toolbar drop-down button for running tests, drawn as a 'play' icon followed by its label.
 */
public class TestDropDownButton extends DropDownButton
{
    private final CoderApp fApp;
    private final String fText;
    private final int fTextWidth;

    public TestDropDownButton( CoderApp app,
                               Runnable shortcutAction,
                               ReturnRunnable<Boolean> isReady )
    {
        fApp = app;
        setName( "wfa.button.test" );
        fText = CoderResources.getString( "wfa.test" );
        // The width is measured once here because the label does not change, and
        // getMainPreferredSize reuses it.
        fTextWidth = ToolbarUtils.getTextWidth( fText );
        setShortcutAction( shortcutAction );
        setReady( isReady );
    }

    @Override
    public void paintMainContent( Graphics2D g )
    {
        g.setStroke( new BasicStroke( 1.7F ) );
        final GeneralPath p = new GeneralPath();
        final int buttonX = 22;
        // Traces the triangle. At the preferred height of 22, the points run from (8,6) to
        // (15,11), then to (7,16), then up the left edge from (7,15) to (7,6), and the path is
        // filled afterwards.
        p.append( new Line2D.Double( 8, 6, buttonX-7, getHeight() / 2 ), true );
        p.append( new Line2D.Double( buttonX-7, getHeight() / 2, 7, getHeight() - 6 ), true );
        p.append( new Line2D.Double( 7, getHeight() - 7, 7, 6 ), true );

        ToolbarUtils.drawString( this, g, fText, 22.0 );

        g.fill( p );
    }

    @Override
    public Dimension getMainPreferredSize()
    {
        // The label starts at x = 22, so the 30 leaves 8 pixels after the text. For example, a
        // label 40 pixels wide gives a size of 70 by 22.
        return new Dimension( 30 + fTextWidth, 22 );
    }

    @Override
    public String getToolTipText()
    {
        return ToolbarUtils.getTestButtonToolTip( fApp );
    }
}
