package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Widgets used for the Hessian Function and Hessian Mult selections used in 
 * interior-point solvers.  
 * 
 */
public class HessianFunction extends CooperativeWidget{
    /**
     * The text field and both radio buttons come from the HessFcn option and are shared with it,
     * so enabling, resetting or laying them out here acts on that option's own controls.
     */
    private MJTextField textfield;
    MJPanel panel;
    private MJRadioButton hessFcnRB;
    private MJRadioButton hessMultRB;
    private String widgetIdentifier = "HessFcnHessMult";

    private MJLabel label = new MJLabel("  "+
                    OptimGUI.getString("label.Function")+" ");

/**
 * HessianFunction constructor requires the OptimGUIOptionWidgets from
 * which to get the various widgets this widget uses
 * @param optionWidgets
 */
    public HessianFunction(OptimGUIOptionWidgets optionWidgets){
        // Get InteriorPointHessFunction option from optionWidgets
        OptimGUIOptionWidgets.InteriorPointHessFunction hessianFunction =
            (OptimGUIOptionWidgets.InteriorPointHessFunction)optionWidgets.getOption("HessFcn");
        // The cast above throws ClassCastException if the HessFcn option is not an
        // InteriorPointHessFunction.
        textfield = hessianFunction.getTextField();
        hessFcnRB = hessianFunction.getFcnRB();
        hessMultRB = hessianFunction.getMultRB();
        // set preferred sizes so that width not based on size of rb text fields
        Dimension dim = textfield.getPreferredSize();
        // A small preferred width keeps the field from sizing itself to its text; addToPanel
        // stretches it with HORIZONTAL fill and weightx 1.0.
        dim.width=20;
        textfield.setPreferredSize(dim);
        dim = hessFcnRB.getPreferredSize();
        // Radio buttons and label share the cooperative widget row height so these rows line up
        // with other widgets.
        dim.height=OptimGUI.getOptimGUI().getCoopWidgetHeight();
        hessFcnRB.setPreferredSize(dim);
        dim = hessMultRB.getPreferredSize();
        dim.height=OptimGUI.getOptimGUI().getCoopWidgetHeight();
        hessMultRB.setPreferredSize(dim);
        dim = label.getPreferredSize();
        dim.height=OptimGUI.getOptimGUI().getCoopWidgetHeight();
        label.setPreferredSize(dim);
    }


    public void cleanup(){}
    
    /**
     * Name of widget
     * @return
     */
    public String getWidgetIdentifier(){
        return widgetIdentifier;
    }

    /**
     * setEnabled enables/disables a widget
     * @param b
     */
    public void setEnabled(boolean b){
        textfield.setEnabled(b);
        label.setEnabled(b);
        hessMultRB.setEnabled(b);
        hessFcnRB.setEnabled(b);
    }

    /**
     * setDefault() resets the widget
     */
    public void setDefault(){ 
        textfield.setText("");
        // The function radio button is the default choice.
        hessFcnRB.setSelected(true);
    }


    /**
     * Return value of widget.
     * @return
     */
    public String getValue(){
        return "[]";
    }

    /**
     * Change value of widget based on string from options structure.
     * @param value
     */
    public void setValue(String value){ 
        
    }

    /**
     * set the text in the defaultRB based on the widget's default value.
     * @param defaultText
     */
    public void setTextForDefaultRadio(String defaultText){}

    /**
     * Uses three rows from i: the function radio, the mult radio, then the label and text field.
     * Nothing is placed in column 0. Returns i+3, the next free row.
     */
    public int addToPanel(MJPanel panel, GridBagConstraints c, int i){
        Insets labelInsets = new Insets(0, 2, 5, 0);
        Insets textFieldInsets = new Insets(0, 5, 5, 10);

        c.gridx=1;
        c.gridy=i;
        c.insets = labelInsets;
        // c is shared with the caller, so every constraint is set again before each add rather
        // than relying on earlier values.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx=0.0;
        // Spanning columns 1 to 3 keeps long radio text from being squeezed into one column.
        c.gridwidth=3;
        panel.add(hessFcnRB,c);
        c.gridx=1;
        c.gridy=i+1;
        c.insets = labelInsets;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx=0.0;
        c.gridwidth=3;
        panel.add(hessMultRB,c);

        c.gridx=1;
        c.gridy=i+2;
        c.insets = labelInsets;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.0;
        c.gridwidth=1;
        panel.add(label,c);
        c.gridx=2;
        c.gridy=i+2;
        c.insets = textFieldInsets;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_END;
        c.weightx=1.0;
        c.gridwidth=2;
        panel.add(textfield,c);

        return i+3;
    }

    public void removeFromPanel(MJPanel panel){
        panel.remove(hessFcnRB);
        panel.remove(hessMultRB);
        panel.remove(textfield);
        panel.remove(label);
    } 



}
