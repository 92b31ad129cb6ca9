package com.mathworks.toolbox.testmeas.tmswing;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Assert;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;

/**
 * This is an abstract class for use in maintaining compliance with the
 * TestMeas style guide. It places components according to the style guide
 * rules. It also handles focus traversal correctly.
 * <p>
 * Classes which extend this class need to override the following methods in
 * order to set the appropriate insets for the components, and to specify
 * whether labels are placed left of their components or above them:
 * <pre>
 * protected abstract int getLabelColumn();
 * protected abstract int getComponentColumn();
 * protected abstract int getLeftInset();
 * protected abstract int getRightInset();
 * protected abstract int getTopInset();
 * protected abstract int getBottomInset();
 * protected abstract int getVerticalComponentSpacing();
 * </pre>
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
 * This panel uses a {@link java.awt.GridBagConstraints} object to place all of
 * the components. 
 *
 * @see javax.swing.JComponent
 * @see javax.swing.JPanel
 * @see javax.swing.JRootPane
 * @see java.awt.FocusTraversalPolicy
 * @see java.awt.GridBagConstraints
 */
public abstract class TMAbstractStyleGuideJPanel extends MJPanel {

    /**
     * The column in which the label should be placed on the left.
     */
    public static final int LABEL_LEFT_OF_CONTROL = 0;

    /**
     * The column in which the label should be placed on the above.
     */
    public static final int LABEL_ABOVE_CONTROL = 1;

    /**
     * Do not add a colon to the label.
     */
    public static final int LABEL_NO_COLON = 2;

    /**
     * Add a colon to the label if it does not already have one.
     */
    public static final int LABEL_ADD_COLON_IF_NEEDED = 0;
                              
    /**
     * Keyboard focus traversal is enabled for this component.
     */
    public static final int COMPONENT_ON_TRAVERSE_LIST = 0;

    /** 
     * Keyboard focus traversal is disabled for this component.
     */
    public static final int COMPONENT_OFF_TRAVERSE_LIST = 4;

    /**
     * This component should not need to expand vertically with others.
     */
    public static final int DO_NOT_EXPAND_VERTICAL = 0;

    /**
     * This component should expand vertically with others.
     */
    public static final int EXPAND_VERTICAL = 8;

    protected static final double EXPAND_WEIGHT = 1.0;  
    protected static final double NO_WEIGHT = 0.0;
    protected static final int ROW_HEIGHT = 1;
    protected static final int NO_INSET = 0;
    protected static final int VERTDIST_LABEL_COMPONENT = 3;
    protected static final int HORZDIST_LABEL_COMPONENT = 3;
    protected static final int BUTTON_GRID_WIDTH = 2;

    private int fCurRow; // current row in the panel
    private TMStyleGuideFocusTraversalPolicy fTraversalPolicy;


    /**
     * Specifies the column in which labels are placed in this panel when they 
     * are NOT next to the component that they are labeling. When labels are  
     * placed next to their components, the label is placed in the column to 
     * the left of the column where the component is placed.
     * 
     * @return the no label column
     */
    protected abstract int getLabelColumn();


    /**
     * Specifies the column in which components are placed in this panel and 
     * when their labels are NOT next to the component that they are labeling.
     * When labels are placed next to their components, the label is placed in
     * the column to the left of the column where the component is placed.
     * 
     * @return the component column
     */
    protected abstract int getComponentColumn();

    
    /**
     * Specifies the inset on the left side of the panel.
     * 
     * @return the left inset
     */
    protected abstract int getLeftInset();
    
    
    /**
     * Specifies the inset on the right side of the panel.
     * 
     * @return the right inset
     */
    protected abstract int getRightInset();


    /**
     * Specifies the inset on the top side of the inset.
     * 
     * @return the top inset
     */
    protected abstract int getTopInset();


    /**
     * Specifies the inset on the bottom side of the inset.
     * 
     * @return the bottom inset
     */
    protected abstract int getBottomInset();

    
    /**
     * Specifies the amount of space that is placed in between two components
     * that are directly on top of or below each other. This is added in addition
     * to the bottom outset of the component on the top.
     * 
     * @return the vertical component outset
     */
    protected abstract int getVerticalComponentSpacing();

    
    /**
     * Constructs an empty <code>TMAbstractStyleGuideJPanel</code>.
     *
     * @param existingTraversalPanel Some panels may require the components to
     * traverse across two panels and will need to pass in an joining panel. If
     * you are not trying to have components traverse across separate panels,
     * then just pass in <code>null</code>.
     *
     * @see javax.swing.JPanel
     */
    public TMAbstractStyleGuideJPanel(TMAbstractStyleGuideJPanel 
                                      existingTraversalPanel) {
        super(new GridBagLayout());

        // Lets the panel itself take keyboard focus.
        this.setFocusable(true);
        
        // If a panel is passed in, both panels share one policy and one list, so Tab order runs
        // through the components of both panels in the order they were added.
        if (existingTraversalPanel == null) {
            fTraversalPolicy = new TMStyleGuideFocusTraversalPolicy();
        } else {
            fTraversalPolicy = existingTraversalPanel.getTMStyleGuideFocusTraversalPolicy();
        }            
        
        /*
         * Make sure that focus traversal is enabled within this panel.
         * All components that want focus traversal to be conducted within 
         * their descendant components need to have this property.
         * Other than that, all components that are focus cycle roots need
         * to implement the <code>FocusTraversalPolicy</code> class as well.
         */
        this.setFocusCycleRoot(true);

        /*
         * Each panel uses a TMStyleGuideFocusTraversalPolicy, either its own
         * or the one of the existing traversal panel. Every component that is
         * added to the panel is added to that traversal list.
         */
        this.setFocusTraversalPolicy(fTraversalPolicy);

        this.setLayout(new GridBagLayout());

        fCurRow = 0;
    }


    /**
     * Returns the <code>TMStyleGuideFocusTraversalPolicy</code> for this
     * panel. This focus traversal panel can be used as the second panel 
     * if you want components to traverse their focus correctly over two 
     * different panels.
     */
    public TMStyleGuideFocusTraversalPolicy 
    getTMStyleGuideFocusTraversalPolicy() {
        return fTraversalPolicy;
    }


    /**
     * Adds a labeled {@link java.awt.Component} to this panel. The component is
     * added with focus traversal enabled.
     * <p>
     * The label string is turned into an {@link com.mathworks.mwswing.MJLabel}. 
     * Labels are always placed in the leftmost column, and are always
     * right-aligned. If the label does not end with a colon (:) character, one
     * will be added for you.
     * <p>
     * The component is placed in the next column to the label, and is 
     * left-aligned.
     * 
     * @param label  a String which is the text of the label for the component.
     * @param component  the component to add in the panel. This component is
     * added with focus traversal enabled
     * 
     * @see com.mathworks.mwswing.MJLabel
     */
    public void addLine(String label, JComponent component){
        MJLabel jLabel = new MJLabel(label);
        addLine(jLabel, component);
    }

    
    /**
     * Adds a labeled {@link java.awt.Component} to this panel.
     * <p>
     * The label string is turned into an {@link com.mathworks.mwswing.MJLabel}. 
     * If the option <code>LABEL_ABOVE_CONTROL</code> is selected, then the 
     * label is placed directly above the component in the panel, and the 
     * component stretches out to fill the width of the panel.
     * <p>
     * If the option <code>LABEL_LEFT_OF_CONTROL</code> is selected, then the 
     * label is placed in the leftmost column, and is always right-aligned. The 
     * component is placed in the next column to the label, and is 
     * left-aligned.
     * <p>
     * If the label does not end with a colon (:) character, one will be added 
     * for you unless the option <code>LABEL_NO_COLON</code> is selected. 
     * <p>In addition to the label options, the following component options are
     * available:
     * <p><code>COMPONENT_ON_TRAVERSE_LIST</code> - Adds the component to the 
     * keyboard focus traversal list.
     * <p><code>COMPONENT_OFF_TRAVERSE_LIST</code> - Does not add the component 
     * to the keyboard focus traversal list.
     * 
     * @param label  a String which is the text of the label for the component.
     * @param component  the component to add in the panel.
     * @param options options for labels and components
     * 
     * @see com.mathworks.mwswing.MJLabel
     */
    public void addLine(String label, JComponent component, int options){
        MJLabel jLabel = new MJLabel(label);
        addLine(jLabel, component, options);
    }


    /**
     * Adds a labeled {@link java.awt.Component} to this panel. The component is
     * added with focus traversal enabled.
     * <p>
     * Labels are always placed in the leftmost column, and are always
     * right-aligned. If the label does not end with a colon (:) character, one
     * will be added for you.
     * <p>
     * The component is placed in the next column to the label, and is 
     * left-aligned.
     * 
     * @param label  the label for the component.
     * @param component  the component to add in the panel. This component is
     * added with focus traversal enabled
     * 
     * @see com.mathworks.mwswing.MJLabel
     */
    public void addLine(MJLabel label, JComponent component){
        addLine(label, component, COMPONENT_ON_TRAVERSE_LIST);
    }


    /**
     * Adds a labeled {@link java.awt.Component} to this panel.
     * <p>
     * If the option <code>LABEL_ABOVE_CONTROL</code> is selected, then the 
     * label is placed directly above the component in the panel, and the 
     * component stretches out to fill the width of the panel.
     * <p>
     * If the option <code>LABEL_LEFT_OF_CONTROL</code> is selected, then the 
     * label is placed in the leftmost column, and is always right-aligned. The 
     * component is placed in the next column to the label, and is 
     * left-aligned.
     * <p>
     * If the label does not end with a colon (:) character, one will be added 
     * for you unless the option <code>LABEL_NO_COLON</code> is selected. 
     * <p>In addition to the label options, the following component options are
     * available:
     * <p><code>COMPONENT_ON_TRAVERSE_LIST</code> - Adds the component to the 
     * keyboard focus traversal list.
     * <p><code>COMPONENT_OFF_TRAVERSE_LIST</code> - Does not add the component 
     * to the keyboard focus traversal list.
     * 
     * @param label  the label for the component.
     * @param component  the component to add in the panel.
     * @param options options for labels and components
     * 
     * @see com.mathworks.mwswing.MJLabel
     */
    public void addLine(MJLabel label, JComponent component, int options){
        // The label must not be null either, because its text is read before anything is added.
        Assert._assert(
            component != null,
            "null component passed to TMAbstractStyleGuideJPanel.addLine()");
        
        // The colon is added unless LABEL_NO_COLON is set. Empty text becomes ":", and text
        // already ending in ":" is left as is.
        if (!isOptionSelected(options, LABEL_NO_COLON)) {
            // Make sure the label ends with a ':'
            if(!label.getText().endsWith(":")){
                label.setText(label.getText() + ":");
            }
        }

        GridBagConstraints gbc = new GridBagConstraints();

        // Add the label
        gbc.gridx = getLabelColumn();
        gbc.gridy = fCurRow;
        // RELATIVE makes the label end at the next-to-last cell, and the component's REMAINDER
        // then closes the row. Together they keep one label and one component per grid row.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = ROW_HEIGHT;
        gbc.weightx = NO_WEIGHT;
        gbc.weighty = NO_WEIGHT;
        gbc.fill = GridBagConstraints.NONE;

        // Only the first row gets the panel's top inset; every later row gets half of the vertical
        // spacing.
        int topInset;
        if(fCurRow == 0) {
            topInset = getTopInset();
        } else {
            // The vertical spacing is split between neighbouring rows: the ceiling of half goes on
            // this row's top and the floor of half on the row above's bottom, so the two add up to
            // the whole spacing. With 10 that is 5 + 5; with 3 it is 2 + 1.
            topInset = (int)Math.ceil((getVerticalComponentSpacing()/2.0));;
        }

        // The label sits on its own row with no bottom inset. The component's top inset of
        // VERTDIST_LABEL_COMPONENT supplies the gap between them.
        if (isOptionSelected(options, LABEL_ABOVE_CONTROL)) {
            gbc.insets = new Insets(topInset,
                                    getLeftInset(),
                                    NO_INSET,
                                    NO_INSET);
            gbc.anchor = GridBagConstraints.WEST;
            label.setHorizontalTextPosition(JLabel.LEFT);
        } else {     // LABEL_LEFT_OF_CONTROL
            // The label and its component share a 3-pixel gap: the label keeps floor(1.5) = 1 on
            // its right and the component ceil(1.5) = 2 on its left.
            gbc.insets = new Insets(topInset,
                                    getLeftInset(),
                                    (int)Math.floor((getVerticalComponentSpacing()/2.0)),
                                    (int)Math.floor((HORZDIST_LABEL_COMPONENT/2.0)));
            gbc.anchor = GridBagConstraints.EAST;
            label.setHorizontalTextPosition(JLabel.RIGHT);
        }

        // Associates the label with the component, so the label's mnemonic moves focus to the
        // component.
        label.setLabelFor(component);
        this.add(label, gbc);

        // Add the component
        GridBagConstraints gbc2 = new GridBagConstraints(); 
        if (isOptionSelected(options, LABEL_ABOVE_CONTROL)) {
            // A label above its control uses two grid rows. The component goes on the next row,
            // starting at the label column and spanning to the end of the row.
            fCurRow++;
            gbc2.gridx = getLabelColumn();
            gbc2.insets = new Insets(VERTDIST_LABEL_COMPONENT,
                                     getLeftInset(),
                                     (int)Math.floor((getVerticalComponentSpacing()/2.0)),
                                     getRightInset());
        } else {      // LABEL_LEFT_OF_CONTROL
            gbc2.gridx = getComponentColumn();
            // This uses the same top inset as the label, so both start at the same height on the
            // shared row.
            gbc2.insets = new Insets(topInset,
                                     (int)Math.ceil((HORZDIST_LABEL_COMPONENT/2.0)),
                                     (int)Math.floor((getVerticalComponentSpacing()/2.0)),
                                     getRightInset());
        }

        gbc2.gridy = fCurRow;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.gridheight = ROW_HEIGHT;
        gbc2.weightx = EXPAND_WEIGHT;
        gbc2.weighty = NO_WEIGHT;
        // A horizontal weight of 1 with HORIZONTAL fill lets the component take the extra width
        // without growing vertically.
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.anchor = GridBagConstraints.WEST;
        this.add(component, gbc2);

        // Only COMPONENT_OFF_TRAVERSE_LIST is tested, because the ON value is 0 and always tests
        // true. Components join the traversal list in the order they are added, which sets the Tab
        // order.
        if (isOptionSelected(options, COMPONENT_OFF_TRAVERSE_LIST)) {
            // do nothing
        } else {
            getTMStyleGuideFocusTraversalPolicy().
                addComponentToTraverse(component);
        }
        
        // The next line starts below this one.
        fCurRow++;
    }


    /**
     * Adds a component to this panel. The component is added with focus
     * traversal enabled. The component is expected to already have a label
     * associated with it.
     * <p>
     * The component is placed in the next column to the label, and is 
     * left-aligned. All components added with this method are set so that they
     * are NOT expand vertically with the available space in the panel.
     * 
     * @param component  the component to add in the panel.
     */
    public void addLine(JComponent component){
        addLine(component, COMPONENT_ON_TRAVERSE_LIST);        
    }
    
    
    /**
     * Adds a component to this panel. The component is expected to already have
     * a label associated with it.
     * <p>
     * The component is placed in the next column to the label, and is 
     * left-aligned.
     * 
     * @param component  the component to add in the panel.
     * @param expandVertically whether or not the component should be forced
     * to expand to the maximum amount of vertical space available in the panel.
     */
    public void addLine(JComponent component, boolean expandVertically){
        // The boolean is turned into flags; focus traversal stays enabled in both cases.
        if (expandVertically) {
            addLine(component, EXPAND_VERTICAL | COMPONENT_ON_TRAVERSE_LIST);   
        } else {
            addLine(component, DO_NOT_EXPAND_VERTICAL | COMPONENT_ON_TRAVERSE_LIST);
        }
    }


    /**
     * Adds a component to this panel. The component is expected to already have
     * a label associated with it.
     * <p>
     * The component is placed in the next column to the label, and is 
     * left-aligned.
     * <p>In addition to the label options, the following component options are 
     * available:
     * <p><code>COMPONENT_ON_TRAVERSE_LIST</code> - Adds the component to the 
     * keyboard focus traversal list.
     * <p><code>COMPONENT_OFF_TRAVERSE_LIST</code> - Does not add the component 
     * to the keyboard focus traversal list.
     * <p><code>EXPAND_VERTICAL</code> - Forces the component to expand to the 
     * maximum amount of vertical space available in the panel. If this option 
     * is not selected, then the component will not necessarily expand as much 
     * as possible vertically.
     * <p><code>DO_NOT_EXPAND_VERTICAL</code> - Does not try and expand the 
     * component to the maximum amount of vertical space available in the 
     * panel.
     * 
     * @param component  the component to add in the panel.
     * @param options options for components
     */
    public void addLine(JComponent component, int options){
        Assert._assert(
                component != null,
                "null component passed to TMAbstractStyleGuideJPanel.addLine()");

        GridBagConstraints gbc2 = new GridBagConstraints(); 
        // The component starts at the label column and runs to the end of the row, so it spans the
        // label and component columns.
        gbc2.gridx = getLabelColumn();
        gbc2.gridy = fCurRow;
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.gridheight = ROW_HEIGHT;
        gbc2.weightx = EXPAND_WEIGHT;
        // EXPAND_VERTICAL gives the component a vertical weight and BOTH fill, so it takes the
        // spare height of the panel.
        if (isOptionSelected(options, EXPAND_VERTICAL)) {
            gbc2.weighty = EXPAND_WEIGHT;
            gbc2.fill = GridBagConstraints.BOTH;
        } else {
            gbc2.weighty = NO_WEIGHT;
            gbc2.fill = GridBagConstraints.HORIZONTAL;
        }
        // This is true only on the first row, because NO_INSET is 0. That row gets the panel's top
        // inset instead of half of the spacing.
        if (fCurRow == NO_INSET) {
            gbc2.insets = new Insets(getTopInset(), 
                                     getLeftInset(),
                                     (int)Math.floor((getVerticalComponentSpacing()/2.0)),
                                     getRightInset());
        } else {
            gbc2.insets = new Insets((int)Math.ceil((getVerticalComponentSpacing()/2.0)),
                                     getLeftInset(),
                                     (int)Math.floor((getVerticalComponentSpacing()/2.0)),
                                     getRightInset());
        }
        gbc2.anchor = GridBagConstraints.WEST;
        this.add(component, gbc2);
        
        if (isOptionSelected(options, COMPONENT_OFF_TRAVERSE_LIST)) {
            // do nothing
        } else {
            getTMStyleGuideFocusTraversalPolicy().
                addComponentToTraverse(component);
        }
        
        fCurRow++;
    }

    
    /**
     * Adds a group of components to the next line. By default the last column
     * of this 2D array is expanded to fill any extra space. Each dimension
     * of <code>components</code> must have a length above 0.
     * <p>
     * The components are left-aligned. All components added with this method 
     * are set so that they are NOT expand vertically with the available space 
     * in the panel.
     * <p>The components are added to the keyboard focus traversal list.
     * <p>This method will create a new panel and place the passed 
     * components relative to each other. This new panel is then added
     * to this panel.
     *
     * @param components a 2D array of the components to place in
     * the next line
     */
    public void addLine(JComponent[][] components){
        Assert._assert(
                components != null,
                "null components passed to TMAbstractStyleGuideJPanel.addLine()");
        Assert._assert(
                components.length > 0,
                "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()");
        
        // The length check above comes before components[0] is read. The default column to expand
        // is the last column of the first row.
        addLine(components, COMPONENT_ON_TRAVERSE_LIST, components[0].length - 1);
    }

    
    /**
     * Adds a group of components to the next line. By default the last column
     * of this 2D array is expanded to fill any extra space. Each dimension
     * of <code>components</code> must have a length above 0.
     * <p>
     * The components are left-aligned.
     * <p>The following component options are available:
     * <p><code>COMPONENT_ON_TRAVERSE_LIST</code> - Adds the components to the 
     * keyboard focus traversal list.
     * <p><code>COMPONENT_OFF_TRAVERSE_LIST</code> - Does not add the components 
     * to the keyboard focus traversal list.
     * <p><code>EXPAND_VERTICAL</code> - Expands the components vertically
     * with the available space in the panel.
     * <p>This method will create a new panel and place the passed 
     * components relative to each other. This new panel is then added
     * to this panel. A <code>MJPanel</code> grid is created in which every 
     * element of <code>components</code> is placed. Be careful in constructing
     * <code>components</code> so that there are the same number of columns
     * for each of the rows.
     * 
     * @param components a 2D array of the components to place in
     * the next line
     * @param options the options listed above
     * 
     * @see com.mathworks.mwswing.MJPanel
     */
    public void addLine(JComponent[][] components, int options){
        Assert._assert(
                components != null,
                "null components passed to TMAbstractStyleGuideJPanel.addLine()");
        Assert._assert(
                components.length > 0,
                "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()");
        
        addLine(components, options, components[0].length - 1);
    }


    /**
     * Adds a group of components to the next line. The column
     * <code>colToExpand</code> (the last column if it is -1) is expanded to
     * fill any extra space. Each dimension of <code>components</code> must
     * have a length above 0.
     * <p>
     * The components are left-aligned.
     * <p>The following component options are available:
     * <p><code>COMPONENT_ON_TRAVERSE_LIST</code> - Adds the components to the 
     * keyboard focus traversal list.
     * <p><code>COMPONENT_OFF_TRAVERSE_LIST</code> - Does not add the components 
     * to the keyboard focus traversal list.
     * <p><code>EXPAND_VERTICAL</code> - Expands the components vertically
     * with the available space in the panel.
     * <p>This method will create a new panel and place the passed 
     * components relative to each other. This new panel is then added
     * to this panel. A <code>MJPanel</code> grid is created in which every 
     * element of <code>components</code> is placed. Be careful in constructing
     * <code>components</code> so that there are the same number of columns
     * for each of the rows.
     * 
     * @param components a 2D array of the components to place in
     * the next line
     * @param options the options listed above
     * @param colToExpand the column to expand so that it should take up
     * any extra width the panel has to offer
     * 
     * @see com.mathworks.mwswing.MJPanel
     */
    public void addLine(JComponent[][] components, int options, 
                        int colToExpand){
        Assert._assert(
            components != null,
            "null components passed to TMAbstractStyleGuideJPanel.addLine()");
        Assert._assert(
            components.length > 0,
            "components.length < 1 passed to TMAbstractStyleGuideJPanel.addLine()");
        Assert._assert(
            colToExpand >= -1,
            "colToExpand < -1 passed to TMAbstractStyleGuideJPanel.addLine()");
        // A value equal to components[0].length matches no column, so no cell gets horizontal
        // weight.
        Assert._assert(
            colToExpand <= components[0].length,
            "colToExpand > components[0].length passed to TMAbstractStyleGuideJPanel.addLine()");

        // -1 is shorthand for the last column of the first row.
        if (colToExpand == -1) {
            colToExpand = components[0].length - 1;
        }
        
        // The grid is built in its own panel and then added as a single line of this panel. Its
        // children join the traversal list row by row, before newPanel itself is placed.
        MJPanel newPanel = new MJPanel(new GridBagLayout());
        
        // Add everything to newPanel
        for(int row = 0; row < components.length; row++) {
            int column;
            Assert._assert(
                components[row].length > 0,
                "components.[" + new Integer(row)  + "].length < 1 passed to TMAbstractStyleGuideJPanel.addLine()");

            int topInset;
            int bottomInset;
            // The inner grid has no inset above its first row or below its last row. The spacing
            // around the whole grid comes from the addLine call that places newPanel.
            if(row == 0) {
                topInset = NO_INSET;
            } else {
                topInset = (int)Math.ceil((getVerticalComponentSpacing()/2.0));;
            }
            if(row == components.length - 1) {
                bottomInset = NO_INSET;
            } else {
                bottomInset = (int)Math.floor((getVerticalComponentSpacing()/2.0));
            }
                        
            // One constraints object is reused for every cell in the row. This works because
            // GridBagLayout stores a copy of the constraints when each component is added.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = row;
            gbc.gridwidth = 1;
            gbc.gridheight = ROW_HEIGHT;
            if (isOptionSelected(options, EXPAND_VERTICAL)) {
                gbc.weighty = EXPAND_WEIGHT;
                gbc.fill = GridBagConstraints.BOTH;
            } else {
                gbc.weighty = NO_WEIGHT;
                gbc.fill = GridBagConstraints.HORIZONTAL;
            }
            gbc.anchor = GridBagConstraints.WEST;

            // Add each element to the row
            int currentCol = 0;
            // Every cell except the last is placed here. The last cell is handled after the loop,
            // so it can close the row with REMAINDER and have no right inset.
            for(column = 0; column < components[row].length - 1; column++) {
                // The first cell has no left inset; cells after it take ceil(1.5) = 2 on the left
                // and floor(1.5) = 1 on the right, giving a 3-pixel gap between cells.
                if (column == 0) {
                    gbc.insets = new Insets(topInset, 
                                            NO_INSET,
                                            bottomInset,
                                            (int)Math.floor((HORZDIST_LABEL_COMPONENT/2.0)));
                } else {
                    gbc.insets = new Insets(topInset, 
                                            (int)Math.ceil((HORZDIST_LABEL_COMPONENT/2.0)),
                                            bottomInset,
                                            (int)Math.floor((HORZDIST_LABEL_COMPONENT/2.0)));
                }
                
                // colToExpand is compared per row, so a row shorter than the first row may have no
                // expanding cell.
                if (colToExpand == column) {
                    gbc.weightx = EXPAND_WEIGHT;
                } else {
                    gbc.weightx = NO_WEIGHT;
                }
                gbc.gridx = column;

                JComponent jComponent = components[row][column];
                // A null cell becomes an empty MJPanel so the grid position is still occupied. Its
                // class name contains "JPanel", so the traversal list never takes it.
                if(jComponent == null) {
                    jComponent = new MJPanel();
                }
                // Add it to the row
                newPanel.add(jComponent, gbc);

                if (isOptionSelected(options, COMPONENT_OFF_TRAVERSE_LIST)) {
                    // do nothing
                } else {
                    getTMStyleGuideFocusTraversalPolicy().
                        addComponentToTraverse(jComponent);
                }
                currentCol++;
            }
            
            // After the loop, column equals the row's last index. A one-element row skips the
            // loop, so its only cell gets the 2-pixel left gap here.
            gbc.insets = new Insets(topInset,
                                    (int)Math.ceil((HORZDIST_LABEL_COMPONENT/2.0)), 
                                    bottomInset, 
                                    NO_INSET);
            if (colToExpand == column) {
                gbc.weightx = EXPAND_WEIGHT;
            } else {
                gbc.weightx = NO_WEIGHT;
            }
            gbc.gridx = column;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            
            JComponent jComponent = components[row][column];
            if(jComponent == null) {
                jComponent = new MJPanel();
            }
            // Add it to the row
            newPanel.add(jComponent, gbc);

            if (isOptionSelected(options, COMPONENT_OFF_TRAVERSE_LIST)) {
                // do nothing
            } else {
                getTMStyleGuideFocusTraversalPolicy().
                    addComponentToTraverse(jComponent);
            }
            
            // fCurRow advances once per inner row and once more when newPanel is added, so a 3-row
            // grid moves it by 4. GridBagLayout gives rows with no components no height.
            fCurRow++;
        }

        // Add newPanel to this panel
        addLine(newPanel, options);
    }


    /**
     * Adds a new button which is the width of two regular components to this
     * panel. The button is placed to right-justify with other components to
     * the right of it.
     *
     * @param button  the <code>MJButton</code> to add to this panel.
     * @param options options for the button
     * 
     * @see com.mathworks.mwswing.MJButton
     */
    public void addRightButton(MJButton button, int options){
        Assert._assert(button != null, "null button passed to " +
                       "TMAbstractStyleGuideJPanel.addRightButton()");

        // Place the button
        GridBagConstraints gbc = new GridBagConstraints();
        // The button spans two columns, covering the label and component columns.
        gbc.gridwidth = BUTTON_GRID_WIDTH;
        gbc.gridheight = ROW_HEIGHT;
        gbc.weightx = NO_WEIGHT;
        gbc.weighty = NO_WEIGHT;
        // With no fill and an EAST anchor, the button keeps its preferred size and sits against
        // the right edge.
        gbc.fill = GridBagConstraints.NONE;

        int topInset;
        if(fCurRow == 0) {
            topInset = getTopInset();
        } else {
            topInset = (int)Math.ceil((getVerticalComponentSpacing()/2.0));;
        }
       
        // gridx and gridy keep their RELATIVE defaults, so GridBagLayout places the button based
        // on the previous add, not on fCurRow. Within this class, this is the only place the
        // panel's bottom inset is used.
        gbc.insets = new Insets(topInset,
                                getLeftInset(),
                                getBottomInset(),
                                getRightInset());

        gbc.anchor = GridBagConstraints.EAST;
        this.add(button, gbc);

        if (isOptionSelected(options, COMPONENT_OFF_TRAVERSE_LIST)) {
            // do nothing
        } else {
            getTMStyleGuideFocusTraversalPolicy().
                addComponentToTraverse(button);
        }

        fCurRow++;
    }

    
    /**
     * Sets a border for this component to use.
     * 
     * @param title String title of the border
     */
    public void setBorder(String title){
        Assert._assert(title != null, "null title passed to " +
                       "TMAbstractStyleGuideJPanel.setBorder()");

        // This overload takes a title and builds an etched titled border. The title must not be
        // null.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.
                  createEtchedBorder(), title));
    }


    /**
     * Returns whether the specified option is selected. 
     *
     * @param   options    int representing all options selected
     * @param   option     the desired option to check for
     * @returns true if the specified option is selected
     */
    private boolean isOptionSelected(int options, int option) {
        // Options are bit flags combined with |, and a flag counts as selected when all of its
        // bits are set. The zero-valued constants (LABEL_LEFT_OF_CONTROL,
        // LABEL_ADD_COLON_IF_NEEDED, COMPONENT_ON_TRAVERSE_LIST, DO_NOT_EXPAND_VERTICAL) therefore
        // always test true, so callers test only the non-zero flags and treat the zero values as
        // the defaults. For example, options 5 (1 | 4) selects LABEL_ABOVE_CONTROL and
        // COMPONENT_OFF_TRAVERSE_LIST but not LABEL_NO_COLON (2).
        return ((options & option) == option);
    }

    
    /**
     * The <code>TMStyleGuideFocusTraversalPolicy</code> checks to see what
     * components are part of this policy and uses a ordered <code>vector
     * </code> to store all appropriate components.
     * 
     * @see java.awt.FocusTraversalPolicy
     */
    public class TMStyleGuideFocusTraversalPolicy
            extends FocusTraversalPolicy {
                
        /**
          * Constructs an empty <code>TMStyleGuideFocusTraversalPolicy</code>.
          */

         public TMStyleGuideFocusTraversalPolicy() {
         }

            /**
             * Returns the Component that should receive the focus before Component
             * aComponent for the given Container aContainer.
             *
             * @param   aContainer the Container that is invoking this
             * method
             * @param   aComponent the Component that is the basis from
             * which to calculate the
             * component to return
             * @returns the default component to focus
             *
             * @see java.awt.FocusTraversalPolicy#getComponentAfter
             * @see java.util.Vector#lastElement()
             * @see java.util.Vector#firstElement()
             * @see java.util.Vector#indexOf()
             * @see java.util.Vector#elementAt()
             */
            public Component getComponentBefore(Container aContainer,
                                                Component aComponent) {
                // aContainer is not consulted anywhere in this policy. The order comes only from
                // fComponentOrder, which several panels may share.
                if (fComponentOrder.isEmpty()) {
                    return null;
                }
                                        
                // Moving back from the first component wraps around to the last one.
                if (aComponent == fComponentOrder.firstElement()) {
                    // return the lastFocusable Component for
                    // wrap-around
                    return (Component) fComponentOrder.
                        lastElement();
                }
                int index = fComponentOrder.indexOf(aComponent);
                if (index == -1) {
                    return null;
                }
                // A component not in the list gives null. The first element was handled above, so
                // index - 1 is never below 0.
                return (Component) fComponentOrder.elementAt(index - 1);
            }


            /**
             * Returns the Component that should receive the focus after Component
             * aComponent for the given Container aContainer.
             *
             * @param   aContainer the Container that is invoking this
             * method
             * @param   aComponent the Component that is the basis for
             * determining how to
             * calculate the component
             * to return
             * @returns the default component to focus
             *
             * @see java.awt.FocusTraversalPolicy#getComponentBefore
             * @see java.util.Vector#lastElement()
             * @see java.util.Vector#firstElement()
             * @see java.util.Vector#indexOf()
             * @see java.util.Vector#elementAt()
             */
            public Component getComponentAfter(Container aContainer,
                                               Component aComponent)
            {
                if (fComponentOrder.isEmpty())
                    {
                        return null;
                    }
                                        
                // Moving forward from the last component wraps around to the first one.
                if (aComponent == fComponentOrder.lastElement())
                    {
                        return (Component) fComponentOrder.
                            firstElement();
                    }
                int index = fComponentOrder.indexOf(aComponent);
                if (index == -1)
                    {
                        return null;
                    }
                // The last element was handled above, so index + 1 is always within the list.
                return (Component) fComponentOrder.elementAt(index + 1);
            }
            
            
            /**
             * Returns the Component that is the default starting component to be
             * focused for aContainer.
             *
             * @param   aContainer the Container that is invoking this
             * method
             * @returns the default component to focus
             *
             * @see java.awt.FocusTraversalPolicy#getComponentBefore
             * @see java.awt.FocusTraversalPolicy#getComponentAfter
             * @see java.awt.FocusTraversalPolicy#getFirstComponent
             * @see java.util.Vector#isEmpty()
             * @see java.util.Vector#firstElement()
             */
            public Component getDefaultComponent(Container aContainer) {
                // The default component is the first one listed, or null when nothing was added.
                if (fComponentOrder.isEmpty())
                    {
                        return null;
                    }

                return (Component) fComponentOrder.firstElement();
            }
            
            
            /**
             * Returns the first Component in the traversal cycle of
             * aContainer. If <code>aContainer</code> itself is not focusable, it will be the
             * first Component in the cycle.
             *
             * @param   aContainer the Container to calculate values for
             * @returns the first component in this panel
             *
             * @see java.awt.FocusTraversalPolicy#getDefaultComponent
             * @see java.awt.FocusTraversalPolicy#getComponentBefore
             * @see java.awt.FocusTraversalPolicy#getLastComponent
             * @see java.util.Vector#isEmpty()
             * @see java.util.Vector#firstElement()
             */
            public Component getFirstComponent(Container aContainer)
            {
                // Null when the list is empty; otherwise the component added first.
                if (fComponentOrder.isEmpty())
                    {
                        return null;
                    }

                return (Component) fComponentOrder.firstElement();
            }
            
            
            /**
             * Returns the last Component in the traversal cycle of aContainer. If
             * this Container itself is not focusable, it will be the
             * last Component in the cycle.
             *
             * @param   aContainer the Container that is invoking this
             * method
             * @returns the last component in this panel
             *
             * @see java.awt.FocusTraversalPolicy#getDefaultComponent
             * @see java.awt.FocusTraversalPolicy#getComponentBefore
             * @see java.awt.FocusTraversalPolicy#getFirstComponent
             * @see java.util.Vector#isEmpty()
             * @see java.util.Vector#lastElement()
             */
            public Component getLastComponent(Container aContainer)
            {
                // Null when the list is empty; otherwise the component added last.
                if (fComponentOrder.isEmpty())
                    {
                        return null;
                    }

                return (Component) fComponentOrder.lastElement();
            }
            
            
            /**
             * Returns the Component that should receive the focus when the
             * top-level Window aWindow is first made visible.
             * 
             * @param   aWindow the top-level Window to calculate a default
             * Component
             * @return  the component that should have focus when the top-level
             * Window is first made visible
             * 
             * @see java.awt.FocusTraversalPolicy#getDefaultComponent
             * @see java.awt.FocusTraversalPolicy#getFirstComponent
             */
            public Component getInitialComponent(Window aWindow)
            {
                // The superclass returns getDefaultComponent(aWindow), which here is the first
                // listed component.
                return super.getInitialComponent(aWindow);
            }
            
            
            /**
             * Adds a component to the vector of components that will be
             * traversed for this panel. Panels, labels, root panes and scroll
             * panes are not added.
             * 
             * @param aComponent Component to add to traversal list
             */
            public void addComponentToTraverse(Component aComponent) {
                // JPanel, and any class whose name contains "JPanel" (such as MJPanel and the
                // style-guide panels), is skipped by name. Labels, root panes and scroll panes are
                // skipped by type. aComponent must not be null, because getClass() is called on
                // it.
                if (aComponent.getClass().getName().indexOf("JPanel") < 0) {
                    if (aComponent instanceof JLabel) {
                    } else {
                        if (aComponent instanceof JRootPane) {
                        } else {
                            if (aComponent instanceof JScrollPane) {
                            } else {
                                // There is no duplicate check. A component added twice is listed
                                // twice, and indexOf resolves it to its first position.
                                fComponentOrder.add(aComponent);
                            }
                        }
                    }
                }
            }
            
            
            /**
             * Holds the Tab order in the order of addComponentToTraverse calls. Every panel built
             * with this policy appends to this same list.
             */
            Vector fComponentOrder = new Vector(10);
   }
}
