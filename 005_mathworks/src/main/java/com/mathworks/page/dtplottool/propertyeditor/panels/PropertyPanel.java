package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.PropertyEditor;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;
import com.mathworks.page.plottool.propertyeditor.controls.RadioControl;
import com.mathworks.page.dtplottool.propertyeditor.controls.SliderControl;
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * This panel edits one or more objects through registered PropertyControls. As a
 * CellEditorListener it applies each finished edit to all inspected objects.
 */
public class PropertyPanel extends MJPanel implements IPropertyPanel, Customizer, CellEditorListener 
{
    /**
     * This is null until setObject gets a non-null value; a single object is held as a one-element
     * array.
     */
    protected Object[] fObjects;               // The array of HG objects
    
    /**
     * The raw Vector holds PropertyControl entries only; every loop casts each element to that
     * type.
     */
    protected Vector fControls = new Vector(); // The controls registered with this panel

    protected Matlab fMatlab;
    
    /**
     * A null editor means every button is shown.
     */
    protected PropertyEditor fPropertyEditor = null; // the containing property editor, queried for
                                                     // which buttons to show

    protected MJButton fOptionsBtn;
    protected MJButton fRefreshBtn;
    protected ButtonPanel fOptionsBtnPanel;

    // These are convenience variables to make certain layout issues standardized and easy to adapt for
    // different L&Fs
    public static int VERT_SPACE = 3;
    public static int HORIZ_SPACE = 2;
    public static int LG_VERT_SPACE = 10;
    public static int LG_HORIZ_SPACE = 15;

    /**
     * Creates the panel and names it after its simple class name.
     */    
    public PropertyPanel()
    {
        super();
        fMatlab = new Matlab();
        
        this.setBorder(BorderFactory.createEmptyBorder(5,4,5,0));  // standard across all panels
        
        String className = PropertyPanel.this.getClass().getName();
        this.setName(className.substring(className.lastIndexOf('.')+1,className.length()));
    }

    

    /**
     *  Sets the objects being inspected. This can be a single object or an
     *  array of objects.
     *
     *  @param  object  The object to be inspected.
     */
    public void setObject(Object object)
    {
        try
        {
            // A null argument casts without error, leaving fObjects null. A primitive array fails
            // the cast and is wrapped as a single element.
            fObjects = (Object[]) object;
        }
        catch (ClassCastException cce)
        {
            // cast to Object[] didn't work so this must be a single object.
            fObjects = new Object[] {object};
        }

        // Listeners on the previously inspected objects are removed first, so they no longer drive
        // the controls. On null or empty input the controls are left detached and are not
        // re-initialized.
        clearPropertyControlListeners();
        
        // hook up the new listeners unless we don't have any objects or we got passed
        // an empty array
        if (fObjects == null || fObjects.length == 0)
        {
            return;
        }
        else
        {
            // Listeners are attached before initialize, so each control is hooked to the new
            // objects by the time it reads their values.
            addPropertyControlListeners(fObjects);

            for (int i = 0 ; i < fControls.size() ; i++)
            {
                PropertyControl pc = (PropertyControl) fControls.get(i);
                pc.initialize(fObjects, pc.getPropertyName());
                // Each control is named "<panel name>.<property name>".
                pc.setName(this.getName() + "." + pc.getPropertyName());
            }
        }
    }
    
    
    /**
     * @return The property editor that contains this property panel.
     */
    public PropertyEditor getPropertyEditor()
    {
        return fPropertyEditor;
    }
    
    
    /**
     * Sets the property editor that contains this property panel.  The panel
     * queries the property editor about whether it's okay to show specific
     * buttons.
     * @param pe The property editor that created this property panel.
     */
    public void setPropertyEditor(PropertyEditor pe)
    {
        fPropertyEditor = pe;
        
        // set up the button layout according to the property editor
        doButtonLayout();
    }

    /**
     * Called when the user modifies a value in a property control; applies
     * the change to the inspected objects.
     * @param e ChangeEvent
     */
    public void editingStopped(ChangeEvent e)
    {
        PropertyControl control = null;
        
        // Sources other than PropertyControl are ignored.
        if (e.getSource() instanceof PropertyControl)
        {
            control = (PropertyControl) e.getSource();
        }
        
        if (control != null)
        {
            control.applyChanges(fObjects);
        }
    }
    
    /**
     * Cancelling applies nothing, so the objects keep their previous values.
     */
    public void editingCanceled(ChangeEvent e)
    {
    }
    
    /**
     * this is a convenience function that simply adds all the applicable listeners
     * to the classes that need it.
     * @param objects Object[] array of affected objects.
     */ 
    public void addPropertyControlListeners(Object[] objects)
    {
        for (int i = 0; i < fControls.size() ; i++)
        {
            ((PropertyControl) fControls.get(i)).addPropertyControlListeners(objects);
        }
    }    
    
    public void addCellEditorListener(CellEditorListener cel)
    {
        for (int i = 0; i < fControls.size() ; i++)
        {
            ((PropertyControl) fControls.get(i)).addCellEditorListener(cel);
        }
    }
    
    
    public void clearPropertyControlListeners()
    {
        for (int i = 0; i < fControls.size() ; i++)
        {
            ((PropertyControl) fControls.get(i)).clearPropertyControlListeners();
        }
    }
    
    /**
     * Adds a property control to the list of controls handled by this
     * property panel.
     * @param child PropertyControl just created. 
     */   
    public void registerControl(PropertyControl child)
    {
        // Null is ignored. A control registered twice is kept twice and is initialized and applied
        // twice.
        if (child != null)
        {
            fControls.add(child);
        }
    }

    /*------ GridBagConstraints Handling -------------------------------*/

    /**
     * @return A GBC for a label
     */
    protected static GridBagConstraints createLabelGBC()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        // Labels get weight 0, so extra width goes to controls, which use weight 1 below.
        gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0D;
        gbc.gridwidth = 1;
        return gbc;
    }

    
	/**
	 * @return A GBC for a control
	 */
	protected static GridBagConstraints createControlGBC()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0D;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		return gbc;
	}


    /**
     * Create a GBC that positions a spacer at the last row. Makes
     * children "top justified".
     */
    protected static GridBagConstraints createBottomSpacerGBC()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0D;
        // Both weights are 1, so this cell soaks up the slack below the last row and pushes the
        // other children to the top.
        gbc.weighty = 1.0D;
        gbc.fill = GridBagConstraints.BOTH;
        return gbc;
    }

    /**
     * Create a GBC that positions a spacer at the last column.  Makes children
     * "left justified".
     */
    protected static GridBagConstraints createRightSpacerGBC()
    {
        // The bottom spacer is reused but moved to the next free column of row 0, so it soaks up
        // width on the right.
        GridBagConstraints gbc = createBottomSpacerGBC();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 0;
        return gbc;
    }

    /**
     * @return A GBC for a horizontal separator
     */
    protected static GridBagConstraints createSeparatorGBC()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // Only the top inset is set, LG_VERT_SPACE = 10 pixels, which separates this from the row
        // above.
        gbc.insets = new Insets(LG_VERT_SPACE, 0, 0, 0);
        return gbc;
    }

    /** @return A GBC for buttons */
    protected static GridBagConstraints createButtonGBC()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        // Spanning every remaining row from row 0 keeps the buttons in one column at the top
        // right.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 3, 0, 1);
        return gbc;
    }

    //===============================================================
    
    /**
     * Creates the button panel without a refresh button.
     * @return JPanel containing the standard buttons of the property panel.
     */
    protected JPanel createButtonPanel()
    {
        return createButtonPanel(false);
    }
    
    
	/**
	 * Adds any of the standard buttons that the property panel wants.
	 * 
	 * @param showRefreshDataButton
	 *            Whether to create the "Refresh data" button or not.
	 * @return A button panel with the requested properties.
	 */
	protected JPanel createButtonPanel(boolean showRefreshDataButton)
	{
        fOptionsBtn = createButton(PropertyEditorResources.getBundle().getString("button.inspector"), "InspectorButton");
        // This runs after createButton, so the fixed size already includes the caption and the
        // Windows margin change.
        protectSizeFromGridBag(fOptionsBtn);
		fOptionsBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.inspector"));
        fOptionsBtn.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // This reads fObjects at click time, so it inspects whatever setObject last
                // stored.
                MLInspectorServices.inspectObjectArray(fObjects);
            }
        });
        
		// This is reset on every call, so building the panel again without the refresh flag drops
		// a refresh button made earlier.
		fRefreshBtn = null;
		if (showRefreshDataButton)
		{
			fRefreshBtn = createButton(PropertyEditorResources.getBundle().getString("button.refreshdata"), "RefreshButton");
			fRefreshBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.refreshdata"));
			fRefreshBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The wait cursor stays until fRefreshLsnr receives MATLAB's completion event
					// after the feval.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					fMatlab.feval("plottoolfunc", new Object[]
					{
							"doRefreshData", fObjects }, 0, fRefreshLsnr);
				}
			});
		}

        // These buttons go into a panel of their own
        fOptionsBtnPanel = new ButtonPanel();
        doButtonLayout();

		return fOptionsBtnPanel;
	}
      
    
    /**
     * Rebuilds the button panel from the buttons the property editor allows,
     * followed by any additional buttons.
     */
    protected void doButtonLayout()
    {
        // This does nothing until createButtonPanel has built the buttons. An earlier
        // setPropertyEditor call therefore takes effect only when createButtonPanel runs its own
        // layout.
        if (fOptionsBtn == null)
        {
            return;
        }
        
        // the button panel gets composed every time since we don't know whether the
        // buttons were already hidden
        fOptionsBtnPanel.removeAll();

        // With no property editor, every button is shown. With one, it decides each button's
        // visibility.
        if (   fPropertyEditor == null
            || fPropertyEditor.isShowInspectorButton())
        {
            fOptionsBtnPanel.add(fOptionsBtn);
        }

        if ( fRefreshBtn != null &&
                (  fPropertyEditor == null
                || fPropertyEditor.isShowRefreshDataButton() ))
        {
            fOptionsBtnPanel.add(fRefreshBtn);
        }

        Vector v = fOptionsBtnPanel.getAdditionalButtons();
        for (int i = 0; i < v.size(); i++)
        {
            MJButton nextButton = (MJButton)v.get(i);            
            fOptionsBtnPanel.add(nextButton);
        }
        fOptionsBtnPanel.validate();
    }

    /**
     * The flag is not stored; visibility is read from the property editor during the re-layout.
     */
    public void setShowInspectorButton(boolean show)
    {
        doButtonLayout();
    }

    /**
     * The flag is not stored; visibility is read from the property editor during the re-layout.
     */
    public void setShowRefreshDataButton(boolean show)
    {
        doButtonLayout();
    }

    /**
     * Creates a button with default caption and name created from the supplied
     * suffix and the current value of getName().
     * 
     * @param caption
     *            The text to display inside of the button.
     * @param name
     *            The name suffix, prepended with the name of the panel. See
     *            getName() and setName() for more information. 
     * @return The newly created button, ready to be inserted into a panel.
     */            
    protected MJButton createButton(String caption, String name)
    {
        String panelPrefix = this.getName();

		MJButton button = new MJButton(caption);

		button.setDefaultCapable(false);

        // The panel's name must contain "PropPanel". If it does not, indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException. The suffix is cut off and the given
        // name appended, so a panel named "XyzPropPanel" with name "InspectorButton" yields
        // "XyzInspectorButton".
        button.setName(panelPrefix.substring(0, panelPrefix.indexOf("PropPanel")) + name);

        // we may need to adjust the margin to keep the button from looking too long
        Insets insets = button.getMargin();
        if (PlatformInfo.isWindows())
        {
            // On Windows, 3 pixels come off each side margin.
            button.setMargin(new Insets(insets.top, insets.left - 3, insets.bottom, insets.right - 3));
        }

        return button;
    }

    class ButtonPanel extends MJPanel
    {
        MJPanel innerPanel;
        Vector fAdditionalButtons = new Vector();
        public ButtonPanel()
        {
            super();

            this.setBorder(BorderFactory.createEmptyBorder(3,2,3,2));
            this.setLayout(new BorderLayout());
            // Three rows, one column. A fourth component makes GridLayout open a second column,
            // because the column count is (components + 2) / 3.
            innerPanel = new MJPanel(new GridLayout(3, 1, 5, 5));
            this.add(innerPanel, BorderLayout.EAST);
        }

        public Vector getAdditionalButtons()
        {
            return fAdditionalButtons;
        }
        
        public void addAdditionalButton(MJButton button)
        {
            // The button goes into the list for later re-layouts and into the grid so it appears
            // immediately.
            fAdditionalButtons.add(button);
            innerPanel.add(button);
        }
        
        /**
         * Only the one-argument add is redirected to the inner grid. The constructor relies on
         * this: its two-argument add still reaches the outer BorderLayout, so innerPanel is not
         * added into itself.
         */
        public Component add(Component c)
        {
            return innerPanel.add(c);
        }
        
        public void removeAll()
        {
            innerPanel.removeAll();
        }
    }

    /**
     * <p> Adds an additional button to the property panel's "standard" buttons.  
     * These buttons always go after whatever "standard" buttons are used.
     * @param additionalButton A custom button to add to the button panel of
     * the property panel.
     */
    public void addAdditionalButton(MJButton additionalButton)
    {
        // createButtonPanel must run first, otherwise fOptionsBtnPanel is null. The button shows
        // at once and stays after the standard buttons on every later re-layout.
        fOptionsBtnPanel.addAdditionalButton(additionalButton);
    }

    //-----
    // this matlab listener changes the cursor back to normal when the
    // refresh call to MATLAB has finished.
	private MatlabListener fRefreshLsnr = new MatlabListener()
	{
		public void matlabEvent(MatlabEvent ML)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	};
    
    /**
     * This convenience method protects the supplied component from growing
     * too large when used inside a MJPanel that uses GridBagLayout.
     * 
     * @param component
     *            The component to protect from growing.
     */
    protected void protectSizeFromGridBag(JComponent component)
    {
        // Minimum and maximum are fixed at the preferred size at call time. A later caption change
        // does not update them.
        Dimension compSize = component.getPreferredSize();
        component.setMinimumSize(compSize);
        component.setMaximumSize(compSize);
    }

    /**
     * Convenience method for creating a font panel.
     * 
     * @return Returns a MJPanel that contains FontName, FontSize, Color,
     *         FontWeight, and FontAngle controls in a reasonable layout.
     */
    protected MJPanel createFontPanel(CellEditorListener cel)
    {
        // The single-argument form always includes a color control bound to "Color".
        return createFontPanel(cel, "Color");
    }
    
    /**
     * Convenience method for creating a font panel.
     * 
     * @return Returns a MJPanel that contains FontName, FontSize, FontWeight,
     *         and FontAngle controls, plus a color control if a color property
     *         name is given, in a reasonable layout.
     */
    protected MJPanel createFontPanel(CellEditorListener cel, String colorPropertyName)
    {
		ComboControl nameControl = new FontFamilyControl("FontName", cel);
		ComboControl sizeControl = new FontSizeControl("FontSize", cel);
		ComboControl weightControl = new FontWeightControl("FontWeight", cel);
		ComboControl angleControl = new FontAngleControl("FontAngle", cel);
        
		ColorControl textColorControl = null;
		// A null property name leaves out the color control and shifts the weight/angle pair to
		// column 0.
		if (colorPropertyName != null)
		{
			textColorControl = new ColorControl(colorPropertyName, cel, ColorPicker.NO_OPTIONS, ColorPicker.TEXT_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"));
		}

		nameControl.setWidth(140);
		// This overrides the width of 100 that FontSizeControl sets in its constructor.
		sizeControl.setWidth(60);
		weightControl.setWidth(70);
		angleControl.setWidth(70);

        MJPanel weightAnglePanel = new MJPanel(new GridLayout(1, 2, HORIZ_SPACE, VERT_SPACE));
        weightAnglePanel.add(weightControl);
        weightAnglePanel.add(angleControl);

        MJPanel fontPanel = new MJPanel(new GridBagLayout());
		GridBagConstraints c = createControlGBC();
		// Row 0 holds the name across columns 0–1 and the size in column 2. In row 1, the
		// weight/angle pair starts at column 1 after the color control, or at column 0 when there
		// is no color. Either way it spans two columns.
		c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1D;

		GridBagConstraints d = createControlGBC();
		d.gridwidth = 1;
        // The size and color controls keep their natural width; horizontal slack goes to the
        // spanning cells.
        d.fill = GridBagConstraints.NONE;
		d.weightx = 0D;

		d.gridy = 0;
		c.gridy = 0;
		c.gridx = 0;
		fontPanel.add(nameControl, c);
		d.gridx = 2;
		fontPanel.add(sizeControl, d);

		d.gridy = 1;
		c.gridy = 1;
		if (colorPropertyName != null)
		{
			d.gridx = 0;
			fontPanel.add(textColorControl, d);
			c.gridx = 1;
		}
		else
		{
			c.gridx = 0;
		}

        // fill in whatever's left
		fontPanel.add(weightAnglePanel, c);

        return fontPanel;
    }
    
	//====================================================================
	//==
	// CONTROL DEFINITIONS
	//====================================================================
	//==

    /**
	 * This is a generic size control.  Anything that just has a size uses the 
	 * same base class.
	 */   
	public static class SizeControl extends ComboControl
	{
        public SizeControl(String propertyName, CellEditorListener cel)
        {  
            super(propertyName, cel, new EnumPair[] 
                 {  
                     new EnumPair("0.5", 0.5),
                     new EnumPair("1.0", 1.0),
                     new EnumPair("2.0", 2.0),
                     new EnumPair("3.0", 3.0),
                     new EnumPair("4.0", 4.0),
                     new EnumPair("6.0", 6.0),
                     new EnumPair("8.0", 8.0),
                     new EnumPair("10.0", 10.0),
                     new EnumPair("15.0", 15.0),
                     new EnumPair("20.0", 20.0),
                     new EnumPair("25.0", 25.0),
                     new EnumPair("30.0", 30.0),
                 });

            this.setCanBeEmpty(false);
            this.setCanBeNegative(false);
            this.setEditable(true);
		    
            // Equals the entry count, so the whole list shows without scrolling.
            this.setMaximumRowCount(12);
            this.setWidth(60);
        }        
    }
    
    public static class LineStyleControl extends ComboControl
    {
        public LineStyleControl(String propertyName, CellEditorListener cel)
        {
            super(propertyName, cel, new EnumPair[] 
                 {  
                     new EnumPair("solid", 0),
                     new EnumPair("dashed", 1),
                     new EnumPair("dotted", 2),
                     new EnumPair("dashdot", 3),
                     new EnumPair("no line", 4)
                 },
                 new String[] 
                 {
                     "linestyle-solid.gif",
                     "linestyle-dash.gif",
                     "linestyle-dot.gif",
                     "linestyle-dashdot.gif",
                     null,
                 });
            
            this.setWidth(PlatformInfo.isMacintosh() ? 80 : 70);
        }         
        
    }
    
    public static class MarkerStyleControl extends ComboControl
    {
        public MarkerStyleControl(String propertyName, CellEditorListener cel)
        {
            super(propertyName, cel, new EnumPair[] 
                 {
                     new EnumPair("none", 13),
                     new EnumPair("circle", 1),
                     new EnumPair("square", 5),
                     new EnumPair("x", 4),        
                     new EnumPair("point", 3),
                     new EnumPair("plus", 0),
                     new EnumPair("asterisk", 2),
                     new EnumPair("diamond", 6),
                     new EnumPair("triangle", 7),        
                     new EnumPair("pyramid", 8),
                     new EnumPair("left", 10),
                     new EnumPair("right", 9),        
                     new EnumPair("5-pt star", 11),
                     new EnumPair("6-pt star", 12)
                 },
                 new String[] 
                 {
                     null,        // "No marker" is represented by nothing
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
                     "marker-hexoid.gif",
                 });
            
            this.setEditable(false);
            // Equals the entry count, so all 14 show without scrolling.
            this.setMaximumRowCount(14);
            
            this.setWidth(PlatformInfo.isMacintosh() ? 80 : 70);
        }         
    }
    

    /**
     * Control to select the style of the arrowhead or arrowtail
     */
    public static class ArrowheadControl extends ComboControl
    {
        public ArrowheadControl(String propertyName, CellEditorListener cel)
        {
            super(propertyName, cel, new EnumPair[]
                 {
                     new EnumPair("none", 0),
                     new EnumPair("plain",  1),
                     new EnumPair("vback1", 3),
                     new EnumPair("vback2", 4),
                     new EnumPair("vback3", 5),
                     new EnumPair("cback1", 6),
                     new EnumPair("cback2", 7),
                     new EnumPair("cback3", 8),
                     new EnumPair("diamond", 11),
                     new EnumPair("star4", 9),
                     new EnumPair("rectangle", 10),
                     new EnumPair("ellipse", 2),
                     new EnumPair("rose", 12),
                     new EnumPair("hypocycloid", 13),
                     new EnumPair("astroid", 14),
                     new EnumPair("deltoid", 15)
                 });
            
            this.setEditable(false);
            // Equals the entry count, so all 16 show without scrolling.
            this.setMaximumRowCount(16);
            this.setWidth(90);
        }
    }
    
    public static class AlphaControl extends SliderControl
    {
        public AlphaControl(String propertyName, CellEditorListener cel)
        {
            super(propertyName, cel, 0, 100);
            // Slider steps 0..100 scaled by 0.01 span 0.0 to 1.0; for example, 35 corresponds to
            // 0.35.
            this.setMultiplier(0.01F);
        }
    }

    public static class FontFamilyControl extends ComboControl
    {
        protected static String[] availableFonts = null;

        public FontFamilyControl(String propertyName, CellEditorListener cel)
        {
            super(propertyName, cel);
            
            this.setEditable(false); // no "editable" fonts

            // The font list is cached statically and shared by every instance. Controls created
            // before the first fetch finishes each start their own fetch. If the fetch fails, the
            // cache stays null, this control has no options, and the next instance tries again.
            if (availableFonts == null)
            {
		        Matlab.whenMatlabReady(new Runnable() 
		        {
		            public void run()
		            {
		                try
		                {
		                    availableFonts = (String[]) Matlab.mtFeval("listfonts", new Object[] {}, 1);
		                }
		                catch (Exception ex)
		                {
		                    ErrorHandler.showJavaException("FontFamilyControl",ex);
		                    return;
		                }
		        
						// The fetch runs inside a Runnable handed to Matlab.whenMatlabReady. The
						// Swing options are then set through invokeLater on the event dispatch
						// thread. Font names serve as both labels and values.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								setOptions(availableFonts, availableFonts);
							}
						});
		            }
		        });
            }
            else
            {
				// The cached list is applied directly, with no MATLAB call.
				setOptions(availableFonts, availableFonts);
	        }
        }
    }

    public static class FontWeightControl extends ComboControl
    {
        public FontWeightControl(String propertyName, CellEditorListener cel)
        {
            super(propertyName, cel,
                new EnumPair[] {
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.light"), 0),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.normal"), 1),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.demi"), 2),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.bold"), 3),
                });
            this.setEditable(false);
            this.setMaximumRowCount(4);
        }
    }

    public static class FontAngleControl extends ComboControl
    {
        public FontAngleControl(String propertyName, CellEditorListener cel)
        {
            super(propertyName, cel,
                new EnumPair[] {
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.normal"), 0),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.italic"), 1),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.oblique"), 2),
                });
            this.setEditable(false);
            this.setMaximumRowCount(3);
        }
    }
	
	public static class FontUnitsControl extends ComboControl
	{
		public FontUnitsControl(String propertyName, CellEditorListener cel)
		{
			super(propertyName,
					cel,
					new EnumPair[]
					{
							new EnumPair(PropertyEditorResources.getBundle().getString("value.inches"), 0),
							new EnumPair(PropertyEditorResources.getBundle().getString("value.centimeters"), 1),
							new EnumPair(PropertyEditorResources.getBundle().getString("value.normalized"), 2),
							new EnumPair(PropertyEditorResources.getBundle().getString("value.points"), 3),
							new EnumPair(PropertyEditorResources.getBundle().getString("value.pixels"), 4),
					});
			this.setEditable(false);
			this.setMaximumRowCount(5);
		}
	}

    public static class FontSizeControl extends ComboControl
    {
        public FontSizeControl(String propertyName, CellEditorListener cel)
        {  
            super(propertyName, cel, new EnumPair[] 
                 {  
                     new EnumPair("5.0", 5d),
                     new EnumPair("6.0", 6d),
                     new EnumPair("7.0", 7d),
                     new EnumPair("8.0", 8d),
                     new EnumPair("9.0", 9d),
                     new EnumPair("10.0", 10d),
                     new EnumPair("11.0", 11d),
                     new EnumPair("12.0", 12d),
                     new EnumPair("14.0", 14d),
                     new EnumPair("16.0", 16d),
                     new EnumPair("20.0", 20d),
                     new EnumPair("24.0", 24d),
                     new EnumPair("30.0", 30d),
                 });

            this.setCanBeEmpty(false);
            this.setCanBeNegative(false);
            this.setEditable(true);
		    
            // Equals the entry count of 13.
            this.setMaximumRowCount(13);
            this.setWidth(100);
        }

		public void setSelectedItem(Object anobject)
		{
			// Float and Double objects (NOT primitives) are formatted before selection
			if (anobject instanceof Float)
			{
				// The number is formatted to a String, and the recursive call then passes that
				// String to super. The recursion therefore ends after one level.
				setSelectedItem(fNumberFormat.format(((Float) anobject).floatValue()));
			}
			else if (anobject instanceof Double)
			{
				setSelectedItem(fNumberFormat.format(((Double) anobject).doubleValue()));
			}
			else
			{
				super.setSelectedItem(anobject);
			}
		}
    }

    public static class InterpreterControl extends ComboControl
    {
        public InterpreterControl(String propertyName, CellEditorListener cel)
        {
                super(propertyName, cel,
                    new EnumPair[] {
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.tex"), 0),
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.latex"), 1),
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.none"), 2),
                    });
            this.setEditable(false);
            this.setMaximumRowCount(3);
        }
    }
    
    public static class AlignmentControl extends RadioControl
    {
        public AlignmentControl(String propertyName, CellEditorListener cel)
        {
            super(propertyName, cel,
                new EnumPair[] {
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.left"), 0),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.center"), 1),
                    new EnumPair(PropertyEditorResources.getBundle().getString("value.right"), 2),
                },
                
                new String[] {
                    "align-left.gif",
                    "align-center.gif",
                    "align-right.gif",
                }, 0);

            // The minimum is pinned to the preferred size at construction, so GridBagLayout will
            // not shrink the control below it.
            this.setMinimumSize(new Dimension(getPreferredSize().width, getPreferredSize().height));
        }
    }
    
}
