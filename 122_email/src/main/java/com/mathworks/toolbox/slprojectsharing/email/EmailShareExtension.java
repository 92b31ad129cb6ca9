/*
 * Adds email as a project sharing option. It supplies a fixed name, description, icons and
 * priority, and offers itself only on Windows. When asked to share, it schedules creation of a
 * ShareToEmailUserForm on the Swing event thread and passes that form to the form manager for
 * display.
 */
package com.mathworks.toolbox.slprojectsharing.email;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.CustomizationBuilder;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slprojectsharing.email.resources.EmailShareResources;

import static com.mathworks.toolbox.slprojectsharing.utils.email.resources.EmailResources.ICON.EMAIL_16;
import static com.mathworks.toolbox.slprojectsharing.utils.email.resources.EmailResources.ICON.EMAIL_24;
import static com.mathworks.toolbox.slprojectsharing.utils.email.resources.EmailResources.getIcon;
import static com.mathworks.util.PlatformInfo.isWindows;
import static javax.swing.SwingUtilities.invokeLater;

/**
 * Implementation for sharing a project by email
 */
public class EmailShareExtension implements ShareExtension {

    /**
     * Priority of this extension
     */
    public static final double PRIORITY = 10d;

    /**
     * Built once when the class loads and returned to every caller, so all instances share the
     * same name, description, icons and priority.
     */
    private static final ShareExtension.Customization CUSTOMIZATION = new CustomizationBuilder()
        .setName(EmailShareResources.getString("extension.name"))
        .setDescription(EmailShareResources.getString("extension.description"))
        .setIcon(getIcon(EMAIL_24))
        .setSmallIcon(getIcon(EMAIL_16))
        .setPriority(PRIORITY)
        .create();

    @Override
    public Customization getCustomization() {
        return CUSTOMIZATION;
    }

    @Override
    public boolean canShare(ProjectManagementSet controlSet) {
        // Sharing by email is only available on Windows
        return isWindows();
    }

    @Override
    public void share(final ProjectManagementSet controlSet, final FormManager formManager) {
        // Create and display the form
        invokeLater(new Runnable() {
            @Override
            public void run() {
                // The form's constructor is restricted to the event thread, which is why it is
                // created inside this runnable and not directly in share.
                formManager.display(new ShareToEmailUserForm(controlSet, formManager));
            }
        });
    }
}
