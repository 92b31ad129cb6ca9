/*
 * Adds a "manage export profiles" entry to the project's share options; it reports that it can
 * share for every project, and share() builds the manager window later on the Swing event thread.
 * That window pairs a ShareExtensionWindowManager, wrapping the given form manager, with an
 * ExportProfileManagerForm that receives the close callback, which runs when the form is disposed.
 */
package com.mathworks.toolbox.slproject.project.GUI.export;

import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.CustomizationBuilder;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.SwingUtilities;

public class ExportProfileManagerExtension implements ShareExtension {
    public static final String NAME =
        SlProjectResources.getString("export.profile.ui.manage") + "...";

    /**
     * Built once and shared by every instance, since its name, description and priority depend on
     * no project state.
     */
    private static final Customization CUSTOMIZATION = new CustomizationBuilder()
        .setName( NAME )
        .setDescription( SlProjectResources.getString("export.profile.ui.manage.description"))
        .setPriority(Double.MAX_VALUE)
        .create();

    private final ProjectUI fProjectUI;
    private final Runnable fOnClose;

    /**
     * A do-nothing callback lets the form run fOnClose on dispose without a null check.
     */
    public ExportProfileManagerExtension( final ProjectUI projectUI ) {
        this(projectUI, new Runnable() {
            public void run() {
                // NOOP
            }
        });
    }
    
    public ExportProfileManagerExtension( final ProjectUI projectUI, final Runnable onClose ) {
        fProjectUI = projectUI;
        fOnClose = onClose;
    }

    @Override
    public Customization getCustomization() {
        return CUSTOMIZATION;
    }

    @Override
    public boolean canShare(ProjectManagementSet controlSet) {
        return true;
    }

    @Override
    public void share( final ProjectManagementSet controlSet,  final FormManager formManager ) {
        // The window is created on the event thread later, so share() returns at once whichever
        // thread calls it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final ShareExtensionWindowManager windowManager = new ShareExtensionWindowManager(formManager, fProjectUI);
                windowManager.display(new ExportProfileManagerForm(windowManager, controlSet, fOnClose));
            }
        });
    }

}
