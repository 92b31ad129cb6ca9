package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.widgets.grouptable.Affordance;
import com.mathworks.widgets.grouptable.ColorStyle;
import com.mathworks.widgets.grouptable.DisplayEffects;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dims the files of a view whose folder is neither the current folder nor on the search path: the
 * engine cannot run them. It follows the changes of the current folder and the path.
 */
public class PathAffordance implements Affordance<FileSystemEntry> {
    private static final ColorStyle DIMMED = new ColorStyle() {
        @Override
        public Color getForegroundColor(JComponent renderer) {
            return Color.GRAY;
        }

        @Override
        public Icon getIcon(JComponent renderer, Icon inherited) {
            return inherited;
        }
    };

    private final MatlabPathModel fPathModel;
    private final FileSystemExpansionProviderProvider fProviderProvider;
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();
    private final PropertyChangeListener fPathListener = event -> {
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(new ChangeEvent(PathAffordance.this));
        }
    };

    public PathAffordance(MatlabPathModel pathModel, FileSystemExpansionProviderProvider providerProvider) {
        fPathModel = pathModel;
        fProviderProvider = providerProvider;
        fPathModel.addPropertyChangeListener(fPathListener);
    }

    /**
     * Whether the entry may be dimmed at all: by default files only, folders never.
     *
     * @param entries the entries asked about, by location
     */
    protected boolean shouldEverShowAffordance(Map<FileLocation, FileSystemEntry> entries, FileSystemEntry entry,
                                               FileSystemExpansionProvider provider) {
        return !entry.isFolder();
    }

    @Override
    public Map<FileSystemEntry, DisplayEffects> getDisplayEffects(List<FileSystemEntry> items) {
        Map<FileLocation, FileSystemEntry> byLocation = new HashMap<FileLocation, FileSystemEntry>();
        for (FileSystemEntry item : items) {
            byLocation.put(item.getLocation(), item);
        }
        FileSystemExpansionProvider provider = fProviderProvider.get();
        Map<FileSystemEntry, DisplayEffects> effects = new HashMap<FileSystemEntry, DisplayEffects>();
        for (FileSystemEntry item : items) {
            FileLocation folder = item.getLocation().getParent();
            if (folder != null && shouldEverShowAffordance(byLocation, item, provider) && !fPathModel.isOnPath(folder)) {
                effects.put(item, new DisplayEffects((String) null, (String) null, DIMMED));
            }
        }
        return effects;
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    public void dispose() {
        fPathModel.removePropertyChangeListener(fPathListener);
        fListeners.clear();
    }
}
