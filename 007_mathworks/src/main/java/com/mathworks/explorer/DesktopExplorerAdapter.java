package com.mathworks.explorer;

import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.util.FileUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTToolBarRegistry;
import com.mathworks.widgets.desk.DTWindowCloser;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.JFileChooser;

/**
 * What the file browser asks of the desktop that holds it: to dock it as a client, to tell when it
 * opens and closes, to keep its toolbar's customization, and to run its clean-up when the program
 * ends.
 */
public class DesktopExplorerAdapter {
    private final Desktop fDesktop;
    private final List<DTWindowCloser> fClosers = new CopyOnWriteArrayList<DTWindowCloser>();
    private final Map<String, List<DTClientListener>> fListeners = new ConcurrentHashMap<String, List<DTClientListener>>();
    private volatile boolean fFolderBarBelowToolstrip;

    public DesktopExplorerAdapter(Desktop desktop) {
        fDesktop = desktop;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (DTWindowCloser closer : fClosers) {
                if (closer.canClose()) {
                    closer.close();
                }
            }
        }, "Current Folder clean-up"));
    }

    public Desktop getDesktop() {
        return fDesktop;
    }

    /** Docks the client; the listeners added for its title hear of it, whatever title it shows. */
    public void addClient(Component client, String title) {
        for (DTClientListener listener : fListeners.getOrDefault(title, Collections.<DTClientListener>emptyList())) {
            fDesktop.addClientListener(client, listener);
        }
        fListeners.remove(title);
        fDesktop.addClient(client, title);
    }

    /**
     * The listener hears of the client docked under the title: at once if it is docked, else once
     * {@link #addClient} docks it (its shown title may change in between).
     */
    public void addClientListener(String title, DTClientListener listener) {
        if (fDesktop.getClient(title) != null) {
            fDesktop.addClientListener(title, listener);
        } else {
            fListeners.computeIfAbsent(title, t -> new CopyOnWriteArrayList<DTClientListener>()).add(listener);
        }
    }

    /** The closer is asked, and closed, as the program ends. */
    public void addMatlabThreadCloser(DTWindowCloser closer) {
        fClosers.add(closer);
    }

    public DTToolBarRegistry getToolBarRegistry() {
        return fDesktop.getToolBarRegistry();
    }

    public void showToolBarCustomizationPanel(String toolBarKey) {
        fDesktop.showToolBarCustomizationPanel(toolBarKey);
    }

    public boolean isCurrentFolderBarBelowToolstrip() {
        return fFolderBarBelowToolstrip;
    }

    public void setCurrentFolderBarBelowToolstrip(boolean below) {
        fFolderBarBelowToolstrip = below;
    }

    /** Asks for two files and shows them in the comparison tool. */
    public Action getLaunchComparisonToolAction() {
        return new MJAbstractAction("Compare...") {
            public void actionPerformed(ActionEvent event) {
                File left = choose("Compare");
                File right = left == null ? null : choose("Compare " + left.getName() + " with");
                if (right == null) {
                    return;
                }
                try {
                    ComparisonUtilities.startComparison(new ComparisonSelection(
                            FileUtils.convertFileToComparisonSource(left), FileUtils.convertFileToComparisonSource(right)));
                } catch (Exception x) {
                    MJOptionPane.showMessageDialog(null, x.getMessage(), "Compare", MJOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }

    private static File choose(String title) {
        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
        chooser.setDialogTitle(title);
        chooser.showOpenDialog(null);
        return chooser.getState() == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
