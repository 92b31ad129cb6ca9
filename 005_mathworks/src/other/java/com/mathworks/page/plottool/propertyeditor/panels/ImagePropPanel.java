/*
 * Builds an editor for an image's CDataMapping property, plus four buttons that run MATLAB axis
 * commands. The combo box is bound to CDataMapping by name. Each button's AxisCommandAction calls
 * fMatlab.feval with its axis argument and gives an AxisCommandLsnr the same argument, so a failed
 * call is reported under a readable command name. The layout reuses one label constraint and one
 * control constraint, edited between adds. Row 0 holds the mapping combo and row 1 the 2x2 button
 * grid, followed by a bottom spacer and the open/close buttons in the column right of the
 * controls.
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

public class ImagePropPanel extends PropertyPanel
{
    public ImagePropPanel()
    {
        // Set before the adds below so that their GridBagConstraints take effect.
        setLayout(new GridBagLayout());

        // Create all component controls.
        ComboControl dataMappingControl = new ComboControl("CDataMapping",
                this, new EnumPair[] {
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.direct"), 0),
                        new EnumPair(PropertyEditorResources.getBundle().getString("value.scaled"), 1)
                });

        // Text and tooltip come from the resource bundle; the action argument "image" makes a
        // click call axis with image.
        MJButton axisImageButton = new MJButton(PropertyEditorResources.getBundle().getString("button.axisimage"));
        axisImageButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisimage"));
        axisImageButton.addActionListener(new AxisCommandAction("image"));

        MJButton axisNormalButton =     // use internal name for MATLAB command
            new MJButton("axis normal");
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisnormal"));
        axisNormalButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisnormal"));
        axisNormalButton.addActionListener(new AxisCommandAction("normal"));

        MJButton axisTopButton =         // use internal name for MATLAB command
            new MJButton("axis ij");
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisij"));
        axisTopButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisij"));
        // Each AxisCommandAction keeps its own argument, so this button sends ij while the others
        // send image, normal and xy.
        axisTopButton.addActionListener(new AxisCommandAction("ij"));

        MJButton axisBottomButton =       // use internal name for MATLAB command
            new MJButton("axis xy");
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisxy"));
        axisBottomButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisxy"));
        axisBottomButton.addActionListener(new AxisCommandAction("xy"));

        // Set combo box to its minimum size so that it is not stretched by resizing.
        protectSizeFromGridBag(dataMappingControl);

        // Create a panel to hold the 2x2 grid of preset axis-setting buttons.
        // These will appear next to the axis commands label.
        MJPanel axisButtonPanel = new MJPanel(new GridLayout(2, 2, 30, 5));
        // GridLayout fills row by row in add order, so image and ij take the top row and normal
        // and xy the bottom, separated by 30 px horizontal and 5 px vertical gaps.
        axisButtonPanel.add(axisImageButton);
        axisButtonPanel.add(axisTopButton);
        axisButtonPanel.add(axisNormalButton);
        axisButtonPanel.add(axisBottomButton);

        // Add controls to panel.
        GridBagConstraints labelGbc = createLabelGBC();
        // GridBagLayout copies the constraints on each add, so editing labelGbc and fieldGbc
        // between adds changes only the components added afterwards.
        GridBagConstraints fieldGbc = createControlGBC();
        createSeparatorGBC();
        fieldGbc.gridy = 0;
        labelGbc.gridy = 0;
        // Zero weight and NONE fill keep the controls at their own size instead of widening with
        // the panel.
        fieldGbc.weightx = 0;
        fieldGbc.fill = GridBagConstraints.NONE;

        // Add the CDataMapping controls.
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.cdatamapping")), labelGbc);
        fieldGbc.gridx = 1;
        add(dataMappingControl, fieldGbc);

        // The axis commands are followed by a 2x2 grid of predefined commands.
        fieldGbc.gridy = 1;
        labelGbc.gridy = 1;
        // Only this label gets a fixed top inset of 8; its sides reuse HORIZ_SPACE and its bottom
        // VERT_SPACE.
        labelGbc.insets = new Insets(8, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        // With gridheight 2 the button grid spans rows 1 and 2, and NORTHWEST keeps it at the
        // top-left of that area.
        fieldGbc.gridheight = 2;
        fieldGbc.anchor = GridBagConstraints.NORTHWEST;
        labelGbc.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.axescommands")),  labelGbc);
        fieldGbc.gridx = 1;
        add(axisButtonPanel, fieldGbc);
       
        // Add spacing label and open/close buttons.
        add(new MJLabel(""), createBottomSpacerGBC());
        GridBagConstraints closeGBC = createButtonGBC();
        // fieldGbc.gridx is still 1 here, so the button panel lands in column 2, right of the
        // controls.
        closeGBC.gridx = fieldGbc.gridx + 1;
        add(createButtonPanel(), closeGBC);
    }

    // Action class to perform MATLAB commands.
    class AxisCommandAction implements ActionListener
    {
        /**
         * The argument passed to MATLAB's axis function, e.g. "ij".
         */
        private String fCommand;

        AxisCommandAction(String command)
        {
            fCommand = command;
        }

        /**
         * For each entry in fObjects this calls fMatlab.feval("axis", {fCommand}, 0, listener),
         * and a new AxisCommandLsnr receives the result of each call.
         */
        public void actionPerformed(ActionEvent e) 
        {
            for (int i = 0; i < fObjects.length; ++i)
            {
                fMatlab.feval("axis", 
                    new Object[] { fCommand }, 
                    0, new AxisCommandLsnr(fCommand));
            }
        }
    }

    // Command lister to notify when async operations finish.
    class AxisCommandLsnr implements MatlabListener
    {
    	/**
    	 * Used only to build the command name in the error message.
    	 */
    	private String fCommand;

    	AxisCommandLsnr(String command)
        {
    		fCommand = command;
        }

    	/**
    	 * Status 0 counts as success and is ignored; any other status shows a MATLAB error under
    	 * the quoted command, e.g. fCommand "xy" gives 'axis xy'.
    	 */
    	public void matlabEvent(MatlabEvent matlabEvent) 
    	{
            if (matlabEvent.getStatus() != 0)
            {
                String commandName = "'axis " + fCommand + "'";
                ErrorHandler.showMatlabError(commandName, matlabEvent, fMatlab);
            }
    	}
    }
}
