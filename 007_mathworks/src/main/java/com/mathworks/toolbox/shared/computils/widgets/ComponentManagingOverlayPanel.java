/*
 * Wraps a base component in an OverlayPanel and puts one overlay component at a time on its
 * translucent glass layer, holding the Disposable handed in with the current overlay. Every
 * showOverlay call first disposes the held Disposable and then stores the new one, and hideOverlay
 * and dispose release it too. showOverlayIfEmpty treats a null held Disposable as "no overlay
 * showing". The show and hide methods are marked for the event dispatch thread.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.util.Disposable;

import javax.swing.JComponent;

public class ComponentManagingOverlayPanel implements DisposableComponent {

    private final OverlayPanel fOverlayPanel;
    private final int fBorderWidth;
    /**
     * Null when nothing is held; set by showOverlay and cleared by disposeOverlay.
     */
    private Disposable fOverlayDisposable;

    public ComponentManagingOverlayPanel(JComponent baseComponent, int border) {
        fOverlayPanel = new OverlayPanel(baseComponent);
        fBorderWidth = border;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return fOverlayPanel.getComponent();
    }

    @Override
    public void dispose() {
        disposeOverlay();
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void showOverlay(final JComponent overlay, final Disposable disposable) {
        showOverlay(overlay, disposable, false, false);
    }

    /**
     * Show the overlay if it is not already showing.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void showOverlayIfEmpty(final JComponent overlay, final Disposable disposable) {
        // An overlay shown with a null disposable leaves this field null, so a later call here
        // replaces that overlay.
        if (fOverlayDisposable == null) {
            showOverlay(overlay, disposable);
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void showOverlay(final JComponent overlay, Disposable disposable,
                            boolean horizontalStretch, boolean verticalStretch)
    {
        // Releases the previous overlay's resources before its reference is overwritten; the glass
        // component itself is replaced in the next steps.
        disposeOverlay();
        fOverlayDisposable = disposable;
        fOverlayPanel.setStretchedGlassComponent(overlay, fBorderWidth,
                                                 horizontalStretch, verticalStretch);
        fOverlayPanel.setGlassEnabled(true);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void hideOverlay() {
        // The glass is hidden before the disposable is released.
        fOverlayPanel.setGlassEnabled(false);
        disposeOverlay();
    }

    protected void disposeOverlay() {
        if (fOverlayDisposable != null) {
            fOverlayDisposable.dispose();
            fOverlayDisposable = null;
        }
    }
}
