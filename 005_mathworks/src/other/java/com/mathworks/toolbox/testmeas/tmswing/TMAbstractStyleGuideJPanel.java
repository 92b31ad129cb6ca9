package com.mathworks.toolbox.testmeas.tmswing;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A {@link JPanel} that is laid out using a {@link GridBagLayout} in 
 * accordance to the MATLAB style guide. The following are points of note:
 * 
 * 	1. The user interface elements are added in lines. Each element is added
 * to occupy an entire line. 
 * 	2. User interface components are laid out in the following order:
 * 		Label		Control
 * 	3. The space between component columns is the same as the space between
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
 * @see com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideJPanel
 * @see com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideRelatedJPanel
 *
 */
public abstract class TMAbstractStyleGuideJPanel extends MJPanel {
	
	/**
	 * Focus order is the order in which components were registered through addComponentToTraverse,
	 * wrapping at both ends; the root container argument is ignored. One instance may be shared by
	 * several panels, giving them a single tab order.
	 */
	public class TMStyleGuideFocusTraversalPolicy extends FocusTraversalPolicy {

		public TMStyleGuideFocusTraversalPolicy(){
			
		}
		
		/**
		 * Returns the ({@link Component}) to be focused after the specified
		 * window (focus cycle root) first receives focus.
		 * 
		 * @return The ({@link Component}) to be focused, or <code>null</code> if
		 * the focus cycle root has no relevant ({@link Component}).
		 * 
		 * @see getDefaultComponent
		 */
		public Component getInitialComponent(Window root) {
		
			return super.getInitialComponent(root);
		}		
		
		public Component getDefaultComponent(Container root) {
			if( fComponentOrder.isEmpty() ){
				return null;
			}
			
			return (Component)fComponentOrder.firstElement();
		}

		public Component getFirstComponent(Container root) {
			if( fComponentOrder.isEmpty() ){
				return null;
			}
			
			return (Component)fComponentOrder.firstElement();
		}

		public Component getLastComponent(Container root) {
			if( fComponentOrder.isEmpty() ){
				return null;
			}
			
			return (Component)fComponentOrder.lastElement();
		}

		public Component getComponentAfter( Container parent, Component current ) {
			if( fComponentOrder.isEmpty() ){
				return null;
			}
			
			// The wrap check must come before indexOf, or the last element would ask for the index
			// one past the end. A component not on the list gets null; a component listed twice is
			// found at its first position.
			if( current==fComponentOrder.lastElement() ){
				return (Component)fComponentOrder.firstElement();
			}else{
				int iCurrentLoc = fComponentOrder.indexOf( current );
				if( iCurrentLoc == -1 ){
					return null;
				}else{
					return (Component)fComponentOrder.elementAt( iCurrentLoc+1 );
				}
			}
		}

		public Component getComponentBefore( Container parent, Component current ) {
			if( fComponentOrder.isEmpty() ){
				return null;
			}
			
			// This mirrors getComponentAfter: the first element wraps to the last, which also
			// keeps index-1 from going negative.
			if( current==fComponentOrder.firstElement() ){
				return (Component)fComponentOrder.lastElement();
			}else{
				int iCurrentLoc = fComponentOrder.indexOf( current );
				if( iCurrentLoc == -1 ){
					return null;
				}else{
					return (Component)fComponentOrder.elementAt( iCurrentLoc-1 );
				}
			}
		}
		
		public void addComponentToTraverse( Component comp ){
			fComponentOrder.add( comp );
		}
		
		/**
		 * Raw Vector of Component; it grows past its initial capacity of 10 on its own.
		 */
		Vector fComponentOrder = new Vector(10); 
	};	
	
	/**
	 * Specifies that labels be placed to the left of their controls.
	 */
	public final static int LABEL_LEFT_OF_CONTROL = 0x0;
	
	/**
	 * Specifies that labels be placed above their controls.
	 */
	public final static int LABEL_ABOVE_CONTROL = 0x1;
	
	/**
	 * Specifies that a colon not be added to each label.
	 */
	public final static int LABEL_NO_COLON = 0x2;
	
	/**
	 * Add a colon after a label if it is selected (default).	
	 */
	public final static int LABEL_ADD_COLON_IF_NEEDED = 0x0;
	
	/**
	 * Add component to components that are traversable by mnemonic, tab key.
	 */
	public final static int COMPONENT_ON_TRAVERSE_LIST = 0x0;
	
	/**
	 * Do not add component to components that are traversable by mnemonic, tab
	 * key.
	 */
	public final static int COMPONENT_OFF_TRAVERSE_LIST = 0x4; 
		
    /**
     * Do not expand the item to fill all of its available space (default).
     * (Only allowed for {@link #addLine(JComponent,int)}.)
     */
    public static final int DO_NOT_EXPAND_VERTICAL = 0x0;

    /**
     * Expand this item to occupy all of its area in the layout. When
     * this component exists in its own collapsable panel, it will grow
     * with that container.
     * (Only allowed for {@link #addLine(JComponent,int)}.)
     */
    public static final int EXPAND_VERTICAL = 0x8;
	
	
   
    /**
     * Constructs the panel and allows its 
     * {@link TMStyleGuideFocusTraversalPolicy} to be shared by specifying another
     * panel whose {@link TMStyleGuideFocusTraversalPolicy} is used.
     * @param existingPanel Panel whose {@link TMStyleGuideFocusTraversalPolicy}
     * is shared, or <code>null</code> to create a new one
     */
    public TMAbstractStyleGuideJPanel( TMAbstractStyleGuideJPanel existingPanel ) {
    	super( new GridBagLayout() );
    	setFocusable(true);
    	// With null this panel gets its own policy; otherwise it appends to the other panel's
    	// list, so the order spans both panels.
    	if( existingPanel==null ){
    		fTraversalPolicy = new TMStyleGuideFocusTraversalPolicy();
    	}else{
    		fTraversalPolicy = existingPanel.getTMStyleGuideFocusTraversalPolicy();
    	}

    	// Being a focus cycle root makes this panel consult its policy for tab traversal inside
    	// it.
    	setFocusCycleRoot( true );
        setFocusTraversalPolicy( fTraversalPolicy );
    	setLayout(new java.awt.GridBagLayout());

    	fCurRow = 0;
    }
    
    public TMStyleGuideFocusTraversalPolicy getTMStyleGuideFocusTraversalPolicy(){
        return fTraversalPolicy;
    }
    
    public void addLine( String label, JComponent comp ){
		addLine( new MJLabel(label), comp, 0 );
	}
        
    public void addLine( String label, JComponent comp, int options ){
		addLine( new MJLabel(label), comp, options );
	}

    public void addLine( MJLabel label, JComponent comp ){
		addLine( label, comp, 0 );
	}

	

    public void addLine( MJLabel label, JComponent comp, int options ){
    	
    	// A colon is appended unless LABEL_NO_COLON is set. The endsWith test keeps a label that
    	// already ends in ":" from getting a second one. The label passed in is changed in place.
    	if( !isOptionSelected( options, LABEL_NO_COLON ) ){
    		if( !label.getText().endsWith(":") ){
    			label.setText(label.getText() + ":");
    		}
    	}

    	java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
    	c.gridx = getLabelColumn();
    	c.gridy = fCurRow;
    	// -1 is GridBagConstraints.RELATIVE: the label is next-to-last in its row, and the control
    	// after it takes the REMAINDER.
    	c.gridwidth = -1;
    	c.gridheight = ROW_HEIGHT;
    	c.weightx = NO_WEIGHT;
    	c.weighty = NO_WEIGHT;
    	c.fill = java.awt.GridBagConstraints.NONE;
    	
        if( isOptionSelected( options, LABEL_ABOVE_CONTROL ) ){
        	// Only half the spacing goes on top, so neighbouring rows add up to roughly the full
        	// spacing. Above-style labels get no bottom or right inset; left-style labels keep the
        	// bottom inset and sit 1 pixel from the control.
        	c.insets = new java.awt.Insets(getVerticalComponentSpacing()/2, getLeftInset(), NO_INSET, NO_INSET);
        	c.anchor = java.awt.GridBagConstraints.WEST;        	
        	label.setHorizontalTextPosition( SwingConstants.LEFT );
        }else{
        	c.insets = new java.awt.Insets(getVerticalComponentSpacing()/2, getLeftInset(), getBottomInset(), 1);
        	c.anchor = java.awt.GridBagConstraints.EAST;
        	label.setHorizontalTextPosition( SwingConstants.RIGHT );
        }
        
        label.setLabelFor(comp);
        add(label, c);

        java.awt.GridBagConstraints c2 = new java.awt.GridBagConstraints();
        
        // Did user ask for component to be on its own line?
        if( isOptionSelected( options, LABEL_ABOVE_CONTROL ) ){
        	// The control moves to its own row under the label, in the label column, so one call
        	// uses two rows.
        	fCurRow++;
        	c2.gridx = getLabelColumn();
        	c2.insets = new java.awt.Insets(VERTDIST_LABEL_COMPONENT, getLeftInset(), getVerticalComponentSpacing()/2, getRightInset());
        }else{
        	c2.gridx = getComponentColumn();
        	c2.insets = new java.awt.Insets(getTopInset(), 1, getVerticalComponentSpacing()/2, getRightInset());
        }
        c2.gridy = fCurRow;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.gridheight = ROW_HEIGHT;
        c2.weightx = EXPAND_WEIGHT;
        c2.weighty = NO_WEIGHT;
        c2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        c2.anchor = java.awt.GridBagConstraints.WEST;

    	add(comp, c2);
    	
    	// Only the control joins the focus list, never the label; setLabelFor ties the label's
    	// mnemonic to the control.
    	if( !isOptionSelected( options, COMPONENT_OFF_TRAVERSE_LIST ) ){
            getTMStyleGuideFocusTraversalPolicy().addComponentToTraverse(comp);
    	}
    	
    	fCurRow++;
    }
    
    
    public void addLine( JComponent comp ){
    	addLine(comp, DO_NOT_EXPAND_VERTICAL);
    }
    
    /**
     * Add a JComponent on its own line.
     * @param comp The component to be added to the current row.
     * @param expand Indicate whether the component should expand vertically.
     */
    public void addLine( JComponent comp, boolean expand){
        if(expand)
        addLine(comp, EXPAND_VERTICAL);
        else
        addLine(comp, DO_NOT_EXPAND_VERTICAL);
    }
    
    
    /**
     * Add a JComponent on its own line.
     * @param comp The component to be added to the current row.
     * @param options Selects the expansion behavior (must be the value
     * {@link #EXPAND_VERTICAL} or {@link #DO_NOT_EXPAND_VERTICAL}.
     */
    public void addLine( JComponent comp, int options ){
        // The component spans the whole row from the label column. Only EXPAND_VERTICAL and
        // COMPONENT_OFF_TRAVERSE_LIST are examined; label options have no effect.
        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
        c.gridx = getLabelColumn();
        c.gridy = fCurRow;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = ROW_HEIGHT;
        c.weightx = EXPAND_WEIGHT;

        // Is user is asking for a vertical expansion of this
        // particular component?
        if( isOptionSelected( options, EXPAND_VERTICAL ) ){
        	// A non-zero weighty lets this row take the panel's extra height, and BOTH fill makes
        	// the component grow into it.
        	c.weighty = EXPAND_WEIGHT;
        	c.fill = java.awt.GridBagConstraints.BOTH;
        }else{
        	c.weighty = NO_WEIGHT;
	        c.fill = java.awt.GridBagConstraints.HORIZONTAL;	        
        }
        
        c.insets = new java.awt.Insets( getTopInset(), getLeftInset(), NO_INSET, getRightInset());
        c.anchor = GridBagConstraints.WEST;

        add(comp,c);
        
    	if( !isOptionSelected( options, COMPONENT_OFF_TRAVERSE_LIST ) ){
            getTMStyleGuideFocusTraversalPolicy().addComponentToTraverse(comp);
        }
        
        fCurRow++;
    	
	}
	
	/**
	 * Add a {@link MJButton} to the panel and align it to the
	 * right side of the panel.
	 * @param button Button to be added to the panel
	 * @param options 	{@link TMAbstractStyleGuideJPanel.COMPONENT_OFF_TRAVERSE_LIST}
	 * 	or {@link TMAbstractStyleGuideJPanel.COMPONENT_ON_TRAVERSE_LIST}.
	 */
	public void addRightButton( MJButton button, int options ){
		// gridx and gridy keep their default RELATIVE, so the button's cell follows the previously
		// added component rather than using fCurRow. fCurRow still advances for later lines.
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		c.gridwidth = BUTTON_GRID_WIDTH;
		c.gridheight = ROW_HEIGHT;
		c.weightx = NO_WEIGHT;
		c.weighty = NO_WEIGHT;
		c.fill = java.awt.GridBagConstraints.NONE;
		c.insets = new java.awt.Insets(getTopInset(), getLeftInset(), getBottomInset(), getRightInset());
		c.anchor = java.awt.GridBagConstraints.EAST;
		add(button, c);
		if( !isOptionSelected( options, COMPONENT_OFF_TRAVERSE_LIST ) ){
		    getTMStyleGuideFocusTraversalPolicy().addComponentToTraverse(button);
		}
		fCurRow++;
	}

	/**
	 * Sets a titled border using the supplied String
	 * @param title
	 * 		Title to appear in the panel border
	 */
	public void setBorder( final String title ){
	    setBorder( BorderFactory.createTitledBorder( 
	            BorderFactory.createEtchedBorder(), 
	            title ) );
    }
    
    
    /**
     * Returns the column in which labels are to be placed 
     * in the layout - <b>subclass should override</b>
     * @return the label column
     */
    protected abstract int getLabelColumn();
	
    /**
     * Returns the column in which components are to be placed 
     * in the layout - <b>subclass should override</b>
     * @return the component column
     */
	protected abstract int getComponentColumn();

    /**
     * Returns the left inset - <b>subclass should override</b>
     * @return the left inset
     */
	protected abstract int getLeftInset();

    /**
     * Returns the right inset - <b>subclass should override</b>
     * @return the right inset
     */
	protected abstract int getRightInset();

    /**
     * Returns the top inset - <b>subclass should override</b>
     * @return the top inset
     */
	protected abstract int getTopInset();

    /**
     * Returns the bottom inset - <b>subclass should override</b>
     * @return the bottom inset
     */
	protected abstract int getBottomInset();
	
    /**
     * Returns the spacing between rows of components and/or of labels and components:
     * <i>half</i> of spacing is applied to top and bottom.
     * - <b>subclass should override</b>
     * @return the vertical component spacing
     */
	protected abstract int getVerticalComponentSpacing();
	
  
	
	
	/**
	 * Options are bit flags combined with |; for example, LABEL_ABOVE_CONTROL | LABEL_NO_COLON =
	 * 3. Zero-valued constants such as LABEL_LEFT_OF_CONTROL always test as selected, since
	 * anything & 0 equals 0.
	 */
	private boolean isOptionSelected( int options, int value){
		return( ( options & value ) == value );
	}
	
	/**
     * Index of row we are currently on.
     */
    private int fCurRow;

    /**
     * This may be the same object as another panel's policy; see the constructor.
     */
    private TMStyleGuideFocusTraversalPolicy fTraversalPolicy;
	
    /**
     * Components are this many rows high.
     */
	private static final int ROW_HEIGHT = 1;

    /**
     * When there isn't a spacing between grid positions of the layout.
     */
	private static final int NO_INSET = 0;
	
	
    /**
     * When there isn't a weight given to a grid position of a layout.
     */
	private static final double NO_WEIGHT = 0;
	
    /**
     * When there is weight given to a grid position of a layout.
     */
	private static final double EXPAND_WEIGHT = 1.0;
	
    /**
     * Vertical distance between a label and its component when the label
     * is placed above the component.
     */
	private static final int VERTDIST_LABEL_COMPONENT = 3;

    /**
     * Horizontal distance between a label and its component.
     */
	private static final int HORZDIST_LABEL_COMPONENT = 3;
		
    /**
     * Button Grid Width.
     */
	private static final int BUTTON_GRID_WIDTH = 2;
		
};
