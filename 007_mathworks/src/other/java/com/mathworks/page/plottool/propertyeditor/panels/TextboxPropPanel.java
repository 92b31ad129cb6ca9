/*
 * Builds the property editor panel for a MATLAB text box on a GridBagLayout. The left column holds
 * line style, line width, edge color and background color controls, and the right column holds
 * interpreter, alignment and the font panel. Each control created in this file, including the font
 * name combo, gets a listener that, when editing stops, queues a MATLAB call setting "Editing" to
 * "off" on every object in fObjects. The panel's own editingStopped override does the same after
 * the superclass handling. The reset goes through Matlab.whenMatlabIdle, so it runs later on the
 * MATLAB side rather than inside the Swing event.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.FontComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;
import com.mathworks.util.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class TextboxPropPanel extends PropertyPanel {
    /**
     * Object name passed to every control and to the font panel built in this class.
     */
    private static final String OBJ_NAME = "TextBox";

    /**
     * Create the property panel
     */
    public TextboxPropPanel() {
        setLayout(new GridBagLayout());

        ComboControl ctrlLine = new CategoricalVariableComboControl(
                "LineStyle", this, OBJ_NAME);
        ((CategoricalVariableComboControl)ctrlLine).setPrototypeDisplayValue("no line");
        installResetEditListener(ctrlLine);

        PropertyPanel.SizeControl ctrlWidth =
            new PropertyPanel.SizeControl("LineWidth" , this, OBJ_NAME);
        installResetEditListener(ctrlWidth);

        ColorControl ctrlBorderColor =
        	new ColorControl(	"EdgeColor",
        						this,
        						ColorPicker.NONE,
        						ColorPicker.LINE_ICON,
        						PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"),
                                OBJ_NAME );
        installResetEditListener(ctrlBorderColor);

        ColorControl ctrlColor =
        	new ColorControl(	"BackgroundColor",
        						this,
        						ColorPicker.NONE,
        						ColorPicker.FILL_ICON,
        						PropertyEditorResources.getBundle().getString("ColorControl.caption.background"),
                                OBJ_NAME );
        installResetEditListener(ctrlColor);

        ComboControl ctrlInterp = new CategoricalVariableComboControl(
                "Interpreter", this, OBJ_NAME);
        ((CategoricalVariableComboControl)ctrlInterp).setPrototypeDisplayValue( PropertyEditorResources.getBundle().getString( "value.latex" ) );
        installResetEditListener(ctrlInterp);

        PropertyPanel.AlignmentControl ctrlAlign =
        	new PropertyPanel.AlignmentControl("HorizontalAlignment", this, OBJ_NAME);
        installResetEditListener(ctrlAlign);
        
        // The line style and line width controls both get a width of 100, set before their sizes
        // are protected from the grid bag.
        ctrlLine.setWidth(100);
        ctrlWidth.setWidth(100);
        protectSizeFromGridBag(ctrlLine);
        protectSizeFromGridBag(ctrlWidth);
        protectSizeFromGridBag(ctrlBorderColor);
        protectSizeFromGridBag(ctrlColor);
        protectSizeFromGridBag(ctrlInterp);
        protectSizeFromGridBag(ctrlAlign);

        // gbc1 is reused for every label and gbc2 for every control, so settings such as fill
        // NONE, weightx 0 and gridwidth 2 carry into later rows until they are changed again.
        GridBagConstraints gbc1 = createLabelGBC();
        GridBagConstraints gbc2 = createControlGBC();
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.weightx = 0;
        gbc2.gridy = 0;
        gbc1.gridy = 0;
        gbc2.gridwidth = 2;
        gbc1.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.linestyle")), gbc1);
        gbc2.gridx = 1;
        add(ctrlLine, gbc2);

        gbc2.gridy = 1;
        gbc1.gridy = 1;
        gbc1.gridx = 0;
        add( new MJLabel( PropertyEditorResources.getBundle().getString("label.linewidth")), gbc1 );
        gbc2.gridx = 1;
        add(ctrlWidth, gbc2);

        gbc2.gridy = 2;
        gbc1.gridy = 2;
        // The two color rows span a single column, where the combos in rows 0 and 1 span two.
        gbc2.gridwidth = 1;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.weightx = 0;
        gbc1.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.edgecolor")), gbc1);
        gbc2.gridx = 1;
        add(ctrlBorderColor, gbc2);

        gbc2.gridy = 3;
        gbc1.gridy = 3;
        gbc1.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.background")), gbc1);
        gbc2.gridx = 1;
        add(ctrlColor, gbc2);

        // The right-hand column puts labels at gridx 5 and controls at gridx 6, and gridy restarts
        // at 0 so it shares rows with the left column; the 30-pixel left inset and EAST anchor
        // stay on gbc1 for every later label.
        gbc1.insets = new Insets(0, 30, 0, 5);
        ctrlInterp.setWidth(ctrlInterp.getPreferredSize().width+10);
        gbc2.gridy = 0;
        gbc1.gridy = 0;
        gbc1.anchor = GridBagConstraints.EAST;
        gbc2.gridwidth = 2;
        gbc1.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.interpreter")), gbc1);
        gbc2.gridx = 6;
        add(ctrlInterp, gbc2);

        gbc2.gridy = 1;
        gbc1.gridy = 1;
        gbc1.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.alignment")), gbc1);
        gbc2.gridx = 6;
        add(ctrlAlign, gbc2);
 
        gbc2.gridy = 2;
        gbc1.gridy = 2;
        gbc1.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.font")), gbc1);
        // The font panel spans three columns starting at 6 and two rows starting at 2, so it ends
        // level with the background row.
        gbc2.gridwidth = 3;
        gbc2.gridheight = 2;
        // Goes through this class's createFontPanel override, which attaches the edit reset
        // listener to the font name combo.
        final MJPanel fontPanel = createFontPanel(this, "Color", OBJ_NAME);
        gbc2.gridx = 6;
        add(fontPanel, gbc2);

        // Add bottom spacers
        gbc1 = createBottomSpacerGBC();
        gbc1.gridx = 0;
        // Row 4 is the first row below the last occupied row, 3.
        gbc1.gridy = 4;
        add(new MJLabel(""), gbc1);

        // Add right spacers
        gbc1 = createRightSpacerGBC();
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.weightx = 1;
        // With weightx 1 and horizontal fill, column 8 takes all spare width, so the columns to
        // its left keep their preferred sizes.
        gbc1.gridx = 8;
        add(new MJLabel(""), gbc1);

        // Add buttons
        gbc1 = createButtonGBC();
        gbc1.gridx = 7;
        gbc1.gridwidth = 2;
        add(createButtonPanel(), gbc1);
    }
    
    /*
     * Cause the edit mode to be turned off as soon as the user has made a selection
     * for one of the control dialogs (this is not done on ESCAPE, which bodes well
     * in general when dealing with text)
     */
    
    public void installResetEditListener(final PropertyControl ctrl)
    {
    	// editingCanceled is left empty, so only editingStopped triggers resetEditing.
    	ctrl.addCellEditorListener( new CellEditorListener()
    		{
    			public void editingStopped( final ChangeEvent ce )
    			{
    				resetEditing();
    			}
    			
    			public void editingCanceled( final ChangeEvent ce )
    			{
    			}
    		});
    }

    /**
     * The panel itself is passed as the listener to its controls, so stopped edits that reach it
     * also reset editing, after the superclass handling has run.
     */
    public void editingStopped( final ChangeEvent ce )
    {
    	super.editingStopped( ce );
    	resetEditing();
    }
    
    protected void resetEditing()
    {
    	// The runnable reads fObjects only when it runs, so it acts on whatever objects are
    	// selected at that moment, not at the time it was scheduled.
    	Matlab.whenMatlabIdle( new Runnable()
    		{
    			public void run()
    			{
    				// With no objects, or with a null array, nothing is sent to MATLAB.
    				if ( fObjects == null || fObjects.length == 0 )
    					return;
    				
    				for ( Object obj : fObjects )
    				{
    					// Each object is set on its own, and a failure is only logged, so the loop
    					// still reaches the remaining objects.
    					try
    					{
    						// Calls MATLAB's set on the object and asks for zero output arguments.
    						Matlab.mtFeval( "set", new Object[] { obj, "Editing", "off" }, 0 );
    					}
    					catch ( Exception e )
    					{
    						Log.log( e.toString() );
    					}
    				}
    			}
    		});
    }
    
    /**
     * @see com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel#createFontPanel(javax.swing.event.CellEditorListener,
     *      java.lang.String, java.lang.String)
     */
    protected MJPanel createFontPanel(CellEditorListener pListener,
            String tag, String objName) {
        // The font name combo is built here so it can get the reset listener, then it is handed to
        // the four-argument createFontPanel.
        FontComboControl ctrlFontName = new FontComboControl("FontName",
                pListener, objName);
        installResetEditListener(ctrlFontName);
        
        return createFontPanel(pListener, tag, objName, ctrlFontName);
    }
}
