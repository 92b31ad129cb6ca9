/*
 * Keeps custom equation names as the keys of a hashtable and tells registered listeners about each
 * addition or deletion. A deletion also asks MATLAB to delete the equation, with no reply
 * listener. One instance is created lazily and registered for tool clearing. Clearing drops that
 * instance, so the next getInstance starts with an empty list.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.MatlabListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class CustomEquationList implements CFToolClearListener
{
    /*  Currently just a list of custom equation names.
    */

    private Vector listeners = new Vector();
    /**
     * Only the keys matter, and every value is the empty string, so adding a name twice keeps a
     * single entry.
     */
    private Hashtable list = new Hashtable();




    private static CustomEquationList instance = null;
    public static CustomEquationList getInstance()
    {
        if (instance == null)
            instance = new CustomEquationList();
        return instance;
    }
    public static void dispose()
    {
        instance = null;
    }

    private CustomEquationList()
    {
        CFToolClearManager.getCFToolClearManager().addListener(this);
    }
    public void cfToolClearing()
    {
        instance = null;
        dispose();
    }


    /**
     * Listeners are stored as Object but are cast to CustomEquationListListener when they are
     * notified, so they must implement it.
     */
    void addListener(Object listener)
    {
        listeners.addElement(listener);
    }

    void removeListener(Object l )
    {
        listeners.removeElement(l);
    }

    public void addEquation(String m)
    {
        list.put(m, "");
        for (int i = 0; i < listeners.size(); i++)
        {
            CustomEquationListListener listener = (CustomEquationListListener) listeners.elementAt(i);
            listener.equationAdded(m);
        }
    }

    void deleteEquation(String m) // delete it from my list as well as from Matlab
    {
        list.remove(m);
        for (int i = 0; i < listeners.size(); i++)
        {
            CustomEquationListListener listener = (CustomEquationListListener) listeners.elementAt(i);
            listener.equationDeleted(m);
        }
        CFMatlab.send("cfswitchyard","managecustom",new String("delete"), m, (MatlabListener)null);
    }

    Enumeration getList()
    {
        return list.keys();
    }

    boolean isTaken(String name)
    {
        return list.containsKey(name);
    }

    /**
     * Counts by walking the keys, which gives the number of distinct names.
     */
    int getSize()
    {
        Enumeration e = list.keys();
        int count = 0;
        while(e.hasMoreElements())
        {
            e.nextElement();
            count++;
        }
        return count;
    }
}
