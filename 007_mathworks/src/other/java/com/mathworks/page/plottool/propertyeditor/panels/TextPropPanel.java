/*
 * Builds the property editor panel for a text object and switches the object's Editing property
 * off after edits. Controls for line, edge, background, interpreter, alignment and font properties
 * are laid out in a GridBagLayout, and each gets a listener from installResetEditListener. When an
 * edit stops, resetEditing runs utResetEditing, either at once or, when MATLAB is available, once
 * MATLAB is idle. utResetEditing then sets Editing, or editing, to false on every object in
 * fObjects. The panel's own editingStopped does the same after the inherited handling.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.FontComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyDescriptor;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class TextPropPanel extends PropertyPanel {
    private final String OBJ_NAME = "Text";
    
    public TextPropPanel() {
        setLayout(new GridBagLayout());

        //----------------------------------------------------------------------
        // Instantiate Property Controls
        //----------------------------------------------------------------------

        ComboControl lineStyleControl = new CategoricalVariableComboControl("LineStyle", this, OBJ_NAME);
        ((CategoricalVariableComboControl) lineStyleControl).setPrototypeDisplayValue("no line");
        // Besides reporting to the panel, each control gets this extra listener, so stopping an
        // edit on it triggers resetEditing.
        installResetEditListener(lineStyleControl);

        SizeControl lineWidthControl = new SizeControl("LineWidth", this, OBJ_NAME);
        installResetEditListener(lineWidthControl);
        
        ColorControl edgeColorControl = new ColorControl("EdgeColor", this, ColorPicker.NONE, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), OBJ_NAME);
        installResetEditListener(edgeColorControl);
        
        ColorControl backgroundControl = new ColorControl("BackgroundColor", this, ColorPicker.NONE, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.background"), OBJ_NAME);
        installResetEditListener(backgroundControl);
        
        ComboControl interpreterControl = new CategoricalVariableComboControl("Interpreter", this, OBJ_NAME);
        installResetEditListener(interpreterControl);

        AlignmentControl alignmentControl = new AlignmentControl("HorizontalAlignment", this, OBJ_NAME);
        installResetEditListener(alignmentControl);
        
        // Only the line style and width controls get a fixed width of 100. The interpreter's width
        // is set later from its preferred size.
        lineStyleControl.setWidth(100);
        lineWidthControl.setWidth(100);
        
        protectSizeFromGridBag(lineStyleControl);
        protectSizeFromGridBag(lineWidthControl);
        protectSizeFromGridBag(edgeColorControl);
        protectSizeFromGridBag(backgroundControl);
        protectSizeFromGridBag(interpreterControl);
        protectSizeFromGridBag(alignmentControl);
        
        //----------------------------------------------------------------------
        // Arrange Property Controls
        //----------------------------------------------------------------------
        GridBagConstraints labelConstraints = createLabelGBC();
        GridBagConstraints controlConstraints = createControlGBC();

        // With fill NONE and weight 0, the controls keep their own sizes rather than stretching to
        // their column.
        controlConstraints.fill = GridBagConstraints.NONE;
        controlConstraints.weightx = 0;
        
        // Line Style
        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        // Line style and width span columns 1 and 2; from the edge colour row on, gridwidth goes
        // back to 1.
        controlConstraints.gridwidth = 2;
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelConstraints);
        controlConstraints.gridx = 1;
        add(lineStyleControl, controlConstraints);

        // Line Width
        controlConstraints.gridy = 1;
        labelConstraints.gridy = 1;
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelConstraints);
        controlConstraints.gridx = 1;
        add(lineWidthControl, controlConstraints);
        
        // Edge Color
        controlConstraints.gridy = 2;
        labelConstraints.gridy = 2;
        controlConstraints.gridwidth = 1;
        controlConstraints.fill = GridBagConstraints.NONE;
        controlConstraints.weightx = 0;
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelConstraints);
        controlConstraints.gridx = 1;
        add(edgeColorControl, controlConstraints);
        
        // Background Color
        controlConstraints.gridy = 3;
        labelConstraints.gridy = 3;
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.background")), labelConstraints);
        controlConstraints.gridx = 1;
        add(backgroundControl, controlConstraints);

        //----------------------------------------------------------------------
        // Add Interpreter
        //----------------------------------------------------------------------
        labelConstraints.insets = new Insets(0,30,0,5);
        // Widens the combo by 20 pixels over its current preferred width; for example, a preferred
        // width of 80 becomes 100.
        interpreterControl.setWidth(interpreterControl.getPreferredSize().width + 20);

        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        // Right-group labels go in column 5, anchored east with a 30-pixel left inset; columns 3
        // and 4 hold no component.
        labelConstraints.anchor = GridBagConstraints.EAST;
        // The interpreter and alignment controls span columns 6 and 7.
        controlConstraints.gridwidth = 2;
        labelConstraints.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.interpreter")), labelConstraints);
        controlConstraints.gridx = 6;
        add(interpreterControl, controlConstraints);

        // Horizontal Alignment
        controlConstraints.gridy = 1;
        labelConstraints.gridy = 1;
        labelConstraints.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.alignment")), labelConstraints);
        controlConstraints.gridx = 6;
        add(alignmentControl, controlConstraints);

        //----------------------------------------------------------------------
        // Font 'Sub-Panel' Controls 
        //----------------------------------------------------------------------
        // Multi-line span
        controlConstraints.gridy = 2;
        labelConstraints.gridy = 2;
        labelConstraints.gridx = 5;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelConstraints);

        // The font panel covers columns 6 to 8 and rows 2 and 3, so its lower half sits beside the
        // background colour row.
        controlConstraints.gridwidth = 3;
        controlConstraints.gridheight = 2;
        // Goes through this class's override, which also installs reset listeners on the font
        // name, weight and angle controls.
        MJPanel fontPanel = createFontPanel(this, "Color", OBJ_NAME);
        controlConstraints.gridx = 6;
        add(fontPanel, controlConstraints);

        //----------------------------------------------------------------------
        // Padding
        //----------------------------------------------------------------------
        GridBagConstraints bottomConstraints = createBottomSpacerGBC();
        bottomConstraints.gridx = 0;
        // Row 4 lies below the font panel's last row, 3.
        bottomConstraints.gridy = 4;
        add(new MJLabel(""), bottomConstraints);
        
        GridBagConstraints rightConstraints = createRightSpacerGBC();
        rightConstraints.fill = GridBagConstraints.HORIZONTAL;
        rightConstraints.weightx = 1;
        // Column 8 takes the spare width through weight 1, and the font panel and button panel
        // also reach into it.
        rightConstraints.gridx = 8;
        add(new MJLabel(""), rightConstraints);
        
        //----------------------------------------------------------------------
        // Add Button Panel
        //----------------------------------------------------------------------
        GridBagConstraints buttonConstraints = createButtonGBC();
        // The buttons span columns 7 and 8, ending in the same column as the font panel and the
        // right spacer.
        buttonConstraints.gridx = 7;
        buttonConstraints.gridwidth = 2;
        add(createButtonPanel(), buttonConstraints);
    }
    
    /**
     * Only editingStopped acts; editingCanceled is empty, so a cancelled edit leaves the Editing
     * property unchanged.
     */
    public void installResetEditListener(PropertyControl propertyControl) {
        propertyControl.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) {
                resetEditing();
            }

            public void editingCanceled(ChangeEvent e) {
            }
        });
    }
    
    /**
     * The panel itself is the listener handed to its controls. A stopped edit therefore runs the
     * inherited handling first and then resetEditing.
     */
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
        resetEditing();
    }

    private void resetEditing() {
        // When MATLAB is available, the reset is queued to run once MATLAB is idle. Otherwise
        // utResetEditing runs at once on the calling thread.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabIdle(new Runnable() {
              public void run() {
                utResetEditing();
              }
            });
        } else {
          utResetEditing();
        }
    }

    private void utResetEditing() {
        // With no selected objects there is nothing to reset, and the early return also keeps
        // fObjects[0] from being read.
        if (fObjects==null || fObjects.length==0) return;
        // The descriptor is looked up on the first object only, trying Editing and then editing,
        // and is reused for every object. All selected objects are therefore expected to share
        // that property.
        PropertyDescriptor pd = BeanManager.getProperty(fObjects[0], "Editing");
        if (pd==null) pd = BeanManager.getProperty(fObjects[0], "editing");
        for (Object obj : fObjects){
            BeanManager.setPropertyValue(obj, pd, false);
        }
    }
    
    protected MJPanel createFontPanel(CellEditorListener listener, String colorPropertyName, String objName) {
        // The font name control reports to the caller's listener, while weight and angle report to
        // this panel. All three also get the reset listener.
        FontComboControl fontNameControl = new FontComboControl("FontName", listener, objName);
        installResetEditListener(fontNameControl);
        
        CategoricalVariableComboControl fontWeightControl = new CategoricalVariableComboControl("FontWeight", this, objName);
        installResetEditListener(fontWeightControl);
        
        CategoricalVariableComboControl fontAngleControl = new CategoricalVariableComboControl("FontAngle", this, objName);
        installResetEditListener(fontAngleControl);
        
        // The finished controls are handed to the six-argument overload, which assembles the
        // panel.
        return createFontPanel(listener, colorPropertyName, objName, fontNameControl, fontWeightControl, fontAngleControl);
    }
}
