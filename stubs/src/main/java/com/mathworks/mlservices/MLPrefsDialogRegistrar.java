package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLPrefsDialogRegistrar (not in any
 * part): hands the host's services the preferences dialog
 * (com.mathworks.mlwidgets.prefs.PrefsDialogRegistrar).
 */
public interface MLPrefsDialogRegistrar {
    MLPrefsDialog getMLPrefsDialog();
}
