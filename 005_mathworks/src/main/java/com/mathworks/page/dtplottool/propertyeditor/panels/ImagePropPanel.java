/*
 * Builds the property panel for an image object: a combo box for the CDataMapping property, and a
 * two-by-two grid of buttons that each run a MATLAB axis command with a fixed argument. Each
 * button gets an AxisCommandAction holding its argument. On a click, that action calls
 * fMatlab.feval for axis and passes a new AxisCommandLsnr, which reports a nonzero result status
 * through ErrorHandler. The layout is a GridBagLayout with the combo in row 0 and the button grid
 * starting in row 1, followed by a bottom spacer and the shared button panel from
 * createButtonPanel.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImagePropPanel extends PropertyPanel {

    public ImagePropPanel() {
        super();
        setLayout(new GridBagLayout());

        // The two EnumPair entries pair localized display text with the values 0 and 1, in that
        // order.
        ComboControl cDataMappingControl = new ComboControl("CDataMapping", this,
                                                            new EnumPair[] {new EnumPair(PropertyEditorResources.getBundle().getString("value.direct"), 0),
                                                                            new EnumPair(PropertyEditorResources.getBundle().getString("value.scaled"), 1)});

        MJButton doAxisImageButton = new MJButton(PropertyEditorResources.getBundle().getString("button.axisimage"));
        doAxisImageButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisimage"));
        // The argument string is fixed when each button is built: image here, then normal, ij and
        // xy below, and each click sends only that argument.
        doAxisImageButton.addActionListener(new AxisCommandAction("image"));

        MJButton doAxisNormalButton = new MJButton("axis normal"); // NOI18N
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisnormal"));
        doAxisNormalButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisnormal"));
        doAxisNormalButton.addActionListener(new AxisCommandAction("normal"));

        MJButton doAxisIJButton = new MJButton("axis ij"); // NOI18N
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisij"));
        doAxisIJButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisij"));
        doAxisIJButton.addActionListener(new AxisCommandAction("ij"));

        MJButton doAxisXYButton = new MJButton("axis xy"); // NOI18N
        new MJButton(PropertyEditorResources.getBundle().getString("button.axisxy"));
        doAxisXYButton.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.axisxy"));
        doAxisXYButton.addActionListener(new AxisCommandAction("xy"));

        // want combo box to be a specific size
        protectSizeFromGridBag(cDataMappingControl);

        // Two rows by two columns, with 30 pixel horizontal and 5 pixel vertical gaps. GridLayout
        // fills row by row, so image and ij form the top row and normal and xy the bottom row.
        MJPanel axesCommandsPanel = new MJPanel(new GridLayout(2, 2, 30, 5));
        axesCommandsPanel.add(doAxisImageButton);
        axesCommandsPanel.add(doAxisIJButton);
        axesCommandsPanel.add(doAxisNormalButton);
        axesCommandsPanel.add(doAxisXYButton);

        // GridBagLayout keeps its own copy of the constraints at each add, so these two objects
        // are changed and reused for every row. Any field that is not reset carries over to the
        // next add.
        GridBagConstraints labelGBC = PropertyPanel.createLabelGBC();
        GridBagConstraints controlGBC = PropertyPanel.createControlGBC();
        PropertyPanel.createSeparatorGBC();

        // cdatamapping
        controlGBC.gridy = 0;
        labelGBC.gridy = 0;
        // Zero weight and no fill keep the combo at its preferred size instead of stretching it
        // across column 1.
        controlGBC.weightx = 0.0;
        controlGBC.fill = GridBagConstraints.NONE;
        labelGBC.gridx = 0;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.cdatamapping")), labelGBC);
        controlGBC.gridx = 1;
        add(cDataMappingControl, controlGBC);

        // axis commands
        controlGBC.gridy = 1;
        labelGBC.gridy = 1;
        labelGBC.gridx = 0;
        // A top inset of 8 moves this label down; the other three sides use the shared spacing
        // constants.
        labelGBC.insets = new Insets(8,
                PropertyPanel.HORIZ_SPACE, PropertyPanel.VERT_SPACE,
                PropertyPanel.HORIZ_SPACE);
        // The button grid spans rows 1 and 2, while its label occupies only row 1.
        controlGBC.gridheight = 2;

        controlGBC.anchor = GridBagConstraints.NORTHWEST;
        add(new MJLabel(PropertyEditorResources.getBundle().getString("label.axescommands")), labelGBC);
        controlGBC.gridx = 1;
        add(axesCommandsPanel, controlGBC);

        // An empty label placed with the bottom-spacer constraints sits below the rows.
        add(new MJLabel(""), PropertyPanel.createBottomSpacerGBC());
        GridBagConstraints buttongbc = PropertyPanel.createButtonGBC();
        // controlGBC.gridx is 1 at this point, so the button panel goes in column 2, right of the
        // controls.
        buttongbc.gridx = controlGBC.gridx + 1;
        add(createButtonPanel(), buttongbc);
    }

    /**
     * ActionListener that holds one axis argument and sends it to MATLAB when its button is
     * clicked.
     */
    class AxisCommandAction implements ActionListener {
        private String fCommand;
        AxisCommandAction(String cmd) {
            fCommand = cmd;
        }
        /**
         * The loop body runs once for each entry in fObjects, and each pass issues the axis call
         * with the stored argument. An empty fObjects sends nothing.
         */
        public void actionPerformed(ActionEvent e) {
            // This will pop up a Matlab error if fail
            for (int i=0; i<fObjects.length; i++) {
                fMatlab.feval("axis", new Object[]{fCommand}, 0, new AxisCommandLsnr(fCommand));
            }
        }
    }

    /**
     * Result callback for one axis call; it keeps the argument only to build the error text.
     */
    class AxisCommandLsnr implements MatlabListener { //error handling
        private String fCommand;
        AxisCommandLsnr(String cmd) {
            fCommand = cmd;
        }
        public void matlabEvent(MatlabEvent e) {
            // A nonzero status counts as failure; the error is shown with a label such as 'axis
            // ij'.
            if (e.getStatus() != 0) {
                ErrorHandler.showMatlabError("'axis " + fCommand + "'", e, fMatlab);
            }
        }
    }
}
