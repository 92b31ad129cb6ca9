package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.services.FileEvent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The source control side of one SccFileProvider: builds its Source Control menus (check in,
 * check out, undo check-out of the provider's selected files, or of one file) and keeps their
 * items enabled only while a source control system is chosen in the preferences and there are
 * files to act on.
 */
class MWSccFileListenerImpl implements SccFileListener, PrefListener {
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");
    private static final String SCC_PREF = "SourceControlSystem";
    private static final String NO_SYSTEM = "None";
    private static final String[][] COMMANDS = {
        { "CHECKIN_DIALOG_TITLE", "checkin" },
        { "CHECKOUT_DIALOG_TITLE", "checkout" },
        { "UNCHECKOUT_DIALOG_TITLE", "undocheckout" }
    };

    private final SccFileProvider fProvider;
    /** Each menu built, with the file it is for (MWSccManager.DEFAULT_FILE: the selection). */
    private final List fMenus = new ArrayList();

    MWSccFileListenerImpl(SccFileProvider provider) {
        fProvider = provider;
    }

    MJMenu getSccMenu(final String fileName) {
        MJMenu menu = new MJMenu(sRes.getString("SCC_MENU_LABEL"));
        menu.setName("SourceControlMenu");
        for (int i = 0; i < COMMANDS.length; i++) {
            final String command = COMMANDS[i][1];
            MJMenuItem item = new MJMenuItem(sRes.getString(COMMANDS[i][0]));
            item.setName(command);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    run(command, filesFor(fileName));
                }
            });
            menu.add(item);
        }
        fMenus.add(new Object[] { menu, fileName });
        setState(menu, fileName);
        // The provider reports selection changes only on Windows (MWSccManager), so the items
        // also follow the selection each time the menu opens.
        final MJMenu built = menu;
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                setState(built, fileName);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    /** Enables the items of every menu built according to the current state. */
    void setStateOfSCCMenus() {
        for (int i = 0; i < fMenus.size(); i++) {
            Object[] entry = (Object[]) fMenus.get(i);
            setState((MJMenu) entry[0], (String) entry[1]);
        }
    }

    private void setState(MJMenu menu, String fileName) {
        boolean enabled = hasSystem() && filesFor(fileName) != null;
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null) {
                menu.getItem(i).setEnabled(enabled);
            }
        }
    }

    private String[] filesFor(String fileName) {
        if (fileName != null && !fileName.equals(MWSccManager.DEFAULT_FILE)) {
            return new String[] { fileName };
        }
        String[] selected = fProvider.getSelectedFiles();
        return selected == null || selected.length == 0 ? null : selected;
    }

    /** "None" (Windows) or "none" (Unix, SccPrefsPanel's internal name) means no system. */
    private static boolean hasSystem() {
        return !Prefs.getStringPref(SCC_PREF, NO_SYSTEM).equalsIgnoreCase(NO_SYSTEM);
    }

    /** Runs command({'file1','file2',...}) in the Command Window. */
    private static void run(String command, String[] files) {
        if (files == null) {
            return;
        }
        StringBuffer text = new StringBuffer(command).append("({");
        for (int i = 0; i < files.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append('\'').append(files[i].replace("'", "''")).append('\'');
        }
        text.append("})");
        MLExecuteServices.executeCommand(text.toString());
    }

    public void fileSelectionChanged(FileEvent e) {
        setStateOfSCCMenus();
    }

    public void untitledBufferClosed(FileEvent e) {
        setStateOfSCCMenus();
    }

    public void fileOpened(FileEvent e) {
        setStateOfSCCMenus();
    }

    public void fileClosed(FileEvent e) {
        setStateOfSCCMenus();
    }

    public void fileSaved(FileEvent e) {
    }

    public void fileChanged(FileEvent e) {
    }

    public void fileRenamed(FileEvent e) {
        setStateOfSCCMenus();
    }

    public void fileDeleted(FileEvent e) {
        setStateOfSCCMenus();
    }

    public void prefChanged(PrefEvent event) {
        setStateOfSCCMenus();
    }
}
