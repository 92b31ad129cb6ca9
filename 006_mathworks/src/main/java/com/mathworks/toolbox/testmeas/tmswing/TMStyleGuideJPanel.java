package com.mathworks.toolbox.testmeas.tmswing;

/**
 * This is a panel placed according to the TestMeas style guide rules. It also
 * handles focus traversal correctly.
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
public class TMStyleGuideJPanel extends TMAbstractStyleGuideJPanel {

	/**
	 * The column in which labels should be placed when they are next to their
     * corresponding components.
	 */
    protected int getLabelColumn() {
        // Labels go in column 0, and components that span a row start here too.
        return 0;
    }
    
    
    /**
     * The column in which components should be placed when their labels are to
     * their upper left.
     */
    protected int getComponentColumn() {
        // Must be to the right of the label column so that a label and its component share a row.
        return 1;
    }
    
    
    /**
     * The inset on the left side of the panel.
     */
    protected int getLeftInset() {
        // The left and right margins of 10 apply to every line.
        return 10;
    }
    
    
    /**
     * The inset on the right side of the panel.
     */
    protected int getRightInset() {
        return 10;
    }


    /**
     * The inset on the top side of the panel.
     */
    protected int getTopInset() {
        // Applied only to the first row.
        return 10;
    }


    /**
     * The inset on the bottom side of the panel.
     */
    protected int getBottomInset() {
        return 10;
    }

    
    /**
     * The amount of space that is placed in between two components that are 
     * directly on top of or below each other. This is added in addition to the 
     * bottom outset of the component on the top.
     */
    protected int getVerticalComponentSpacing() {
        // Split as 5 above and 5 below each row, which gives 10 pixels between rows.
        return 10;
    }

    
    /**
     * Constructs an empty <code>TMStyleGuideJPanel</code>.
     *
     * @param existingTraversalPanel Some panels may require the components to
     * traverse across two panels and will need to pass in an joining panel. If
     * you are not trying to have components traverse across separate panels,
     * then just pass in <code>null</code>.
     * @see javax.swing.JPanel
     */
    public TMStyleGuideJPanel(TMAbstractStyleGuideJPanel 
    							existingTraversalPanel) {
        // Passing a panel here makes this one append to that panel's traversal list.
        super(existingTraversalPanel);
    }
    
    
    /**
     * Constructs an empty <code>TMStyleGuideJPanel</code>.
     *
     * @see javax.swing.JPanel
     */
    public TMStyleGuideJPanel() {
        // Starts its own traversal list, not shared with any other panel.
        super(null);
    }
}
