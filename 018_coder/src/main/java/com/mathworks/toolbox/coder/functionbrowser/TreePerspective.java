/*
 * Supplies an artifact's children within a category, and notifies listeners so the model can
 * rebuild that category's rows.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import java.util.Set;

import javax.swing.event.ChangeListener;

public interface TreePerspective {

    Set<Artifact> getChildren(Artifact artifact);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
