/*
 * Builds the image property editor: a CDataMapping combo bound to the Image object and four
 * buttons that run axis commands on the axes holding each selected image. Each button gets its own
 * AxisCommandAction carrying one command string. On a click, the action hands the work to the
 * MATLAB event queue, which looks up each image's parent axes and calls axis on it. The panel's
 * selection, fObjects, is the only state the actions share with the panel, and it is read when the
 * queued call runs, not when the button is pressed.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.CategoricalVariableComboControl;
import com.mathworks.util.DebugUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles property editing for images.
 */
public class ImagePropPanel extends PropertyPanel {

    private final String OBJ_NAME = "Image"; // NOI18N

    /**
     * Create an ImagePropPanel.
     */
    public ImagePropPanel() {

        setLayout(new GridBagLayout());

        // CDataMapping
        CategoricalVariableComboControl cDataMapping = (CategoricalVariableComboControl)
            new CategoricalVariableComboControl("CDataMapping", this, OBJ_NAME); // NOI18N

        //'axis image' button
        final MJButton axisImage = new MJButton(PropertyEditorResources.getBundle().getString("button.axisimage"));
        axisImage.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisimage"));
        axisImage.addActionListener(new AxisCommandAction("image")); // NOI18N
        axisImage.setName("axisImageBtn");

        //'axis normal' button
        final MJButton axisNormal = new MJButton(PropertyEditorResources.getBundle().getString("button.axisnormal"));
        MJButton axisNormalBtn = new MJButton(PropertyEditorResources.getBundle().getString("button.axisnormal"));
        axisNormal.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisnormal"));
        axisNormal.addActionListener(new AxisCommandAction("normal")); // NOI18N
        axisNormal.setName("axisNormalBtn");

        //'axis ij' button
        final MJButton axisIJ = new MJButton(PropertyEditorResources.getBundle().getString("button.axisij"));
        MJButton axisIJBtn = new MJButton(PropertyEditorResources.getBundle().getString("button.axisij"));
        axisIJ.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisij"));
        axisIJ.addActionListener(new AxisCommandAction("ij")); // NOI18N
        axisIJ.setName("axisIJBtn");

        //'axis xy' button
        final MJButton axisXY = new MJButton(PropertyEditorResources.getBundle().getString("button.axisxy"));
        MJButton axisXYBtn = new MJButton(PropertyEditorResources.getBundle().getString("button.axisxy"));
        axisXY.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisxy"));
        axisXY.addActionListener(new AxisCommandAction("xy")); // NOI18N
        axisXY.setName("axisXYBtn");

        protectSizeFromGridBag(cDataMapping);

        // A 2 by 2 grid fills row by row, so image and ij sit on the first row and normal and xy
        // on the second, 30 pixels apart horizontally and 5 vertically.
        MJPanel axesPanel = new MJPanel(new GridLayout(2, 2, 30, 5));
        axesPanel.add(axisImage);
        axesPanel.add(axisIJ);
        axesPanel.add(axisNormal);
        axesPanel.add(axisXY);

        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // The control column neither stretches nor fills, so each control keeps its own size.
        controlGBC.weightx = 0.0;
        controlGBC.fill = GridBagConstraints.NONE;

        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.cdatamapping")), labelGBC); // NO18N
        controlGBC.gridx = 1;
        add(cDataMapping, controlGBC);

        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        // The axes commands label gets an 8-pixel top inset, and the button grid below spans two
        // rows pinned to the top-left of its cell.
        labelGBC.insets = new Insets(8, PropertyPanel.HORIZ_SPACE,
                                     PropertyPanel.VERT_SPACE, PropertyPanel.HORIZ_SPACE);
        controlGBC.gridheight = 2;
        controlGBC.anchor = GridBagConstraints.NORTHWEST;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.axescommands")), labelGBC); // NO18N
        controlGBC.gridx = 1;
        add(axesPanel, controlGBC);

        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        GridBagConstraints gbc = PropertyPanel.createButtonGBC();
        // The control column is 1, so the button panel lands in column 2, just right of the
        // controls.
        gbc.gridx = controlGBC.gridx + 1;
        add(createButtonPanel(), gbc);


    }

    /**
     * An Implementation of ActionListener that applies an axis command
     * to the parent axes of each selected image by calling axis(axesHandle, command).
     */
    private class AxisCommandAction implements ActionListener {

        /**
         * The axis option, such as image or xy, passed unchanged as the second argument to axis.
         */
        private final String fCommand;

        AxisCommandAction(String in_command) {
            fCommand = in_command;
        }

        public void actionPerformed(final ActionEvent e) {

            // The MATLAB calls run through MatlabEventQueue instead of directly on the event
            // dispatch thread that delivered the click.
            MatlabEventQueue.invoke(new MatlabCallable<Void>() {
                public Void call() throws Exception {
                    try {
                        // Reads the selection reference once so the loop works on one array even
                        // if the panel is given a new selection meanwhile.
                        Object[] fels = fObjects;
                        // No selection means there is nothing to do.
                        if (fels == null || fels.length == 0) return null;

                        // Null entries are skipped and an image with no axes ancestor is left
                        // alone; any exception ends the whole loop, so later images are not
                        // processed.
                        for (Object fel : fels) {
                            if (fel != null) {
                                // retrieve this image's parent axes.
                                Object axes = MatlabMCR.mtFeval("ancestor", new Object[]{fel, "axes"}, 1);
                                if (axes != null) {
                                    // apply the axis command to that axes.
                                    MatlabMCR.mtFeval("axis", new Object[]{axes, fCommand}, 0);
                                }
                            }
                        }
                    } catch (Exception err) {
                        // The warning is issued only when assertions are enabled, because the call
                        // sits inside an assert; otherwise the error is dropped.
                        assert DebugUtils.warning(err.getMessage());
                    }
                    return null;
                }

                // Nothing has to happen on the event dispatch thread after the commands run, so
                // this is empty.
                public void callOnEdt(Void aVoid, boolean b) {
                }
            });

        }
    }
}
