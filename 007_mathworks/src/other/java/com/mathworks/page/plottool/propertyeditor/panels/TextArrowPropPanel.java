/*
 * Builds a two-tab property editor for a text arrow. A Text tab holds the label's colours,
 * interpreter, alignment and font, and an Arrow tab holds line and arrowhead settings, with the
 * shared button panel beside the tabs. Each tab is a PropertyPanel of its own whose controls
 * report edits to that tab, all under the object name "TextArrow". The outer panel keeps the tabs
 * in fSubPanels, and setObject passes each new object to itself and then to every tab, so a tab
 * must be registered there for its controls to see the selection.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.FontComboControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.event.CellEditorListener;

public class TextArrowPropPanel extends PropertyPanel {
    private static final String OBJ_NAME = "TextArrow";
    
    /**
     * Holds the tab panels in the order they were added. setObject walks this list, so any further
     * tab has to be added here as well as to the tabbed pane.
     */
    protected Vector<PropertyPanel> fSubPanels = new Vector<PropertyPanel>();
    
    public TextArrowPropPanel() {
        setLayout(new GridBagLayout());
        
        MJTabbedPane tabbedPane = new MJTabbedPane();
        TextPanel textPanel = new TextPanel();
        ArrowPanel arrowPanel = new ArrowPanel();
        fSubPanels.addElement(textPanel);
        fSubPanels.addElement(arrowPanel);
        
        tabbedPane.addTab(PropertyEditorResources.getBundle().getString("tab.text"), textPanel);
        tabbedPane.addTab(PropertyEditorResources.getBundle().getString("tab.arrow"), arrowPanel);
        
        // Fill BOTH with weights of 1 lets the tabbed pane take all spare space in both
        // directions. gridx and gridy keep their relative defaults, so as the first component it
        // lands in cell (0, 0).
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        
        add(tabbedPane, constraints);
        
        GridBagConstraints buttonConstraints = createButtonGBC();
        // Column 1 places the buttons to the right of the tabs in column 0.
        buttonConstraints.gridx = 1;
        add(createButtonPanel(), buttonConstraints);
    }
    
    @Override
    public void setObject(Object object) {
        // The outer panel records the object first, then each tab receives the same object, so
        // both tabs work on one selection.
        super.setObject(object);
        for (int i = 0; i < fSubPanels.size(); i++) {
            PropertyPanel panel = (PropertyPanel) fSubPanels.get(i);
            panel.setObject(object);
        }
    }
    
    /**
     * Text tab layout: edge colour, background and interpreter sit in columns 0 and 1, and
     * alignment and the font panel sit in columns 3 and 4. Column 2 holds no component.
     */
    class TextPanel extends PropertyPanel {
        /**
         * Overrides the three-argument hook so the font panel gets a FontComboControl for
         * FontName, reporting to the given listener. The constructor below reaches this override
         * when it builds the font panel.
         */
        @Override
        protected MJPanel createFontPanel(CellEditorListener editListener, String colorPropertyName, String objName) {
            return createFontPanel(editListener, colorPropertyName, objName, new FontComboControl("FontName", editListener, objName));
        }
        
        public TextPanel() {
            setLayout(new GridBagLayout());
            
            // The text part uses Text-prefixed property names such as TextBackgroundColor and
            // TextEdgeColor, while the arrow tab uses LineStyle, Color and similar. Both tabs
            // receive the same object through setObject.
            ColorControl backgroundControl = new ColorControl("TextBackgroundColor", this, ColorPicker.NONE, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.background"), OBJ_NAME);
            ColorControl edgeColorControl = new ColorControl("TextEdgeColor", this, ColorPicker.NONE, ColorPicker.TEXT_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), OBJ_NAME);
            CategoricalVariableComboControl interpreterControl = new CategoricalVariableComboControl("Interpreter", this, OBJ_NAME);
            // The prototype is a localized string, so the combo's width follows that string's
            // length in the current language.
            interpreterControl.setPrototypeDisplayValue(PropertyEditorResources.getBundle().getString("value.latex")); // sizes the combo box
            AlignmentControl alignmentControl = new AlignmentControl("HorizontalAlignment", this, OBJ_NAME);
            
            protectSizeFromGridBag(backgroundControl);
            protectSizeFromGridBag(edgeColorControl);
            protectSizeFromGridBag(interpreterControl);
            protectSizeFromGridBag(alignmentControl);
            
            GridBagConstraints labelConstraints = createLabelGBC();
            GridBagConstraints controlConstraints = createControlGBC();
            
            // LEFT HALF
            controlConstraints.fill = GridBagConstraints.HORIZONTAL;
            // Weight 0 keeps these columns at their preferred width, and horizontal fill makes the
            // controls in column 1 match the widest of them.
            controlConstraints.weightx = 0;
            
            // Edge Color
            controlConstraints.gridy = 0;
            labelConstraints.gridy = 0;
            labelConstraints.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelConstraints);
            controlConstraints.gridx = 1;
            add(edgeColorControl, controlConstraints);
            
            //Background Color
            controlConstraints.gridy = 1;
            labelConstraints.gridy = 1;
            labelConstraints.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.background")), labelConstraints);
            controlConstraints.gridx = 1;
            add(backgroundControl, controlConstraints);
            
            // Interpreter
            controlConstraints.gridy = 2;
            labelConstraints.gridy = 2;
            labelConstraints.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.interpreter")), labelConstraints);
            controlConstraints.gridx = 1;
            add(interpreterControl, controlConstraints);
            
            // RIGHT HALF
            labelConstraints.insets = new Insets(0, 5, 0, 5);
            
            // Horizontal Alignment
            controlConstraints.gridy = 0;
            labelConstraints.gridy = 0;
            // The right half starts at column 3, leaving column 2 empty, and its labels carry
            // 5-pixel insets on both sides to separate them from the left half.
            labelConstraints.gridx = 3;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.alignment")), labelConstraints);
            controlConstraints.gridx = 4;
            add(alignmentControl, controlConstraints);
            
            // Font control panel
            controlConstraints.gridy = 1;
            labelConstraints.gridy = 1;
            // Anchored east so the font label sits against the font panel next to it.
            labelConstraints.anchor = GridBagConstraints.EAST;
            labelConstraints.gridx = 3;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelConstraints);
            
            // gridheight 2 makes the font panel cover rows 1 and 2 of column 4, so it reaches down
            // beside the interpreter row on the left.
            controlConstraints.gridheight = 2;
            controlConstraints.gridx = 4;
            // Calls the override above, so the font name combo is a FontComboControl; the colour
            // part of the font panel is bound to TextColor.
            add(createFontPanel(this, "TextColor", OBJ_NAME), controlConstraints);
            
            // Footer
            GridBagConstraints bottomConstraints = createBottomSpacerGBC();
            bottomConstraints.gridx = 0;
            // Row 4 lies below every used row (0 to 2, including the font panel's span), so the
            // spacer sits under all controls.
            bottomConstraints.gridy = 4;
            add(new MJLabel(""), bottomConstraints);
            
            GridBagConstraints rightConstraints = createRightSpacerGBC();
            rightConstraints.fill = GridBagConstraints.HORIZONTAL;
            // With weight 1 in column 5 and the controls at weight 0, spare width goes to the
            // right of the last control column, keeping the controls packed on the left.
            rightConstraints.weightx = 1;
            rightConstraints.gridx = 5;
            add(new MJLabel(""), rightConstraints);
        }
    }
    
    /**
     * Arrow tab: line style, width and colour sit in columns 0 and 1, and head style, width and
     * length sit in columns 2 and 3, with spacers in row 3 and column 4.
     */
    class ArrowPanel extends PropertyPanel {
        public ArrowPanel() {
            setLayout(new GridBagLayout());
            
            CategoricalVariableComboControl lineStyleControl = new CategoricalVariableComboControl("LineStyle", this, OBJ_NAME);
            // Unlike the localized prototypes elsewhere, "no line" is a fixed string, so this
            // combo's width does not change with the language.
            lineStyleControl.setPrototypeDisplayValue("no line");
            SizeControl lineWidthControl = new SizeControl("LineWidth", this, OBJ_NAME);
            // Line colour uses ColorPicker.NO_OPTIONS, while the text colours use
            // ColorPicker.NONE.
            ColorControl colorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"), OBJ_NAME);
            CategoricalVariableComboControl headStyleControl = new CategoricalVariableComboControl("HeadStyle", this, OBJ_NAME);
            headStyleControl.setPrototypeDisplayValue(PropertyEditorResources.getBundle().getString("arrowhead.hypocycloid")); // sizes the combo box
            SizeControl headWidthControl = new SizeControl("HeadWidth", this, OBJ_NAME);
            SizeControl headLengthControl = new SizeControl("HeadLength", this, OBJ_NAME);
            
            protectSizeFromGridBag(lineStyleControl);
            protectSizeFromGridBag(lineWidthControl);
            protectSizeFromGridBag(colorControl);
            protectSizeFromGridBag(headStyleControl);
            protectSizeFromGridBag(headWidthControl);
            protectSizeFromGridBag(headLengthControl);
            
            GridBagConstraints labelConstraints = createLabelGBC();
            GridBagConstraints controlConstraints = createControlGBC();
            controlConstraints.fill = GridBagConstraints.HORIZONTAL;
            controlConstraints.weightx = 0;
            
            //LEFT SIDE
            controlConstraints.gridy = 0;
            labelConstraints.gridy = 0;
            labelConstraints.gridx = 0;
            // Line style
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelConstraints);
            controlConstraints.gridx = 1;
            add(lineStyleControl, controlConstraints);
            
            // Line width
            controlConstraints.gridy = 1;
            labelConstraints.gridy = 1;
            labelConstraints.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelConstraints);
            controlConstraints.gridx = 1;
            add(lineWidthControl, controlConstraints);
            
            // Color
            controlConstraints.gridy = 2;
            labelConstraints.gridy = 2;
            controlConstraints.gridwidth = 1;
            labelConstraints.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelConstraints);
            controlConstraints.gridx = 1;
            // Override the parent GBC a bit here:
            GridBagConstraints colorConstraints = (GridBagConstraints) controlConstraints.clone();
            colorConstraints.fill = GridBagConstraints.NONE;
            add(colorControl, colorConstraints);
            
            // RIGHT SIDE 
            labelConstraints.insets = new Insets(0, 25, 0, 5);
            
            //Head Style
            controlConstraints.gridy = 0;
            labelConstraints.gridy = 0;
            // Right-side labels go in column 2 with a 25-pixel left inset, which sets them apart
            // from the left column of controls.
            labelConstraints.gridx = 2;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), labelConstraints);
            controlConstraints.gridx = 3;
            add(headStyleControl, controlConstraints);
            
            //Head Width
            controlConstraints.gridy = 1;
            labelConstraints.gridy = 1;
            labelConstraints.gridx = 2;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), labelConstraints);
            controlConstraints.gridx = 3;
            add(headWidthControl, controlConstraints);
            
            //Head Length
            controlConstraints.gridy = 2;
            labelConstraints.gridy = 2;
            labelConstraints.gridx = 2;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), labelConstraints);
            controlConstraints.gridx = 3;
            add(headLengthControl, controlConstraints);
            
            // Footer
            GridBagConstraints bottomConstraints = createBottomSpacerGBC();
            bottomConstraints.gridx = 0;
            // Row 3 follows the last control row, 2.
            bottomConstraints.gridy = 3;
            add(new MJLabel(""), bottomConstraints);
            
            GridBagConstraints rightConstraints = createRightSpacerGBC();
            rightConstraints.fill = GridBagConstraints.HORIZONTAL;
            rightConstraints.weightx = 1;
            // Column 4 follows the head controls in column 3; its weight of 1 takes the spare
            // width.
            rightConstraints.gridx = 4;
            add(new MJLabel(""), rightConstraints);
        }
    }
}
