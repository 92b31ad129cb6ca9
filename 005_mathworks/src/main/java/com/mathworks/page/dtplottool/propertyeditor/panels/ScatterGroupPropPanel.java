/*
 * Supplies the scatter-series parts of a series property panel: the signature looked up for
 * SCATTER3 in the shared plot metadata, the type string "Scatter", and a single row of appearance
 * controls. The appearance method creates a marker style picker and face and edge colour pickers,
 * each bound to its property name with this panel as owner. It registers each one with
 * protectSizeFromGridBag, then adds a label and the three controls to row 0 of the group passed
 * in.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.dtplottool.propertyeditor.controls.ColorControl;

import java.awt.GridBagConstraints;

public class ScatterGroupPropPanel extends AbstractSeriesPropPanel
{
    // accessor for plot metadata

    protected PlotSignature getPlotSignature()
    {
        // Looked up on each call, so the result follows whatever the shared metadata defines for
        // SCATTER3.
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.SCATTER3);
    }

    // accessor for plot type

    protected String getPlotType()
    {
        return "Scatter";
    }

    // This method is called when creating controls for the appearance group.
    protected void createAndLayoutAppearanceControls(MJPanel appearanceGrp)
    {
        ///////////////////////////////////
        //   Create component controls   //
        ///////////////////////////////////

        // Marker
        MarkerStyleControl markerCtrl =
        new MarkerStyleControl("Marker", this);

        // MarkerFaceColor
        ColorControl markerFaceColorCtrl =
            new ColorControl("MarkerFaceColor",
		this,
		ColorPicker.MARKER,
		ColorPicker.FILL_ICON,
		PropertyEditorResources.getBundle().getString("ColorControl.caption.facecolor"));

        // MarkerEdgeColor
        ColorControl markerEdgeColorCtrl =
            new ColorControl("MarkerEdgeColor",
	        this,
	        ColorPicker.MARKER,
	        ColorPicker.LINE_ICON,
	        PropertyEditorResources.getBundle().getString("ColorControl.caption.edgecolor"));

        ////////////////////////////////////////////
        //   Set size of controls that need it    //
        ////////////////////////////////////////////

        // register all controls failing GridBagLayout sizing
        this.protectSizeFromGridBag(markerCtrl);
        // No control here is given an explicit width, unlike the quiver panel; all three are still
        // registered.
        this.protectSizeFromGridBag(markerFaceColorCtrl);
        this.protectSizeFromGridBag(markerEdgeColorCtrl);

        /////////////////////////////
        //   Layout all controls   //
        /////////////////////////////

        GridBagConstraints label_gbc = PropertyPanel.createLabelGBC();
        GridBagConstraints controls_gbc = PropertyPanel.createControlGBC();
        // Zero weight and no fill keep the three controls at their own size, packed after the
        // label.
        controls_gbc.weightx = 0; // default is 0
        controls_gbc.fill = GridBagConstraints.NONE; // default is NONE
        controls_gbc.gridy = 0;
        label_gbc.gridy = 0;
        label_gbc.gridx = 0; // first column is for labels
        appearanceGrp.add(
	    new MJLabel(PropertyEditorResources.getBundle().getString("label.marker")), label_gbc);
        // The label takes column 0 and the controls take columns 1 to 3 in creation order, so a
        // new control would go at gridx 4.
        controls_gbc.gridx = 1; // second column is for controls
        appearanceGrp.add(markerCtrl, controls_gbc);
        controls_gbc.gridx = 2;
        appearanceGrp.add(markerFaceColorCtrl, controls_gbc);
        controls_gbc.gridx = 3;
        appearanceGrp.add(markerEdgeColorCtrl, controls_gbc);
    }
}
