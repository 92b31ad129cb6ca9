package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLPrefsDialogServices (not in
 * any part). Called members only. Like the host, it hands each call on to the preferences dialog
 * of the registrar com.mathworks.mlwidgets.prefs.PrefsDialogRegistrar; without that class the
 * calls do nothing.
 */
public class MLPrefsDialogServices {
    private static final String REGISTRAR = "com.mathworks.mlwidgets.prefs.PrefsDialogRegistrar";
    private static MLPrefsDialogRegistrar sRegistrar;

    private static synchronized MLPrefsDialog getDialog() {
        if (sRegistrar == null) {
            try {
                sRegistrar = (MLPrefsDialogRegistrar) Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
        }
        return sRegistrar.getMLPrefsDialog();
    }

    public static void showPrefsDialog() {
        MLPrefsDialog dialog = getDialog();
        if (dialog != null) dialog.showPrefsDialog();
    }

    public static void showPrefsDialog(String panelName) {
        MLPrefsDialog dialog = getDialog();
        if (dialog != null) dialog.showPrefsDialog(panelName);
    }

    public static void showPrefsDialog(String panelName, int tab) {
        MLPrefsDialog dialog = getDialog();
        if (dialog != null) dialog.showPrefsDialog(panelName, tab);
    }

    public static void registerPanel(String panelName, String className) {
        MLPrefsDialog dialog = getDialog();
        if (dialog != null) dialog.registerPanel(panelName, className);
    }
}
