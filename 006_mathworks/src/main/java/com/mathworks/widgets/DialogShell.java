package com.mathworks.widgets;

import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;

/**
 * Shows a preference panel class in a modal OK/Cancel dialog of its own. The class has the static
 * methods that the preferences dialog calls: <code>createPrefsPanel()</code> (or
 * <code>createPrefsPanel(Dimension)</code>) and <code>commitPrefsChanges(boolean)</code>.
 */
public class DialogShell {
    private final Component fParent;
    private final String fTitle;

    public DialogShell(Component parent, String title) {
        fParent = parent;
        fTitle = title;
    }

    /**
     * Return whether the class exists and has both preference methods.
     */
    public static boolean prefsMethodsExist(String className) {
        try {
            Class<?> cls = Class.forName(className);
            cls.getMethod("commitPrefsChanges", Boolean.TYPE);
            return findCreateMethod(cls) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Show the panel of the class in the dialog, and commit its changes on OK or drop them on
     * Cancel. A class without the preference methods shows nothing.
     */
    public void showDialog(String className) {
        if (!prefsMethodsExist(className)) {
            return;
        }
        try {
            Class<?> cls = Class.forName(className);
            Method create = findCreateMethod(cls);
            Object panel = create.getParameterCount() == 0 ? create.invoke(null)
                : create.invoke(null, new Dimension(400, 300));
            int answer = MJOptionPane.showConfirmDialog(fParent, panel, fTitle,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            cls.getMethod("commitPrefsChanges", Boolean.TYPE)
                .invoke(null, answer == JOptionPane.OK_OPTION);
        } catch (Exception e) {
            System.err.println("DialogShell: unable to show the options of " + className + ": " + e);
        }
    }

    private static Method findCreateMethod(Class<?> cls) {
        try {
            return cls.getMethod("createPrefsPanel");
        } catch (NoSuchMethodException e) {
            try {
                return cls.getMethod("createPrefsPanel", Dimension.class);
            } catch (NoSuchMethodException e2) {
                return null;
            }
        }
    }
}
