/*
 * Describes one overlay window inside the project window and sends its show and close requests to
 * the owning manager. Chained setters set the title, name, stretching, whether showing hides the
 * startup and shutdown UI, the close veto and the content. The content is also what dispose
 * releases. show asks the manager to display this window. The skeleton's close callback consults
 * the veto first, while close() skips the veto. canClose delegates to the current veto, which lets
 * the manager ask whether this window may be replaced.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.util.Disposable;

import javax.swing.JComponent;

public class ProjectOverlayWindow implements DisposableComponent, Vetoable {

    private final ProjectWindowSkeleton fProjectWindowSkeleton;
    private final ProjectOverlayWindowManager fProjectOverlayWindowManager;
    private final Runnable fShowAction;
    /**
     * Not final: setCloseAction replaces it.
     */
    private Runnable fCloseAction;
    /**
     * Defaults to allowing a close until setVeto replaces it.
     */
    private volatile Vetoable fCloseVeto = new AlwaysClosable();
    private final String fIdentifier;

    private volatile boolean fStretchX = true;
    private volatile boolean fStretchY = true;
    private volatile boolean fHideStartupShutdownUI = true;
    /**
     * Does nothing until setContent supplies the content to release.
     */
    private volatile Disposable fDisposable = new Disposable(){public void dispose(){}};

    private static final Runnable doNothing = new Runnable(){ public void run(){}};

    public ProjectOverlayWindow(final ProjectOverlayWindowManager projectOverlayWindowManager, String identifier) {
        fProjectOverlayWindowManager = projectOverlayWindowManager;
        fIdentifier = identifier;
        // Default close action: the manager hides the overlay and disposes this window, with no
        // veto check.
        fCloseAction = new Runnable(){
            public void run() {
                projectOverlayWindowManager.closeWithoutVeto();
            }
        };
        fShowAction = new Runnable(){
            public void run() {
                projectOverlayWindowManager.show(ProjectOverlayWindow.this);
            }
        };
        // Handed to the window skeleton; it asks the veto before closing, unlike a direct close().
        Runnable closeCallback = new Runnable() {
            public void run() {
                //Close the overlay window only if everyone has given their blessing to it.
                if (fCloseVeto.canClose()) {
                    close();
                }
            }
        };
        fProjectWindowSkeleton = new ProjectWindowSkeleton(closeCallback);
    }

    public ProjectOverlayWindow setTitle(String title) {
        fProjectWindowSkeleton.setTitle(title);
        return this;
    }

    public ProjectOverlayWindow setName(String name) {
        fProjectWindowSkeleton.getComponent().setName(name);
        return this;
    }

    public ProjectOverlayWindow setStretchX(boolean stretchX) {
        fStretchX = stretchX;
        return this;
    }

    public ProjectOverlayWindow setStretchY(boolean stretchY) {
        fStretchY = stretchY;
        return this;
    }

    public ProjectOverlayWindow setHideStartupShutdownUI(boolean hideStartupShutdownUI) {
        fHideStartupShutdownUI = hideStartupShutdownUI;
        return this;
    }

    public String getIdentifier() {
        return fIdentifier;
    }

    public boolean getStretchX() {
        return fStretchX;
    }

    public boolean getStretchY() {
        return fStretchY;
    }

    public boolean getHideStartupShutdownUI() {
        return fHideStartupShutdownUI;
    }

    public Vetoable getCloseVeto() {
        return fCloseVeto;
    }

    public ProjectOverlayWindow setVeto(Vetoable vetoable) {
        fCloseVeto = vetoable;
        return this;
    }

    public ProjectOverlayWindow setContent(DisposableComponent disposableComponent) {
        // The content's component goes into the skeleton, and the same object becomes what dispose
        // releases.
        fProjectWindowSkeleton.setContent(disposableComponent.getComponent());
        fDisposable = disposableComponent;
        return this;
    }

    public ProjectOverlayWindow setCloseAction(final Runnable closeAction) {
        fCloseAction = new Runnable(){
            public void run() {
                // The manager closes and disposes this window first, and only then does the
                // caller's action run.
                fProjectOverlayWindowManager.closeWithoutVeto();
                closeAction.run();
            }
        };
        return this;
    }

    public void show() {
        fShowAction.run();
    }

    public void close() {
        // Runs the close action, which does not consult the veto.
        fCloseAction.run();
    }

    public JComponent getComponent() {
        return fProjectWindowSkeleton.getComponent();
    }

    public void dispose() {
        fDisposable.dispose();
    }

    /**
     * Lets the manager, which treats this window as a Vetoable, ask the current veto before
     * replacing or closing it.
     */
    public boolean canClose() {
        return fCloseVeto.canClose();
    }

    /**
     * Shows the component under the title in a new overlay window of the project window, stretched
     * both ways. The resource is disposed with the window; a close action, when given, runs after
     * the window closes.
     */
    public static ProjectOverlayWindow makeStretchedIn(ProjectUI projectUI, final JComponent component, String title,
                                                       Runnable closeAction, final Disposable resource) {
        // newWindow(title) uses the title as the identifier, so showing a second window with the
        // same title while the first is shown disposes the new one instead.
        ProjectOverlayWindow window = projectUI.getOverlayPanel().newWindow(title).setTitle(title)
                .setStretchX(true).setStretchY(true)
                .setContent(new DisposableComponent() {
                    public JComponent getComponent() {
                        return component;
                    }

                    public void dispose() {
                        resource.dispose();
                    }
                });
        // Without a close action the default one stays, which just closes through the manager.
        if (closeAction != null) {
            window.setCloseAction(closeAction);
        }
        window.show();
        return window;
    }
}
