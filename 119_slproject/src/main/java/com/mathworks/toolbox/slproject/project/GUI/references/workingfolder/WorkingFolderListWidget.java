/*
 * Builds the settings panel that lists every working folder from every extension the runner
 * provides: one titled section per extension, with one row of label, path field and buttons per
 * folder. Each row is a WorkingFolderWidget that is kept in fFolderWidgets and also added to the
 * shared AggregateApplyable, so applying the aggregate applies the rows' pending edits. update
 * reloads the stored references and pushes each one into the row with the matching key, clearing
 * rows that get none. It runs once after creation through ProjectExecutor, then again on every
 * working-folder change the project reports, until dispose removes the listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.workingfolder;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.widgets.AggregateApplyable;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolderExtension;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WorkingFolderListWidget implements DisposableComponent {

    private final JPanel fRoot = new MJPanel();
    private final ProjectEventsListener fListener;
    private final WorkingFolderReferenceManager fWorkingFolderReferenceManager;
    private final ProjectManager fProjectManager;
    private final ViewContext fViewContext;
    private final Collection<WorkingFolderWidget> fFolderWidgets;
    /**
     * This must be assigned before layout runs in the constructor, because creating each row adds
     * that row to this aggregate.
     */
    private AggregateApplyable fApplyable;

    /**
     * Use this factory rather than the constructor: it registers the project listener and queues
     * the first update only after the widget is fully built.
     */
    public static WorkingFolderListWidget newInstance(final ProjectControlSet controls,
                                                      final AggregateApplyable applyable) {
        final WorkingFolderListWidget workingFolderListWidget = new WorkingFolderListWidget(controls, applyable);

        workingFolderListWidget.fProjectManager.addListener(workingFolderListWidget.fListener);
        // The first load of references is handed to the project executor instead of running inline
        // in the caller.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                workingFolderListWidget.update();
            }
        });

        return workingFolderListWidget;
    }

    private WorkingFolderListWidget(final ProjectControlSet controls, final AggregateApplyable applyable) {

        final WorkingFolderRunner workingFolderRunner = controls.getWorkingFolderRunner();
        fProjectManager = controls.getProjectManager();
        fWorkingFolderReferenceManager = workingFolderRunner.getWorkingFolderReferenceManager();
        // Errors raised by any row or by update are reported through this handler, which is tied
        // to the root panel.
        fViewContext = new DeferredComponentExceptionHandler(fRoot);
        fApplyable = applyable;
        fListener = new AbstractProjectEventsListener() {
            @Override
            public void workingFolderChanged() {
                WorkingFolderListWidget.this.update();
            }
        };

        // layout fills this list as a side effect, through createAndRegisterWorkingFolderWidget,
        // so the list must exist before layout is called.
        fFolderWidgets = new ArrayList<WorkingFolderWidget>();

        final Collection<WorkingFolderExtension> workingFolderSets = workingFolderRunner.getWorkingFolderSets();
        layout(ListTransformer.transform(workingFolderSets, new SafeTransformer<WorkingFolderExtension, JComponent>() {
            @Override
            public JComponent transform(final WorkingFolderExtension workingFolderSet) {
                return createSection(workingFolderSet);
            }
        }));
    }

    /**
     * Creates one titled panel for a single extension. Building its rows also registers each row
     * widget for updates and apply.
     */
    private JComponent createSection(final WorkingFolderExtension workingFolderSet) {
        final JPanel widget = new MJPanel();
        widget.setBorder(BorderFactory.createTitledBorder(workingFolderSet.getExtensionDescription()));
        final GroupLayout layout = new GroupLayout(widget);
        widget.setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        final GroupLayout.Group horizontalGroup = layout.createParallelGroup();
        final GroupLayout.Group verticalGroup = layout.createSequentialGroup();

        final Collection<WorkingFolderWidget> folderWidgets =
                ListTransformer.transform(workingFolderSet.getFolders(),
                                          new SafeTransformer<WorkingFolder, WorkingFolderWidget>() {
                                              @Override
                                              public WorkingFolderWidget transform(WorkingFolder input) {
                                                  return createAndRegisterWorkingFolderWidget(input);
                                              }
                                          });

        // Every label in a section gets the same fixed width so the path fields start in one
        // column. For labels with preferred widths 80 and 120, both are laid out at 120.
        final int maxLabelWidth = getMaxLabelWidth(folderWidgets);

        for (final WorkingFolderWidget folderWidget : folderWidgets) {
            horizontalGroup.addGroup(layout.createSequentialGroup().addComponent(folderWidget.getLabel(), maxLabelWidth,
                                                                                 maxLabelWidth, maxLabelWidth)
                                           .addComponent(folderWidget.getComponent()));

            // Rows stack top to bottom. Each row centres its label against its component and keeps
            // the component at its preferred height.
            verticalGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                         .addComponent(folderWidget.getLabel())
                                         .addComponent(folderWidget.getComponent(),
                                                       GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                       GroupLayout.PREFERRED_SIZE));

        }


        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
        return widget;
    }

    private WorkingFolderWidget createAndRegisterWorkingFolderWidget(final WorkingFolder input) {
        final WorkingFolderWidget workingFolderWidget = new WorkingFolderWidget(input, fViewContext,
                                                                                fWorkingFolderReferenceManager,
                                                                                fProjectManager.getProjectRoot());
        fFolderWidgets.add(workingFolderWidget);
        fApplyable.add(workingFolderWidget);
        return workingFolderWidget;
    }

    /**
     * Stacks the extension sections vertically in the root panel, all sharing one horizontal
     * column.
     */
    private void layout(final Collection<JComponent> folderWidgetList) {
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        layout.setAutoCreateGaps(true);

        final GroupLayout.Group horizontalGroup = layout.createParallelGroup();
        final GroupLayout.Group verticalGroup = layout.createSequentialGroup();

        for (final JComponent folderWidget : folderWidgetList) {
            horizontalGroup.addComponent(folderWidget);
            verticalGroup.addComponent(folderWidget);
        }

        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
    }

    /**
     * Returns the largest preferred label width, or 0 for an extension with no folders.
     */
    private static int getMaxLabelWidth(final Collection<WorkingFolderWidget> folderWidgetList) {
        int maxLabelWidth = 0;
        for (final WorkingFolderWidget folderWidget : folderWidgetList) {
            final JComponent label = folderWidget.getLabel();
            final int labelWidth = label.getPreferredSize().width;
            maxLabelWidth = Math.max(maxLabelWidth, labelWidth);
        }
        return maxLabelWidth;
    }

    /**
     * Matches stored references to rows by key rather than by position. Rows with no reference are
     * set to null so they show their not-specified text.
     */
    private void update() {
        // Starts with every row and removes each one that receives a reference, leaving exactly
        // the rows that must be cleared.
        final Collection<WorkingFolderWidget> foldersNotYetUpdated = new HashSet<WorkingFolderWidget>(fFolderWidgets);
        final Map<String, WorkingFolderWidget> keyToFolderWidgetMap = ListTransformer.asMap(fFolderWidgets,
                                                                                           new SafeTransformer<WorkingFolderWidget, String>() {
                                                                                               @Override
                                                                                               public String transform(final WorkingFolderWidget workingFolderWidget) {
                                                                                                   return workingFolderWidget.getKey();
                                                                                               }
                                                                                           });

        try {
            final Collection<WorkingFolderReference> references = fWorkingFolderReferenceManager.getReferences();
            for (final WorkingFolderReference reference : references) {
                // A reference whose key has no row here is skipped.
                final WorkingFolderWidget folderWidget = keyToFolderWidgetMap.get(reference.getKey());

                if (folderWidget != null) {
                    folderWidget.set(reference);

                    foldersNotYetUpdated.remove(folderWidget);
                }
            }

            for (final WorkingFolderWidget folderWidget : foldersNotYetUpdated) {
                folderWidget.set(null);
            }
        } catch (ProjectException e) {
            fViewContext.handle(e);
        }
    }

    @Override
    public void dispose() {
        // Only detaches the project listener; the row widgets stay registered with the aggregate
        // applyable.
        fProjectManager.removeListener(fListener);
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
