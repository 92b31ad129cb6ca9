/*
 * Supplies the share option that opens ShareManagerForm, where a user ticks which share options
 * are shown. It is offered for every project and has the largest possible priority value.
 */
package com.mathworks.toolbox.slproject.project.GUI.sharing;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.CustomizationBuilder;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class ShareManagerExtension implements ShareExtension {

    private static final Customization CUSTOMIZATION = new CustomizationBuilder()
            .setName(SlProjectResources.getString("sharing.more.name"))
            .setDescription(SlProjectResources.getString("sharing.more.description"))
            .setPriority(Double.MAX_VALUE) // Anything with MAX_VALUE priority should be last
            .create();

    public ShareManagerExtension() {}

    /**
     * Every instance returns the same customization, which is built once when the class loads.
     */
    public ShareExtension.Customization getCustomization() {
        return CUSTOMIZATION;
    }

    public boolean canShare(final ProjectManagementSet controlSet) {
        return true;
    }

    public void share(final ProjectManagementSet controlSet, final ShareExtension.FormManager formManager) {
        // The form gets the same form manager so that its close button can close the window that
        // displays it.
        formManager.display(new ShareManagerForm(formManager, controlSet));
    }
}
