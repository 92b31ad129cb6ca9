/*
 * Owns the overlay layer above the project window and keeps at most one ProjectOverlayWindow shown
 * at a time. show replaces the current window only when the new one has a different identifier and
 * the current one's veto allows closing; otherwise the offered window is disposed.
 * closeWithoutVeto hides the overlay and disposes the current window. close does the same, but
 * only when the veto agrees.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.ComponentManagingOverlayPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProjectOverlayWindowManager implements DisposableComponent {

    private final JPanel fRoot;
    private final ComponentManagingOverlayPanel fComponentManagingOverLayPanel;
    private final Runnable fOnShow;

    /**
     * Volatile so its state reads see the latest window; null when nothing is shown.
     */
    private volatile ProjectOverlayWindow fCurrentWindow = null;

    public ProjectOverlayWindowManager(JComponent underpanel, int overlayTop, Runnable onShow) {
        fRoot = new MJPanel(new BorderLayout());
        fOnShow = onShow;
        fComponentManagingOverLayPanel = new ComponentManagingOverlayPanel(underpanel, overlayTop) {
            // No-op, because windows are disposed in closeWithoutVeto instead.
            protected void disposeOverlay() {
            }
        };
        fRoot.add(fComponentManagingOverLayPanel.getComponent(), BorderLayout.CENTER);
    }

    public void dispose() {
        fComponentManagingOverLayPanel.dispose();
    }

    public JComponent getComponent() {
        return fRoot;
    }

    public ProjectOverlayWindow newWindow(Class<?> cls) {
        return newWindow(cls.getName());
    }
    
    public ProjectOverlayWindow newWindow(String identifier) {
        return new ProjectOverlayWindow(this, identifier);
    }

    public void show(ProjectOverlayWindow projectOverlayWindow) {
        // Example: while "A" is shown, offering another "A" disposes the new window and keeps the
        // old one. Offering "B" while A's veto refuses disposes B. If A allows it, A is closed
        // first and then B is shown.
        if (!isWindowAlreadyShown(projectOverlayWindow) && close()) {
            if (projectOverlayWindow.getHideStartupShutdownUI()) {
                // onShow runs before the overlay appears, only for windows that ask to hide the
                // startup and shutdown UI.
                fOnShow.run();
            }
            fComponentManagingOverLayPanel.showOverlay(
                projectOverlayWindow.getComponent(),
                projectOverlayWindow,
                projectOverlayWindow.getStretchX(),
                projectOverlayWindow.getStretchY()
            );
            fCurrentWindow = projectOverlayWindow;
        } else {
            projectOverlayWindow.dispose();
        }
    }

    private boolean isWindowAlreadyShown(ProjectOverlayWindow projectOverlayWindow) {
        // The volatile field is read once into a local so the null check and the identifier
        // comparison see the same window.
        ProjectOverlayWindow current = fCurrentWindow;
        return current != null && current.getIdentifier().equals(projectOverlayWindow.getIdentifier());
    }

    public boolean isEmpty() {
        return fCurrentWindow == null;
    }

    private boolean canCloseCurrent() {
        Vetoable current = fCurrentWindow;
        return (current == null || current.canClose());
    }

    public boolean close() {
        if(canCloseCurrent()) {
            closeWithoutVeto();
            return true;
        } else {
            return false;
        }
    }

    public void closeWithoutVeto() {
        // The overlay is hidden before the window is disposed and the field cleared, so nothing
        // stays on screen that refers to disposed content.
        fComponentManagingOverLayPanel.hideOverlay();
        DisposableComponent current = fCurrentWindow;
        if (current != null) {
            current.dispose();
        }
        fCurrentWindow = null;
    }
}
