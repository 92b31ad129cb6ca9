package com.mathworks.toolbox.distcomp.ui.panel;

import com.mathworks.mwswing.MJPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

 /**
 * AbstractStyleGuidePanel is a JPanel that lays out components according to the Style Guide.
 * 
 * <p>Classes that want to extend this JPanel must override the abstract methods to control the
 * style guide defaults.  To add to the panel extenders should call one of the <tt>addLine</tt>
 * methods for each line of output.
 * 
 */ 
public abstract class AbstractStyleGuidePanel extends MJPanel {
    
    /**
     * Grid row for the next line. Every line adds at least one, and the array overloads add one
     * per inner row after adding the line itself.
     */
    private int fCurRow = 0;
    
    // Available flags for a line in a StyleGuide panel
    public static final int DO_NOT_EXPAND_VERTICAL = 0x0000;
    /**
     * Flags are bit masks. DO_NOT_EXPAND_VERTICAL is zero, so it is just the absence of
     * EXPAND_VERTICAL, and OR-ing it in changes nothing.
     */
    public static final int EXPAND_VERTICAL = 0x0008;
    
    protected static final double EXPAND_WEIGHT = 1.0;
    protected static final double NO_WEIGHT = 0.0;
    protected static final int ROW_HEIGHT = 1;
    protected static final int NO_INSET = 0;
    /**
     * Total horizontal gap between neighbouring cells of a line, split 1 to the left cell's right
     * and 2 to the right cell's left.
     */
    protected static final int HORZDIST_LABEL_COMPONENT = 3;
    
    /**
     * Returns the label column for the panel.  For a normal layout this would be 0.
     */ 
    protected abstract int getLabelColumn();

    /**
     * Returns the component column for the panel.  For a normal layout this would be 1.
     */ 
    protected abstract int getComponentColumn();
    
    /**
     * Returns the left inset for the panel.
     */ 
    protected abstract int getLeftInset();
    
    /**
     * Returns the right inset for the panel.
     */ 
    protected abstract int getRightInset();
    
    /**
     * Returns the top inset for the panel.
     */ 
    protected abstract int getTopInset();
    
    /**
     * Returns the bottom inset for the panel.
     */ 
    protected abstract int getBottomInset();
    
    /**
     * Returns the vertical distance for the panel.
     */ 
    protected abstract int getVerticalComponentSpacing();
    
    /**
     * Creates a new instance of AbstractStyleGuidePanel with a GridBagLayout.
     */
    public AbstractStyleGuidePanel() {
        // Every add in this class passes GridBagConstraints, so the layout has to stay a
        // GridBagLayout.
        super(new GridBagLayout());
    }
    
    /**
     * Adds the given JComponent to the next available line in the panel with the default 
     * flags: DO_NOT_EXPAND_VERTICAL.
     * 
     * @param comp         the JComponent to be added.
     */
    public void addLine(JComponent comp) {
        addLine(comp, DO_NOT_EXPAND_VERTICAL);
    }

    /**
     * Adds the given JComponent to the next available line in the panel.  Adds the component to
     * the panel starting in the label column and expanding to the end of the line.
     * 
     * @param comp         the JComponent to be added.
     * @param flags        bitwise OR combination of available options 
     *                     (DO_NOT_EXPAND_VERTICAL or EXPAND_VERTICAL).
     */
    public void addLine(JComponent comp, int flags) {
        assert comp != null : "null component passed to AbstractStyleGuidePanel.addLine()";
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridx = getLabelColumn();
        gbc.gridy = fCurRow;
        
        // REMAINDER makes the component run from the label column to the end of the row, whatever
        // the subclass's column count.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = ROW_HEIGHT;
        
        // Every line takes all spare width. Only the vertical weight depends on the flags.
        gbc.weightx = EXPAND_WEIGHT;

        if (isOptionSelected(flags, EXPAND_VERTICAL)) {
            gbc.weighty = EXPAND_WEIGHT;
            gbc.fill = GridBagConstraints.BOTH;
        } else {
            gbc.weighty = NO_WEIGHT;
            gbc.fill = GridBagConstraints.HORIZONTAL;
        }
        
        // Only a line added while fCurRow is still 0 gets the panel's top inset. Any later line
        // gets half the spacing above it instead.
        if (fCurRow == 0) {
            gbc.insets = new Insets(this.getTopInset(), this.getLeftInset(), (int)Math.floor(getVerticalComponentSpacing() / 2.0), getRightInset());
        } else {
            // Spacing is split with ceil above and floor below, so two adjacent lines add up
            // exactly. For spacing 5, the upper line's bottom is 2 and the next line's top is 3.
            gbc.insets = new Insets((int)Math.ceil(getVerticalComponentSpacing() / 2.0), getLeftInset(), (int)Math.floor(getVerticalComponentSpacing() / 2.0), getRightInset());
        }
        
        gbc.anchor = GridBagConstraints.WEST;
        
        this.add(comp, gbc);
        this.validate();
        
        fCurRow++;
    }
    
    /**
     * Adds the given JComponent array to the next available line in the panel.  Adds the component to
     * the panel starting in the label column and expanding to the component column or the last
     * column.  The last element in each row of components is what is expanded.
     * 
     * <p>Equivalent to a call to: <code>addLine(components, DO_NOT_EXPAND_VERTICAL)</code>
     * 
     * @param components     the array of JComponents to be added.
     */
    public void addLine(JComponent[][] components) {
        assert components != null : "null components passed to TMAbstractStyleGuideJPanel.addLine()";
        assert components.length > 0 : "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
        
        // The last column of the first row expands. For a 2-column row this is 1. An empty first
        // row gives -1.
        int colToExpand = components[0].length - 1;
        addLine(components, DO_NOT_EXPAND_VERTICAL, colToExpand);
    }
    
    /**
     * Adds the given JComponent array to the next available line in the panel.  Adds the component to
     * the panel starting in the label column and expanding to the component column or the last
     * column.  The last element in each row of components is what is expanded.
     * 
     * @param components     the array of JComponents to be added.
     * @param flags          bitwise OR combination of available options 
     *                       (DO_NOT_EXPAND_VERTICAL or EXPAND_VERTICAL).
     */
    public void addLine(JComponent[][] components, int flags) {
        assert components != null : "null components passed to TMAbstractStyleGuideJPanel.addLine()";
        assert components.length > 0 : "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
        
        int colToExpand = components[0].length - 1;
        addLine(components, flags, colToExpand);
    }
    
    /**
     * Adds the given JComponent array to the next available line in the panel.  Adds the component to
     * the panel starting in the label column and expanding to the component column or the last
     * column.  The given column is what will be expanded.
     * 
     * @param components     the array of JComponents to be added.
     * @param flags          bitwise OR combination of available options 
     *                       (DO_NOT_EXPAND_VERTICAL or EXPAND_VERTICAL).
     * @param colToExpand    the index of the column to be expanded or -1 if the last column
     *                       should be expanded.
     */
    public void addLine(JComponent[][] components, int flags, int colToExpand) {
        assert components != null : "null components passed to TMAbstractStyleGuideJPanel.addLine()";
        assert components.length > 0 : "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
        assert colToExpand >= -1 : "colToExpand < -1 passed to TMAbstractStyleGuideJPanel.addLine()";
        // colToExpand may equal the row length. That index matches no column, so every weight
        // below is zero.
        assert colToExpand <= components[0].length : "colToExpand > components[0].length passed to TMAbstractStyleGuideJPanel.addLine()";
        
        if (colToExpand == -1) {
            colToExpand = components[0].length - 1;
        }
        
        // All rows share the first row's weights, so no row may be longer than components[0].
        double[] weights = new double[components[0].length];
        for(int ii=0; ii < weights.length; ii++) {
            weights[ii] = colToExpand == ii ? EXPAND_WEIGHT : NO_WEIGHT;
        }
        
        addLine(components, flags, weights);
    }
    
    /**
     * Adds the given JComponent array to the next available line in the panel.  Adds the component to
     * the panel starting in the label column.  The weights array controls how the components will
     * be expanded horizontally.
     * 
     * @param components     the array of JComponents to be added.
     * @param flags          bitwise OR combination of available options 
     *                       (DO_NOT_EXPAND_VERTICAL or EXPAND_VERTICAL).
     * @param weights        the weights used to give the columns horizontal space.
     */
    public void addLine(JComponent[][] components, int flags, double[] weights) {
        assert components != null : "null components passed to TMAbstractStyleGuideJPanel.addLine()";
        assert components.length > 0 : "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
        assert weights.length == components[0].length : "columnWeights.length != components[0].length passed to TMAbstractStyleGuideJPanel.addLine()";
        
        MJPanel linePanel = new MJPanel(new GridBagLayout());
        
        // The first row's top and the last row's bottom get no inset here. The spacing around the
        // whole line comes from the outer addLine call.
        int vertSpacing = 0;
        
        // Add each row of components to the line panel
        for (int rr = 0; rr < components.length; rr++) {
            assert components[rr].length > 0 : "components.["+rr+"].length < 1 passed to TMAbstractStyleGuideJPanel.addLine()";
            
            int topInset = rr == 0 ? vertSpacing : (int)Math.ceil(getVerticalComponentSpacing() / 2.0);
            int bottomInset = rr == components.length-1 ? vertSpacing : (int)Math.floor(getVerticalComponentSpacing() / 2.0);
            
            GridBagConstraints gbc = new GridBagConstraints();
            
            gbc.gridy = rr;
            
            // Each component is one cell wide. Only the last one in a row spans to the end.
            gbc.gridwidth = ROW_HEIGHT;
            gbc.gridheight = ROW_HEIGHT;
            
            if (isOptionSelected(flags, EXPAND_VERTICAL)) {
                gbc.weighty = EXPAND_WEIGHT;
                gbc.fill = GridBagConstraints.BOTH;
            } else {
                gbc.weighty = NO_WEIGHT;
                gbc.fill = GridBagConstraints.HORIZONTAL;
            }
            
            gbc.anchor = GridBagConstraints.WEST;
            
            int cc;
            // Every cell but the last gets a gap on both sides. The last cell is placed after the
            // loop with no right inset, so the line ends flush. A one-element row skips the loop,
            // and its only cell still gets the left gap of 2.
            for (cc=0; cc<components[rr].length-1; cc++) {
                if (cc == 0) {
                    // The first column has no left inset, so labels line up with the panel's left
                    // edge.
                    gbc.insets = new Insets(topInset, NO_INSET, bottomInset, (int)Math.floor(HORZDIST_LABEL_COMPONENT / 2.0));
                } else {
                    gbc.insets = new Insets(topInset, (int)Math.ceil(HORZDIST_LABEL_COMPONENT / 2.0), bottomInset, (int)Math.floor(HORZDIST_LABEL_COMPONENT / 2.0));
                }
                
                gbc.weightx = weights[cc];
                
                gbc.gridx = cc;
                
                JComponent curComp = components[rr][cc];
                // A null entry becomes an empty panel, so it still fills its column and later
                // cells keep their positions.
                if (curComp == null) {
                    curComp = new MJPanel();
                }
                
                linePanel.add(curComp, gbc);
            }
            
            gbc.insets = new Insets(topInset, (int)Math.ceil(HORZDIST_LABEL_COMPONENT / 2.0), bottomInset, NO_INSET);

            gbc.weightx = weights[cc];
            
            gbc.gridx = cc;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            
            JComponent curComp = components[rr][cc];
            if (curComp == null) {
                curComp = new MJPanel();
            }

            linePanel.add(curComp, gbc);
            
        }
        
        // Add the line
        addLine(linePanel, flags);
        fCurRow += components.length;
    }
    
    /**
     * Returns whether the specified bitwise flags has the desired option enabled.
     * 
     * @param flags - the flags to be examined.
     * @param option - the option to be checked.
     * @return true if the flags specify the named option.
     */
    private boolean isOptionSelected(int flags, int option) {
        // Every bit of option must be set. With option 0 this is always true.
        return (flags & option) == option;
    }
}
