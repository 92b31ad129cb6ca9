/*
 * Keeps a listener informed of a MATLAB variable's metadata. On construction, and each time
 * ValueUpdateRegistry fires, it asks MATLAB through eval for the variable's ValueMetaInfo. The
 * result reaches the listener as the source of an ActionEvent. cleanup drops the listener and
 * unregisters, which stops further requests.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ValueMetaInfoRequester
{
    private String fVariableName;
    /**
     * One connection shared by all requesters.
     */
    private static Matlab sMatlab = new Matlab();
    private ActionListener fInterestListener;
    private ActionListener fActionListeners;

    ValueMetaInfoRequester(String variableName, ActionListener l)
    {
        fVariableName = variableName;
        fActionListeners = AWTEventMulticaster.add(fActionListeners, l);
        registerInterests();
        updateValueInformation();
    }

    void cleanup()
    {
        fActionListeners = null;
        unregisterInterests();
    }

    private void registerInterests()
    {
        fInterestListener = new IL();
        ValueUpdateRegistry.register(fInterestListener);
    }

    private void unregisterInterests()
    {
        ValueUpdateRegistry.unregister(fInterestListener);
        fInterestListener = null;
    }

    class IL implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            updateValueInformation();
        }
    }

    private void updateValueInformation()
    {
        requestValueInformationFromMatlab();
    }

    private void requestValueInformationFromMatlab()
    {
        String[] s = new String[2];
        s[0] = "arrayviewfunc('reportValueMetaInfo', "+fVariableName+");";
        // The second string is eval's catch expression, run if the first one fails, for example
        // when the variable does not exist.
        s[1] = "arrayviewfunc('reportNonexistentValueMetaInfo');";

        sMatlab.feval("eval", s, 1, new VICO());
    }

    class VICO implements MatlabListener
    {
        public void matlabEvent(MatlabEvent event)
        {
            // The result is cast to ValueMetaInfo and becomes the source of an event with the
            // command update.
            ValueMetaInfo vmi = (ValueMetaInfo) event.getResult();
            ActionEvent e = new ActionEvent(vmi, 0, "update");
            // The listeners are null after cleanup, so a reply that arrives late is dropped.
            if (fActionListeners != null)
            {
                fActionListeners.actionPerformed(e);
            }
        }
    }
}
