/*
 * Lets share extensions show forms in the project window's overlay panel and report errors. Each
 * UI step is wrapped in a Callable and passed to ThreadUtils.callOnEDT. Any exception that escapes
 * is sent to the project UI's handler instead of reaching the caller. Error handling and the
 * parent component come from the view context taken from the project UI at construction.
 */
package com.mathworks.toolbox.slproject.project.sharing;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;

import java.awt.Component;
import java.util.concurrent.Callable;

public class ProjectFormManager implements ShareExtension.FormManager {

    private final ProjectUI fProjectUI;
    private final ViewContext fViewContext;
    private final String fName;

    public ProjectFormManager(ProjectUI projectUI,
                              String name) {
        fProjectUI = projectUI;
        fName = name;
        fViewContext = fProjectUI.getHandler();
    }
    
    @Override
    public void display(final ShareExtension.Form form) {
        runOnEDT(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // A form that is not Titled gets the manager's name as its title. The window ID
                // joins the form's class name with that name, so one manager showing two forms of
                // the same class uses the same ID.
                String title = form instanceof ShareExtension.Titled ? ((ShareExtension.Titled) form).getTitle() : fName;
                String id = form.getClass().getName() + fName;
                ProjectOverlayWindow window =
                        getProjectUI().getOverlayPanel()
                                      .newWindow(id)
                                      .setTitle(title)
                                      .setContent(form)
                                      .setStretchX(false)
                                      .setStretchY(false);
                if (form instanceof ShareExtension.Named) {
                    window.setName(((ShareExtension.Named) form).getName());
                }
                window.show();
                return null;
            }
        });
    }

    @Override
    public void remove() {
        runOnEDT(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // No window ID is passed, so this close request is not tied to any particular
                // form.
                fProjectUI.getOverlayPanel()
                          .close();
                return null;
            }
        });
    }

    @Override
    public void handle(Exception e) {
        fViewContext.handle(e);
    }

    @Override
    public Component getComponent() {
        return fViewContext.getComponent();
    }

    public ProjectUI getProjectUI() {
        return fProjectUI;
    }

    private void runOnEDT(Callable<Void> callable) {
        try {
            ThreadUtils.callOnEDT(callable);
        } catch (Exception e) {
            // Failures from the callable or its dispatch go to the handler and are not rethrown to
            // the caller.
            fProjectUI.getHandler().handle(e);
        }
    }
    
    public void displayIfEmpty(final ShareExtension.Form form) {
        runOnEDT(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The emptiness check runs inside the EDT callable, so display is requested only
                // if the panel reports itself empty at that moment.
                if (fProjectUI.getOverlayPanel().isEmpty()) {
                    display(form);
                }
                return null;
            }
        });
    }
}
