/*
 * Shows one check box for each optional extraction task the ProjectExtractor reports. Each box
 * mirrors whether that task is enabled. The constructor first builds the widgets from
 * getOptionalTasks, then stacks them in a GroupLayout, then sets each box from getDisabledTasks.
 * Clicking a box calls enable or disable on the extractor directly. Since refresh is private and
 * is only called from the constructor, later changes made elsewhere to the extractor's disabled
 * set are not shown here.
 */
package com.mathworks.toolbox.slproject.project.GUI.extract;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.references.extraction.ExtractionTask;
import com.mathworks.toolbox.slproject.project.references.extraction.ProjectExtractor;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ExtractionTaskPanel implements ComponentBuilder
{
    private final JPanel fRoot = new MJPanel();
    private final ProjectExtractor fProjectExtractor;
    /**
     * Built once in the constructor; the panel never adds or removes boxes afterwards.
     */
    private final Collection<TaskWidget> fTaskWidgets;

    public ExtractionTaskPanel(final ProjectExtractor projectExtractor) {
        fProjectExtractor = projectExtractor;
        // The order matters: the widgets must exist before layoutWidget and refresh iterate over
        // fTaskWidgets.
        fTaskWidgets = buildTaskWidgets();
        layoutWidget();
        refresh();
    }

    private void refresh()
    {
        // Disabled tasks are tracked by class, not by instance, so any two tasks of the same class
        // always show the same state.
        final Collection<Class<? extends ExtractionTask>> disabledTasks = fProjectExtractor.getDisabledTasks();
        for (final TaskWidget taskWidget : fTaskWidgets) {
            taskWidget.refresh(disabledTasks);
        }
    }


    public Collection<TaskWidget> buildTaskWidgets()
    {
        return ListTransformer.transform(fProjectExtractor.getOptionalTasks(), new SafeTransformer<ExtractionTask, TaskWidget>()
        {
            @Override
            public TaskWidget transform(final ExtractionTask task)
            {
                return new TaskWidget(task);
            }
        });
    }


    public void layoutWidget()
    {
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        // The parallel horizontal group puts all boxes in one column, and the sequential vertical
        // group stacks them top to bottom. With no optional tasks the panel is empty.
        final GroupLayout.Group horizontalGroup = layout.createParallelGroup();
        final GroupLayout.Group verticalGroup = layout.createSequentialGroup();

        for (final TaskWidget widget : fTaskWidgets) {
            horizontalGroup.addComponent(widget.getComponent());
            verticalGroup.addComponent(widget.getComponent());
        }

        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
    }


    private class TaskWidget implements ComponentBuilder
    {
        private final JCheckBox iCheckBox;
        private final ExtractionTask iExtractionTask;

        TaskWidget(final ExtractionTask extractionTask)
        {
            iExtractionTask = extractionTask;
            iCheckBox = new MJCheckBox();
            // The box is named with the task's fully qualified class name, so it can be found by
            // name. Tasks of the same class would share a name.
            iCheckBox.setName(iExtractionTask.getClass().getName());
            iCheckBox.setText(iExtractionTask.getDescription());
            iCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    // The action fires after the click has toggled the box, so isSelected() gives
                    // the new state to pass on to the extractor.
                    if (iCheckBox.isSelected()) {
                        fProjectExtractor.enable(iExtractionTask);
                    }
                    else {
                        fProjectExtractor.disable(iExtractionTask);
                    }
                }
            });
        }


        public void refresh(final Collection<Class<? extends ExtractionTask>> disabledTasks)
        {
            // Checked unless the task's exact runtime class is in the disabled set. For example,
            // with the set {A.class}, a task of class A is unchecked, while a task of a subclass B
            // stays checked, because Class equality is by identity.
            iCheckBox.setSelected(!disabledTasks.contains(iExtractionTask.getClass()));
        }


        public JComponent getComponent()
        {
            return iCheckBox;
        }
    }


    public JComponent getComponent()
    {
        return fRoot;
    }

}
