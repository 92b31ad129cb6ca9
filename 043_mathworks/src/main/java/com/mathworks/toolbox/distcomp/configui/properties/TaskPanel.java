package com.mathworks.toolbox.distcomp.configui.properties;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A specialized panel for all task properties.
 */
public class TaskPanel extends PropertyPanel
{
    //
    // Members - Graphical
    //

    /** Task properties. */
    private PropertyGroup fTaskProps;

    /** Graphics. */
    private JPanel fPanel;

    /**
     * Construct a Task properties panel.
     * @param config Configuration objects and source data.
     * @param typeChecker Type checking delegate.
     */
    public TaskPanel(SafeConfiguration config,
                     SafeTypeChecker   typeChecker)
    {
        assert EventQueue.isDispatchThread():"Must be on dispatch thread";

        // Obtain task section and construct property group.
        SafeConfigSection task = config.getTask();
        // Callback properties are left out of this panel.
        fTaskProps  = new PropertyGroup (task,
                                         task.getNonCallbackNames(),
                                         typeChecker,
                                         "property.task");
        // The panel expects at least one non-callback task property.
        assert (fTaskProps.getNumProps() > 0): "Expected > 0 task properties.";

        // This panel already does the layout for this one.
        PPanelBuilder layoutBuilder = new PPanelBuilder();
        layoutBuilder.add(fTaskProps, null);
        fPanel = layoutBuilder.buildPanel();
    }

    /**
     * @see PropertyPanel#setFocus(ConfigSectionName, String).
     */
    public boolean setFocus(ConfigSectionName section, String property)
    {
        // Focus is accepted only for the task section, and the group is not consulted for any
        // other section.
        return ((section == ConfigSectionName.TASK) && fTaskProps.setFocus(property));
    }

    /**
     * @see PropertyPanel#commitIntoSafeConfiguration(SafeConfiguration).
     */
    public void commitIntoSafeConfiguration(SafeConfiguration config)
                    throws PropertyCommitFailedException
    {
        assert EventQueue.isDispatchThread():"Must be on dispatch thread";
        commitIntoSafeSection(fTaskProps, config.getTask());
    }

    /**
     * @return JComponent the master component of this panel.
     */
    public synchronized JComponent getJComponent()
    {
        assert EventQueue.isDispatchThread(): "Must be on dispatch thread";
        return fPanel;
    }
}
