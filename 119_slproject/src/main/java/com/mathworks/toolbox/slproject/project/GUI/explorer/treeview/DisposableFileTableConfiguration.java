/*
 * Extends the grouping table configuration with cleanup. addPathAffordance builds a path
 * affordance and subscribes to the PathAffordanceEnabled preference, so the affordance is added or
 * removed as that preference changes. Each step that must later be undone is recorded in a shared
 * list. dispose runs those steps in the order they were recorded. Setting errors are logged rather
 * than thrown, so neither adding nor disposing fails because of them.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProviderProvider;
import com.mathworks.mlwidgets.explorer.model.table.PathAffordance;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTablePair;
import com.mathworks.widgets.grouptable.TableConfigurationSerializer;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DisposableFileTableConfiguration extends GroupingTableConfiguration<FileSystemEntry> implements Disposable {

    /**
     * Cleanup actions recorded by addPathAffordance. The copy-on-write list lets dispose iterate
     * while entries are added without a ConcurrentModificationException. Entries are only ever
     * added, never removed.
     */
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();

    public DisposableFileTableConfiguration(List<GroupingTableColumn<FileSystemEntry>> allColumns,
                                            GroupingTableColumn<FileSystemEntry> groupingColumn,
                                            List<? extends VerticalAttribute<FileSystemEntry>> sortKeys,
                                            List<GroupingTablePair<FileSystemEntry>> comparators,
                                            TableConfigurationSerializer<FileSystemEntry> serializer,
                                            int contentVersion) {
        // The cast to raw List lets the wildcard-typed sortKeys be passed to the superclass
        // constructor unchecked, since a list of a VerticalAttribute subtype does not match a list
        // of VerticalAttribute directly.
        super(allColumns, groupingColumn, (List) sortKeys, comparators, serializer, contentVersion);
    }

    public DisposableFileTableConfiguration(List<GroupingTableColumn<FileSystemEntry>> allColumns, List<GroupingTablePair<FileSystemEntry>> pairs) {
        super(allColumns, pairs);
    }

    /**
     * Adds a path affordance that follows the PathAffordanceEnabled setting.
     * Everything that has to be cleaned up later is registered in fDisposables.
     *
     * @param fileSystemExpansionProvider  the expansion provider handed to the path affordance
     */
    @SuppressWarnings( "Convert2Diamond" )
    public void addPathAffordance(final FileSystemExpansionProvider fileSystemExpansionProvider) {
        // The anonymous provider hands back the expansion provider given to this method, captured
        // as a final parameter.
        final PathAffordance pathAffordance = new PathAffordance(MatlabPathModel.getInstance(), new FileSystemExpansionProviderProvider() {
            @Override
            public FileSystemExpansionProvider get() {
                return fileSystemExpansionProvider;
            }
        }) {
            @Override
            protected boolean shouldEverShowAffordance(Map<FileLocation, FileSystemEntry> map, FileSystemEntry fileSystemEntry, FileSystemExpansionProvider fileSystemExpansionProvider) {
                return true;
            }
        };

        // Recorded before the listener's removal step, so dispose releases the affordance first
        // and then unsubscribes the listener.
        fDisposables.add(new Disposable() {
            @Override
            public void dispose() {
                pathAffordance.dispose();
            }
        });

        final SettingListener settingListener = new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent event) {
                // Whatever thread reports the setting change, the update is moved onto the event
                // dispatch thread, so the affordance is added or removed there.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        showPathAffordanceIfActivated(pathAffordance);
                    }
                });
            }
        };

        final Setting pathAffordanceEnabledSetting = ExplorerPrefs.PathAffordanceEnabled;

        try {
            // If subscribing fails, the error is only logged. The affordance still gets its
            // initial state below but will not follow later changes, and the removal step is
            // recorded anyway.
            pathAffordanceEnabledSetting.addListener(settingListener);
        } catch (SettingException e) {
            ProjectExceptionHandler.logException(e);
        }

        fDisposables.add(new Disposable() {
            @Override
            public void dispose() {
                try {
                    pathAffordanceEnabledSetting.removeListener(settingListener);
                } catch (SettingException e) {
                    ProjectExceptionHandler.logException(e);
                }
            }
        });

        // Applies the current preference at once, because the listener reacts only to later
        // changes.
        showPathAffordanceIfActivated(pathAffordance);
    }

    private void showPathAffordanceIfActivated(PathAffordance pathAffordance) {
        try {
            // A true preference adds the affordance and a false one removes it.
            if (ExplorerPrefs.PathAffordanceEnabled.get()) {
                addAffordance(pathAffordance);
            } else {
                removeAffordance(pathAffordance);
            }
        } catch (SettingException e) {
            // The setting could not be read; the affordance is left as it is.
            ProjectExceptionHandler.logException(e);
        }
    }

    /**
     * Runs every recorded cleanup action in insertion order. For each earlier addPathAffordance
     * call, this disposes that affordance and then removes its listener.
     */
    @Override
    public void dispose() {
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
    }
}
