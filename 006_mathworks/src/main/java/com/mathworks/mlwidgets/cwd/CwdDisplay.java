package com.mathworks.mlwidgets.cwd;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.services.Prefs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

/**
 * The current folder box: shows the current folder and lists the folders used before, which are
 * kept in the preferences across sessions. It follows the engine's current folder; a folder typed
 * or picked in it becomes the current one (the engine refuses one that does not exist, and the box
 * shows the current folder again).
 */
public class CwdDisplay extends MJComboBox {
    private static final String HISTORY_KEY = "CwdHistory";
    private static final String SEPARATOR = File.pathSeparator;
    private static final java.util.Set<CwdDisplay> sCwdDisplays =
        java.util.Collections.newSetFromMap(new java.util.WeakHashMap<CwdDisplay, Boolean>());
    private boolean fShowing;

    public CwdDisplay() {
        setName("CwdDisplay");
        setEditable(true);
        putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE); // a folder is picked by a click or Enter, not by each arrow key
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
        MatlabPath.addActionListener(new CwdListener(this));
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object folder = getSelectedItem();
                if (!fShowing && "comboBoxChanged".equals(e.getActionCommand()) && folder != null
                        && !folder.toString().equals(MatlabPath.getCWD())) {
                    MatlabPath.setCWD(folder.toString(), new CompletionObserver() {
                        public void completed(int status, Object result) {
                            javax.swing.SwingUtilities.invokeLater(() -> showCwd());
                        }
                    });
                }
            }
        });
    }

    /** Shows the engine's current folder at the top of the list. */
    private void showCwd() {
        String current = MatlabPath.getCWD();
        if (current.length() > 0) {
            fShowing = true;
            removeItem(current);
            insertItemAt(current, 0);
            setSelectedIndex(0);
            fShowing = false;
        }
    }

    /** Follows the engine's current folder for a box without keeping a discarded box alive. */
    private static class CwdListener implements ActionListener {
        private final java.lang.ref.WeakReference<CwdDisplay> fBox;

        CwdListener(CwdDisplay box) {
            fBox = new java.lang.ref.WeakReference<CwdDisplay>(box);
        }

        public void actionPerformed(ActionEvent e) {
            CwdDisplay box = fBox.get();
            if (box == null) {
                MatlabPath.removeActionListener(this);
            } else if (MatlabPath.CWD_EVENT.equals(e.getActionCommand())) {
                box.showCwd();
            }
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
