/*
 * Builds the image panel: a CDataMapping combo and four buttons that run the axis commands image,
 * normal, ij and xy. Each button gets an AxisCommandAction that holds its command word. Pressing a
 * button calls the axis function through fMatlab with that word, and an AxisCommandLsnr reports a
 * nonzero status as an error naming the command. Row 0 holds the combo and rows 1 and 2 hold the
 * button grid, with the shared button panel to the right.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The <code>PropertyPanel</code> used for Image type series objects in the Property Editor.
 */
public class ImagePropPanel extends PropertyPanel {

    private final String OBJ_NAME = "Image"; //NON-NLS

    public ImagePropPanel() {
        super();

        setLayout(new GridBagLayout());

        // The labels come from the resource bundle, and the paired values are 0 for direct and 1
        // for scaled.
        ComboControl cdataControl = new ComboControl("CDataMapping", //NON-NLS
                this,
                new EnumPair[]{
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.direct"), 0), //NON-NLS
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.scaled"), 1)}, //NON-NLS
                OBJ_NAME);

        //  Create Axis Buttons, and associated listeners.
        MJButton axisimButton = new MJButton(PropertyEditorResources.getBundle().getString("button.axisimage")); //NON-NLS
        axisimButton.setToolTipText( PropertyEditorResources.getBundle().getString("tooltip.axisimage")); //NON-NLS
        // Each button gets its own action, carrying the single command word passed to axis.
        axisimButton.addActionListener(new AxisCommandAction("image")); //NON-NLS
        MJButton axisnButton = new MJButton(PropertyEditorResources.getBundle().getString("button.axisnormal")); //NON-NLS
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisnormal")); //NON-NLS
        axisnButton.setToolTipText( PropertyEditorResources.getBundle().getString("tooltip.axisnormal")); //NON-NLS
        axisnButton.addActionListener(new AxisCommandAction("normal")); //NON-NLS
        MJButton axisijButton = new MJButton(PropertyEditorResources.getBundle().getString("button.axisij")); //NON-NLS
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisij")); //NON-NLS
        axisijButton.setToolTipText( PropertyEditorResources.getBundle().getString("tooltip.axisij")); //NON-NLS
        axisijButton.addActionListener(new AxisCommandAction("ij")); //NON-NLS
        MJButton axisxyButton = new MJButton(PropertyEditorResources.getBundle().getString("button.axisxy")); //NON-NLS
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisxy")); //NON-NLS
        axisxyButton.setToolTipText( PropertyEditorResources.getBundle().getString("tooltip.axisxy")); //NON-NLS
        axisxyButton.addActionListener(new AxisCommandAction("xy")); //NON-NLS

        // Protect controls
        protectSizeFromGridBag(cdataControl);

        // Group Axis buttons in panel -- two across, two deep
        MJPanel axiscmdButtonPanel = new MJPanel(new GridLayout(2, 2, 30, 5));
        // The buttons are added in the order image, ij, normal, xy, and the 2 by 2 grid fills row
        // by row. Image and normal therefore share the left column and ij and xy the right, with
        // gaps of 30 across and 5 down.
        axiscmdButtonPanel.add(axisimButton);
        axiscmdButtonPanel.add(axisijButton);
        axiscmdButtonPanel.add(axisnButton);
        axiscmdButtonPanel.add(axisxyButton);

        GridBagConstraints gbcLabel = PropertyPanel.createLabelGBC();
        GridBagConstraints gbcControl = PropertyPanel.createControlGBC();
        GridBagConstraints gbcSeparator = PropertyPanel.createSeparatorGBC();

        gbcControl.gridy = 0;
        gbcLabel.gridy = 0;
        gbcControl.weightx = 0;
        gbcControl.fill = GridBagConstraints.NONE;

        gbcLabel.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.cdatamapping")), gbcLabel); //NON-NLS
        gbcControl.gridx = 1;
        add(cdataControl, gbcControl);

        //  Axis commands:
        gbcControl.gridy = 1;
        gbcLabel.gridy = 1;
        // A top inset of 8 lowers the label toward the first button row. HORIZ_SPACE and
        // VERT_SPACE are inherited constants.
        gbcLabel.insets = new Insets(8, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        // The button grid spans rows 1 and 2 and is anchored to the top-left corner of its cell.
        gbcControl.gridheight = 2;
        gbcControl.anchor = GridBagConstraints.NORTHWEST;
        gbcLabel.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.axescommands")), gbcLabel); //NON-NLS
        gbcControl.gridx = 1;
        add(axiscmdButtonPanel, gbcControl);

        GridBagConstraints gbcSpacer = PropertyPanel.createBottomSpacerGBC();
        add(new MJLabel(""), gbcSpacer); 

        GridBagConstraints gbcButtons = PropertyPanel.createButtonGBC();
        // At this point gbcControl.gridx is 1, so the shared buttons go in column 2, right of the
        // controls.
        gbcButtons.gridx = gbcControl.gridx + 1;
        add(createButtonPanel(), gbcButtons);
    }

    /**
     * Holds one axis command word. actionPerformed calls the axis function once for each entry in
     * fObjects, with the word as the only argument and a new AxisCommandLsnr for each call.
     */
    class AxisCommandAction implements ActionListener {
        private String fCommand;

        AxisCommandAction(String com) {
            fCommand = com;
        }

        public void actionPerformed(ActionEvent e) {
            for (int i = 0; i < fObjects.length; i++) {
                fMatlab.feval("axis", new Object[]{fCommand}, 0, //NON-NLS
                        new AxisCommandLsnr(fCommand));
            }
        }
    }

    /**
     * Reports a failed axis call. A nonzero status shows the MATLAB error labelled with the quoted
     * command, for example 'axis ij'.
     */
    class AxisCommandLsnr implements MatlabListener {
        private String fCommand;

        AxisCommandLsnr(String com) {
            fCommand = com;
        }

        public void matlabEvent(MatlabEvent evt) {
            if (evt.getStatus() != 0) {
                ErrorHandler.showMatlabError("'axis " + fCommand + "'", //NON-NLS
                        evt, fMatlab);
            }
        }
    }
}
