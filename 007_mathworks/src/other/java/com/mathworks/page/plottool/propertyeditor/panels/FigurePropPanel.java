/*
 * Builds the figure property editor: a form of controls bound to the Figure's Name, NumberTitle,
 * Colormap and Color properties, plus the shared button column with one extra button that opens
 * the MATLAB export setup dialog for the selected figures. The button handler and fExportLsnr work
 * as a pair. The handler sets a wait cursor and starts exportsetupdlg, and the listener restores
 * the default cursor when MATLAB reports back, showing an error only for a non-zero status.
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
 * Figure property panel
 */
public class FigurePropPanel extends PropertyPanel {

    /**
     * Constructor - creates the FigurePropPanel
     */
    public FigurePropPanel() {
        setLayout(new BorderLayout(10, 0));

        // title
        final TextControl title = new TextControl("Name", this, "Figure");

        // figure background color
        final ColorControl figColor = new ColorControl("Color", this, //NOI18N
                               ColorPicker.NO_OPTIONS,
                               ColorPicker.FILL_ICON,
                               PropertyEditorResources.getBundle().getString("ColorControl.caption.background"), // NOI18N
                               "Figure"); // NOI18N

        // colormap
        final ColormapControl cmapControl =
                      new ColormapControl("Colormap", this, "Figure"); //NOI18N

        // The colormap control is wrapped in a one-cell grid so it fills whatever size its form
        // row gives it, and so the minimum width below can be set on the wrapper.
        MJPanel colormapDisplayPanel = new MJPanel(new GridLayout(1,1));
        colormapDisplayPanel.add(cmapControl);

        BooleanControl numberTitle = new BooleanControl("NumberTitle", this,
                                                        PropertyEditorResources.getBundle().getString("label.figurenumber"), "Figure");
        // Maps the check box states to the Java booleans false and true for the NumberTitle
        // property.
        numberTitle.setFalseValue(false);
        numberTitle.setTrueValue(true);
        title.setWidth(140);
        title.setMinimumWidth(20);
        // Raises the minimum width to 150 while keeping the wrapper's own minimum height, so the
        // form cannot squeeze the colormap narrower than that.
        colormapDisplayPanel.setMinimumSize(new Dimension(150, colormapDisplayPanel.getMinimumSize().height));

        // The name field takes the center of its row and the figure-number check box sits to its
        // right, so only the name field stretches.
        MJPanel titlePanel = new MJPanel(new BorderLayout(10, 0));
        titlePanel.add(title, BorderLayout.CENTER);
        titlePanel.add(numberTitle, BorderLayout.EAST);

        FormPanel fp = new FormPanel();
        fp.setRightAligned(false);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.figurename"), titlePanel, 1);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.colormap"), colormapDisplayPanel, 0);
        fp.addRow(PropertyEditorResources.getBundle().getString("label.figurecolor"), figColor, 0);
        add(fp, BorderLayout.CENTER);

        JPanel buttonPanel = createButtonPanel();
        MJButton exportsetup = createButton(PropertyEditorResources.getBundle().getString("button.exportsetup"), "ExportButton");
        exportsetup.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.exportsetup"));
        exportsetup.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // fObjects and fMatlab come from PropertyPanel; the 0 asks for no return
                        // values, and completion is delivered to fExportLsnr rather than returned
                        // here.
                        fMatlab.feval("exportsetupdlg", fObjects, 0, fExportLsnr); // NO18N
                    }
                });
        addAdditionalButton(exportsetup);
        MJPanel buttonPanelHolder = new MJPanel(new BorderLayout());
        buttonPanelHolder.add(buttonPanel, BorderLayout.NORTH);
        add(buttonPanelHolder, BorderLayout.EAST);
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the export button is wired up.
     */
    private MatlabListener fExportLsnr = new MatlabListener()
    {
        public void matlabEvent(MatlabEvent event)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // A zero status only resets the cursor; any other status is reported through
            // ErrorHandler.
            if (event.getStatus() != 0)
            {
                ErrorHandler.showMatlabError("exportsetupdlg", event, fMatlab); // NOI18N
            }
        }
    };

}
