/*
 * Hands out action buttons, text labels and line-break markers on request and records each one in
 * creation order, so a caller can lay them out later from getActionWidgets. All action buttons
 * made by one factory share a single CMQueue built from the monitor dispatcher passed to the
 * constructor.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmcustomizations;

import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.management.pool.shared.CMMonitorDispatcher;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ProjectCMCustomizationWidgetFactory implements CustomizationWidgetFactory {
    /**
     * A copy-on-write list lets widgets be added while another thread copies the list in
     * getActionWidgets, without a concurrent-modification failure.
     */
    private final Collection<ComponentBuilder> fProjectWidgets = new CopyOnWriteArrayList<ComponentBuilder>();
    private final CMQueue fCmQueue;

    public ProjectCMCustomizationWidgetFactory(CMMonitorDispatcher CMMonitor) {
        fCmQueue = new CMQueue(CMMonitor);
    }

    public CMWidget createActionWidget(String text, Icon icon, final CoreAction action) {
        final ProjectCMActionWidget widget = new ProjectCMActionWidget(fCmQueue, text, icon, action);
        fProjectWidgets.add(widget);
        return widget;
    }

    /**
     * Adds a placeholder whose component is null; it carries no widget and only marks a break
     * position in the sequence.
     */
    public void createLineBreak() {
        fProjectWidgets.add(
            new ComponentBuilder() {
                public JComponent getComponent() {
                    return null;
                }
            }
        );
    }

    public CMLabel createLabelWidget(String text) {
        ProjectCMLabelWidget widget = new ProjectCMLabelWidget(text);
        fProjectWidgets.add(widget);
        return widget;
    }

    /**
     * Returns a fresh snapshot: changes to the returned list do not affect the factory, and
     * widgets created afterwards are not in it.
     */
    public Collection<ComponentBuilder> getActionWidgets() {
        final Collection<ComponentBuilder> collection = new ArrayList<ComponentBuilder>();
        collection.addAll(fProjectWidgets);
        return collection;
    }
}
