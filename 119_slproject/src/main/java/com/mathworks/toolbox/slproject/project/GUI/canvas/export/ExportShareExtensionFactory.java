/*
 * Provides the archive-sharing option. The extension it creates has a localized name, a
 * description, an archive icon and priority 0.0. It reports that it can share for every control
 * set, and on share it shows a ShareToArchiveUserForm through the form manager on the EDT.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.CustomizationBuilder;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtensionFactory;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.SwingUtilities;

public class ExportShareExtensionFactory implements ShareExtensionFactory
{
    public static final double PRIORITY = 0.0;

    @Override
    public ShareExtension create()
    {
        return new ExportShareExtension();
    }

    private static class ExportShareExtension implements ShareExtension
    {
        /**
         * Built once when the class loads and shared by every extension the factory creates.
         */
        private static final Customization CUSTOMIZATION = new CustomizationBuilder().setName(SlProjectResources.getString("Tool.share_archive.Label"))
                                                                                     .setDescription(SlProjectResources.getString("Tool.share_archive.Description"))
                                                                                     .setIcon(SlProjectIcons.getIcon("icon.archive"))
                                                                                     .setPriority(PRIORITY).create();

        @Override
        public Customization getCustomization()
        {
            return CUSTOMIZATION;
        }

        @Override
        public boolean canShare(ProjectManagementSet controlSet)
        {
            return true;
        }

        @Override
        public void share(final ProjectManagementSet controlSet, final FormManager formManager)
        {
            // invokeLater lets share be called from any thread; it returns before the form is
            // displayed.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    formManager.display(new ShareToArchiveUserForm(controlSet, formManager));
                }
            });
        }
    }
}
