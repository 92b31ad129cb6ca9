/*
 * Builds a small, non-resizable window that shows each control-point symbol kind next to its
 * caption, stacked under a bold heading. Each kind appears twice: first drawn as active, then
 * drawn as inactive. Each row pairs a SymbolPanel, which asks its CPSymbol to paint itself at the
 * centre of a fixed square, with a text label. Closing the window notifies the one close listener,
 * if one was set before the close.
 */
package com.mathworks.toolbox.images.cpselect;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LegendFrame extends MJFrame
{

    /**
     * One legend row: a symbol square followed by its caption, laid out left to right inside a
     * 3-pixel margin. Left alignment keeps every row flush in the content pane's vertical box.
     */
    private class SymbolLabelPanel extends MJPanel
    {
        public SymbolLabelPanel(CPSymbol symbol, String text, boolean active)
        {
            super();
            MJLabel label = new MJLabel(text);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setBorder(new EmptyBorder(3, 3, 3, 3));
            setAlignmentX(0.0f);
            SymbolPanel p = new SymbolPanel(symbol, active);
            // Both children are centred vertically, so the caption lines up with the middle of the
            // symbol.
            p.setAlignmentY(0.5f);
            label.setAlignmentY(0.5f);
            add(p);
            add(label);
        }
    }

    /**
     * Fixed-size square that paints one symbol, active or inactive, at its centre point.
     */
    private class SymbolPanel extends MJPanel
    {
        private CPSymbol fSymbol;
        private boolean fActive;
        
        public SymbolPanel(CPSymbol s, boolean active)
        {
            super();
            fSymbol = s;
            fActive = active;
            // The side is twice getCenter(), so the point passed to paintSymbol is the exact
            // middle. Setting the maximum size as well keeps BoxLayout from stretching the square.
            Dimension d = new Dimension(2*getCenter(), 2*getCenter());
            setPreferredSize(d);
            setMaximumSize(d);
        }
        
        public void paintComponent(Graphics g)
        {
            Graphics2D g2 = (Graphics2D) g;
            // The superclass call paints the background first, and the symbol is then drawn on top
            // of it.
            super.paintComponent(g2);
            fSymbol.paintSymbol(g2, 
                                new Point(getCenter(), getCenter()),
                                fActive);
            
        }
    }
    
    private SymbolLabelPanel activeUnmatchedPanel;
    private SymbolLabelPanel unmatchedPanel;
    private SymbolLabelPanel activeMatchedPanel;
    private SymbolLabelPanel matchedPanel;
    private SymbolLabelPanel activePredictedPanel;
    private SymbolLabelPanel predictedPanel;

    /**
     * Half the symbol diameter, rounded up, plus a 4-pixel margin. For example, a diameter of 9
     * gives ceil(4.5) + 4 = 9, so the square is 18 pixels wide.
     */
    private int getCenter()
    {
        return (int) Math.ceil((double) CPSymbol.getDiameter() / 2) + 4;
    }
    
    private ChangeListener fLegendCloseListener;
    
    /**
     * Holds one listener only; a later call replaces the earlier one.
     */
    public void addLegendCloseListener(ChangeListener cl)
    {
        fLegendCloseListener = cl;
    }
    
    
    public LegendFrame()
    {
        super();
        
        // the icon is loaded relative to the ImageScrollPane class
        Icon icon = new ImageIcon(
                (imageScrollPaneClass == null 
                ? (imageScrollPaneClass = loadClass("com.mathworks.toolbox.images.ImageScrollPane"))
                : imageScrollPaneClass).getResource("resources/matlabicon.gif"));
        // The cast holds because icon was just created as an ImageIcon.
        setIconImage(((ImageIcon) icon).getImage());
        
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // The window closes whether or not a listener is set; this check only skips the
                // notification. The event source is the anonymous WindowAdapter, not the frame.
                if (fLegendCloseListener != null)
                    fLegendCloseListener.stateChanged(new ChangeEvent(this));
            }
        });
        
        Container legendContainer = getContentPane();
        legendContainer.setLayout(new BoxLayout(legendContainer, BoxLayout.Y_AXIS));
        
        MJLabel legendLabel = new MJLabel("Legend");
        Font oldFont = legendLabel.getFont();
        // Keeps the label's font family and size and changes only the style to bold.
        legendLabel.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
        legendContainer.add(legendLabel); 
        // Row order is fixed here: the three active symbols first, then the same three inactive.
        legendContainer.add(new SymbolLabelPanel(CPSymbol.UNMATCHED, "Active Unmatched", true));
        legendContainer.add(new SymbolLabelPanel(CPSymbol.MATCHED, "Active Matched", true));
        legendContainer.add(new SymbolLabelPanel(CPSymbol.PREDICTED, "Active Predicted", true));
        legendContainer.add(new SymbolLabelPanel(CPSymbol.UNMATCHED, "Unmatched", false));
        legendContainer.add(new SymbolLabelPanel(CPSymbol.MATCHED, "Matched", false));
        legendContainer.add(new SymbolLabelPanel(CPSymbol.PREDICTED, "Predicted", false));
        // pack sizes the frame to the rows' preferred sizes, and with resizing off that size
        // stays.
        pack();
        setResizable(false);
    }
    
    /**
     * Filled on first use by the constructor, so later frames reuse the resolved class instead of
     * looking it up again.
     */
    static Class imageScrollPaneClass;
    /**
     * Resolves a class by name and turns a missing class into an Error, so callers need not handle
     * a checked exception.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        }
          catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
    
}
