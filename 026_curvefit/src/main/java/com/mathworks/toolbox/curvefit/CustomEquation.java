/*
 * Shows the single window for creating custom equations, with one tab for linear equations and one
 * for general equations. getInstance builds the window on first use, and dispose clears it so the
 * next call builds a new one. open asks MATLAB for an equation's details and names this window as
 * the listener. matlabEvent then chooses a tab from the coefficient list in the reply, loads the
 * remembered name into that tab and resets the other tab.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJTabbedPane;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CustomEquation extends CFFrame implements MatlabListener
{
    private ControlPanel controlPanel;
    private CurveFitting cf = CurveFitting.getCurveFitting();
    private CustomEquationList customEquationList = CustomEquationList.getInstance();
    private String equationToOpen; // name of the equation being opened

    private static CustomEquation customEquation = null;
    public static CustomEquation getInstance()
    {
        if (customEquation == null)
            customEquation = new CustomEquation(ControlPanel.controlPanel);

        return customEquation;
    }

    private CustomLinear customLinear;
    private CustomGeneral customGeneral;
    private MJTabbedPane tab;

    private CustomEquation(ControlPanel cp)
    {
        customEquation = this;
        controlPanel = cp;
        setTitle(cf.getString("title.createCustomEquation"));
        setName("Create Custom Equation");
        addKeyListener(new EscapeKeyHandler(this));

        tab = new MJTabbedPane();
        customLinear = new CustomLinear(this);
        customGeneral = new CustomGeneral(this);
        tab.add(cf.getString("tab_label.customLinear"), customLinear);
        tab.add(cf.getString("tab_label.customGeneral"), customGeneral);
        getContentPane().add(tab);

        this.pack();
        this.center();
    }

    public void defaults()
    {
        // reset both tabs to their defaults before showing the window
        customLinear.defaults();
        customGeneral.defaults();
        this.show();
        this.toFront();
    }

    void open(String name)
    {
	    // The name is kept here because the reply arrives later in matlabEvent, which needs it to
	    // open the equation in the chosen tab.
	    equationToOpen = name;
        CFMatlab.send("cfswitchyard","managecustom",new String("getdetails"),name,this);
    }

    public void matlabEvent(MatlabEvent m)
    {
        // On a nonzero status neither tab is changed.
        if(m.getStatus() != 0)
            System.out.println("MATLAB Listener error in " + "CustomerEquation.");
        else
        {
            Object[] result = (Object[])m.getResult();
            // Element 7 of the reply array is read as the coefficients. An empty array selects the
            // general tab, and any other length selects the linear tab.
            Object[] coeffs = (Object[])result[7]; // empty for a general equation

            if (coeffs.length == 0) // custom general
            {
                customGeneral.open(equationToOpen);
                tab.setSelectedComponent(customGeneral);
                customLinear.defaults();
            }
            else // custom linear
            {
                customLinear.open(equationToOpen);
                tab.setSelectedComponent(customLinear);
                customGeneral.defaults();
            }
        }
    }

    public void dispose()
    {
        // Clearing the static reference makes the next getInstance build a fresh window.
        customEquation = null;
        super.dispose();
    }

    private static class EscapeKeyHandler extends KeyAdapter
     {
         private final CustomEquation equation;
        private EscapeKeyHandler(CustomEquation equation)
        {
            this.equation = equation;
        }

        // hide dialog when the escape key is pressed
        public void keyPressed(KeyEvent e)
        {
            // Escape only hides the window, so it stays as the static instance and can be shown
            // again.
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                customEquation.setVisible(false);
            }
        }
    }
}
