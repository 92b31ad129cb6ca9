package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

public class PrefsPanel extends MJPanel
{
    /**
     * One Matlab connection shared by all panels. The echo flag is static too, so it applies
     * process-wide.
     */
    private static Matlab sMatlab = new Matlab();
    private static boolean fDispMatlabTalk = false;

    public PrefsPanel()
    {
    }

    public static void setDispMatlabTalk(boolean d)
    {
        fDispMatlabTalk = d;
    }

    public static void setDispMatlabTalk(String s)
    {
        // Only exactly "on" turns echo on. The comparison is case-sensitive, and a null argument
        // throws.
        fDispMatlabTalk = (s.compareTo("on") == 0);
    }

    public static MJPanel createPrefsPanel()
    {
        return null;
    }

    // This method creates interface widgets for matlab preferences.  It is the default
    // implementation.  PrefsDescriptor can be subclassed to create custom widget lists.
    public static MJPanel createPrefsPanel(MJPanel prefsPanel,
                                             ResourceBundle prefsProperties,
                                             PrefsDescriptor[] prefsArray)
    {
        // Widgets are added in array order. initPrefsPanel routes results back by the same order.
        for (int i = 0; i < prefsArray.length; i++)
        {
            prefsArray[i].addPrefsWidget(prefsPanel, prefsProperties);
        }
        return prefsPanel;
    }

    public static void initPrefsPanel()
    {
    }

    // Queries each Matlab preference, and sets all initial values.
    public static void initPrefsPanel(ResourceBundle prefsProperties, PrefsDescriptor[] prefsArray)
    {
        String prefsToGet = "";
        String separator = ", ";

        // Uses the get strings cached by addPrefsWidget, so createPrefsPanel must run first. For
        // example, "a" and "b" give "{ a, b }".
        for (int i = 0; i < prefsArray.length; i++)
        {
            String myString = prefsArray[i].getGetPrefsString();

            if (myString != null)
            {
                prefsToGet += myString + separator;
            }
        }

        // remove the very last comma, and wrap with a cell get.
        if (prefsToGet.length() > 0)
            prefsToGet = prefsToGet.substring(0, prefsToGet.length() - separator.length());
        prefsToGet = "{ " + prefsToGet + " }";

        if (fDispMatlabTalk)
        {
            System.out.println("initPrefs: " + prefsToGet);
        }

        // Asynchronous: the values arrive later in PrefsGetObserver.completed. One output is
        // requested, which is the whole cell.
        sMatlab.feval("eval", new Object[]{prefsToGet}, 
                1, 
                new PrefsGetObserver(prefsArray));
    }

    public static void commitPrefsChanges(boolean forceOK)
    {
    }

    // Sets the changed Matlab preferences and saves them.
    public static void commitPrefsChanges(ResourceBundle prefsProperties,
                                          PrefsDescriptor[] prefsArray)
    {
        String prefsToSet = "";
        String separator = "; ";

        // Descriptors return null or "" when nothing changed, so only changed preferences are
        // sent, e.g. "x; y; ".
        for (int i = 0; i < prefsArray.length; i++)
        {
            String myString = prefsArray[i].getSetPrefsString();

            if (myString != null && myString.compareTo("") != 0)
            {
                prefsToSet += myString + separator;
            }
        }

        if (fDispMatlabTalk)
        {
            System.out.println("commitPrefs: " + prefsToSet);
        }
        
        // Set the prefs in matlab.
        sMatlab.evalNoOutput(prefsToSet);
                                
        // Save the prefs which will only record the items that have changed.
        for (int i = 0; i < prefsArray.length; i++)
        {
            // Must run after the set strings are built. savePrefs updates the remembered value,
            // and after that getSetPrefsString reports no change.
            prefsArray[i].savePrefs();
        }
    }

    public static void installPrefs()
    {
    }

    // calls pre set of each Matlab preference.
    public static void installPrefs(ResourceBundle prefsProperties,
                                    PrefsDescriptor[] prefsArray)
    {
        String prefsToSet = "";
        String separator = "; ";

        // loadPrefs also loads each descriptor's resources, so this can run before any panel is
        // built.
        for (int i = 0; i < prefsArray.length; i++)
        {
            String myString = prefsArray[i].loadPrefs(prefsProperties);

            if (myString != null && myString.compareTo("") != 0)
            {
                prefsToSet += myString + separator;
            }
        }

        if (fDispMatlabTalk)
        {
            System.out.println("installPrefs: " + prefsToSet);
        }

        // Set the prefs in matlab.
        sMatlab.evalNoOutput(prefsToSet);
    }
}
