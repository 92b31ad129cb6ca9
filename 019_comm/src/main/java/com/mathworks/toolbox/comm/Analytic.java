/*
 * Holds the modulation type, modulation order and data encoding as strings for analytic BER
 * estimators, on top of the state shared through BEREstimator. Subclasses also get a plot button,
 * set only from within the package, and the evaledEbno array.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJButton;

/** Defines analytic BER estimator class.
 *
 */

public abstract class Analytic extends BEREstimator
{ 
    private String modType, modOrder, dataEnc;
    protected MJButton plotButton;
    protected double[] evaledEbno;
    
    public Analytic(BERFrame frame)
    {
        super(frame);
    }
    
    public void setModType(String s)
    {
        modType = s;
    }
    
    public String getModType()
    {
        return modType;
    }

    public void setModOrder(String s)
    {
        modOrder = s;
    }
    
    public String getModOrder()
    {
        return modOrder;
    }

    public void setDataEnc(String s)
    {
        dataEnc = s;
    }
    
    public String getDataEnc()
    {
        return dataEnc;
    }

    void setPlotButton(MJButton b)
    {
        plotButton = b;
    }
}
