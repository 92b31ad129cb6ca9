package com.mathworks.matlab.api.explorer;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/** A view that hands the action manager its current input. */
public interface ActionInputSource {

    JComponent getDefaultComponent();

    ActionInput getCurrentInput();

    ActionInput createInput(List<FileSystemEntry> entries);

    void notifyActionPerformed(ActionDefinition action, Status status);

    void addInputChangeListener(ChangeListener listener);

    void removeInputChangeListener(ChangeListener listener);

    boolean prepareToShowContextMenu(JComponent component, MouseEvent event);
}
