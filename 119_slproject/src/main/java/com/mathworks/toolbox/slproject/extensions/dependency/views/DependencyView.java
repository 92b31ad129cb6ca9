package com.mathworks.toolbox.slproject.extensions.dependency.views;

import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.DependencyToolstripFactory;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Collection;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * One presentation of the dependency analysis results (a graph, a table), shown as a tab of the
 * dependency analysis view.
 */
public interface DependencyView extends ComponentBuilder, Disposable {
    String getName();

    Icon getIcon();

    /**
     * @return the actions that save what this view shows, offered in the File section
     */
    Collection<Action> getSaveActions();

    /**
     * @return the tool strip sections this view adds while it is shown
     */
    Collection<DependencyToolstripFactory.Section> getToolStripSections();
}
