/*
 * Builds the property editor panel for a MATLAB uicontrol on a GridBagLayout. The left side holds
 * a six-row String text control and a background color control, and the right side holds style,
 * alignment and the font panel. initComponents creates the five controls kept in fields, and it
 * has to run before the constructor sizes and places them. The color controls get icons and
 * NO_OPTIONS only when MATLAB is available, otherwise both values stay 0. This panel attaches no
 * editing reset listeners to its controls.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;
import com.mathworks.page.plottool.propertyeditor.controls.RadioControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class UIControlPropPanel extends PropertyPanel {
    /**
     * This is an instance field, not a static one, and it is passed as the object name to every
     * control.
     */
    private final String OBJ_NAME = "UIControl";
    /**
     * These fields stay null until initComponents assigns them.
     */
    private TextControl stringCtrl;
    private ComboControl styleCtrl;
    private RadioControl alignCtrl;
    private ColorControl bkgndCtrl;
    private ColorControl foregndCtrl;

    /**
     * Create the property panel
     */
    public UIControlPropPanel() {
        setLayout(new GridBagLayout());

        // Add components
        initComponents();
        
        // The string control is the only one given a fixed width here, 120.
        stringCtrl.setWidth(120);
        protectSizeFromGridBag(stringCtrl);
        protectSizeFromGridBag(styleCtrl);
        protectSizeFromGridBag(bkgndCtrl);
        protectSizeFromGridBag(foregndCtrl);
        protectSizeFromGridBag(alignCtrl);
        
        GridBagConstraints gbc1 = createLabelGBC();
        GridBagConstraints gbc2 = createControlGBC();
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.weightx = 0;
        gbc2.gridy = 0;
        gbc1.gridy = 0;
        // The string control spans rows 0 to 2, so the color row below it is row 3.
        gbc2.gridheight = 3;
        gbc1.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.string")), gbc1);
        gbc2.gridx = 1;
        add(stringCtrl, gbc2);

        gbc2.gridy = 3;
        gbc1.gridy = 3;
        gbc2.gridheight = 1;
        gbc1.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.color")), gbc1);
        gbc2.gridx = 1;
        add(bkgndCtrl, gbc2);

        // Right-hand labels go at gridx 3 with a 30-pixel left inset and EAST anchor, and their
        // controls go at gridx 4 spanning two columns.
        gbc1.insets = new Insets(0, 30, 0, 5);
        gbc2.gridy = 0;
        gbc1.gridy = 0;
        gbc1.anchor = GridBagConstraints.EAST;
        gbc2.gridwidth = 2;
        gbc1.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.style")), gbc1);
        gbc2.gridx = 4;
        add(styleCtrl, gbc2);

        gbc2.gridy = 1;
        gbc1.gridy = 1;
        gbc1.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.alignment")), gbc1);
        gbc2.gridx = 4;
        add(alignCtrl, gbc2);

        gbc2.gridy = 2;
        gbc1.gridy = 2;
        gbc1.gridx = 3;
        add(new MJLabel(PropertyEditorResources.getBundle().getString(
                "label.font")), gbc1);
        gbc2.gridwidth = 3;
        gbc2.gridheight = 2;
        // These insets give the font panel HORIZ_SPACE on both sides; later code reads only
        // gbc2.gridx.
        gbc2.insets = new Insets(0, PropertyPanel.HORIZ_SPACE,
                0, PropertyPanel.HORIZ_SPACE);
        gbc2.gridx = 4;
        add(createFontPanel(this, "ForegroundColor", OBJ_NAME),
                gbc2);

        // Add bottom spacers
        gbc1 = createBottomSpacerGBC();
        gbc1.gridx = 0;
        // The bottom spacer sits at row 5.
        gbc1.gridy = 5;
        add(new MJLabel(""), gbc1);

        // Add right spacers
        gbc1 = createRightSpacerGBC();
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.weightx = 1;
        // gbc2.gridx is still 4 from the font panel, so the spacer lands in column 5 and the
        // buttons in column 6.
        gbc1.gridx = gbc2.gridx + 1;
        add(new MJLabel(""), gbc1);

        // Add buttons, one column right of the right spacer
        gbc1 = createButtonGBC();
        gbc1.gridx = gbc2.gridx + 2;
        add(createButtonPanel(), gbc1);
    }

    public void initComponents() {
        stringCtrl = new TextControl("String", this, true, OBJ_NAME);

        // Six visible rows, which matches the three grid rows the control spans.
        stringCtrl.setRows(6);

        styleCtrl = new CategoricalVariableComboControl("Style", this,
                OBJ_NAME);
        
        // Zero is used for the icon and options when MATLAB is not available.
        int bkgndIcon = 0;
        int foregndIcon = 0;
        int options = 0;
        if (Matlab.isMatlabAvailable()) {
            bkgndIcon = ColorPicker.FILL_ICON;
            foregndIcon = ColorPicker.TEXT_ICON;
            options = ColorPicker.NO_OPTIONS;
        }

        bkgndCtrl = new ColorControl("BackgroundColor", this, options, bkgndIcon,
				PropertyEditorResources.getBundle().getString(
                				"ColorControl.caption.background"),
                				OBJ_NAME);

        foregndCtrl = new ColorControl("ForegroundColor", this, options,
                foregndIcon, PropertyEditorResources.getBundle().getString(
                        "ColorControl.caption.textcolor"), OBJ_NAME);

        // It is stored in a RadioControl field, so AlignmentControl must be a RadioControl
        // subtype.
        alignCtrl = new PropertyPanel.AlignmentControl("HorizontalAlignment",
                this, OBJ_NAME);
    }
}
