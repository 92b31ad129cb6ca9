package com.mathworks.toolbox.images.cpselect;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Fixed-size window that shows each control-point symbol in its active and inactive state, one row
 * per kind, each with a text label.
 */
public class LegendFrame extends MJFrame
{
    /**
     * panel for active control points which have not yet been matched
     * */
    private SymbolLabelPanel activeUnmatchedPanel;

    /**
     * panel for not currently active control points which have not yet been
     * matched
     * */
    private SymbolLabelPanel unmatchedPanel;

    /**
     * panel for matched control points which are currently active
     * */
    private SymbolLabelPanel activeMatchedPanel;

    /**
     * panel for matched control points which are not currently active
     * */
    private SymbolLabelPanel matchedPanel;

    /**
     * panel for predicted control points which are currently active
     * */
    private SymbolLabelPanel activePredictedPanel;

    /**
     * panel for predicted control points which are not currently active
     * */
    private SymbolLabelPanel predictedPanel;

    // listener notified when the legend window is closing
    ChangeListener fLegendCloseListener;

    /**
     * Class to represent a symbol/label panel that can contain a label and a
     * symbol.
     * 
     */
    private static class SymbolLabelPanel extends MJPanel
    {
        private final LegendFrame legendFrame;

        /**
         * Constructor placing the given symbol to the left of a descriptive
         * label.
         * 
         * @param the_symbol
         *            Symbol to be drawn.
         * 
         * @param description
         *            Descriptive string to be used in creating a label, which
         *            ends up to the right of the symbol.
         * 
         * @param active
         *            Whether the symbol is drawn in its active state.
         */
        public SymbolLabelPanel(LegendFrame legendFrame, CPSymbol the_symbol,
                String description, boolean active)
        {
            this.legendFrame = legendFrame;
            MJLabel descriptionLabel = new MJLabel(description);
            SymbolPanel colorSymbol;

            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setBorder(new EmptyBorder(3, 3, 3, 3));

            // BoxLayout lines children up by alignmentX, so every row must share LEFT_ALIGNMENT or
            // the rows in the Y_AXIS content pane drift apart.
            setAlignmentX(Component.LEFT_ALIGNMENT);

            colorSymbol = new SymbolPanel(legendFrame, the_symbol, active);

            // Both children are centred on Y so the label sits level with the middle of the square
            // symbol in the X_AXIS row.
            colorSymbol.setAlignmentY(Component.CENTER_ALIGNMENT);
            descriptionLabel.setAlignmentY(Component.CENTER_ALIGNMENT);
            add(colorSymbol);
            add(descriptionLabel);
        }
    }

    /**
     * Square panel that paints one symbol at its centre, in either its active or inactive state.
     */
    private static class SymbolPanel extends MJPanel
    {
        private CPSymbol fSymbol;

        private boolean fActive;

        private final LegendFrame legendFrame;

        public SymbolPanel(LegendFrame legendFrame, CPSymbol the_symbol,
                boolean active)
        {
            this.legendFrame = legendFrame;
            fSymbol = the_symbol;
            fActive = active;

            // The side is twice getCenter(), so the paint point (center, center) is the exact
            // middle. A diameter of 9 gives center 9 and side 18. The maximum equals the preferred
            // size so BoxLayout never stretches it.
            Dimension aDim = new Dimension(legendFrame.getCenter() * 2,
                    legendFrame.getCenter() * 2);
            setPreferredSize(aDim);
            setMaximumSize(aDim);
        }

        public void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D) g;
            // The background is cleared first so the symbol is drawn over a fresh panel.
            super.paintComponent(g2d);
            fSymbol.paintSymbol(g2d, new Point(legendFrame.getCenter(),
                    legendFrame.getCenter()), fActive);
        }
    }

    public LegendFrame()
    {
        // The icon is looked up relative to ImageScrollPane's class. If that class cannot be
        // found, loadClass raises NoClassDefFoundError here.
        this.setIconImage(new ImageIcon(loadClass(
                "com.mathworks.toolbox.images.ImageScrollPane").getResource(
                "resources/matlabicon.gif")).getImage());

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // notify the registered close listener
                if (fLegendCloseListener != null)
                    fLegendCloseListener.stateChanged(new ChangeEvent(this));
            }
        });

        Container contentPane = getContentPane();

        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        MJLabel contextLabel = new MJLabel("Legend");
        Font font = contextLabel.getFont();
        contextLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        contentPane.add(contextLabel);

        // Active rows come first, then inactive ones, each in the order unmatched, matched,
        // predicted.
        contentPane.add(new SymbolLabelPanel(this, CPSymbol.UNMATCHED,
                "Active Unmatched", true));
        contentPane.add(new SymbolLabelPanel(this, CPSymbol.MATCHED,
                "Active Matched", true));
        contentPane.add(new SymbolLabelPanel(this, CPSymbol.PREDICTED,
                "Active Predicted", true));
        contentPane.add(new SymbolLabelPanel(this, CPSymbol.UNMATCHED,
                "Unmatched", false));
        contentPane.add(new SymbolLabelPanel(this, CPSymbol.MATCHED, "Matched",
                false));
        contentPane.add(new SymbolLabelPanel(this, CPSymbol.PREDICTED,
                "Predicted", false));

        // pack runs before setResizable(false), so the window is fixed at the preferred size of
        // the rows.
        pack();

        setResizable(false);
    }

    /**
     * Only one listener is kept, and a new call replaces the old one. Passing null stops close
     * notifications.
     */
    public void addLegendCloseListener(ChangeListener listener)
    {
        fLegendCloseListener = listener;
    }

    /**
     * @return int half the symbol diameter plus a margin
     */
    private int getCenter()
    {
        // Dividing by 2.0 rounds odd diameters up, e.g. ceil(9 / 2.0) + 4 = 5 + 4 = 9.
        return (int) Math.ceil(CPSymbol.getDiameter() / 2.0) + 4;
    }

    /**
     * Looks up the class with the given name, turning a
     * <code>ClassNotFoundException</code> into a
     * <code>NoClassDefFoundError</code>.
     * @param cls_name
     * @return Class
     */
    static Class loadClass(String cls_name)
    {
        try
        {
            return Class.forName(cls_name);
        }
        catch(ClassNotFoundException cnfe)
        {
            // Converting to an Error spares callers from catching a checked exception in
            // constructors.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }

    }
    
   
}
