/*
 * Supplies project tool actions gated by a process-wide flag: while the flag is on, create returns
 * one action that, when fired, calls a named function through MvmContext.feval; while it is off,
 * create returns an empty set. The flag starts true and can be changed at any time through the
 * static setter.
 */
package com.mathworks.toolbox.classdiagram;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectToolFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ClassDiagramToolFactory implements ProjectToolFactory {
   
    private static final ResourceBundle RESOURCES = XMLMessageSystem.getBundle("classdiagram_editor:messages");
    
    /**
     * An AtomicBoolean makes a change made on one thread visible to later create calls on other
     * threads.
     */
    private static final AtomicBoolean FEATURE_FLAG = new AtomicBoolean(true);
    
    public static void setFeatureEnabled(boolean value) {
        FEATURE_FLAG.set(value);
    }
    
    public static boolean isFeatureEnabled() {
        return FEATURE_FLAG.get();
    }

    @Override
    public Collection<Action> create(ProjectManagementSet managementSet) {
        // The flag is read on each call, so changing it affects only collections created
        // afterward; managementSet is not used.
        if (isFeatureEnabled()) {
            return Collections.<Action>singleton(new ClassDiagramAction());
        }
        return Collections.emptySet();
    }
    
    private static class ClassDiagramAction extends AbstractAction {
        public ClassDiagramAction() {
            super(RESOURCES.getString("ProjectButtonLabel"), IconEnumerationUtils.getIcon("/com/mathworks/toolbox/classdiagram", "class_diagram_app_icon_24.png"));
            putValue(Action.SHORT_DESCRIPTION, RESOURCES.getString("ProjectButtonTooltip"));
            putValue("Category", SlProjectResources.getString("Tool.gallery_category_apps.Label"));
            // Category and Priority are custom keys on the action, with Priority stored as the
            // Double 3.0.
            putValue("Priority", 3.0);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The empty argument array means the function receives no inputs, and the event itself
            // is ignored.
            MvmContext.get().feval("classdiagram.app.core.ProjectLaunchManager.showProjectInClassViewer", new Object[0]);
        }
    }
}
