package com.mathworks.mlwidgets.cwd;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.services.Prefs;

import java.awt.Dimension;
import java.io.File;
import java.util.StringTokenizer;

/**
 * The current folder box: shows the current folder and lists the folders used before, which are
 * kept in the preferences across sessions.
 */
public class CwdDisplay extends MJComboBox {
    private static final String HISTORY_KEY = "CwdHistory";
    private static final String SEPARATOR = File.pathSeparator;
    private static final java.util.Set<CwdDisplay> sCwdDisplays =
        java.util.Collections.newSetFromMap(new java.util.WeakHashMap<CwdDisplay, Boolean>());

    public CwdDisplay() {
        setName("CwdDisplay");
        setEditable(true);
        String current = System.getProperty("user.dir");
        addItem(current);
        StringTokenizer st = new StringTokenizer(Prefs.getStringPref(HISTORY_KEY, ""), SEPARATOR);
        while (st.hasMoreTokens()) {
            String folder = st.nextToken();
            if (!folder.equals(current)) {
                addItem(folder);
            }
        }
        setSelectedIndex(0);
        synchronized (sCwdDisplays) {
            sCwdDisplays.add(this);
        }
    }

    /** Forgets the folders used before, in the preferences and in every box but its shown folder. */
    public static void clearCwdDisplays() {
        Prefs.setStringPref(HISTORY_KEY, "");
        synchronized (sCwdDisplays) {
            for (CwdDisplay display : sCwdDisplays) {
                for (int i = display.getItemCount() - 1; i >= 0; i--) {
                    if (i != display.getSelectedIndex()) {
                        display.removeItemAt(i);
                    }
                }
            }
        }
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return new Dimension(Math.max(d.width, 300), d.height);
    }

    /** Keeps the listed folders, as many as CwdDisplayPrefs says, in the preferences. */
    public void saveCwdHistory() {
        StringBuffer history = new StringBuffer();
        for (int i = 0; i < Math.min(getItemCount(), CwdDisplayPrefs.getNumDirectoriesToSave()); i++) {
            if (i > 0) {
                history.append(SEPARATOR);
            }
            history.append(getItemAt(i));
        }
        Prefs.setStringPref(HISTORY_KEY, history.toString());
    }
}
