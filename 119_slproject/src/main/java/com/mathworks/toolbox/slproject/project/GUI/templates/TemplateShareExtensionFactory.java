/*
 * Provides the share option for creating a template. The factory makes a new extension on each
 * create call, and that extension is offered for every project. When chosen, it displays a
 * TemplateCreatorCanvas in the form manager. The canvas is built inside invokeLater because its
 * constructor is checked to run only on the event dispatch thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.templates;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.CustomizationBuilder;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtensionFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.SwingUtilities;

public class TemplateShareExtensionFactory implements ShareExtensionFactory
{

    /**
     * The priority for the template creator export profile.
     */
    public static final double PRIORITY = 20;

    /**
     * Constructor.
     */
    public TemplateShareExtensionFactory() {
        // Empty constructor
    }

    public ShareExtension create() {
        return new TemplateShareExtension();
    }

    private static class TemplateShareExtension implements ShareExtension {

        /**
         * Built once when the class loads and shared by every extension instance; PRIORITY sets
         * this option's place relative to other share options.
         */
        private static final Customization CUSTOMIZATION = new CustomizationBuilder()
                .setName(SlProjectResources.getString("Tool.share_template.Label"))
                .setDescription(SlProjectResources.getString("Tool.share_template.Description"))
                .setIcon(SlProjectIcons.getIcon("icon.template.large"))
                .setPriority(PRIORITY)
                .create();

        public TemplateShareExtension() {}

        public Customization getCustomization() {
            return CUSTOMIZATION;
        }

        /**
         * Always true, so the option is offered for any project.
         */
        public boolean canShare(final ProjectManagementSet controlSet) {
            return true;
        }

        public void share(final ProjectManagementSet controlSet, final FormManager formManager) {
            // share may be called on any thread; posting to the event thread meets the canvas
            // constructor's OnlyEDT check.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    formManager.display(new TemplateCreatorCanvas(controlSet, formManager));
                }
            });
        }
    }
}
