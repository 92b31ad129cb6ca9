package com.mathworks.deployment.desktop.toolstrip;

import com.mathworks.deployment.filesetui.UIFileset;
import com.mathworks.deployment.filesetui.UIFilesetChangeListener;
import com.mathworks.deployment.model.FilesetChangedEvent;
import com.mathworks.project.impl.desktop.ProjectClient;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/* Stand-in for the host's deployment framework (not in any part): a toolstrip section that shows one of the
 * project's file sets as a list; the list follows the set's changes, and the section's listeners hear of them. */
public abstract class AbstractFilesetToolstripSection extends FlowToolstripSection
        implements ProjectToolstripSection, UIFilesetChangeListener {
    private final ProjectClient fClient;
    private final Configuration fConfiguration;
    private final List<ChangeListener> fListeners = new ArrayList<ChangeListener>();
    private final DefaultListModel<File> fModel = new DefaultListModel<File>();
    private UIFileset fFileSet;
    private TSList fEntryPointList;

    public AbstractFilesetToolstripSection(ProjectClient client, Configuration configuration, String id, String title) {
        super(id, title);
        fClient = client;
        fConfiguration = configuration;
    }

    public ProjectClient getClient() {
        return fClient;
    }

    protected Configuration getConfiguration() {
        return fConfiguration;
    }

    protected void setFileSet(UIFileset fileSet) {
        fFileSet = fileSet;
        fileSet.addUIFilesetChangeListener(new UIFilesetChangeListener() {
            public void updateUIWithCurrentData(FilesetChangedEvent event) {
                refreshModel();
            }
        });
        refreshModel();
    }

    public UIFileset getFileSet() {
        return fFileSet;
    }

    /** Makes the section's list of the set's files. */
    public void setUpToolstripFileList() {
        fEntryPointList = createTargetSpecificToolstripFileList();
    }

    protected abstract TSList createTargetSpecificToolstripFileList();

    public TSList getEntryPointList() {
        return fEntryPointList;
    }

    /** The set's files as a list model that follows the set. */
    protected ListModel getListModelListeningToChanges() {
        return fModel;
    }

    private void refreshModel() {
        fModel.clear();
        for (File file : fFileSet.getFiles()) {
            fModel.addElement(file);
        }
    }

    /** What the empty list shows. */
    protected String getEmptyFilesString() {
        return "";
    }

    /** The name of the set's first file, without its extension; null where the set is empty. */
    protected String getFirstFileName() {
        if (fFileSet.isEmpty()) {
            return null;
        }
        String name = fFileSet.getFiles().iterator().next().getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Whether the user may select entries of the list. */
    protected boolean allowSelection() {
        return true;
    }

    public abstract void setUIForEmptyList();

    public abstract void setUIForNonEmptyList();

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void fireChangeListeners() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : new ArrayList<ChangeListener>(fListeners)) {
            listener.stateChanged(event);
        }
    }

    public boolean readyForPackage() {
        return fFileSet != null && !fFileSet.isEmpty();
    }

    public void enableAction(boolean enable) {
        if (fEntryPointList != null) {
            fEntryPointList.setEnabled(enable);
        }
    }

    public void dispose() {
        fListeners.clear();
        if (fFileSet != null) {
            fFileSet.dispose();
        }
    }
}
