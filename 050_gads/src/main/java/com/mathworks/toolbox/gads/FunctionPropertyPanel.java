package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/*
 * FunctionPropertyPanel is a panel with a drop down box plus an area for parameters
 * that adjusts to the currently selected function in the drop down box.
 */

public class  FunctionPropertyPanel extends MJPanel implements ActionListener
{

    /**
     * Construct the list box from a vector of FunctionHandles.  The full name
     * of the function is extracted and saved in the hashtable.
     * The parameters of the FunctionHandle are the spec for the extra parameters.
     */

    Hashtable model;
    String propertyName;
    FunctionHandle[] functions;
    FunctionHandle currentFunction = null; //the type and parameters to the current function
    LabledText fitnessFunction;
    String[] choices;
    String[] functionNames;
    String customFunction;
    MJLabel title;

    FunctionPropertyPanel fpp;
    MJPanel propertyPanel;
    MJComboBox ComboBox;
    MJPanel comboPanel;
    boolean custom;
    boolean notify;
    GADS gads;
    int maxRows;
    int labelWidth;
    int comboWidth;

    static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.toolbox.gads.resources.RES_GA");

    public FunctionPropertyPanel(GADS gads,  Hashtable model,
                                 String title, String propertyName,  FunctionHandle[] functions, int maxRows )
    {
        // Defaults: label width 105, combo width 154, a Custom choice offered, no change
        // notification.
        this(gads,  model,title,propertyName,  functions, maxRows, 105, 154, true, false);
    }


    public FunctionPropertyPanel(GADS gads,  Hashtable model,
                                 String title, String propertyName,  FunctionHandle[] functions,
                                 int maxRows, int labelWidth, int comboWidth )
    {
        this(gads, model, title, propertyName, functions, maxRows, labelWidth, comboWidth, true, false);
    }

    public FunctionPropertyPanel(GADS gads,  Hashtable model,String title, String propertyName,
                                 FunctionHandle[] functions, int maxRows,
                                 int labelWidth, int comboWidth, boolean custom)
    {
        this(gads, model, title, propertyName, functions, maxRows,labelWidth,comboWidth, custom, false);
    }

    public FunctionPropertyPanel(GADS gads,  Hashtable model,String label, String propertyName, FunctionHandle[] functions, int maxRows,
                                 int labelWidth, int comboWidth, boolean custom, boolean notify)
    {
        // Set member functions.
        this.model = model;
        this.propertyName = propertyName;
        this.functions = functions;
        this.maxRows = maxRows;
        this.custom = custom;
        this.gads = gads;
        this.notify = notify;
        this.labelWidth = labelWidth;
        this.comboWidth = comboWidth;
        fpp = this;
        customFunction = getString("option.yourFcnHere");

        int i;

        // With custom on, one extra slot at the end holds the Custom label; its functionNames
        // entry stays null.
        if (this.custom)
        {
            choices = new String[this.functions.length + 1];
            functionNames = new String[this.functions.length + 1];
        }
        else
        {
            choices = new String[this.functions.length];
            functionNames = new String[this.functions.length];
        }

        for (i = 0; i < this.functions.length; i++)
        {
            choices[i] = this.functions[i].choiceLabel;
            functionNames[i] = this.functions[i].functionName;
        }

        // After the loop i equals functions.length, so the Custom label lands in that last slot.
        if (this.custom)
        {
            choices[i] = getString("option.custom");
        }

        buildPanel(label, choices);

        // Parse the value of propertyName in hashtable
        parseValueAndInit();

        // Added after parseValueAndInit, so the initial setSelectedItem fires no listener and the
        // rows are built only once.
        ComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                // Deselection events are ignored, so each change rebuilds the rows once.
                if (ie.getStateChange() == ItemEvent.SELECTED)
                {
                    // remove the selected panel
                    propertyPanel.removeAll();

                    // add the original panel
                    propertyPanel.add(comboPanel);

                    String str = (String) ComboBox.getSelectedItem();

                    // add on the specialized arguments for the selected str
                    setSelection(str);
                }
            }

        });

        validate();
        repaint();
    }

    protected void buildPanel(String label, String[] list)
    {
        this.setLayout(new BorderLayout());

        // Combo button...
        comboPanel = new MJPanel();
        FlowLayout flow = new FlowLayout(FlowLayout.LEFT);
        comboPanel.setLayout(flow);

        title = new MJLabel(label);
        Dimension dim = title.getPreferredSize();
        // Only the width is forced; the height stays the preferred one.
        dim.width= labelWidth;
        title.setPreferredSize(dim);
        comboPanel.add(title);

        ComboBox = new MJComboBox(list);
        dim = ComboBox.getPreferredSize();
        dim.width = comboWidth;

        ComboBox.setPreferredSize(dim);
        comboPanel.add(ComboBox);

        //  "Selected Panel"
        propertyPanel = new MJPanel();
        // Zero rows means one column that grows with each added row.
        GridLayout selectedLayout = new GridLayout(0, 1);
        propertyPanel.setLayout(selectedLayout);

        propertyPanel.add(comboPanel);

        this.add(propertyPanel, BorderLayout.NORTH);
    }

    protected void setSelection(String str)
    {
        // A null currentFunction marks the custom choice.
        currentFunction = null;
        if (str.equals(getString("option.custom")))
        {
            // user has specified the function
            // create a text panel:
            fitnessFunction = new LabledText(getString("label.functionName"), customFunction,
                                             labelWidth, comboWidth);
            fitnessFunction.addActionListener(this);
            propertyPanel.add(fitnessFunction);
            // This loop always runs exactly once, adding one padding row under the text field.
            for (int i = maxRows-1; i < maxRows; i++)
            {
                MJLabel lab = new MJLabel("   ");
                propertyPanel.add(lab);
            }
        }
        else
        {
            // user is specifing a common function
            // add some additional parameters
            FunctionHandle current = null;
            // str must be one of the choice labels; otherwise currentFunction stays null for the
            // parameter check below.
            for (int i = 0; i < functions.length; i++)
            {
                if (str.equals(functions[i].choiceLabel))
                {
                    currentFunction = functions[i];
                    break;
                }
            }

            // i carries over so padding fills up to maxRows rows; e.g. 2 parameters with maxRows 3
            // add one pad, and more parameters than maxRows add none.
            int i = 0;

            if (currentFunction.parameters != null)
            {
                // add the parameters
                for (; i < currentFunction.parameters.length; i++)
                {
                    CooperativeWidget m = currentFunction.parameters[i];
                    propertyPanel.add(m);
                    m.addActionListener(this);
                }
            }
            // pad out the remaining space
            for (; i < maxRows; i++)
            {
                MJLabel pad = new MJLabel("   ");
                propertyPanel.add(pad);
            }
        }

        // update the model
        actionPerformed(null);
        // The model is updated before the other panel is notified of the new item.
        if (notify)
        {
            gads.FPPItemChanged(str);
        }
        validate();
        repaint();
    }

    private void parseValueAndInit()
    {
        // The stored value must be a non-empty String. Braces, spaces and commas split it, so "{
        // fn, [1], [2] }" gives fn, [1] and [2], with brackets kept.
        Object value = model.get(propertyName);

        StringTokenizer st = new StringTokenizer((String) value, "{} ,");

        // get the function and its list label
        String functionType = fieldToList(st.nextToken());


        // fieldToList set currentFunction as a side effect; an unknown name means Custom, and the
        // whole raw string, braces included, becomes the custom text.
        if (functionType.equals(getString("option.custom")))
        {
            // Stick the function into the custom field
            customFunction = (String) value;

        }
        else if ((currentFunction != null) && (currentFunction.parameters != null))
        {
            // get the parameters needed for this function
            for (int i = 0; i < currentFunction.parameters.length; i++)
            {
                // Missing tokens leave the remaining parameters at their current values; extra
                // tokens are ignored.
                if (st.hasMoreTokens())
                {
                    String stValue = st.nextToken();

                    currentFunction.parameters[i].setValue(stValue);
                }
            }
        }

        ComboBox.setSelectedItem(functionType);
        // the current specification is valid, display it...
        setSelection(functionType);
    }

    /**
     * Given the function name, return the String for the list
     */
    private String fieldToList(String tok)
    {
        // The first matching name wins; the trailing null entry for Custom never matches.
        for (int i = 0; i < functionNames.length; i++)
        {
            if  (tok.equals(functionNames[i]))
            {
                currentFunction = functions[i];
                return (choices[i]);
            }
        }
        currentFunction = null;
        return (getString("option.custom"));
    }

    //-----------------------------------------------------------------------
    // ACTION LISTENER PART:
    public void actionPerformed(ActionEvent ae)
    {
        // Builds the stored string: "fn" with parameters 1 and 2 gives "{ fn, [1], [2] }", no
        // parameters gives the bare name, and Custom gives the text field verbatim.
        String text = null;

        // setSelection creates fitnessFunction before calling this for the custom choice.
        if (currentFunction == null)
        {
            // no info for this type:
            // user is specifing a custom function
            text = fitnessFunction.getValue();
        }
        else if (currentFunction.parameters != null)
        {
            text = "{ ";
            text = text + currentFunction.functionName;
            for (int i = 0; i < currentFunction.parameters.length; i++)
            {
                CooperativeWidget m = currentFunction.parameters[i];
                text = text + ", " + "[" + m.getValue() + "]";
            }
            text = text + " }";
        }
        else
        {
            text = currentFunction.functionName;
        }

        // store the value in the models
        if (gads != null)
        {
            gads.updateModels(propertyName, text);
        }
    }

    /**
     * Enable or disable the combo box and its label.
     */

    public void setFPPEnabled(boolean enabled)
    {
        ComboBox.setEnabled(enabled);
        title.setEnabled(enabled);
    }

    private String getString(String name)
    {
        String out;
        try
        {
            out = fRes.getString(name);
        }
        catch (Exception e)
        {
            out = "MISSING RESOURCE: " + name;
        }
        return out;
    }


}
