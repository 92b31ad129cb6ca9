/*
 * Builds the figure panel. It holds a form with the name and a number-title check box, the
 * colormap, and the background color, plus a button column on the east that adds an Export Setup
 * button. Pressing that button shows the wait cursor and calls exportsetupdlg through fMatlab on
 * the objects in fObjects. When the call reports back, fExportLsnr restores the default cursor and
 * shows an error if the status is nonzero.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.BooleanControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColorControl;
import com.mathworks.page.plottool.propertyeditor.controls.ColormapControl;
import com.mathworks.page.plottool.propertyeditor.controls.TextControl;
import com.mathworks.widgets.FormPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The <code>PropertyPanel</code> used for figures in the Property Editor.
 */
public class FigurePropPanel extends PropertyPanel {

    private final String OBJ_NAME = "Figure"; //NON-NLS

    public FigurePropPanel() {
        // The horizontal gap of 10 separates the form in the center from the button column in the
        // east.
        setLayout(new BorderLayout(10, 0));

        // Create controls
        TextControl figureName = new TextControl("Name", this, OBJ_NAME); //NON-NLS

        ColorControl colorControl = new ColorControl("Color", this, ColorPicker.NO_OPTIONS, //NON-NLS
                ColorPicker.FILL_ICON,
                PropertyEditorResources.getBundle().getString("ColorControl.caption.background"), //NON-NLS
                OBJ_NAME);

        ColormapControl colormapControl = new ColormapControl("Colormap", //NON-NLS
                this, 
                OBJ_NAME);

        // The one-cell GridLayout makes the colormap control fill its wrapper; the wrapper's
        // minimum width is set further down.
        MJPanel colormapPanel = new MJPanel(new GridLayout(1, 1));
        colormapPanel.add(colormapControl);

        BooleanControl numberTitleControl = new BooleanControl("NumberTitle", //NON-NLS
                this,
                PropertyEditorResources.getBundle().getString("label.figurenumber"), //NON-NLS
                OBJ_NAME);
        // NumberTitle maps a checked box to Integer 1 and an unchecked box to 0.
        numberTitleControl.setFalseValue(new Integer(0));
        numberTitleControl.setTrueValue(new Integer(1));

        // Set the width of controls
        figureName.setWidth(140);
        // A preferred width of 140 with a minimum of 20 lets the name field shrink when space is
        // short.
        figureName.setMinimumWidth(20);

        // Only the minimum width is raised, to 150. The height keeps the wrapper's own minimum
        // height.
        colormapPanel.setMinimumSize(new Dimension(150, colormapPanel.getMinimumSize().height));

        MJPanel compPanel = new MJPanel(new BorderLayout(10, 0));
        // The name field takes the center of the row, so extra width goes to it, and the
        // number-title check box stays at its own size on the right.
        compPanel.add(figureName, BorderLayout.CENTER);
        compPanel.add(numberTitleControl, BorderLayout.EAST);

        FormPanel formPanel = new FormPanel();
        formPanel.setRightAligned(false); // Labels left aligned
        formPanel.addRow(PropertyEditorResources.getBundle().getString("label.figurename"), compPanel, 1); //NON-NLS
        formPanel.addRow(PropertyEditorResources.getBundle().getString("label.colormap"), colormapPanel, 0); //NON-NLS
        formPanel.addRow(PropertyEditorResources.getBundle().getString("label.figurecolor"), colorControl, 0); //NON-NLS
        this.add(formPanel, BorderLayout.CENTER);

        JPanel buttons = createButtonPanel();

        // Create the export setup button and add it to additional button panel
        MJButton buttonExport = createButton(PropertyEditorResources.getBundle().getString("button.exportsetup"), "ExportButton"); //NON-NLS
        buttonExport.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.exportsetup")); //NON-NLS
        buttonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The wait cursor is cleared only in fExportLsnr, so it stays in place until the
                // exportsetupdlg call reports back.
                FigurePropPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The selected objects in fObjects are the arguments, 0 is passed as the third
                // argument, and fExportLsnr receives the result.
                FigurePropPanel.this.fMatlab.feval("exportsetupdlg", fObjects, 0, fExportLsnr); //NON-NLS
            }
        });
        addAdditionalButton(buttonExport);

        MJPanel buttonPanel = new MJPanel(new BorderLayout());
        buttonPanel.add(buttons, BorderLayout.NORTH);

        // Add button panel to the east of the panel
        this.add(buttonPanel, BorderLayout.EAST);

    }

    /**
     * Runs when exportsetupdlg reports back. It always restores the default cursor first, then
     * shows a MATLAB error naming exportsetupdlg for any nonzero status.
     */
    private MatlabListener fExportLsnr = new MatlabListener() {
        public void matlabEvent(MatlabEvent evt) {
            FigurePropPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (evt.getStatus() != 0) {
                ErrorHandler.showMatlabError("exportsetupdlg", evt, fMatlab); //NON-NLS
            }
        }
    };
}
