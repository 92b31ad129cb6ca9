package com.mathworks.toolbox.testmeas.tmswing;

/**
 * A {@link JPanel} that is laid out using a {@link GridBagLayout} in 
 * accordance to the MATLAB style guide. The following are points of note:
 * 
 * 	1. The user interface elements are added in lines. Each element is added
 * to occupy an entire line. 
 * 	2. User interface components are laid out in the following order:
 * 		Label		Control
 * 	3. The space between component columns is less than the space between
 * 	rows.
 * 	4. Labels can also be given precedence over the UI element they describe.
 * This is done by placing the label just above the element that it describes,
 * with all text justified to the component edge of the line (the line after
 * the label). The following is an example:
 * 		Label1
 * 		[Control1...]
 * 		Label2
 * 		[Control2 ......]
 * 		Label3
 * 		[Control3..........	]
 * 	This method of laying out labels is good to use when labels span the
 * 	entire width of the {@link TitledBorder} that surrounds them. Use 
 *  {@link com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel.#LABEL_ABOVE_CONTROL}
 *  to describe components this way.
 *  5. By default the layout places a colon (:) after each text
 *  label; however this can be turned off using the 
 *  {@link com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel.LABEL_NO_COLON}
 *  option.
 *  6. Vertical expansion of components can be specified using the
 *  {@link com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel.EXPAND_VERTICAL}
 *  option.
 *  
 * @see com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel
 * @see com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideJPanel
 *
 */
public class TMStyleGuideRelatedJPanel extends TMAbstractStyleGuideJPanel {
	
	/**
	 * Returns the column in which labels are to be placed 
	 * in the layout.
	 * @return the label column
	 */
    protected int getLabelColumn(){
    	// This uses the same two-column arrangement as TMStyleGuideJPanel: labels in column 0,
    	// controls in column 1.
    	return 0;
    }
	
    /**
     * Returns the column in which components are to be placed 
     * in the layout.
     * @return the component column
     */
	protected int getComponentColumn(){
		return 1;
	}
		
    /**
     * Returns the left inset.
     * @return the left inset
     */
	protected int getLeftInset(){
		// For a label-left line, the label insets are top 1, left 2, bottom 5, right 1, and the
		// control insets are top 0, left 1, bottom 1, right 5.
		return 2;
	}

    /**
     * Returns the right inset.
     * @return the right inset
     */
	protected int getRightInset(){
		return 5;
	}

    /**
     * Returns the top inset.
     * @return the top inset
     */
	protected int getTopInset(){
		// A zero top inset lets a control added with addLine(JComponent) sit directly against the
		// row above.
		return 0;
	}

    /**
     * Returns the bottom inset.
     * @return the bottom inset
     */
	protected int getBottomInset(){
		return 5;
	}
	
    /**
     * Returns the spacing between rows of components and/or of labels and components:
     * <i>half</i> of spacing is applied to top and bottom.
     * @return the vertical component spacing
     */
	protected int getVerticalComponentSpacing(){
		// Integer division halves this odd value to 1 pixel above and below, not 1.5.
		return 3;
	}
    
    /**
     * Constructs a {@link TMStyleGuideRelatedJPanel} and allows its 
     * focus traversal policy to be shared by specifying another
     * {@link TMAbstractStyleGuideJPanel} whose policy is used.
     * @param existingPanel Panel whose focus traversal policy is shared, or
     * <code>null</code>
     */
    public TMStyleGuideRelatedJPanel( TMAbstractStyleGuideJPanel existingPanel ) {
    	// Null gives this panel its own focus order. Passing another panel shares its policy, so
    	// tabbing continues across both panels.
    	super( existingPanel );
    }
}
