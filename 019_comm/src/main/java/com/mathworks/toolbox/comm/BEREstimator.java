/*
 * Base class for action-listening BER estimators: it stores an Eb/No string, a counter, a legend
 * vector and a ber array, and points at one frame shared by every instance. The constructor
 * records that frame, then marks the bean property named frame as transient in the introspected
 * bean info, so java.beans encoders such as XMLEncoder leave it out.
 */
package com.mathworks.toolbox.comm;

import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Vector;

/** Defines BER object class.
 *
 */

public abstract class BEREstimator implements ActionListener
{ 
    private String ebno;
    /**
     * Static, so each new estimator, or any setFrame call, replaces the frame seen by all existing
     * estimators.
     */
    protected transient static BERFrame frame;

    // initialize counter variable
    protected int count =0;
    private transient Vector legend;
    protected transient double[] ber;

    public BEREstimator(BERFrame frame)
    {
        BEREstimator.frame = frame;
        try
        {
            // Introspector caches bean info per class, so the flag set on the descriptor stays in
            // effect; if introspection fails the exception is swallowed and the flag is simply not
            // set.
            BeanInfo beanInfo = Introspector.getBeanInfo(classForName("com.mathworks.toolbox.comm.BEREstimator"));
            PropertyDescriptor[] desc = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < desc.length; i++)
            {
                PropertyDescriptor pd = desc[i];
                if (pd.getName().equals("frame"))
                    pd.setValue("transient", Boolean.TRUE);
            }
        }
        catch (IntrospectionException e)
        {
            // Do nothing.
		}
    }

    public void setEbno(String s)
    {
        ebno = s;
    }
    
    public String getEbno()
    {
        return ebno;
    }

    public void setFrame(BERFrame f)
    {
        frame = f;
    }
    
    public BERFrame getFrame()
    {
        return frame;
    }

    public void setCount(int c)
    {
        count = c;
    }

    public int getCount()
    {
        return count;
    }


    public void setLegend(Vector v)
    {
        legend = v;
    }
    
    public Vector getLegend()
    {
        return legend;
    }

    public void resetCount()
    {
        count = 0;
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError carrying the lookup message, so
     * callers need not handle the checked exception.
     */
    static Class classForName(String pClassName)
	{
		try
		{
			return Class.forName(pClassName);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    
}
