package com.mathworks.toolbox.testmeas.tmswing;

/**
 * This is a panel placed according to the TestMeas style guide rules for
 * components that are related to given components. These related components 
 * have special rules set for labeling and padding.
 * <p>
 * Each user interface component can be added to this panel by using one of
 * the <code>addLine()</code> or <code>addRightButton()</code> methods. These
 * methods keep track of the current line and will add the passed in 
 * components to the next line. Each line of components added will be put
 * below all lines of components which have been previously added.
 * <p>
 * The panel also properly handles all keyboard focus traversal. The default
 * focus traversal ordering (top-down, left-right) is used as well as 
 * keyboard accelerator support. The appropriate traversal order of components
 * is handled automatically by the order that the components are added with
 * the <code>addLine()</code> methods.
 * <p>
 * This panel uses a {@link java.awt.GridBagLayout} object to place all of the
 * components. Use one of the <code>addLine()</code> methods to place the 
 * components instead of creating another component grid and adding it to this
 * panel.
 *
 * @see javax.swing.JComponent
 * @see javax.swing.JPanel
 * @see javax.swing.JRootPane
 * @see java.awt.FocusTraversalPolicy
 */
public class TMStyleGuideRelatedJPanel extends TMAbstractStyleGuideJPanel {

    /**
     * The column in which the labels are placed in this panel when they are 
     * NOT next to the components that they are labeling. When labels are 
     * placed next to their components, the label is placed in the column to the 
     * left of the column where the component is placed.
     */
    protected int getLabelColumn() {
        // This uses the same two-column layout as TMStyleGuideJPanel, with tighter margins.
        return 0;
    }

    
    /**
     * The column in which the components are placed in this panel when their
     * labels are NOT next to the component that they are labeling. When labels 
     * are placed next to their components, the label is placed in the column 
     * to the left of the column where the component is placed.
     */
    protected int getComponentColumn() {
        return 1;
    }
    
    
    /**
     * The inset on the left side of the panel.
     */
    protected int getLeftInset() {
        // Narrow side margins (2 left, 5 right) for components nested alongside related
        // components.
        return 2;
    }
    
    
    /**
     * The inset on the right side of the panel.
     */
    protected int getRightInset() {
        return 5;
    }

    
    /**
     * The inset on the top side of the panel.
     */
    protected int getTopInset() {
        // A top inset of 0 puts the first row flush with the top of the panel.
        return 0;
    }


    /**
     * The inset on the bottom side of the panel.
     */
    protected int getBottomInset() {
        // Used only under a button added with addRightButton.
        return 5;
    }

    
    /**
     * The amount of space that is placed in between two components that are 
     * directly on top of or below each other. This is added in addition to the 
     * bottom outset of the component on the top.
     */
    protected int getVerticalComponentSpacing() {
        // Split as ceil(1.5) = 2 above and floor(1.5) = 1 below each row, which gives 3 pixels
        // between rows.
        return 3;
    }

    
    /**
     * Constructs an empty <code>TMStyleGuideRelatedJPanel</code>.
     * The components between panels can be separated into different
     * traversal lists by just not using the same 
     * <code>existingTraversalPanel</code>.
     *
     * @param existingTraversalPanel Some panels may require the components to
     * traverse across two panels and will need to pass in an joining panel. If
     * you are not trying to have components traverse across separate panels,
     * then just pass in <code>null</code>.
     * 
     * @see javax.swing.JPanel
     */
    public TMStyleGuideRelatedJPanel(TMAbstractStyleGuideJPanel 
    							existingTraversalPanel) {
        // Pass null for a separate traversal list, or another panel to share its list and Tab
        // order.
        super(existingTraversalPanel);
    }


    /**
     * Constructs an empty <code>TMStyleGuideRelatedJPanel</code> with its own traversal list.
     */
    public TMStyleGuideRelatedJPanel() {
        super(null);
    }
}
