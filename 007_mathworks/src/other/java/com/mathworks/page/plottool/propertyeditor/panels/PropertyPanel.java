/*
 * Provides the base Swing panel for property-editor pages. Subclasses build PropertyControls and
 * register them in fControls. setObject then points every control at the selected graphics
 * objects: it clears old listeners, attaches new ones and initializes each control. When a control
 * finishes editing, editingStopped applies its value to that same fObjects array, which the
 * inspector and refresh buttons also read later. The button panel must be built by
 * createButtonPanel before doButtonLayout or addAdditionalButton can act. Static helpers supply
 * GridBag constraints, size pinning, a font panel builder, and reusable combo, slider and radio
 * controls.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.hg.types.HGDouble;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.FontComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;
import com.mathworks.page.plottool.propertyeditor.controls.RadioControl;
import com.mathworks.page.plottool.propertyeditor.controls.SliderControl;
import com.mathworks.util.CategoricalVariable;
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
 * Superclass for property pages.  Subclasses should instantiate Controls to 
 * control their group of properties (bold, italic, etc) and add handlers to the
 * controls to track changes using UI elements and the program elements and 
 * update them as changes are made.  
 *
 * Utility methods for adding labels, lists and other standard UI elements.
 *
 */
public class PropertyPanel extends MJPanel 
    implements IPropertyPanel, Customizer, CellEditorListener 
{   
    /**
     * Objects being edited, set only by setObject, which wraps a single non-array object in a
     * one-element array; null before the first setObject call or after setObject(null).
     */
    protected Object[] fObjects;
    /**
     * Filled by registerControl; every loop over controls in this class walks this vector in
     * registration order.
     */
    protected Vector<PropertyControl> fControls = new Vector<PropertyControl>();
    /**
     * Used for the asynchronous refresh-data feval; the inspector button calls static Matlab
     * methods instead.
     */
    protected Matlab fMatlab;
    /**
     * Null until setPropertyEditor is called; doButtonLayout treats null as showing every button.
     */
    protected PropertyEditor fPropertyEditor = null;
    protected MJButton fOptionsBtn;
    protected MJButton fRefreshBtn;
    /**
     * Created with fOptionsBtn by createButtonPanel; addAdditionalButton dereferences it without a
     * check, so it must run after createButtonPanel.
     */
    protected ButtonPanel fOptionsBtnPanel;

    // Default vertical/horizontal gap spacing.
    public static int VERT_SPACE = 3;
    /**
     * These are non-final statics read each time a GBC factory runs, so changing them affects only
     * constraints created afterwards.
     */
    public static int HORIZ_SPACE = 2;
    
    /**
     * LG_VERT_SPACE is the top inset of createSeparatorGBC, so by default separators sit 10 pixels
     * below the row above.
     */
    public static int LG_VERT_SPACE = 10;
    public static int LG_HORIZ_SPACE = 15;

	/**
	 * No-argument constructor; names the panel after its simple class name.
	 */
	public PropertyPanel() {
		super();
		fMatlab = new Matlab();
	    this.setBorder(BorderFactory.createEmptyBorder(5, 4, 5, 0));
	    final String className = this.getClass().getName();
        // Keeps the text after the last dot, e.g. a class ending in QuiverGroupPropPanel gives
        // QuiverGroupPropPanel; createButton later cuts this name at PropPanel, so subclass names
        // are expected to contain it.
        this.setName(className.substring(className.lastIndexOf('.')+1,
                                         className.length()));
	}

	/**
	 * Set this property page to handle the properties of the given object.
	 * Iterate through all controls and call initialize on each one.  Add property
	 * listeners.
	 */
	public void setObject(Object obj) {

        try {
            // A reference-type array is used as is; any other value, including a primitive array,
            // fails the cast and is wrapped below. A null obj casts without error, leaves fObjects
            // null and returns after listeners are cleared.
            fObjects = (Object[]) obj;  // handle single object or object array
        } catch (ClassCastException e) {
            fObjects = new Object[] { obj };
        }
 
        // Listeners are cleared before the empty check so controls stop tracking the previous
        // selection even when the new one is empty.
        clearPropertyControlListeners();

		if(fObjects == null || fObjects.length == 0)
			return;

        // Listeners are attached to the new objects before each control reads its initial value
        // from them.
        addPropertyControlListeners(fObjects);
     
        for (PropertyControl propCtrl : fControls) {
           propCtrl.initialize(fObjects, propCtrl.getPropertyName());
        }
    }

    public PropertyEditor getPropertyEditor() {
        return fPropertyEditor;
    }
    
    public void setPropertyEditor(final PropertyEditor pe) {
        fPropertyEditor = pe;
        // Re-runs the layout because which buttons appear depends on this editor's flags; it
        // returns at once if the buttons do not exist yet.
        doButtonLayout();
    }

    /**
     * CellEditorListener method - applies the changes of the source control
     * to the current objects.
     */
    public void editingStopped(final ChangeEvent evt) 
    {
        PropertyControl propCtrl = null;
        // Only a PropertyControl source triggers applyChanges, which receives whatever fObjects
        // holds at that moment.
        if (evt.getSource() instanceof PropertyControl) {
            propCtrl = (PropertyControl) evt.getSource();
        }

        if (propCtrl != null) {
            propCtrl.applyChanges(fObjects);
        } 
    }
    
    /**
     * Nothing is written to the objects until editingStopped, so a cancelled edit needs no action
     * here.
     */
    public void editingCanceled(ChangeEvent evt) 
    {
    }
    
    /**
     * Register all PropertyControls with all objects.
     */
    public void addPropertyControlListeners(final Object[] objs) {
        // Each control attaches its own listeners to the objects; setObject calls this with the
        // new selection.
        for (PropertyControl propCtrl : fControls) {
            propCtrl.addPropertyControlListeners(objs);
        } 
    }
    
    /**
     * Add the given listener to every registered PropertyControl.
     */
    public void addCellEditorListener(final CellEditorListener l) {
        // Only controls already registered receive the listener; controls registered later do not
        // get it from this call.
        for (PropertyControl propCtrl : fControls) {
            propCtrl.addCellEditorListener(l);
        }
    }

    
    /**
     * Remove the currently-registered PropertyControl with all objects.
     */
    public void clearPropertyControlListeners() {
        // Called at the start of every setObject so no control keeps listening to objects that are
        // no longer selected.
        for (PropertyControl propCtrl : fControls) {
            propCtrl.clearPropertyControlListeners();
        }
    }

    public void registerControl(final PropertyControl propCtrl) {
        // Null controls are skipped, but duplicates are not checked, so registering one control
        // twice makes every loop visit it twice.
        if (propCtrl != null)
            fControls.add(propCtrl);
    }
    
    /**
     * Label cell: fixed width (weightx 0), left-aligned, with VERT_SPACE/HORIZ_SPACE insets (3 and
     * 2 pixels by default).
     */
    protected static GridBagConstraints createLabelGBC() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE,
                                HORIZ_SPACE);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        gbc.gridwidth = 1;
        return gbc;
    }

    /**
     * Control cell: same insets as labels, but it takes extra horizontal space (weightx 1) and
     * stretches to fill it.
     */
    protected static GridBagConstraints createControlGBC() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE,
                                HORIZ_SPACE);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        return gbc;
    }
    
    /**
     * Spacer that soaks up leftover space: gridy -1 is GridBagConstraints.RELATIVE (next row after
     * the last added) and gridheight 0 is REMAINDER; both weights 1 and BOTH fill push real
     * controls toward the top-left.
     */
    protected static GridBagConstraints createBottomSpacerGBC() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = -1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        return gbc;
    }
    
    /**
     * The same spacer turned sideways: in row 0 after the last column (gridx RELATIVE), it takes
     * leftover width.
     */
    protected static GridBagConstraints createRightSpacerGBC() {
        GridBagConstraints gbc = createBottomSpacerGBC();
        gbc.gridx = -1;
        gbc.gridy = 0;
        return gbc;
    }
    
    /**
     * Full-width row starting at column 0, with only a top gap (10 pixels by default).
     */
    protected static GridBagConstraints createSeparatorGBC() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(PropertyPanel.LG_VERT_SPACE, 0, 0, 0);
        return gbc;
    }
    
    /**
     * Button column in row 0, spanning all remaining rows and two columns, pinned to the
     * top-right; weighty 1 lets it absorb extra vertical space.
     */
    protected static GridBagConstraints createButtonGBC() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 3, 0, 1);
        return gbc;
    }

    protected JPanel createButtonPanel() {
        return createButtonPanel(false);
    }
    
    
    protected JPanel createButtonPanel(final boolean shouldAddRefreshDataButton) {
        // Named through createButton, so its component name is the panel name before PropPanel
        // plus InspectorButton.
        fOptionsBtn = createButton(PropertyEditorResources.getBundle().getString("button.inspector"), "InspectorButton");
        protectSizeFromGridBag(fOptionsBtn);
        fOptionsBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.inspector"));
        fOptionsBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Run the feval later on the EDT, once MATLAB is idle
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Matlab.whenMatlabIdle(new Runnable() {
                            public void run() {
                                try {
                                    // fObjects is read when this runnable executes, so the
                                    // inspector opens on the selection current at that time, not
                                    // at click time.
                                    Matlab.mtFeval("inspect", 
                                                   fObjects,
                                                   0);
                                } catch (Exception ex) {
                                    // Failures are only printed to standard output; panel state is
                                    // not changed.
                                    System.out.println(ex);
                                }
                            }
                        });
                    }
                });
            }
        });
        
        // Reset on every call so the refresh button exists only if this latest call asked for it;
        // doButtonLayout checks it for null.
        fRefreshBtn = null;
        if (shouldAddRefreshDataButton) {
            fRefreshBtn = createButton(PropertyEditorResources.getBundle().getString("button.refreshdata"), "RefreshButton");
            fRefreshBtn.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.refreshdata"));
            fRefreshBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The wait cursor stays until fRefreshLsnr receives the feval's event and
                    // restores the default cursor.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    fMatlab.feval("plottoolfunc", new Object[] {"doRefreshData", fObjects},
                                  0, fRefreshLsnr);
                }
            });
        }

        // The container must exist before doButtonLayout fills it.
        fOptionsBtnPanel = new ButtonPanel();
        doButtonLayout();
        
        return fOptionsBtnPanel;
    }
    
    protected void doButtonLayout() {
        // Returns before createButtonPanel has run, so setPropertyEditor and the show-button
        // setters do nothing on panels without buttons.
        if (fOptionsBtn == null) {
            return;
        }
        
        // ButtonPanel.removeAll clears the inner grid, additional buttons included, which is why
        // they are added back at the end.
        fOptionsBtnPanel.removeAll();
        // With no PropertyEditor every button is shown; otherwise its flags decide.
        if (fPropertyEditor == null || fPropertyEditor.isShowInspectorButton()) {
            fOptionsBtnPanel.add(fOptionsBtn);
        }
        if (fRefreshBtn != null) {
            if (fPropertyEditor == null || fPropertyEditor.isShowRefreshDataButton()) {
                fOptionsBtnPanel.add(fRefreshBtn);
            }
        }
        
        for (MJButton button : fOptionsBtnPanel.getAdditionalButtons()) {
            fOptionsBtnPanel.add(button);
        }
        
        // validate re-lays out the changed children so added or removed buttons appear.
        fOptionsBtnPanel.validate();
    }

    /**
     * The flag is not read here; doButtonLayout takes visibility from the PropertyEditor.
     */
    public void setShowInspectorButton(boolean show) {
        doButtonLayout();
    }

    public void setShowRefreshDataButton(boolean show) {
        doButtonLayout();
    }
    
    /**
     * Names the button by cutting the panel name at PropPanel: QuiverGroupPropPanel with
     * InspectorButton gives QuiverGroupInspectorButton. If the name lacks PropPanel, indexOf
     * returns -1 and substring throws StringIndexOutOfBoundsException. Not default-capable, so it
     * never becomes the root pane's default button; on Windows the left and right margins shrink
     * by 3 pixels each.
     */
    protected MJButton createButton(String btnTitle, final String btnName) {
        String name = getName();
        MJButton btn = new MJButton(btnTitle);
        btn.setDefaultCapable(false);
        btn.setName(name.substring(0, name.indexOf("PropPanel")) + btnName);
        Insets m = btn.getMargin();
        if (PlatformInfo.isWindows()) {
            btn.setMargin(new Insets(m.top, m.left-3, m.bottom, m.right-3));
        }
        
        return btn;
    }
    
    /**
     * Right-aligned column of buttons: the inner GridLayout fixes 3 rows, so up to three buttons
     * stack vertically and a fourth starts a second column. add(Component) and removeAll are
     * redirected to the inner panel so callers never disturb the outer BorderLayout.
     */
    static class ButtonPanel extends MJPanel {
        MJPanel innerPanel;
        Vector<MJButton> fAdditionalButtons = new Vector<MJButton>();
        
        public ButtonPanel() {
            setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 2));
            setLayout(new BorderLayout());
            innerPanel = new MJPanel(new GridLayout(3, 1, 5, 5));
            add(innerPanel, BorderLayout.EAST);
        }
        
        public Vector<MJButton> getAdditionalButtons() {
            return fAdditionalButtons;
        }
        
        public void addAdditionalButton(MJButton b) {
            // Recorded so doButtonLayout can add it back after each removeAll, and shown right
            // away.
            fAdditionalButtons.add(b);
            innerPanel.add(b);
        }
        
        public Component add(Component c) {
            return innerPanel.add(c);
        }
        
        public void removeAll() {
            innerPanel.removeAll();
        }
    }
    
    public void addAdditionalButton(MJButton b) {
        // Requires createButtonPanel to have run; fOptionsBtnPanel is null before that.
        fOptionsBtnPanel.addAdditionalButton(b);
    }
    
    /**
     * MatlabListener for the feval used by the refresh data button.
     * Resets the cursor once the feval returns.
     */
    private MatlabListener fRefreshLsnr = new MatlabListener() {
        // Restores the cursor set by the refresh button's click handler; the event's contents are
        // not inspected.
        public void matlabEvent(final MatlabEvent evt) {
            PropertyPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    };
    
    /**
     * GridBagLayout falls back to minimum sizes when space is short; pinning the minimum to the
     * current preferred size stops the component shrinking. Call it after any setWidth, since it
     * copies the size at call time.
     */
    public static void protectSizeFromGridBag(JComponent c) {
        c.setMinimumSize(c.getPreferredSize());
    }

    protected MJPanel createFontPanel(final CellEditorListener l, 
                                          final String specialColorPropName, 
                                          final String undoName)
    {
        // Supplies a FontComboControl for FontName; every generated control shares the listener
        // and undo name.
        return createFontPanel(l, specialColorPropName, undoName, 
                               new FontComboControl("FontName", l, undoName));
    }

    
    public static MJPanel createFontPanel(final CellEditorListener l, 
                                          final String specialColorPropName, 
                                          final String undoName,
                                          final ComboControl fontNameControl,
                                          final ComboControl fontWidthControl,
                                          final ComboControl fontAngleControl)
    {
        final ComboControl fontSizeControl = new FontSizeControl("FontSize", l, undoName);
        ColorControl specialColorControl = null;
        // The color control is built only when a property name is given; with null, the bottom row
        // has no color cell.
        if (specialColorPropName != null) {
            specialColorControl = new ColorControl(specialColorPropName,
                                                   l,
                                                   ColorPicker.NO_OPTIONS,
                                                   ColorPicker.TEXT_ICON,
                                                   PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"),
                                                   undoName);
        }

        // Decrease width of font size control
        fontSizeControl.setWidth(70);
        
        // Widths are final by now, including the 70-pixel font size, so the copied minimum sizes
        // match what is shown.
        protectSizeFromGridBag(fontNameControl);
        protectSizeFromGridBag(fontSizeControl);
        protectSizeFromGridBag(fontWidthControl);
        protectSizeFromGridBag(fontAngleControl);
        
        final MJPanel fontStylePanel = new MJPanel(new GridLayout(1, 2, 
                                                                     HORIZ_SPACE,
                                                                     VERT_SPACE));
        fontStylePanel.add(fontWidthControl);
        fontStylePanel.add(fontAngleControl);

        // Two separate constraint objects: one spanning two weighted columns, one for single fixed
        // cells. GridBagLayout copies constraints on add, so changing them between adds does not
        // affect components already placed.
        final GridBagConstraints fontControlGBC = PropertyPanel.createControlGBC();
        final GridBagConstraints fontControlNoWeightGBC = PropertyPanel.createControlGBC();
        
        // 3 columns, 2 rows
        final MJPanel variation = new MJPanel(new GridBagLayout());
        
        fontControlGBC.gridwidth = 2;
        fontControlGBC.fill = GridBagConstraints.HORIZONTAL;
        fontControlGBC.weightx = 1.0;
        
        fontControlNoWeightGBC.gridwidth = 1;
        fontControlNoWeightGBC.fill = GridBagConstraints.NONE;
        fontControlNoWeightGBC.weightx = 0.0;
        
        
        // Top row
        fontControlNoWeightGBC.gridy = 0;
        fontControlGBC.gridy = 0;

        // Row 0 holds the name (columns 0-1, stretching) and the size (column 2). Row 1 holds the
        // color at column 0 and the style pair at 1-2, or the style pair alone at 0-1 when there
        // is no color.
        fontControlGBC.gridx = 0;
        variation.add(fontNameControl, fontControlGBC);
        
        fontControlNoWeightGBC.gridx = 2;
        variation.add(fontSizeControl, fontControlNoWeightGBC);

        // Bottom row
        fontControlNoWeightGBC.gridy = 1;
        fontControlGBC.gridy = 1;

        if (specialColorPropName != null) {
            fontControlNoWeightGBC.gridx = 0;
            variation.add(specialColorControl, fontControlNoWeightGBC);
        
            fontControlGBC.gridx = 1;
            variation.add(fontStylePanel, fontControlGBC);
        }
        else {
            fontControlGBC.gridx = 0;
            variation.add(fontStylePanel, fontControlGBC);
        }
    
        return variation;
    }


    public static MJPanel createFontPanel(final CellEditorListener l, 
                                   final String specialColorPropName, 
                                   final String undoName,
                                   final ComboControl fontNameControl) 
    {
        // Delegates directly to createMCOSFontPanel.
        return createMCOSFontPanel(l, specialColorPropName, undoName, fontNameControl);
    }

    
    public static MJPanel createMCOSFontPanel(final CellEditorListener l, 
                                   final String specialColorPropName, 
                                   final String undoName,
                                   final ComboControl fontNameControl) 
    {
        // Fills in CategoricalVariableComboControls for FontWeight and FontAngle; the weight
        // control is passed as the parameter named fontWidthControl.
        return createFontPanel(l, specialColorPropName, undoName, fontNameControl,
                new CategoricalVariableComboControl("FontWeight", l, undoName),
                new CategoricalVariableComboControl("FontAngle", l, undoName));
    }
    
    /***********************************************************************/
    //------------------- Common MCODE control subclasses -------------------//
    /***********************************************************************/
    
    /**
     * Combo box for numeric control 
     */
    public static class SizeControl extends ComboControl {
        public SizeControl(final String propName,
                           final CellEditorListener l,
                           final String undoName)
        {
            // Default list of twelve sizes from 0.5 to 30.0; each pair holds the text the combo
            // shows and the number it stands for.
            this(propName, l, undoName, new EnumPair[] {
                    new EnumPair("0.5",   0.5),
                    new EnumPair("1.0",   1.0),
                    new EnumPair("2.0",		2.0), 
                    new EnumPair("3.0",		3.0), 
                    new EnumPair("4.0",		4.0), 
                    new EnumPair("6.0",		6.0),
                    new EnumPair("8.0",		8.0), 
                    new EnumPair("10.0",	10.0),
                    new EnumPair("15.0",	15.0), 
                    new EnumPair("20.0",    20.0),
                    new EnumPair("25.0",	25.0), 
                    new EnumPair("30.0",	30.0)});
        }

        public SizeControl(final String propName, 
                           final CellEditorListener l,
                           final String undoName,
                           final EnumPair[] vals)
        {
            // Editable, but empty, negative and NaN entries are rejected; 12 visible rows fit the
            // default list without scrolling; width is 80 on Mac and 70 elsewhere.
            super(propName, l, vals, undoName);
            setCanBeEmpty(false);
            setCanBeNegative(false);
            setCanBeNAN(false);
            setEditable(true);
            setMaximumRowCount(12);
            setWidth(PlatformInfo.isMacintosh() ? 80 : 70);
        }
        
        public void setDisplayedValue(final Object value) {
            if (value instanceof HGDouble) {
                // HGDouble values are unwrapped to their inner value before display, so the combo
                // shows the number rather than the wrapper.
                super.setDisplayedValue(((HGDouble) value).getValue());
            } else {
                super.setDisplayedValue(value);
            }
        }

        public Object getDisplayedValue() {
            // Only HGDouble properties get this parsing; other types use the ComboControl
            // behaviour.
            if (getPropertyType() == HGDouble.class) {
                final String val = (String) fCombo.getSelectedItem();
                
                // With more than one object, the mixed marker passes through unchanged instead of
                // being parsed.
                if (getValue() instanceof Object[] &&
                    ((Object[]) getValue()).length > 1 &&
                    PropertyControl.MIXED_VALUES.equals(val) ) 
                {
                    return PropertyControl.MIXED_VALUES;
                }  else if (val.isEmpty()) {
                    errorAndCleanup(val, "PropertyControl.error.empty");
                    return null;
                }  else if (val.equalsIgnoreCase("nan")) {
                    errorAndCleanup(val, "PropertyControl.error.parse");
                    return null;
                }  else {
                    double doubVal;
                    try {
                        // Example: 2.5 parses and returns HGDouble(2.5); 0 or -1 fail the check
                        // below with the negative error; abc throws here and gives the parse
                        // error.
                        doubVal = Double.valueOf(val).doubleValue();
                    } catch (NumberFormatException nfe) {
                        errorAndCleanup(val, "PropertyControl.error.parse");
                        return null;
                    }

                    // Must be positive
                    if (doubVal <= 0) {
                        errorAndCleanup(val, "PropertyControl.error.negative");
                        return null;
                    }
                    return new HGDouble(doubVal);
                }
            } else {
                return super.getDisplayedValue();
            }
        }
    }
    
    /**
     * Slider with specialized model for percentage
     */
    public static class AlphaControl extends SliderControl { 
        public AlphaControl(final String propName,
                            final CellEditorListener l,
                            final String undoName) 
        {
            // Example: slider position 50 times the 0.01 multiplier gives 0.5.
            super(propName, l, 0, 100, undoName);
            setMultiplier(0.01f); //int val can be scaled to 0..1
        }
    }
    
    /************************************************************/
    //------------------- Text control subclasses -------------------//
    /************************************************************/
    
	/**
     * Specialized combo box control class for font angle.
     */
    public static class FontAngleControl extends ComboControl {
        public FontAngleControl(final String propName,
                                final CellEditorListener l,
                                final String undoName) 
                                 
        {
            // Three fixed choices with values 0, 1 and 2; the labels come from the resource
            // bundle.
            super(propName,
                  l,
                  new EnumPair[] {
                      new EnumPair(PropertyEditorResources.getBundle().getString("value.normal"),      0),
                      new EnumPair(PropertyEditorResources.getBundle().getString("value.italic"),      1),
                      new EnumPair(PropertyEditorResources.getBundle().getString("value.oblique"), 2),
                  },
                  undoName);
        	// Not editable, so only these values can be chosen; 3 visible rows show them all.
        	setEditable(false);
            setMaximumRowCount(3);
        }
    }

    /**
     * Specialized combo box control class for font size.
     */
    public static class FontSizeControl extends SizeControl {
        public FontSizeControl(final String propName,
                               final CellEditorListener l,
                               final String undoName) 
        {
            // Thirteen sizes from 5 to 30 replace the SizeControl default list.
            super(propName, l, undoName, 
                  new EnumPair[] {
                      new EnumPair("5.0", 5.0),
                      new EnumPair("6.0", 6.0),
                      new EnumPair("7.0", 7.0),
                      new EnumPair("8.0", 8.0), 
                      new EnumPair("9.0", 9.0),
                      new EnumPair("10.0", 10.0),
                      new EnumPair("11.0", 11.0),
                      new EnumPair("12.0", 12.0),
                      new EnumPair("14.0", 14.0),
                      new EnumPair("16.0", 16.0),
                      new EnumPair("20.0", 20.0),
                      new EnumPair("24.0", 24.0),
                      new EnumPair("30.0", 30.0)});
            setMaximumRowCount(13);
            // Set after the SizeControl constructor, so this 70 also overrides the 80 used on Mac.
            setWidth(70);
        }
    }

    /************************************************************/
    //------------------- Text control subclasses -------------------//
    /************************************************************/

    
    /**
     * radio button panel class for text alignment.
     */
    public static class AlignmentControl extends RadioControl {
        /**
         * Shared by all instances and built once when the class loads; setDisplayedValue indexes
         * it by a CategoricalVariable's integer value, so the order must stay 0 left, 1 center, 2
         * right.
         */
        private static EnumPair[] sEnumPairs = new EnumPair[] {
                new EnumPair(PropertyEditorResources.getBundle().getString("value.left"), 0),
                new EnumPair(PropertyEditorResources.getBundle().getString("value.center"), 1),
                new EnumPair(PropertyEditorResources.getBundle().getString("value.right"), 2)
            };
        

        public AlignmentControl(final String propName,
                                final CellEditorListener table,
                                final String undoName)
        {
            // Icon files are listed in the same order as sEnumPairs.
            super(propName,
                  table,
                  sEnumPairs,
                  new String[] {
                      "align-left.gif",
                      "align-center.gif",
                      "align-right.gif",
                  },
                  0,
                  undoName);
            // Pins the minimum to the preferred size, as protectSizeFromGridBag does.
            setMinimumSize(new Dimension(getPreferredSize().width,
                                         getPreferredSize().height));
        }
        
        // Override to translate CategoricalVariables to enum name Strings and 
        // support the use of a non-CategoricalVariable String.  This can be 
        // used to initialize (read) the alignment control controls with the 
        // mixed values string.
        public void setDisplayedValue(final Object value) {
            String strVal = "";
            // value must be non-null, since equals is called on it.
            if (value.equals(PropertyControl.MIXED_VALUES)) {
                strVal = "mixed";
            } else if (value instanceof CategoricalVariable) {
                // Example: a CategoricalVariable whose value is 1 shows the center label. The
                // value must be an Integer from 0 to 2; otherwise a ClassCastException or
                // ArrayIndexOutOfBoundsException is thrown.
                strVal = sEnumPairs[((Integer) ((CategoricalVariable) value).getValue()).intValue()].getName();
            } else {
                // Any other value, such as a plain enum name String, is shown through toString.
                strVal = value.toString();
            }
            super.setDisplayedValue(strVal);
        }
    }
}
