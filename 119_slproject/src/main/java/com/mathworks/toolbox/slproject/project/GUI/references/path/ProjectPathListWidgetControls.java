/*
 * Builds a vertical column of buttons that run the same add, add-recursively and remove path
 * actions as the tree's context menu. Each action becomes a button through a
 * NodeSelectionDependentButtonFactory bound to the widget, and the factory is refreshed once after
 * all buttons exist. The actions report errors through a handler tied to this panel, while the
 * factory gets the caller's view context. fWidget must be set before createButtonsFor runs and the
 * buttons must exist before layoutGUI, and the constructor keeps that order.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.path;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.NodeSelectionDependentButtonFactory;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.path.menu.AddToProjectPath;
import com.mathworks.toolbox.slproject.project.GUI.references.path.menu.AddToProjectPathRecursively;
import com.mathworks.toolbox.slproject.project.GUI.references.path.menu.RemoveFromProjectPath;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * The controls that coincide with the {@link ProjectPathListWidget} for manipulating the tree.
 */
public class ProjectPathListWidgetControls
                        implements ComponentBuilder {

    /**
     * Created during field initialization so the constructor can pass it to the deferred handler
     * before anything else.
     */
    private final JPanel fRoot = new MJPanel();
    private final Collection<JComponent> fMenuButtons;
    private final ProjectPathListWidget fWidget;

    public ProjectPathListWidgetControls(ProjectPathListWidget widget,
                                            ProjectManager projectManager,
                                            ViewContext viewContext) {
        
        // Errors from the three actions are shown against this panel rather than the caller's
        // component.
        DeferredComponentExceptionHandler deferredViews =
                               new DeferredComponentExceptionHandler(fRoot);
        
        fRoot.setOpaque(false);
        // Assigned before createButtonsFor, which reads fWidget to bind the button factory.
        fWidget = widget;
        fMenuButtons = createButtonsFor(Arrays.asList(new HierarchicalNodeMenuItem[] {
            new AddToProjectPath(projectManager, deferredViews),
            new AddToProjectPathRecursively(projectManager, deferredViews),
            new RemoveFromProjectPath(projectManager, deferredViews),
        }), viewContext);
        
        layoutGUI();
    }
    
    /**
     * Keeps the order of menuItems, so the buttons appear top to bottom as add, add recursively,
     * remove.
     */
    private Collection<JComponent> createButtonsFor(
                            Collection<HierarchicalNodeMenuItem<? extends Unique, ProjectException>>
                                                                                       menuItems,
                            final ViewContext viewContext) {
        final NodeSelectionDependentButtonFactory buttonProducer =
                                 NodeSelectionDependentButtonFactory
                                    .createInstance(fWidget, viewContext);

        Collection<JComponent> menuButtons = ListTransformer.transform(menuItems,
            new SafeTransformer<HierarchicalNodeMenuItem<? extends Unique, ProjectException>,
                                 JComponent>() {
                @Override
                public JComponent transform(HierarchicalNodeMenuItem<? extends Unique, ProjectException> input) {
                    return buttonProducer.createButtonFor(input);
                }
        });

        // Called once, after every button has been created, so the refresh covers all of them.
        buttonProducer.refresh();
        return menuButtons;
    }
    
    private void layoutGUI() {
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        
        // Gaps between the stacked buttons come from the look and feel's preferred spacing.
        layout.setAutoCreateGaps(true);

        GroupLayout.Group horizontal = layout.createParallelGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        
        for (JComponent button : fMenuButtons) {
            // Wrapping each button in a BorderLayout panel lets it fill its spacer, so all buttons
            // can take the column's width instead of each keeping its own width.
            JComponent spacer = new MJPanel(new BorderLayout());
            spacer.add(button, BorderLayout.CENTER);
            
            horizontal.addGroup(layout.createSequentialGroup().addComponent(spacer));
            // Vertically, each spacer is fixed at its preferred height.
            vertical.addComponent(spacer, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.PREFERRED_SIZE);
        }
        
        // A trailing gap that can grow without limit takes any extra height, keeping the buttons
        // packed at the top.
        vertical.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE,
                                    Integer.MAX_VALUE);
        
        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
    }
    
    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
