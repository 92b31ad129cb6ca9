package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.project.impl.model.OutputTabDefinition;
import com.mathworks.project.impl.model.Project;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the workflow dialog's output area shows for one step: the step's log (when the step
 * shows output), the step's extra output tabs and the tab that is selected (the log is tab 0,
 * the extra tabs follow).
 */
public final class OutputAreaModel {
    static final String SELECTED_TAB_PROPERTY = "selectedTab";

    private final boolean fShowsLog;
    private final BufferedLogSource fLogSource;
    private final List<OutputTabDefinition> fExtraTabs;
    private final PropertyChangeSupport fChangeSupport;
    private int fSelectedTabIndex;

    public OutputAreaModel(final Project project, final boolean showsLog) {
        fShowsLog = showsLog;
        fLogSource = new BufferedLogSource();
        fExtraTabs = new ArrayList<OutputTabDefinition>();
        fChangeSupport = new PropertyChangeSupport(this);
    }

    public boolean isShowingLog() {
        return fShowsLog;
    }

    public BufferedLogSource getLogSource() {
        return fLogSource;
    }

    public void addExtraTab(final OutputTabDefinition tab) {
        fExtraTabs.add(tab);
    }

    public List<OutputTabDefinition> getExtraTabs() {
        return Collections.unmodifiableList(fExtraTabs);
    }

    public int getSelectedTabIndex() {
        return fSelectedTabIndex;
    }

    public void setSelectedTabIndex(final int index) {
        final int old = fSelectedTabIndex;
        fSelectedTabIndex = index;
        fChangeSupport.firePropertyChange(SELECTED_TAB_PROPERTY, old, index);
    }

    void addPropertyChangeListener(final PropertyChangeListener listener) {
        fChangeSupport.addPropertyChangeListener(listener);
    }

    void removePropertyChangeListener(final PropertyChangeListener listener) {
        fChangeSupport.removePropertyChangeListener(listener);
    }

    public void dispose() {
        fLogSource.unbind();
        fLogSource.setProcess(null);
        for (final PropertyChangeListener listener : fChangeSupport.getPropertyChangeListeners()) {
            fChangeSupport.removePropertyChangeListener(listener);
        }
    }
}
