/*
 * Base for UI customizations whose defaults add nothing. By default it returns no view nodes, no
 * tool strip factories and a null default tab, and leaves the welcome page unchanged. Subclasses
 * override only what they contribute.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

public abstract class ProjectUICustomization {

    /**
     * Passed to ProjectUICustomizationFactory.create, giving a customization a route back to the
     * UI and to a ShareExtension.FormManager.
     */
    public interface Interactor {
        public void toolStripsChanged();
        public ShareExtension.FormManager getContext();
    }

    /**
     * Each method returns a WelcomePageBuilder, so tiles and steps can be added in one chained
     * expression.
     */
    public interface WelcomePageBuilder {
        public WelcomePageBuilder addTile(String title, Icon icon);
        public WelcomePageBuilder addStep(DisposableComponent component);
    }

    /**
     * Both collection defaults are immutable empty sets, so callers must not add to them.
     */
    public Collection<ProjectViewNode> getViewNodes() {
        return Collections.emptySet();
    }

    public Collection<ProjectToolStripFactory> getToolStripFactories() {
        return Collections.emptySet();
    }

    public String getDefaultToolStripTab() {
        return null;
    }

    public void customizeWelcomePage(WelcomePageBuilder builder) {
        // do nothing
    }

}
