package com.mathworks.mlservices;

import javax.swing.event.ChangeListener;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLWorkspace (not in any part): the
 * workspace browser as the host's workspace services see it.
 */
public interface MLWorkspace {
    void invoke();

    String[] getSelectedNames();

    String[] getSelectedClasses();

    String[] getSelectedSizes();

    void addChronSelectionChangeListener(ChangeListener listener);

    void removeChronSelectionChangeListener(ChangeListener listener);
}
