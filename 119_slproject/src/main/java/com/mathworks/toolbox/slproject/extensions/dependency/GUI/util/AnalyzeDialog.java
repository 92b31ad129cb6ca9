/*
 * Lets the user pick project files for a dependency analysis and starts that analysis. The
 * constructor builds a tree of candidate files, possibly preselects some, and lays out the
 * controls. The text filter, the filter button and the tree all share one filter container.
 * Analyze hides the dialog and hands the tree's current selection to the dependency manager on the
 * project executor, then asks the notifier to display results. Cancel only hides the dialog.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.cmlinkutils.trees.TreeFilterWidget;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.BasicFilterContainer;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.IncludedData;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.CanBeAnalyzedPredicate;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectDialog;
import com.mathworks.toolbox.slproject.project.GUI.filtering.widgets.FilterButton;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.widgets.FileSelectionWidget;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Used for requesting that the dependency manager run an analysis of the
 * selected project files.
 */
public class AnalyzeDialog extends ProjectDialog
{
    /**
     * One container is passed to the tree widget, the text filter widget and the filter button, so
     * either filter control narrows the same tree.
     */
    private final FilterContainer<File, ProjectManager, ProjectException>
                fFilterContainer = new BasicFilterContainer();
    private final ProjectManager    fProjectManager;
    private final DependencyManager fDependencyManager;
    private final ProjectViewNode.Notifier fNotifier;
    private final FileSelectionWidget
                      fTreeWidget;

    
    /**
     * The starting selection comes from the included data stored by the dependency manager.
     * Reading that data can throw ProjectException, which propagates to the caller.
     */
    public AnalyzeDialog(final ProjectManager aProjectManager,
                         final DependencyManager aDependencyManager,
                         final ProjectViewNode.Notifier aNotifier) throws ProjectException
    {
        this(aProjectManager,
             aDependencyManager,
             GraphUtils.getFiles(IncludedData.read(aDependencyManager)),
             aNotifier);
    }

    public AnalyzeDialog(final ProjectManager aProjectManager,
                         final DependencyManager aDependencyManager,
                         final Collection<File> aStartingSelection,
                         final ProjectViewNode.Notifier aNotifier) throws ProjectException
    {
        // The mnemonic marker is removed from the resource string because it is used as a window
        // title, not a menu label. The parent component comes from the notifier's context.
        super(MJUtilities.exciseMnemonic(DependencyResources.getString("view.analysis")),
              aNotifier.getContext().getComponent());
        fProjectManager    = aProjectManager;
        fDependencyManager = aDependencyManager;
        fNotifier          = aNotifier;

        // The predicate consults both the file status cache and the dependency registry to decide
        // whether a file is eligible for analysis.
        final CanBeAnalyzedPredicate predicate = new CanBeAnalyzedPredicate(fProjectManager.getFileStatusCache(),
                                                                            fDependencyManager.getRegistry());
        // The candidate list is built from every project file, run through the transformer below.
        final Collection<File> files = ListTransformer.transform(fProjectManager
                                                                 .getProjectFiles(),
                                                                 new Transformer<File, File, ProjectException>()
        {

            @Override
            public File transform(final File aFile) throws ProjectException
            {
                // Returns the file only when the predicate accepts it and it is not the project
                // root itself. Otherwise it returns null.
                return (predicate.evaluate(aFile) &&
                        (!aFile.equals(fProjectManager.getProjectRoot()))) ? aFile
                                                                                 : null;
            }

        });

        // The widget receives the filtered candidates and the shared filter container, so
        // filtering applies to exactly this file set.
        fTreeWidget = new FileSelectionWidget(fProjectManager,
                                              files,
                                              fFilterContainer);
        fTreeWidget.setName("dependency.selectionTree");
        // An empty starting selection leaves the widget's default selection untouched instead of
        // passing an empty collection to it.
        if (!aStartingSelection.isEmpty())
        {
            fTreeWidget.setSelectedFiles(aStartingSelection);
        }
        // createGUI reads fTreeWidget, so it must run after the widget is assigned. pack runs
        // after layout and minimum size are set, so the window is sized around the finished
        // content.
        createGUI();
        setName("dependency.analyzeDialog");
        // The base minimum of 400 by 200 is scaled by ResolutionUtils so the dialog keeps a usable
        // size on high-resolution screens.
        setMinimumSize(new Dimension(ResolutionUtils.scaleSize(400), ResolutionUtils.scaleSize(200)));
        pack();
    }



    /**
     * Builds a GroupLayout with four rows from top to bottom: label, filter row, tree, and
     * buttons. Creating the filter widget and filter button can throw ProjectException.
     */
    private void createGUI() throws ProjectException
    {
        final JComponent tree = fTreeWidget.getComponent();
        final MJLabel label = new MJLabel(DependencyResources.getString("analysis.selection"));
        final JComponent filter = new TreeFilterWidget(fFilterContainer).getComponent();
        final JComponent filterButton = new FilterButton(fFilterContainer,
                                                        fProjectManager).getComponent();
        final JComponent analyze = createAnalyzeButton();
        final JComponent cancel = createCancelButton();

        final Container pane = getContentPane();
        final GroupLayout layout = new GroupLayout(pane);
        pane.setLayout(layout);

        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // Horizontally the four rows share one parallel group. The button row starts with a gap
        // that can grow up to Short.MAX_VALUE, which pushes Analyze and Cancel to the right edge.
        layout.setHorizontalGroup(layout
                                  .createParallelGroup()
                                  .addComponent(label)
                                  .addGroup(layout
                                            .createSequentialGroup()
                                            .addComponent(filter)
                                            .addComponent(filterButton))
                                  .addComponent(tree)
                                  .addGroup(layout
                                            .createSequentialGroup()
                                            .addGap(0, 0, Short.MAX_VALUE)
                                            .addComponent(analyze)
                                            .addComponent(cancel)));

        // Vertically the filter field is pinned to its preferred height so it does not stretch.
        // Both side-by-side rows are centre-aligned.
        layout.setVerticalGroup(layout
                                .createSequentialGroup()
                                .addComponent(label)
                                .addGroup(layout
                                          .createParallelGroup(GroupLayout.Alignment.CENTER)
                                          .addComponent(filter,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                          .addComponent(filterButton))
                                .addComponent(tree)
                                .addGroup(layout
                                          .createParallelGroup(GroupLayout.Alignment.CENTER)
                                          .addComponent(analyze)
                                          .addComponent(cancel)));
    }


    private JComponent createAnalyzeButton()
    {
        final JButton button = new MJButton(DependencyResources.getString("button.analyze"));
        button.setName("dependency.analyzeButton");
        button.addActionListener(new ActionListener()
        {

            public void actionPerformed(final ActionEvent event)
            {
                // The dialog is hidden before analysis starts, while the tree widget it reads from
                // still exists.
                setVisible(false);
                analyze();
            }
        });

        return button;
    }


    private JComponent createCancelButton()
    {
        final JButton button = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        button.setName("dependency.cancelButton");
        button.addActionListener(new ActionListener()
        {

            public void actionPerformed(final ActionEvent aEvent)
            {
                setVisible(false);
            }
        });
        return button;
    }


    /**
     * The selection is read here on the calling thread, before the task is queued, rather than
     * inside the background task.
     */
    private void analyze()
    {
        final Collection<File> selected = fTreeWidget.getSelectedFiles();
        // The analysis runs on the project executor so the user interface thread is not blocked
        // during a long analysis.
        ProjectExecutor.getInstance().execute(new Runnable()
        {

            public void run()
            {
                try
                {
                    // The request is tagged USER_REQUESTED because it comes from this explicit
                    // user action.
                    fDependencyManager.analyze(RequestBuilder
                                               .newRequest(selected,
                                                           DependencyAnalysisOption.USER_REQUESTED));
                    // Display is requested only when analyze returns without throwing.
                    fNotifier.requestDisplay();
                }
                catch (final ProjectException aException)
                {
                    // On failure the error is reported against this dialog's root pane, and no
                    // display is requested.
                    ProjectExceptionHandler.handle(aException, getRootPane());
                }
            }
        });
    }


}
