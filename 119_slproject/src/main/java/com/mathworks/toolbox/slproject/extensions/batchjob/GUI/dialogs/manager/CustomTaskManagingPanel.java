package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.manager;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel that controls the management of custom tasks, through a task list tree with
 * buttons for adding and removing tasks.
 */
class CustomTaskManagingPanel implements DisposableComponent {
    /** The name of this component. */
    private static final String NAME = "CustomTaskManagingPanel";
    
    /** The custom task list tree widget. */
    private final CustomTaskManagingWidget fCustomTaskWidget;
    /** Root panel */
    private final JPanel fRoot;
    
    /**
     * Constructor.
     * 
     * @param manager the project manager
     * @param view the context to be used for handling exceptions
     * @throws ProjectException if the initial state of the tree cannot be computed
     */
    public CustomTaskManagingPanel(ProjectManager manager, ViewContext view) throws ProjectException {
        // The widget is created before layout, which decorates it. Its ProjectException propagates
        // out of the constructor.
        fCustomTaskWidget = CustomTaskManagingWidget.newInstance(manager, view);
        fRoot = new MJPanel();
        
        layout(manager, view);
        fRoot.setName(NAME);
    }
    
    private void layout(ProjectManager manager, ViewContext view) {
        GroupLayout layout = new GroupLayout(fRoot);
        // Adds the standard margin between the panel edge and its content.
        layout.setAutoCreateContainerGaps(true);
        fRoot.setLayout(layout);
        
        JPanel listPanel = decorate(manager, fCustomTaskWidget,
                "manage.ui.title",
                "manage.ui.description",
                view);
        
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(listPanel));
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(listPanel));
    }
    
    /**
     * Decorate a list tree with a title and a control set of buttons.
     *
     * @param manager the Project manager
     * @param treeView the fully configured tree list view
     * @param titleKey key to use for the title label
     * @param descriptionKey key to use for the description label
     * @param view the context to be used for handling exceptions
     * @return the decorated panel
     */
    private JPanel decorate(ProjectManager manager,
                            HierarchicalNodeTreeView<ProjectException> treeView,
                            String titleKey,
                            String descriptionKey,
                            ViewContext view) {
        // A zero preferred size stops the tree's content from driving the dialog size, so the list
        // fills whatever space the layout leaves it.
        treeView.getComponent().setPreferredSize(new Dimension(0, 0));
        
        CustomTaskManagementControlsEnclosure controls =
                new CustomTaskManagementControlsEnclosure(manager, treeView, view);
        // The label is the description string followed by a colon. For example, "Tasks" becomes
        // "Tasks:".
        MJLabel titleLabel = new MJLabel(BatchJobResources.getString(descriptionKey) + ":");
        
        JPanel listPanel = new MJPanel();
        GroupLayout listGroupLayout = new GroupLayout(listPanel);
        listGroupLayout.setAutoCreateGaps(true);
        listPanel.setLayout(listGroupLayout);
        listGroupLayout.setHorizontalGroup(listGroupLayout.createParallelGroup()
                .addComponent(titleLabel)
                .addComponent(controls.getComponent()));
        listGroupLayout.setVerticalGroup(listGroupLayout.createSequentialGroup()
                .addComponent(titleLabel)
                .addComponent(controls.getComponent()));
        
        return listPanel;
    }
    
    /** {@inheritDoc} */
    @Override
    public void dispose() {
    }
    
    /** {@inheritDoc} */
    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
