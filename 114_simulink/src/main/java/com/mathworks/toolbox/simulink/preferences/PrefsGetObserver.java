package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.jmi.CompletionObserver;

// Prefs Observer is a place for the returned preferences (from MATLAB) to stick.
class PrefsGetObserver implements CompletionObserver
{
    private PrefsDescriptor[] fPrefsDesc;
    
    public PrefsGetObserver (PrefsDescriptor[] prefsDesc)
    {
        fPrefsDesc = prefsDesc;
    }

    /**
     * data is the cell returned by the eval in PrefsPanel.initPrefsPanel. outputs[i] goes to
     * descriptor i, so both arrays must keep the same order. A null or empty result leaves every
     * widget unchanged.
     */
    public void completed(int id, Object data)
    {
        Object[] outputs = (Object[]) data;
        
        if (outputs == null || outputs.length <= 0)
        {
            return;
        }

        for (int i = 0; i < fPrefsDesc.length; i++)
        {
            fPrefsDesc[i].configPrefsWidget(outputs[i]);
        }
    }
}
