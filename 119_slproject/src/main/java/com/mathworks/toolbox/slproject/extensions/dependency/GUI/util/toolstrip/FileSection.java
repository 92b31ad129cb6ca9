/*
 * Supplies the File section of the dependency toolstrip: open a saved graph, save it, and compare
 * with a saved graph. customize fixes the layout when the section is added, choosing a save button
 * with a drop-down if extra save actions were supplied and a plain save button otherwise.
 * configure later creates the actions. Open is always added, while the save, save-options and
 * compare actions are added only when a graph is available. The drop-down lists the default save
 * action followed by the extras.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions.CompareToSavedAction;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions.LoadGraphAction;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions.SaveGraphAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;

public class FileSection implements DependencyToolstripFactory.Section {

    /**
     * These names link the layout entries in customize to the tools created in configure, so the
     * two places must use the same strings.
     */
    private static final String SECTION      = "file";
    private static final String OPEN         = "open";
    private static final String SAVE         = "save";
    private static final String SAVE_OPTIONS = "save_options";
    private static final String COMPARE      = "compare";

    /**
     * The first entry is the default SaveGraphAction, followed by the caller's extra actions in
     * their given order. Together they fill the save-options popup.
     */
    private final List<Action> fSaveActions;
    private final ProjectManager fProjectManager;
    private final DependencyManager fDependencyManager;
    private final ViewContext fViewContext;

    public FileSection(ProjectManager projectManager,
                       DependencyManager dependencyManager,
                       Collection<Action> additionalSaveActions,
                       ViewContext viewContext) {
        fViewContext = viewContext;
        fProjectManager = projectManager;
        fDependencyManager = dependencyManager;
        fSaveActions = new ArrayList<Action>();
        fSaveActions.add(new SaveGraphAction(fProjectManager, fDependencyManager, fViewContext));
        // An empty collection leaves only the default action, which selects the plain save button
        // in customize.
        fSaveActions.addAll(additionalSaveActions);
    }

    /**
     * The project root is read on every call, so actions use the root that is current when the tab
     * is produced.
     */
    public void configure(TSToolSet toolSet, boolean graphAvailable) {
        File projectRoot = fProjectManager.getProjectRoot();
        toolSet.configureAndAdd(OPEN, new LoadGraphAction(fDependencyManager, projectRoot, fViewContext));
        //Add save and compare buttons, only if a graph is available
        if (graphAvailable) {
            // Both save variants are created whenever a graph exists, although customize places
            // only one of them in the layout.
            toolSet.configureAndAdd(SAVE, new SaveGraphAction(fProjectManager, fDependencyManager, fViewContext));
            //Add "save options" drop down
            toolSet.configureAndAdd(SAVE_OPTIONS, new SaveGraphAction(fProjectManager, fDependencyManager, fViewContext));
            // The popup entries come from fSaveActions, not from the action configured above.
            toolSet.addListDecorator(SAVE_OPTIONS, createSaveListDecorator());
            //Add compare button
            CompareToSavedAction compareToSavedAction = new CompareToSavedAction(fDependencyManager, projectRoot, fViewContext);
            toolSet.configureAndAdd(COMPARE, compareToSavedAction);
        }
    }

    /**
     * The layout is the same whatever the graph availability: open, a separator, one save tool, a
     * separator, and compare. Which tools actually exist is decided in configure.
     */
    public void customize(TSTabConfiguration configuration) {
        configuration.addSection(SECTION, null, TSTabConfiguration.SectionLayoutType.FIXED);
        configuration.addTool(SECTION, new TSTabConfiguration.ToolParameters(OPEN).setOrientation(ButtonOrientation.VERTICAL));
        // Separate the save tools from the open tool
        configuration.addSeparator(SECTION);
        // A size above one means at least one extra action was supplied. For example, one extra
        // gives size 2 and the save-options button, while none gives size 1 and the plain save
        // button.
        if(fSaveActions.size() > 1) {
            // If further save actions are available, use the save options button
            configuration.addTool(SECTION, new TSTabConfiguration.ToolParameters(SAVE_OPTIONS).setOrientation(ButtonOrientation.VERTICAL));
        } else {
            //Otherwise, use the plain save button
            configuration.addTool(SECTION, new TSTabConfiguration.ToolParameters(SAVE).setOrientation(ButtonOrientation.VERTICAL));
        }
        configuration.addSeparator(SECTION);
        configuration.addTool(SECTION, new TSTabConfiguration.ToolParameters(COMPARE).setOrientation(ButtonOrientation.VERTICAL));

    }

    private TSToolSet.ListDecorator createSaveListDecorator() {
        return new TSToolSet.ListDecorator() {
            public void decorateList(PopupList popupList) {
                // Every call adds all save actions to the popup, including the default one.
                TSFactory.addToPopupList(popupList, fSaveActions);
            }
        };
    }

}
