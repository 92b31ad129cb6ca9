package com.mathworks.mlwidgets.explorer;

import com.mathworks.mwswing.MJSplitPane;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * A file view over its details pane; the divider's place and whether the details are shown are
 * kept in the preferences.
 */
public class ExplorerSplitPane {
    private final ExplorerSplitPanePrefs fPrefs;
    private final MJSplitPane fSplitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT);

    public ExplorerSplitPane(ExplorerSplitPanePrefs prefs) {
        fPrefs = prefs;
        fSplitPane.setResizeWeight(1);
        fSplitPane.setOneTouchExpandable(true);
        fSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (PropertyChangeEvent e) -> {
            int height = fSplitPane.getHeight();
            if (height > 0) {
                fPrefs.setSize(height - fSplitPane.getDividerLocation());
                fPrefs.setRatio(fSplitPane.getDividerLocation() / (double) height);
            }
        });
    }

    public MJSplitPane getComponent() {
        return fSplitPane;
    }

    /** Puts the divider at the kept place, once the pane has its size. */
    public void initialize() {
        if (fPrefs.isCollapsed()) {
            fSplitPane.setDividerLocation(1.0);
        } else if (fPrefs.getRatio() > 0 && fPrefs.getRatio() < 1) {
            fSplitPane.setDividerLocation(fPrefs.getRatio());
        }
    }

    public void setTop(Component top) {
        fSplitPane.setTopComponent(top);
    }

    /** Puts the viewer below the view, at the kept place (or collapsed if it was). */
    public void setDetailViewer(DetailViewer viewer) {
        fSplitPane.setBottomComponent(viewer.getComponent());
        double ratio = fPrefs.getRatio();
        if (fPrefs.isCollapsed()) {
            fSplitPane.setDividerLocation(1.0);
        } else if (ratio > 0 && ratio < 1) {
            fSplitPane.setDividerLocation(ratio);
        }
    }
}
