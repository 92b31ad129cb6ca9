package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;
import com.mathworks.page.plottool.propertyeditor.controls.RadioControl;
import com.mathworks.page.plottool.propertyeditor.controls.SliderControl;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class PropertyPanel extends MJPanel
    implements IPropertyPanel, Customizer, CellEditorListener
{
    /**
     * This holds the selection as an array, or is null. Buttons and controls always act on all of
     * it.
     */
    protected Object[]         fObjects;
    protected Vector           fControls = new Vector();
    protected Matlab fMatlab; 
    protected PropertyEditor   fPropertyEditor = null;
    protected MJButton         fOptionsBtn;
    protected MJButton         fRefreshBtn;
    protected ButtonPanel      fOptionsBtnPanel;
    
    // Layout parameters
    public static int VERT_SPACE = 3;   // vertical spacing between components
    /**
     * These are public and mutable. A change affects only constraints created afterwards.
     */
    public static int HORIZ_SPACE = 2;  // horizontal spacing between components 
    public static int LG_VERT_SPACE = 10;  //large vertical spacing between sections
    public static int LG_HORIZ_SPACE = 15; //large horizontal spacing between sections 
    
    public PropertyPanel()
    {
    fMatlab = new Matlab();
        // Set up a default border for the panel which includes an indent on the left.
        setBorder( BorderFactory.createEmptyBorder( 5, 4, 5, 0 ) );
        
        // Strip the package name from the fully-qualified class name.
        String fullName = this.getClass().getName();
        // For a class in the default package lastIndexOf returns -1, and substring(0) keeps the
        // whole name. For example, "a.b.AxesPropPanel" becomes "AxesPropPanel".
        int i = fullName.lastIndexOf( '.' );
        setName( fullName.substring( i+1, fullName.length() ) );
    }

    public void setObject(Object newObject)
    {
        // If this is an array, retain the list of objects. 
        // If not an array, repackage the single object into an array for consistent processing.
        try {
            // A non-array argument makes the cast throw, and the catch wraps it as a one-element
            // array. A null argument casts without error and leaves fObjects null. Primitive
            // arrays such as int[] are not Object[], so they are wrapped whole as one element.
            fObjects = (Object[])newObject;
        } catch (java.lang.ClassCastException e) {
            fObjects = new Object [] { newObject };
        }
    
        // Listeners are cleared before the empty check so that controls stop following the
        // previous objects even when the new selection is null or empty. In that case the controls
        // are not re-initialized.
        clearPropertyControlListeners();
        
        if ((fObjects == null) || (fObjects.length==0)){
            return;
        }
        // Register listeners for property changes that may occur while editing
        addPropertyControlListeners(fObjects);
        
        // Initialize each property control
        for (int i=0; i<fControls.size(); i++){
            // Listeners are installed before initialize, in registration order.
            PropertyControl p = (PropertyControl)fControls.get(i);
            p.initialize(fObjects, p.getPropertyName());
        }
    
    }
    
    
    /** associates PanelTable  with this PP */
    public PropertyEditor getPropertyEditor()
    {
        return fPropertyEditor;
    }
    public void setPropertyEditor(PropertyEditor PETable)
    {
        fPropertyEditor = PETable;
        // add buttons for the InspectButton,  or RefreshData button
        doButtonLayout();
    }
    
    /**
	*  Respond to editing termination by applying changes to selected objects.
	* @param e
	*/
    public void editingStopped(ChangeEvent e)
    {
        PropertyControl pc = null;
        // Events from sources other than a PropertyControl are ignored. A matching control applies
        // its value to every selected object at once.
        if ((e.getSource()) instanceof PropertyControl){
            pc = (PropertyControl)(e.getSource());
        }
        
        if (pc != null){
            pc.applyChanges( fObjects );
        }
    }
    
    /**
	 * Respond to editing cancellation.
	 * @param e
	 */
    public void editingCanceled(ChangeEvent e)
    {
        // do nothing
    }
    
    /** Install change listeners on all components that are children of this property panel */
    public void addPropertyControlListeners(Object[] handleArray)
    {
        for (int i=0; i<fControls.size(); i++){
            ((PropertyControl)fControls.get(i)).addPropertyControlListeners(handleArray);
        }
        
    }
    
    /** Add a CellEditorListener to be notified of any changes in control's editors */
    public void addCellEditorListener(CellEditorListener l)
    {
        // Only controls registered so far receive the listener. Controls registered afterwards do
        // not.
        for (int i=0; i<fControls.size(); i++){
            ((PropertyControl)fControls.get(i)).addCellEditorListener(l);
        }
    }
    
    
    
    /** Remove all listeners from components that are children of this property panel */
    public void clearPropertyControlListeners()
    {
        for (int i=0; i<fControls.size(); i++){
            ((PropertyControl)fControls.get(i)).clearPropertyControlListeners();
        }
    }
    
    
    /** Registers a PropertyControl and adds it to the list of enabled controls */
    public void registerControl(PropertyControl pc)
    {
        // Null is ignored. A control registered twice is kept twice and receives every initialize,
        // listener and apply call twice.
        if (pc != null){
            fControls.add(pc);
        }
        
    }
    
    
    /**
     * Labels keep their width (weightx 0), hug the west side and span one column.
     */
    protected static GridBagConstraints createLabelGBC()
    {
        GridBagConstraints result = new GridBagConstraints();
        result.insets = new Insets(VERT_SPACE,HORIZ_SPACE,VERT_SPACE,HORIZ_SPACE);
        result.anchor = GridBagConstraints.WEST;
        result.weightx = 0;
        result.gridwidth = 1;
        return result;
    }
    /**
     * Controls take the spare horizontal space (weightx 1) and stretch to fill it.
     */
    protected static GridBagConstraints createControlGBC()
    {
        GridBagConstraints result = new GridBagConstraints();
        result.insets = new Insets(VERT_SPACE,HORIZ_SPACE,VERT_SPACE,HORIZ_SPACE);
        result.anchor = GridBagConstraints.WEST;
        result.weightx = 1;
        result.fill = GridBagConstraints.HORIZONTAL;
        result.gridwidth = 1;
        return result;
    }
    
    /**
     * This fills all remaining rows and columns to push earlier content toward the top-left.
     */
    protected static GridBagConstraints createBottomSpacerGBC() 
    {
        GridBagConstraints result = new GridBagConstraints();
        
        result.gridx = 0;
        result.gridy = GridBagConstraints.RELATIVE;
        result.gridwidth = GridBagConstraints.REMAINDER;
        result.gridheight = GridBagConstraints.REMAINDER;
        result.weightx = 1;
        result.weighty = 1;
        result.fill = GridBagConstraints.BOTH;
        
        return result;
    }
    
    /**
     * This starts in row 0 at the next free column, taking the leftover width at the right.
     */
    protected static GridBagConstraints createRightSpacerGBC() 
    {
        // Just like a bottomSpacer, but with rows and columns swapped
        GridBagConstraints result = createBottomSpacerGBC();
        
        result.gridx = GridBagConstraints.RELATIVE;
        result.gridy = 0;
        
        return result;
    }
    
    /**
     * This spans the full row, with LG_VERT_SPACE pixels above it.
     */
    protected static GridBagConstraints createSeparatorGBC()
    {
        GridBagConstraints result = new GridBagConstraints();
        
        result.gridx = 0;
        result.gridwidth = GridBagConstraints.REMAINDER;
        result.insets = new Insets(LG_VERT_SPACE,0,0,0);
        return result;
    }
    
    /**
     * The button column spans every row from row 0, two columns wide, anchored top-right.
     */
    protected static GridBagConstraints createButtonGBC()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0,3,0,1);
        return gbc;
    }
 
    
    /**
	 * Creates a panel containing the Inspector button and, optionally, the
	 * Refresh Data button, with the button callbacks connected.  The caller
	 * decides where to put the returned panel.
	 */
    protected JPanel createButtonPanel() 
	{
		return createButtonPanel(false);	
	}
    /**
	 * @param showRefreshButton  true if the refresh button should appear.
	 */
    protected JPanel createButtonPanel(boolean showRefreshButton) 
    {
        // Add the object inspector button & callback
        fOptionsBtn = createButton(PropertyEditorResources.getBundle().getString("button.inspector"), "InspectorButton");
        // as soon as we will be putting into a GBL here, protect the button from
		// being resized.
		protectSizeFromGridBag(fOptionsBtn);		
        fOptionsBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.inspector"));
		fOptionsBtn.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				// fObjects is read at click time, so the current selection is inspected, not the
				// one present when the button was made.
				MLInspectorServices.inspectObjectArray( fObjects );
			}
		});

		// This is reset so that a later call with showRefreshButton false does not lay out a
		// refresh button left over from an earlier call.
		fRefreshBtn = null;
		
		// if you need 'em, you got it.  Otherwise we don't even create them.
		if (showRefreshButton)
		{
			// Create the refresh data button
			fRefreshBtn = createButton(PropertyEditorResources.getBundle().getString("button.refreshdata"), "RefreshButton");
			fRefreshBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.refreshdata"));
			fRefreshBtn.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
				    PropertyPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The call requests 0 outputs. fRefreshLsnr restores the default cursor when
					// MATLAB reports back.
					fMatlab.feval("plottoolfunc", new Object[]{"doRefreshData", fObjects},0,fRefreshLsnr);
				}
			});
		}
		
		fOptionsBtnPanel = new ButtonPanel();

		// fOptionsBtnPanel must exist before this call, because doButtonLayout dereferences it as
		// soon as fOptionsBtn is non-null.
		doButtonLayout();
		
		return fOptionsBtnPanel;
    }    
    
    /** adds any buttons needed for this PP */
	protected void doButtonLayout()
	{
		// This returns when setPropertyEditor or the setShow methods run before createButtonPanel,
		// since there is no button panel yet.
		if( fOptionsBtn == null )	{ return;}
		
		fOptionsBtnPanel.removeAll();
		
		// With no PropertyEditor set, both standard buttons are shown.
		if( (fPropertyEditor == null) || fPropertyEditor.isShowInspectorButton()) {
			fOptionsBtnPanel.add(fOptionsBtn);
		}
		if( fRefreshBtn != null ) {
			if ( (fPropertyEditor == null)  || fPropertyEditor.isShowRefreshDataButton()) {
				fOptionsBtnPanel.add(fRefreshBtn);
			}
		}         
		// removeAll above clears only the inner panel. Extra buttons survive because
		// fAdditionalButtons keeps them, and they are re-added after the inspector and refresh
		// buttons.
		Vector v = fOptionsBtnPanel.getAdditionalButtons();
		for( int i=0; i<v.size(); i++) {
			MJButton b = (MJButton) v.get(i);
			fOptionsBtnPanel.add(b);
		}
		fOptionsBtnPanel.validate();
	}
	
	/** Refreshes the button layout */
    public void setShowInspectorButton(boolean bShowInspectorButton) {
		// The argument is not read. Visibility comes from fPropertyEditor's flags inside
		// doButtonLayout.
		doButtonLayout();
	} 
    /** Refreshes the button layout */
	public void setShowRefreshDataButton(boolean bRefreshDataButton) {
		// The argument is not read. Visibility comes from fPropertyEditor's flags inside
		// doButtonLayout.
		doButtonLayout();
	}

	protected MJButton createButton(String text, String baseName) 
	{
        String pName = getName();
	    MJButton result = new MJButton(text);
	    result.setDefaultCapable(false);
	    // The panel name must contain "PropPanel", or indexOf returns -1 and substring throws
	    // StringIndexOutOfBoundsException. For example, "LinePropPanel" with "InspectorButton"
	    // gives "LineInspectorButton".
	    result.setName(pName.substring(0, pName.indexOf("PropPanel")) + baseName);
	    
	    // on Windows, narrow the left and right margins
        Insets old = result.getMargin();
	    // On Windows, 3 pixels are taken off the left and right margins.
	    if (PlatformInfo.isWindows())
	    	result.setMargin(new Insets(old.top, old.left-3, old.bottom, old.right-3));
	    
	    return result;
	}
    
    class ButtonPanel extends MJPanel {
    	MJPanel innerPanel;
    	Vector fAdditionalButtons = new Vector();

    	public ButtonPanel() { 
    		setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 2));
    		setLayout(new java.awt.BorderLayout());
    		
    		// 3 rows, 1 col, 5 pixels vert and horiz spacing
    		innerPanel = new MJPanel(new GridLayout(3, 1, 5, 5));
    		add(innerPanel, BorderLayout.EAST);
    	}
    	
    	public Vector getAdditionalButtons() {
    		return fAdditionalButtons;
    	}
    	
    	public void addAdditionalButton(MJButton b) {
    		fAdditionalButtons.add(b);
    		innerPanel.add(b);
    	}
    	
    	/**
    	 * Components go to innerPanel rather than this panel. The constructor's add(innerPanel,
    	 * BorderLayout.EAST) uses the two-argument add, which is not overridden, so innerPanel
    	 * itself still reaches the outer layout.
    	 */
    	public Component add(Component component) {
    		Component c = innerPanel.add(component);
    		return c;
    	}
    	
    	/**
    	 * Only innerPanel's children are removed, so innerPanel stays in place for the next
    	 * layout.
    	 */
    	public void removeAll() {
    		innerPanel.removeAll();
    	}
    }
	
    public void addAdditionalButton(MJButton button)
    {
		// createButtonPanel must have run first, otherwise fOptionsBtnPanel is null.
		fOptionsBtnPanel.addAdditionalButton(button);    	
    }
    
    /**
	 * A MatlabListener that resets the cursor when the matlab function returns.
	 */    
    private MatlabListener fRefreshLsnr = new MatlabListener() {
		public void matlabEvent(MatlabEvent e) {
			PropertyPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	};
    
    /**
	 * Given a component that is about to be added to a GridBagLayout, "freeze"
	 * its size at its preferred size by using it as the minimum and maximum size.
	 */
	protected void protectSizeFromGridBag(JComponent JC) {
		// The preferred size is copied into the minimum and maximum sizes. Call this only after
		// the component's content and width are final, or the frozen size will be stale.
		Dimension size = JC.getPreferredSize();
		JC.setMinimumSize(size);
		JC.setMaximumSize(size);		
	}


	/**
	 * This method creates a panel with FontName, FontSize, FontWeight,
	 * FontAngle and FontColor controls.
	 * 
	 * @param l the listener that should be notified just as though it was the
	 * sole handler of the properties
	 * 
	 * @param colorProperty set to null if no color control is desired
	 */
	protected MJPanel createFontPanel(CellEditorListener l, String colorProperty, String className){
	    // Individual Font controls
	    FontFamilyControl fontNameControl = new FontFamilyControl("FontName", l, className);
	    
	    ComboControl fontSizeControl = new FontSizeControl("FontSize", l, className);
	    
	    
	    FontWeightControl fontWeightControl = new FontWeightControl("FontWeight", l, className);
	    
	    
	    FontAngleControl fontAngleControl = new FontAngleControl("FontAngle", l, className);
	    
	    ColorControl fontColorControl = null;
	    if (colorProperty!=null)
		    fontColorControl = new ColorControl(colorProperty, 
	    				   l,  
					   ColorPicker.NO_OPTIONS, 
					   ColorPicker.TEXT_ICON,
					   PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"),
					   className);
	    
	    // The width is set before its size is frozen, so the frozen preferred size includes it.
	    fontSizeControl.setWidth(70);

	    // Each component is protected from the change in its size
	    protectSizeFromGridBag(fontNameControl);
	    protectSizeFromGridBag(fontSizeControl);
	    protectSizeFromGridBag(fontWeightControl);
	    protectSizeFromGridBag(fontAngleControl);
	    if (fontColorControl != null)
	        protectSizeFromGridBag(fontColorControl);

	    
	    // GridLayout gives weight and angle equal widths.
	    MJPanel angleEWWeightPanel = new MJPanel(new GridLayout(1,2, HORIZ_SPACE, VERT_SPACE));
	    angleEWWeightPanel.add(fontWeightControl);
	    angleEWWeightPanel.add(fontAngleControl);

	    MJPanel fontPanel = new MJPanel(new GridBagLayout());
	    GridBagConstraints gbc = createControlGBC();
	    // Row 0 holds the name in columns 0 to 1 and the size in column 2. Row 1 holds the color
	    // in column 0 and weight/angle in columns 1 to 2. Without color, weight/angle take columns
	    // 0 to 1.
	    gbc.gridwidth = 2;  //Stretch this component across two columns. This lets the name have lots of room.
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weightx = 1.0;

	    GridBagConstraints gbc2 = createControlGBC();
	    gbc2.gridwidth = 1;
	    gbc2.fill = GridBagConstraints.NONE;
	    gbc2.weightx = 0;

	    //The name and size controls appear on the top row.
	    gbc2.gridy = 0;
	    gbc.gridy = 0;
	    gbc.gridx = 0;
	    fontPanel.add(fontNameControl, gbc);

	    gbc2.gridx = 2;
	    fontPanel.add(fontSizeControl, gbc2);

	    //The Weight and Angle controls go on the second row, after the color
	    //control if it is present, otherwise starting at the first column.
	    gbc2.gridy = 1;
	    gbc.gridy = 1;
	    // This tests colorProperty, which is non-null exactly when fontColorControl was created.
	    if (colorProperty!=null){
		    gbc2.gridx = 0;
		    fontPanel.add(fontColorControl, gbc2);
		    gbc.gridx = 1;
	
		    fontPanel.add(angleEWWeightPanel, gbc);
		    
	    }else{
		    gbc.gridx = 0;
		    fontPanel.add(angleEWWeightPanel, gbc);
	    }
	    return fontPanel;
	}    
 
	/**
	 * This class is like a MarkerControl in tone and composition therefore is
	 * left in this class.
	 */
	public static class SizeControl extends ComboControl {
	    public SizeControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair("0.5",new Double(0.5)), 
	        					 new EnumPair("1.0",new Double(1.0)), 
	        					 new EnumPair("2.0",new Double(2.0)),
	        					 new EnumPair("3.0",new Double(3.0)),
	        					 new EnumPair("4.0",new Double(4.0)),
	        					 new EnumPair("6.0",new Double(6.0)),
	        					 new EnumPair("8.0",new Double(8.0)),
	        					 new EnumPair("10.0",new Double(10.0)),
	        					 new EnumPair("15.0",new Double(15.0)),
	        					 new EnumPair("20.0",new Double(20.0)),
	        					 new EnumPair("25.0",new Double(25.0)),
	        					 new EnumPair("30.0",new Double(30.0))
	        }, objectType);
	        
	        // The combo is editable, so typed text must be a non-empty, non-negative number other
	        // than NaN.
	        setCanBeEmpty(false);
	        setCanBeNegative(false);
	        setCanBeNAN(false);
	        
	        setEditable(true);
	        // 12 rows equals the number of entries, so the whole list shows without scrolling.
	        setMaximumRowCount(12);
	        
	        // Wider on Macintosh, 80 pixels versus 70 elsewhere.
	        setWidth(PlatformInfo.isMacintosh() ? 80 : 70);
	    }
	    
	}
	
	/**
	 * This property control encapsulates a standard LineStyle property chooser list.
	 */
	public static class LineStyleControl extends ComboControl {
	    
	    public LineStyleControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair("solid",new Integer(0)), 
	        					 new EnumPair("dashed",new Integer(1)),
	        					 new EnumPair("dotted",new Integer(2)),
	        					 new EnumPair("dashdot",new Integer(3)),
	        					 new EnumPair("no line",new Integer(4))
	        },
	        new String[] { "linestyle-solid.gif",
	        			   "linestyle-dash.gif",
	        			   "linestyle-dot.gif",
	        			   "linestyle-dashdot.gif",
	        			   null
	        }, objectType);
	        
	        setWidth(PlatformInfo.isMacintosh() ? 80 : 70);
	    }
	    
	}

	/**
	 * This class describes the controls found on the property editor table's box
	 * when using a markerControl editor.
	 * 
	 */
	public static class MarkerStyleControl extends ComboControl {
	    public MarkerStyleControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        // The display order differs from the integer codes. Icons below match entries by
	        // position, and "none" has a null icon.
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair("none",new Integer(13)),
	        					 new EnumPair("circle",new Integer(1)),
	        					 new EnumPair("square",new Integer(5)),
	        					 new EnumPair("x",new Integer(4)),
	        					 new EnumPair("point",new Integer(3)),
	        					 new EnumPair("plus",new Integer(0)),
	        					 new EnumPair("asterisk",new Integer(2)),
	        					 new EnumPair("diamond",new Integer(6)),
	        					 new EnumPair("triangle",new Integer(7)),
	        					 new EnumPair("pyramid",new Integer(8)),
	        					 new EnumPair("left",new Integer(10)),
	        					 new EnumPair("right",new Integer(9)),
	        					 new EnumPair("5-pt star",new Integer(11)),
	        					 new EnumPair("6-pt star",new Integer(12))
	        },
	        new String[] { null, 
	        			   "marker-circle.gif",
	        			   "marker-square.gif",
	        			   "marker-x.gif",
	        			   "marker-point.gif",
	        			   "marker-plus.gif",
	        			   "marker-asterisk.gif",
	        			   "marker-diamond.gif",
	        			   "marker-triangle.gif",
	        			   "marker-pyramid.gif",
	        			   "marker-left.gif",
	        			   "marker-right.gif",
	        			   "marker-pentoid.gif",
	        			   "marker-hexoid.gif"
	        }, objectType);
	        
	        setEditable(false);
	        // 14 rows equals the number of markers, so the list shows without scrolling.
	        setMaximumRowCount(14);
	        setWidth(PlatformInfo.isMacintosh() ? 80 : 70);
	    }
	}
	
	public static class ArrowheadControl extends ComboControl {
	    public ArrowheadControl(String fPropertyName, 
				    CellEditorListener l, 
				    String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair("none",new Integer(0)), 
	        	        new EnumPair("plain",new Integer(1)), //1 
	        	        new EnumPair("vback1",new Integer(3)), //2
	        	        new EnumPair("vback2",new Integer(4)), //3 
	        	        new EnumPair("vback3",new Integer(5)), //4
	        	        new EnumPair("cback1",new Integer(6)), //5
	        	        new EnumPair("cback2",new Integer(7)), //6
	        	        new EnumPair("cback3",new Integer(8)), //7
	        					 new EnumPair("diamond",new Integer(11)), //8
	        					 new EnumPair("star4",new Integer(9)), //9
	        					 new EnumPair("rectangle",new Integer(10)), //10
	        	        new EnumPair("ellipse",new Integer(2)), //11
	        					 new EnumPair("rose",new Integer(12)), //12
	        					 new EnumPair("hypocycloid",new Integer(13)), //13
	        					 new EnumPair("astroid",new Integer(14)), //14
	        					 new EnumPair("deltoid",new Integer(15)) //15
	        				 }, objectType);
	        
	        setEditable(false);
	        // 16 rows equals the number of arrowheads, so the list shows without scrolling.
	        setMaximumRowCount(16);
	    }
	    
	}
 
	
	/**
	 * This class encapsulates a slider editor for values between 0 and 1.
	 */
	public static class AlphaControl extends SliderControl {
	    
	    public AlphaControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        // The slider runs from 0 to 100 and is scaled by 0.01, giving 0.0 to 1.0. For example,
	        // 35 maps to 0.35.
	        super(fPropertyName, l, 0, 100, objectType);
	        setMultiplier(0.01f);
	    }
	}
	
	/**
	 * We create the combo box with all the fonts available on the system
	 */
	public static class FontFamilyControl extends ComboControl {
		/**
		 * This is shared by all instances and filled by the first constructor. Fonts installed
		 * later are not picked up.
		 */
		protected static String [] availableFonts = null;
		// fonts used by graphics functions like text, getframe, print, etc.
		// which may not be found in the environment
		protected static String [] hgFonts = {"AvantGarde", "Bookman", "Courier", "Helvetica", "Helvetica-Narrow", "MS Sans Serif","New Century Schoolbook", "Palatino", "Symbol", "Times","ZapfChancery", "ZapfDingbats"};		
		
	    public FontFamilyControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, objectType);
	        this.setEditable(false);

		// don't compute list more than 1 time
	        if (availableFonts == null){
	        	// query the installed font names
	        	String [] installedFonts = MJUtilities.getFontList();

	        	// Add the HG fonts (except on Macintosh) as a generic fallback
	        	Vector allFonts = new Vector(installedFonts.length);       	       
	        	for (int i = 0; i<installedFonts.length; i++){
	        		allFonts.add(installedFonts[i]);
	        	}
	        	// hgFonts are appended only if not already installed. Installed names are copied
	        	// as given.
	        	if (!PlatformInfo.isMacintosh()){
	        		for (int i = 0; i<hgFonts.length; i++){
	        			if (!allFonts.contains(hgFonts[i])){
	        				allFonts.add(hgFonts[i]);
	        			}
	        		}
	        	}
	        	   
	        	availableFonts = new String[allFonts.size()];
	        	allFonts.copyInto(availableFonts);
	        	      	
	        	// sort this list
			Arrays.sort(availableFonts);
		}
	        // The same array serves as both display labels and values.
	        this.setOptions(availableFonts, availableFonts);
	    }
	}
	    

	/**
	 * This class describes the controls found on the property editor table's box
	 * when using a fontWeightControl editor.
	 */
	public static class FontWeightControl extends ComboControl {
	    
	    public FontWeightControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair(PropertyEditorResources.getBundle().getString("value.light"),new Integer(0)),
	        					 new EnumPair(PropertyEditorResources.getBundle().getString("value.normal"),new Integer(1)),
	        					 new EnumPair(PropertyEditorResources.getBundle().getString("value.demi"),new Integer(2)),
	        					 new EnumPair(PropertyEditorResources.getBundle().getString("value.bold"),new Integer(3))
	        }, objectType);
	        
	        setEditable(false);
	        setMaximumRowCount(4);
	    }
	    
	}
	
	/**
	 * This class describes the controls found on the property editor table's box
	 * when using a fontAngleControl editor.
	 */
	public static class FontAngleControl extends ComboControl {
	    
	    public FontAngleControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair(PropertyEditorResources.getBundle().getString("value.normal"),new Integer(0)), 
	        					 new EnumPair(PropertyEditorResources.getBundle().getString("value.italic"),new Integer(1)), 
	        			  		 new EnumPair(PropertyEditorResources.getBundle().getString("value.oblique"),new Integer(2))
	        }, objectType);
	        
	        setEditable(false);
	        setMaximumRowCount(3);
	    }
	    
	}
    
	
	/**
	 * This class describes the controls found on the property editor table's box
	 * when using a fontUnitsControl editor.
	 */
	public static class FontUnitsControl extends ComboControl {
	    
	    public FontUnitsControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair(PropertyEditorResources.getBundle().getString("value.inches"),new Integer(0)), 
	        					 new EnumPair(PropertyEditorResources.getBundle().getString("value.centimeters"),new Integer(1)), 
	        			  		 new EnumPair(PropertyEditorResources.getBundle().getString("value.normalized"),new Integer(2)), 
	        			         new EnumPair(PropertyEditorResources.getBundle().getString("value.points"),new Integer(3)), 
	        			         new EnumPair(PropertyEditorResources.getBundle().getString("value.pixels"),new Integer(4))
	        }, objectType);
	        
	        setEditable(false);
	        setMaximumRowCount(5);
	    }
	}

	/**
	 * This class describes the controls found on the property editor table's box
	 * when using a fontSizeControl editor.
	 */
	public static class FontSizeControl extends ComboControl {
	    
	    public FontSizeControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair("5.0",new Double(5.0)), 
	        					 new EnumPair("6.0",new Double(6.0)), 
	        					 new EnumPair("7.0",new Double(7.0)), 
	        			         new EnumPair("8.0",new Double(8.0)),
	        			         new EnumPair("9.0",new Double(9.0)),
	        			         new EnumPair("10.0",new Double(10.0)),
	        			         new EnumPair("11.0",new Double(11.0)),
	        			         new EnumPair("12.0",new Double(12.0)),
	        			         new EnumPair("14.0",new Double(14.0)),
	        			         new EnumPair("16.0",new Double(16.0)),
	        			         new EnumPair("20.0",new Double(20.0)),
	        			         new EnumPair("24.0",new Double(24.0)),
	        			         new EnumPair("30.0",new Double(30.0))
	        }, objectType);
	        
	        // The combo is editable, so typed text must be a non-empty, non-negative number other
	        // than NaN.
	        setCanBeEmpty(false);
	        setCanBeNegative(false);
	        setCanBeNAN(false);
	        
	        setEditable(true);
	        // 13 rows equals the number of sizes, so the list shows without scrolling.
	        setMaximumRowCount(13);
	        setWidth(70);
	    }
	    
		/** Overrides the default version of "setSelectedItem" so that numeric
		 *  values are shown with the display number format. */
		public void setSelectedItem(Object v){
		 	// Float and Double values are turned into display strings with fNumberFormat. Other
		 	// values pass through unchanged.
		 	if(v instanceof Float){
		 		super.setSelectedItem(fNumberFormat.format(((Float) v).floatValue()));
		 	}else if(v instanceof Double){
		 		super.setSelectedItem(fNumberFormat.format(((Double) v).doubleValue()));
		 	}else{
		 		super.setSelectedItem(v);		
		 	}
		    }
	}
    

	/**
	 * This class describes the controls found on the property editor table's box
	 * when using a InterpreterControl editor.
	 */
	public static class InterpreterControl extends ComboControl {
	    
	    public InterpreterControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { 
	        		new EnumPair(PropertyEditorResources.getBundle().getString("value.tex"),new Integer(0)),
	        		new EnumPair(PropertyEditorResources.getBundle().getString("value.latex"),new Integer(1)),
	        		new EnumPair(PropertyEditorResources.getBundle().getString("value.none"),new Integer(2))
	        }, objectType);
	        
	        setEditable(false);
	        setMaximumRowCount(3);
	    }
	    
	}    

	
	/**
	 * This class describes the controls found on the property editor table's box
	 * when using a horizontal alignment control editor.
	 */
	public static class AlignmentControl extends RadioControl {
	    
	    public AlignmentControl(String fPropertyName, CellEditorListener l, String objectType)
	    {
	        super(fPropertyName, l, 
	        	new EnumPair[] { new EnumPair(PropertyEditorResources.getBundle().getString("value.left"),new Integer(0)), 
	        					 new EnumPair(PropertyEditorResources.getBundle().getString("value.center"), new Integer(1)), 
	        			         new EnumPair(PropertyEditorResources.getBundle().getString("value.right"), new Integer(2))
	        },
	        new String[] { "align-left.gif",
	        			   "align-center.gif",
	        			   "align-right.gif"
	        },
	        0, objectType);
	        // The minimum is held at the preferred size so the radio row is not squeezed below it.
	        setMinimumSize( new Dimension( getPreferredSize().width ,getPreferredSize().height ));
	    }
	}
	
	
	

}
