/*
 * Connects a share extension's form manager to the project UI. display opens the form in a new
 * overlay window that uses the form as both content and close veto, remove closes through the form
 * manager, and handle passes exceptions to the project UI's handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.export;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;

public class ShareExtensionWindowManager implements ViewContext {
    private final ShareExtension.FormManager fFormManager;
    private final ProjectUI fProjectUI;

    /**
     * Volatile, so the form set by display is visible to any thread that reads this field.
     */
    private volatile VetoableShareExtensionForm fVetoableForm;

    public ShareExtensionWindowManager(
        final ShareExtension.FormManager formManager,
        ProjectUI ui
    ) {
        fFormManager = formManager;
        fProjectUI = ui;
    }

    private static String getTitle() {
        return SlProjectResources.getString("export.profile.ui.manage");
    }
    
    public void display(VetoableShareExtensionForm form) {
        fVetoableForm = form;
        fProjectUI.getOverlayPanel().newWindow(getTitle())
            .setTitle(getTitle())
            .setContent(form)
            .setVeto(form)
            .show();
    }

    public void remove() {
        fFormManager.remove();
    }

    @Override
    public Component getComponent() { return fFormManager.getComponent(); }
    @Override
    public void handle(Exception e) { fProjectUI.getHandler().handle(e); }
}
