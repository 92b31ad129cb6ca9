/*
 * Edits a text-arrow object through two tabs, one for text settings and one for arrow settings,
 * next to a shared button panel. The outer panel owns a tabbed pane holding a TextPanel and an
 * ArrowPanel, both PropertyPanel subclasses that lay out their own controls on a GridBagLayout.
 * The two sub-panels are also kept in fSubPanels so that setObject, after handing the object to
 * the superclass, passes the same object on to each tab. That list is filled in the constructor,
 * so the tabs only see objects set after construction completes.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

public class TextArrowPropPanel extends PropertyPanel {
    
    /**
     * Holds the tab sub-panels in the order added, text then arrow; setObject casts every element
     * to PropertyPanel, so storing anything else here would fail with a ClassCastException on the
     * next setObject call.
     */
    protected Vector fSubPanels = new Vector();
    
    //
    //  Constructor
    //
    public TextArrowPropPanel() {
        
        // create panel layout
        setLayout(new GridBagLayout());
        
        // create tabbed pane
        final MJTabbedPane tabs = new MJTabbedPane();
        
        // create sub-panels
        final TextPanel    textPanel  = new TextPanel();
        // Both sub-panel classes are inner, non-static classes, so they are created with this
        // panel as their enclosing instance.
        final ArrowPanel   arrowPanel = new ArrowPanel();
        
        // Registering the sub-panels here is what lets setObject reach them; a panel added to the
        // tabs but not to this list would never receive the edited object.
        fSubPanels.addElement(textPanel);
        fSubPanels.addElement(arrowPanel);

        // add sub-panels to tabbed pane
        tabs.addTab(PropertyEditorResources.getBundle().getString("tab.text"), textPanel);
        tabs.addTab(PropertyEditorResources.getBundle().getString("tab.arrow"), arrowPanel);
        
        // A fresh constraint object keeps the default relative gridx and gridy, placing the tabs
        // in the first cell; fill BOTH with weights of 1.0 lets the tab pane take all spare width
        // and height.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0d;
        c.weighty = 1.0d;
        
        add(tabs, c);
        
        c = PropertyPanel.createButtonGBC();
        // Column 1 puts the button panel to the right of the tab pane in column 0.
        c.gridx  = 1;
        
        add(createButtonPanel(), c);
    }
    
    /**
    * Sets the object associated with the property panel and its sub-panels.
    */
    public void setObject(final Object obj) {
        // The superclass receives the object first, then each tab in list order, so both tabs
        // always edit the same object as the outer panel.
        super.setObject(obj);
        
        for (int i = 0; i < fSubPanels.size(); i++) {
            ((PropertyPanel) fSubPanels.get(i)).setObject(obj);
        }
    }
    
    /**
    * This panel contains the fields used by arrow objects.
    */
    class ArrowPanel extends PropertyPanel {
        
        //
        //  Class constructor
        //
        public ArrowPanel(){
            
            // Establish GridBagLayout
            setLayout(new GridBagLayout());
            
            // Arrow controls form two groups of three rows: line style, line width and line color
            // in columns 0 and 1, and head style, head width and head length in columns 2 and 3.
            PropertyPanel.LineStyleControl lineStyle = new PropertyPanel.LineStyleControl("LineStyle", this);
            PropertyPanel.SizeControl      lineWidth = new PropertyPanel.SizeControl("LineWidth", this);
            ColorControl                   color     = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, ColorPicker.LINE_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.linecolor"));
            
            PropertyPanel.ArrowheadControl headStyle  = new PropertyPanel.ArrowheadControl("HeadStyle", this);
            PropertyPanel.SizeControl      headWidth  = new PropertyPanel.SizeControl("HeadWidth", this);
            PropertyPanel.SizeControl      headLength = new PropertyPanel.SizeControl("HeadLength", this);
            
            //
            //  Protect controls from size warnings
            //
            protectSizeFromGridBag(lineStyle);
            protectSizeFromGridBag(lineWidth);
            protectSizeFromGridBag(color);
            protectSizeFromGridBag(headStyle);
            protectSizeFromGridBag(headWidth);
            protectSizeFromGridBag(headLength);
            
            // The label and control constraints are reused for both groups; GridBagLayout copies
            // them on add, so later changes to position and insets affect only components added
            // afterwards.
            final GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
            final GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
            // No fill and zero weight keep the controls at their preferred widths.
            controlGBC.fill = GridBagConstraints.NONE;
            controlGBC.weightx = 0;
            
            
            // force width of controls so they don't change size
            lineStyle.setWidth(70);
            lineWidth.setWidth(70);
            
            controlGBC.gridy = 0;
            labelGBC.gridy = 0;
            labelGBC.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linestyle")), labelGBC);
            controlGBC.gridx = 1;
            add(lineStyle, controlGBC);
            
            controlGBC.gridy = 1;
            labelGBC.gridy = 1;
            labelGBC.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.linewidth")), labelGBC);
            controlGBC.gridx = 1;
            add(lineWidth, controlGBC);
            
            // Row 2 of the first group holds the line color control, whose width is not fixed like
            // the two controls above it.
            controlGBC.gridy = 2;
            labelGBC.gridy = 2;
            controlGBC.gridwidth = 1;
            labelGBC.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.color")), labelGBC);
            
            
            controlGBC.gridx = 1;
            add(color, controlGBC);
            
            //
            // build second column of arrow panel
            //
            labelGBC.insets = new Insets(0,25,0,5);
            
            // force width of controls so they don't change size
            headStyle.setWidth(80);
            // Head controls are fixed at 80 pixels, against 70 for line style and line width.
            headWidth.setWidth(80);
            headLength.setWidth(80);
            
            // Labels from here on carry the 25-pixel left inset set above, which separates the
            // head group from the line group; e.g. the head style label sits at (2,0) and its
            // control at (3,0).
            controlGBC.gridy = 0;
            labelGBC.gridy = 0;
            labelGBC.gridx = 2;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headstyle")), labelGBC);
            controlGBC.gridx = 3;
            add(headStyle, controlGBC);
            
            controlGBC.gridy = 1;
            labelGBC.gridy = 1;
            labelGBC.gridx = 2;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headwidth")), labelGBC);
            controlGBC.gridx = 3;
            add(headWidth, controlGBC);
            
            controlGBC.gridy = 2;
            labelGBC.gridy = 2;
            labelGBC.gridx = 2;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.headlength")), labelGBC);
            controlGBC.gridx = 3;
            add(headLength, controlGBC);
            
            GridBagConstraints c = PropertyPanel.createBottomSpacerGBC();
            
            // add bottom spacer
            c.gridx = 0;
            // Row 3 is the first row below both three-row groups, so the bottom spacer sits under
            // them.
            c.gridy = 3;
            
            add(new MJLabel(""), c);
            
            // add right spacer
            c = PropertyPanel.createRightSpacerGBC();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0d;
            // Column 4 is the first past the head controls in column 3; weightx 1.0 with
            // horizontal fill hands the spare width to this spacer.
            c.gridx = 4;
            add(new MJLabel(""), c);
        }
    }
    
    /**
    * This panel contains the fields used by text objects.
    */
    class TextPanel extends PropertyPanel {
        
        //
        //  Constructor
        //
        public TextPanel(){
            
            // Establish GridBagLayout
            setLayout(new GridBagLayout());
            
            //
            //  Create text controls
            //
            ColorControl backgroundColor = new ColorControl("TextBackgroundColor", this, ColorPicker.NONE, ColorPicker.FILL_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.background"));
            // Edge and background colors use different picker option sets and icons; captions come
            // from the resource bundle.
            ColorControl edgeColor = new ColorControl("TextEdgeColor", this, ColorPicker.NO_OPTIONS, ColorPicker.TEXT_ICON, PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));
            PropertyPanel.InterpreterControl interpreter = new PropertyPanel.InterpreterControl("Interpreter", this);
            
            PropertyPanel.AlignmentControl alignment = new PropertyPanel.AlignmentControl("HorizontalAlignment", this);
            
            //
            //  Protect controls from size warnings
            //
            protectSizeFromGridBag(backgroundColor);
            protectSizeFromGridBag(edgeColor);
            protectSizeFromGridBag(interpreter);
            protectSizeFromGridBag(alignment);
            
            final GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
            final GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
            controlGBC.fill = GridBagConstraints.NONE;
            controlGBC.weightx = 0;
            
            // First group: edge color, background and interpreter in rows 0 to 2, labels in column
            // 0 and controls in column 1.
            controlGBC.gridy = 0;
            labelGBC.gridy = 0;
            labelGBC.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.edgecolor")), labelGBC);
            controlGBC.gridx = 1;
            add(edgeColor, controlGBC);
            
            controlGBC.gridy = 1;
            labelGBC.gridy = 1;
            labelGBC.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.background")), labelGBC);
            controlGBC.gridx = 1;
            add(backgroundColor, controlGBC);
            
            controlGBC.gridy = 2;
            labelGBC.gridy = 2;
            labelGBC.gridx = 0;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.interpreter")), labelGBC);
            controlGBC.gridx = 1;
            add(interpreter, controlGBC);
            
            //
            // build second column of text panel
            //
            labelGBC.insets = new Insets(0,5,0,5);
            
            // The second group starts at column 3, leaving column 2 empty, with labels now using
            // 5-pixel side insets; alignment takes row 0 at columns 3 and 4.
            controlGBC.gridy = 0;
            labelGBC.gridy = 0;
            labelGBC.gridx = 3;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.alignment")), labelGBC);
            controlGBC.gridx = 4;
            add(alignment, controlGBC);
            
            controlGBC.gridy = 1;
            labelGBC.gridy = 1;
            // The EAST anchor right-aligns the font label in its cell; it is the only label added
            // after this change.
            labelGBC.anchor = GridBagConstraints.EAST;
            labelGBC.gridx = 3;
            add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelGBC);
            
            // Spanning two rows puts the font panel in rows 1 and 2 of column 4, level with the
            // background and interpreter rows on the left.
            controlGBC.gridheight = 2; // span both rows
            controlGBC.gridx = 4;
            // The font panel is built by createFontPanel for this panel together with the
            // "TextColor" string.
            add(createFontPanel(this, "TextColor"), controlGBC);
            
            //
            // add bottom and side spacers
            //
            GridBagConstraints c = PropertyPanel.createBottomSpacerGBC();
            
            c.gridx = 0;
            // Row 4 lies below every component, since the font panel ends at row 2.
            c.gridy = 4;
            add(new MJLabel(""), c);
            
            c = PropertyPanel.createRightSpacerGBC();
            
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0d;
            // Column 5 is just past the alignment and font column 4; weightx 1.0 with horizontal
            // fill gives this spacer the spare width.
            c.gridx = 5;
            add(new MJLabel(""), c);
        }
    }
}
