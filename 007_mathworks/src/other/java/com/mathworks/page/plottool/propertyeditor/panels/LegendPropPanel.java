/*
 * Builds the legend property editor. Most controls are bound directly to the selected Legend
 * objects, but the title is edited through a nested panel bound to each legend's title text
 * object. setObject passes the selection to the base class and, when MATLAB is available,
 * schedules doTitleSubPanelSetup for MATLAB's next idle time. That runnable fetches each legend's
 * Title through get and javaGetHandles and hands the resulting handles to the nested panel. The
 * nested panel is resized right away from the text control's preferred size, without waiting for
 * the idle callback.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.jidesoft.swing.AutoResizingTextArea;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.FontComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.LatexEnabledTextControl;
import com.mathworks.page.plottool.propertyeditor.controls.LegendPositionControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

/**
 * Legend property panel
 */
public class LegendPropPanel extends PropertyPanel {

    private final String OBJ_NAME = "Legend"; // NOI18N

    /**
     * Nested panel whose object is the title text of each legend rather than the legend itself;
     * fTitleTF is its only child.
     */
    protected final TextObjectPanel fTitleSubPanel;
    private TextControl fTitleTF;

    /**
     * Constructor - creates a LegendPropPanel
     */
    public LegendPropPanel() {

        setLayout(new GridBagLayout());

        fTitleSubPanel = new TextObjectPanel();
        // The text control is bound to the String of Legend.Title inside the nested panel. The
        // next line assumes its text component is a JIDE AutoResizingTextArea, otherwise the cast
        // throws, and keeps at least three rows visible.
        fTitleTF = new LatexEnabledTextControl("String", fTitleSubPanel, true, "Legend.Title"); // NOI18N
        ((AutoResizingTextArea) fTitleTF.fText).setMinRows(3);
        fTitleSubPanel.add(fTitleTF);

        ComboControl orientation =
            new CategoricalVariableComboControl("Orientation", this, OBJ_NAME); // NOI18N

        ((CategoricalVariableComboControl) orientation).setPrototypeDisplayValue(
                PropertyEditorResources.getBundle().getString("value.horizontal")); // NOI18N

        // The prototype value, the localized horizontal label, sizes the combo to fit that text,
        // and the width is then fixed at 100.
        orientation.setWidth(100);

        ColorControl textColor  = new ColorControl("TextColor", this, //NOI18N
                               ColorPicker.NO_OPTIONS,
                               ColorPicker.TEXT_ICON,
                               PropertyEditorResources.getBundle().getString("ColorControl.caption.textcolor"), // NOI18N
                               OBJ_NAME);

        ColorControl edgeColor = new ColorControl("EdgeColor", this, // NOI18N
                               ColorPicker.NO_OPTIONS,
                               ColorPicker.LINE_ICON,
                               PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"), // NOI18N
                               OBJ_NAME);

        ColorControl backgroundColor = new ColorControl("Color", this, // NOI18N
                               ColorPicker.NO_OPTIONS,
                               ColorPicker.FILL_ICON,
                               PropertyEditorResources.getBundle().getString("ColorControl.caption.background"),// NOI18N
                               OBJ_NAME);

        LegendPositionControl location = new
            LegendPositionControl("Location", this, OBJ_NAME); // NOI18N

        protectSizeFromGridBag(orientation);
        protectSizeFromGridBag(textColor);
        protectSizeFromGridBag(edgeColor);
        protectSizeFromGridBag(backgroundColor);
        protectSizeFromGridBag(location);

        GridBagConstraints labelConstraints = PropertyPanel.createLabelGBC();
        GridBagConstraints controlConstraints = PropertyPanel.createControlGBC();

        // Defaults for every row: controls keep their own size, and labels and controls hug the
        // top-left of their cells.
        controlConstraints.fill = GridBagConstraints.NONE;
        controlConstraints.weightx = 0.0;

        labelConstraints.anchor = GridBagConstraints.NORTHWEST;
        controlConstraints.anchor = GridBagConstraints.NORTHWEST;

        labelConstraints.insets = new Insets(4,0,0,5);

        // Location row:

        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        controlConstraints.weightx = 0.0;
        // The location control spans six rows in column 1, the full height of the block to its
        // right, and gets a wider right inset to separate it from that block.
        controlConstraints.gridheight = 6;
        controlConstraints.insets = new Insets(PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE,
                    0, PropertyPanel.LG_HORIZ_SPACE); // add extra space to right of location
        labelConstraints.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.location")), labelConstraints); //NOI18N
        controlConstraints.gridx = 1;
        add(location, controlConstraints);

        // Title and orientation rows:

        controlConstraints.gridy = 0;
        labelConstraints.gridy = 0;
        controlConstraints.fill = GridBagConstraints.HORIZONTAL;
        controlConstraints.weightx = 0.5;
        controlConstraints.weighty = 0;
        // The title field covers columns 3 to 5 and rows 0 to 1 and stretches horizontally with
        // half the spare width; labels for this right-hand block sit in column 2, anchored
        // top-right.
        controlConstraints.gridwidth = 3;
        controlConstraints.gridheight = 2;
        controlConstraints.insets = new Insets(PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE,
                                               PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE);
        labelConstraints.anchor = GridBagConstraints.NORTHEAST;
        labelConstraints.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.title")), labelConstraints); // NOI18N
        controlConstraints.gridx = 3;
        add(fTitleSubPanel, controlConstraints);

        controlConstraints.gridy = 2;
        labelConstraints.gridy = 2;
        controlConstraints.fill = GridBagConstraints.NONE;
        controlConstraints.weightx = 0;
        controlConstraints.weighty = 0;
        controlConstraints.gridwidth = 3;
        controlConstraints.gridheight = 1;
        controlConstraints.insets = new Insets(PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE,
                                               PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE);
        labelConstraints.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.orientation")), labelConstraints); // NOI18N
        controlConstraints.gridx = 3;
        add(orientation, controlConstraints);

        // Colors row:

        controlConstraints.gridy = 3;
        labelConstraints.gridy = 3;

        // Colors row: edge color goes in column 3 and background in column 4, one column each,
        // with a larger bottom inset than the other rows.
        controlConstraints.gridwidth = 1;
        labelConstraints.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.colors")), labelConstraints); // NOI18N
        controlConstraints.insets = new Insets(PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE,
                    PropertyPanel.LG_VERT_SPACE, PropertyPanel.HORIZ_SPACE); // more vertical space than usual
        controlConstraints.gridx = 3;
        add(edgeColor, controlConstraints);
        controlConstraints.gridx = 4;
        add(backgroundColor, controlConstraints);

        // Font row:

        controlConstraints.gridy = 4;
        labelConstraints.gridy = 4;

        labelConstraints.gridx = 2;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.font")), labelConstraints); // NO18N
        // The font panel spans columns 3 to 5 and rows 4 to 5, built from the TextColor property
        // name and a FontComboControl bound to FontName.
        controlConstraints.gridwidth = 3;
        controlConstraints.gridheight = 2;
        controlConstraints.insets = new Insets(0, PropertyPanel.HORIZ_SPACE, 0, PropertyPanel.HORIZ_SPACE);
        controlConstraints.gridx = 3;
        add(createFontPanel(this, "TextColor", OBJ_NAME, new FontComboControl("FontName", this, OBJ_NAME)), // NOI18N
            controlConstraints);

        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        GridBagConstraints gbc = PropertyPanel.createButtonGBC();
        // Column 6 is just past the 3 to 5 span of the title, orientation and font controls;
        // weightx 0.5 matches the title's, so spare width is shared between them.
        gbc.gridx = 6;
        gbc.weightx = 0.5;
        add(createButtonPanel(), gbc);

    }

    /**
     * Pins the nested panel's minimum height to the title text control's preferred height, with a
     * minimum width of only 20, and sets its preferred size to the text control's, so the layout
     * may stretch it sideways but not shrink it vertically.
     */
    private void setTitleTextSize() {

        // Fix the panel at the current height of the text area but let the width vary.

        fTitleSubPanel.setMinimumSize(new Dimension(20, fTitleTF.getPreferredSize().height));
        fTitleSubPanel.setPreferredSize(fTitleTF.getPreferredSize());

    }

    private static class TextObjectPanel extends PropertyPanel {

        private TextObjectPanel() {
            // A one-cell grid makes the single text control fill the panel, and removing the
            // border lines it up with the plain controls.
            setLayout(new GridLayout(1,1));
            setBorder(null);
        }
    }

    public void setObject(Object o) {
        super.setObject(o);
        // Without MATLAB, the title panel is not refreshed for the new selection.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabIdle(doTitleSubPanelSetup);
        }
        // Runs right away, sizing from the text control as it currently stands rather than after
        // the idle callback.
        setTitleTextSize();
    }

    private Runnable doTitleSubPanelSetup = new Runnable() {
        public void run() {
            // A null selection clears the nested panel.
            if (fObjects == null) {
                fTitleSubPanel.setObject(null);
            } else {
                Vector v = new Vector();
                for (Object fObject : fObjects) {
                    fObject.getClass().getName();
                    // A legend whose title lookup fails is reported and skipped, so the array can
                    // be shorter than fObjects and its entries then no longer match it by index.
                    try {
                        v.add(getTextObjectFromLegend("Title", fObject)); // NOI18N
                    } catch (Exception e) {
                        ErrorHandler.showJavaException("LegendPropPanel.doTitleSubPanelSetup", e); // NOI18N
                    }
                }
                fTitleSubPanel.setObject(v.toArray());
            }
        }
    };

    /**
     * Reads a property of the legend with MATLAB get, converts the result to Java handles with
     * javaGetHandles and returns the first one. It returns null when the result is not an Object
     * array or is empty, and lets MATLAB errors propagate to the caller.
     */
    private static Object getTextObjectFromLegend(String propName, Object legend) throws Exception {
        Object tempObj = Matlab.mtFeval("get", new Object[]{legend, propName}, 1); // NOI18N
        tempObj = Matlab.mtFeval("javaGetHandles", new Object[]{tempObj}, 1); // NOI18N
        Object object = null;
        if (tempObj instanceof Object[]) {
            Object[] objs = (Object[])tempObj;
            if (objs.length > 0) object = objs[0];
        }
        return object;
    }

}
