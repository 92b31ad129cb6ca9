/*
 * Collects a type name, a function name and a cursor choice in a modal dialog, then registers them
 * with a MeasurementPane as a new measurement type. OK runs addMeasurementType. It checks the two
 * text fields, asks the pane to create the type and, if the pane accepts, adds the full
 * definition. The dialog closes only when all of this succeeds, while Cancel closes it with no
 * changes. showAsDialog must be called before either button is used, because the handlers dispose
 * the dialog it creates.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class implements the dialog box that prompts the
 * user for the information about a measurement type.
 * It is used when creating new measurement types.
 *
 */
public class CreateNewMeasurementTypeDialog extends JPanel
    implements ActionListener {


    /**
     * Client-property key that holds each button's action code.
     */
    private static final String ACTION = "ACTION";
    private static final int CANCEL = 0;
    private static final int OK = 1;

    private static final Integer ICANCEL = new Integer(CANCEL);
    private static final Integer IOK = new Integer(OK);

    /**
     * Combo box labels; the selected index is translated through cursorInts before it is passed
     * on. So "Vertical" at index 2 is passed as 1 and "None" at index 0 as 2. The two arrays must
     * keep the same length and order.
     */
    private static final String[] cursorTypes = {
        "None", "Horizontal", "Vertical"
    };

    // Cursor type values, in the same order as cursorTypes
    private static final int[] cursorInts = {
        2, 0, 1
    };

    private MJDialog dialog;

    private JTextField type;
    /**
     * typeValue, fcnValue and cursorValue hold the last values read by addMeasurementType; getType
     * returns typeValue.
     */
    private String typeValue;
    private JTextField fcn;
    private String fcnValue;
    private JComboBox cursor;
    private int cursorValue;

    private MeasurementPane measurementPane;
    private String labelText;


    public CreateNewMeasurementTypeDialog(MeasurementPane measurementPane) {

        this.measurementPane = measurementPane;

        setLayout(new BorderLayout(6,0));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel p1 = new JPanel(new BorderLayout(6,0));
        add(p1, BorderLayout.NORTH);

        JPanel labelP = new JPanel(new GridLayout(3,1,0,2));
        JLabel label = new JLabel("Type:");
        labelP.add(label);
        label = new JLabel("MATLAB Function:");
        labelP.add(label);
        label = new JLabel("Cursor Type:");
        labelP.add(label);
        p1.add(labelP, BorderLayout.WEST);

        JPanel textP = new JPanel(new GridLayout(3,1,0,2));
        type = new JTextField();
        textP.add(type);
        fcn = new JTextField();
        textP.add(fcn);

        cursor = new JComboBox(cursorTypes);
        textP.add(cursor);

        p1.add(textP, BorderLayout.CENTER);

        JPanel buttonP1 = createButtonPanel();
        add(buttonP1, BorderLayout.SOUTH);
    } // CreateNewMeasurementTypeDialog


    private JPanel createButtonPanel() {
        JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 5));
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

        JButton okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.putClientProperty(ACTION, IOK);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.putClientProperty(ACTION, ICANCEL);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        butPanel.add(buttonPanel);

        return butPanel;
    } // createButtonPanel


    public void actionPerformed(ActionEvent e) {
        int action = ((Integer) ((JComponent) e.getSource()).
                      getClientProperty(ACTION)).intValue();
        switch (action) {

        case OK:
            if (addMeasurementType()) dialog.dispose();
            break;

        case CANCEL:
            dialog.dispose();
            break;

        default:
            break;
        } // switch
    } // actionPerformed


    /**
     * All three inputs are read before any check, so getType reflects the last attempt even when
     * it fails. The checks reject an empty type or function; whitespace-only text passes these
     * checks.
     */
    public boolean addMeasurementType() {

        // Get the type
        typeValue = type.getText();

        // Get the fcn
        fcnValue = fcn.getText();

        // Get the cursor
        cursorValue = cursor.getSelectedIndex();

        if (typeValue.equals("")) {
            TMStringUtil.error("Error Defining New Measurement Type",
                               "The Type must be specified.");
            return false;
        } // if

        else if (fcnValue.equals("")) {
            TMStringUtil.error("Error Defining New Measurement Type",
                               "The MATLAB Function must be specified.");
            return false;
        } // else if

        else if (!measurementPane.createMeasurementType(typeValue)) {
            TMStringUtil.error("Duplicate Measurement Type",
                               "The Type must be unique.");
            return false;
        } // else if

        else {
            measurementPane.addMeasurementType(typeValue, fcnValue, cursorInts[cursorValue]);
        } // else

        return true;
    } // addMeasurementType


    /**
     * Places the dialog's left edge 324 pixels (its width) to the left of the point and clamps
     * both coordinates at 0. A point at (100, 50) gives (0, 50).
     */
    public void showAsDialog(Point p) {
        dialog = new MJDialog(measurementPane.getScope().getScopeFrame(),
                              "New Measurement Type",
                              true);
        dialog.getContentPane().add(this);
        dialog.setSize(324,145);
        int x = p.x - 324;
        if (x < 0) x = 0;
        int y = p.y;
        if (y < 0) y = 0;
        dialog.setLocation(x,y);
        dialog.show();
    } // showAsDialog


    protected String getType() { return typeValue; }

} // CreateNewMeasurementTypeDialog
