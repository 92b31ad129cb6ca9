package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLPrefsDialog (not in any part): the
 * preferences dialog as the host's services reach it (com.mathworks.mlwidgets.prefs.PrefsDialog).
 */
public interface MLPrefsDialog {
    void showPrefsDialog();

    void showPrefsDialog(String area);

    void showPrefsDialog(String area, int mode);

    void registerPanel(String panelName, String className);

    void unregisterPanel(String panelName, String className);
}
