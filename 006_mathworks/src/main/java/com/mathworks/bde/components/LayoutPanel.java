/*
 * Builds a Swing form for editing the numeric parameters of a LayoutAction and pushes each edit
 * into that action. The constructor creates the action, then layoutPanel stacks a label and a text
 * field per parameter in a vertical box inside a scroll pane. Each field carries an integer tag
 * under the "ACTION" client property. Pressing Enter or leaving a field routes through doCallback,
 * which checks the text with configureLayoutProperty and then calls the matching setter.
 * showAsDialogWithCloseButton can wrap the same panel in a modal dialog with Layout and Close
 * buttons that share the one action.
 */
package com.mathworks.bde.components;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.actions.LayoutAction;
import com.mathworks.bde.util.BDEUtil;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class LayoutPanel extends MJPanel implements ActionListener, FocusListener {

    /**
     * Vertical gap of 4 pixels inserted between consecutive label/field pairs in the box layout.
     */
    private static final Dimension BOX_LAYOUT_SPACE = new Dimension(0, 4);
    /**
     * Client property key under which each text field stores its parameter tag; doCallback reads
     * it back to pick the setter.
     */
    private static final String ACTION = "ACTION";
    private LayoutAction layoutAction;
    /**
     * Parameter tags, one per text field; they only need to be distinct because doCallback
     * switches on them.
     */
    private static final int NSTEPS = 0;
    private static final int SPRING = 1;
    private static final int MAXSTEP = 2;
    private static final int MAXDIST = 3;
    private static final int SPRINGLENGTH = 4;
    private static final int MOVE_INTERVAL = 5;
    private static final int TIMEOUT = 6;

    /**
     * When showLayoutBoton is true the panel gets an etched border and no inline Layout button, as
     * in showAsDialogWithCloseButton, which adds its own buttons. When it is false, a
     * right-aligned Layout button is placed under the fields. Clearing the action's small icon
     * makes buttons bound to it show only the "Layout" text.
     */
    public LayoutPanel(BDEAppContext context, boolean showLayoutBoton) {
        layoutAction = new LayoutAction(context);
        layoutAction.setName("Layout");
        layoutAction.putValue(Action.SMALL_ICON, null);
        layoutPanel(showLayoutBoton);
    }

    private void layoutPanel(boolean showButtonsPanel) {
        setLayout(new BorderLayout(0, 0));
        if (showButtonsPanel) {
            setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        }
        MJPanel textFieldsPane = new MJPanel();
        textFieldsPane.setLayout(new BoxLayout(textFieldsPane, BoxLayout.Y_AXIS));
        textFieldsPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
              
        MJLabel springLabel = configureLabel("Line Spring Constant (How strongly the blocks repel each other):");
        MJLabel edgeLabel = configureLabel("Line Spring Length (Desired length for each line):");
        MJLabel maxDistLabel = configureLabel("Repulsion Limit (Distance beyond which blocks no longer attract each other):");
        MJLabel stepsLabel = configureLabel("Number of Layout Iterations:");
        MJLabel maxStepLabel = configureLabel("Maximum Distance (Maximum distance a block can be moved in one layout iteration):");
        MJLabel moveIntervalLabel = configureLabel("Refresh Rate (Rate the diagram is updated during layout in milliseconds):");
        MJLabel timeoutLabel = configureLabel("Timeout (Maximum time available for layout in milliseconds):");
                
        // Each field starts from the action's current value, so the form shows what the action
        // will use.
        MJTextField springConstantField = configureTextField(String.valueOf(layoutAction.getSpringConstant()), "LayoutPanel_SpringConstant_TextField", SPRING);               
        MJTextField edgeLengthField = configureTextField(String.valueOf(layoutAction.getEdgeLength()), "LayoutPanel_SpringLength_TextField", SPRINGLENGTH);
        MJTextField maxDistField = configureTextField(String.valueOf(layoutAction.getMaximumDistance()), "LayoutPanel_MaximumDistance_TextField", MAXDIST);
        MJTextField stepField = configureTextField(String.valueOf(layoutAction.getNSteps()), "LayoutPanel_NumberSteps_TextField", NSTEPS);
        MJTextField maxStepField = configureTextField(String.valueOf(layoutAction.getMaximumStepSize()), "LayoutPanel_MaximumStepSize_TextField", MAXSTEP);
        MJTextField moveIntervalField = configureTextField(String.valueOf(layoutAction.getMoveInterval()), "LayoutPanel_MoveInterval_TextField", MOVE_INTERVAL);
        MJTextField timeoutField =configureTextField(String.valueOf(layoutAction.getTimeout()), "LayoutPanel_Timeout_TextField", TIMEOUT); 
        
        // The order of these add calls, not the order the fields were created in, sets the
        // on-screen order: iterations, timeout, maximum step, spring constant, spring length,
        // repulsion limit, refresh rate.
        textFieldsPane.add(stepsLabel);
        textFieldsPane.add(stepField);
        textFieldsPane.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        textFieldsPane.add(timeoutLabel);
        textFieldsPane.add(timeoutField);
        textFieldsPane.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        textFieldsPane.add(maxStepLabel);
        textFieldsPane.add(maxStepField);
        textFieldsPane.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        textFieldsPane.add(springLabel);              
        textFieldsPane.add(springConstantField);
        
        textFieldsPane.add(Box.createRigidArea(BOX_LAYOUT_SPACE));                        
        textFieldsPane.add(edgeLabel);
        textFieldsPane.add(edgeLengthField); 
        
        textFieldsPane.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        textFieldsPane.add(maxDistLabel);
        textFieldsPane.add(maxDistField);
        
        textFieldsPane.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        textFieldsPane.add(moveIntervalLabel);
        textFieldsPane.add(moveIntervalField);
        
        textFieldsPane.add(Box.createRigidArea(BOX_LAYOUT_SPACE));
        
        if (!showButtonsPanel) {
            MJButton layoutButton = new MJButton("Layout");
            // setAction replaces the button's text and icon with the action's name and icon, which
            // the constructor set to "Layout" and no icon.
            layoutButton.setAction(getLayoutAction());
            layoutButton.setName("LayoutPanel_Layout_Button");
            MJPanel buttonPanePanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            buttonPanePanel.add(layoutButton);
            // BoxLayout places children by their alignmentX, so every row uses LEFT_ALIGNMENT;
            // mixed alignments would shift rows against each other.
            layoutButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            buttonPanePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            textFieldsPane.add(buttonPanePanel);
        }
        
        JPanel verticalPane = new MJPanel(new BorderLayout(0, 0));
        // Placing the box at NORTH keeps it at its preferred height instead of stretching it over
        // the scroll viewport.
        verticalPane.add(textFieldsPane, BorderLayout.NORTH);
        
        MJScrollPane scrollPane = BDEUtil.createScrollPane(verticalPane);
        add(scrollPane, BorderLayout.CENTER);
        // Removes the scroll pane's own border, so only the panel's etched border, if set, frames
        // the form.
        scrollPane.setBorder(null);

    }

    /**
     * Tags the field with propertyName and makes this panel both its action and focus listener, so
     * a value is checked and applied on Enter and again when focus leaves.
     */
    private MJTextField configureTextField(String text, String name, int propertyName) {
        MJTextField textField = new MJTextField(text);
        textField.putClientProperty(ACTION, new Integer(propertyName));
        textField.addActionListener(this);
        textField.addFocusListener(this);
        textField.setName(name);
        textField.setAlignmentX(Component.LEFT_ALIGNMENT);
        return textField;
    }

    private MJLabel configureLabel(String text) {
        MJLabel label = new MJLabel(text);
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        return label;
    }

    public void actionPerformed(ActionEvent e) {
        doCallback(e);
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * Committing on focus loss means a value typed without pressing Enter still reaches the action
     * when the user clicks elsewhere, for example on the Layout button.
     */
    public void focusLost(FocusEvent e) {
        doCallback(e);
    }

    /**
     * When any property is changed we check to see if what the user entered is valid and make
     * corrections if necessary and then assign the value to the layout action.
     * @param e
     *            an awt event
     */
    private void doCallback(AWTEvent e) {
        // Only the fields built by configureTextField have this panel as a listener, so the source
        // always carries the tag and is an MJTextField; both casts rely on that.
        int property = ((Integer) ((JComponent) e.getSource()).getClientProperty(ACTION)).intValue();
        MJTextField textField = (MJTextField) e.getSource();
        switch (property) {
        case NSTEPS:
            // The action's current value is the fallback, so a rejected entry snaps the field back
            // to the last accepted value before the setter parses it. Example: nSteps is 100 and
            // the user types "-5"; the field is reset to "100" and setNSteps(100) runs.
            configureLayoutProperty(textField, layoutAction.getNSteps());
            layoutAction.setNSteps(Integer.parseInt(textField.getText()));
            break;
        case SPRING:
            configureLayoutProperty(textField, layoutAction.getSpringConstant());
            layoutAction.setSpringConstant(Double.parseDouble(textField.getText()));            
            break;
        case MAXSTEP:
            configureLayoutProperty(textField, layoutAction.getMaximumStepSize());
            layoutAction.setMaximumStepSize(Double.parseDouble(textField.getText()));            
            break;
        case MAXDIST:
            configureLayoutProperty(textField, layoutAction.getMaximumDistance());
            layoutAction.setMaximumDistance(Double.parseDouble(textField.getText()));            
            break;
        case SPRINGLENGTH:
            configureLayoutProperty(textField, layoutAction.getEdgeLength());
            layoutAction.setEdgeLength(Double.parseDouble(textField.getText()));            
            break;
        // NSTEPS and MOVE_INTERVAL are parsed as integers; every other parameter, TIMEOUT
        // included, is parsed as a double.
        case MOVE_INTERVAL:
            configureLayoutProperty(textField, layoutAction.getMoveInterval());
            layoutAction.setMoveInterval(Integer.parseInt(textField.getText()));            
            break;        
        case TIMEOUT:
            configureLayoutProperty(textField, layoutAction.getTimeout());
            layoutAction.setTimeout(Double.parseDouble(textField.getText()));            
            break;
        }
    }
    

    /**
     * Integer variant: text that BDEUtil.isint rejects, or whose value is below zero, is replaced
     * by defaultValue. Zero and positive values are left as typed.
     */
    private void configureLayoutProperty(MJTextField textField, int defaultValue) {
        if(!BDEUtil.isint(textField.getText())){
            textField.setText(String.valueOf(defaultValue));        
        } else{
            int value = (int)BDEUtil.str2double(textField.getText());
            if(value < 0){
                textField.setText(String.valueOf(defaultValue));
            } 
        }                       
    }
    
    /**
     * Double variant with the same rule, checked with BDEUtil.isdouble; for example "2.5" stays,
     * while "-0.1" or "abc" become the default.
     */
    private void configureLayoutProperty(MJTextField textField, double defaultValue) {
        if(!BDEUtil.isdouble(textField.getText())){
            textField.setText(String.valueOf(defaultValue));
        } else {
            double value = BDEUtil.str2double(textField.getText());
            if(value < 0){
                textField.setText(String.valueOf(defaultValue));
            }        
        }         
    }

    public LayoutAction getLayoutAction() {
        return layoutAction;
    }

    /**
     * Wraps this panel in a modal dialog owned by parent, so setVisible blocks until the dialog
     * closes. The Layout button runs the same layoutAction that the fields update.
     */
    public void showAsDialogWithCloseButton(JFrame parent, String windowName) {
        MJDialog dialog = new MJDialog(parent, windowName, true);
        MJPanel mainPane = new MJPanel(new BorderLayout(0, 4));
        mainPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        mainPane.add(this, BorderLayout.CENTER);

        MJButton closeButton = new MJButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Disposes the window holding the button, which is this dialog, matching
                // DISPOSE_ON_CLOSE for the title-bar close.
                SwingUtilities.windowForComponent((MJButton) evt.getSource()).dispose();
            }
        });

        MJButton layoutButton = new MJButton("Layout");
        layoutButton.setAction(layoutAction);

        MJPanel buttonSubPanel = new MJPanel(new GridLayout(1, 2, 4, 0));
        buttonSubPanel.add(layoutButton);
        buttonSubPanel.add(closeButton);

        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(buttonSubPanel);

        mainPane.add(buttonPanel, BorderLayout.SOUTH);

        dialog.getContentPane().add(mainPane);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        dialog.pack();
        // Enforce a minimum dialog width of 400 pixels.
        if (dialog.getSize().width < 400) {
            dialog.setSize(400, dialog.getSize().height);
        }
        // Centers the dialog over the parent frame in screen coordinates; the offset turns
        // negative when the dialog is larger than the parent.
        Point parentLocation = parent.getLocation();
        Dimension parentSize = parent.getSize();
        dialog.setLocation(parentLocation.x + calculateLocation(parentSize.width, dialog.getWidth()), parentLocation.y + calculateLocation(parentSize.height, dialog.getHeight()));
        dialog.setVisible(true);
    }
    
    /**
     * Offset that centers componentSize within containerSize, using integer division. Example: a
     * container of 1000 and a dialog of 400 give 500 - 200 = 300.
     */
    private int calculateLocation(int containerSize, int componentSize) {
        return (containerSize / 2) - (componentSize / 2);
    }
    
}
