package com.mathworks.html;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Locale;

import javax.swing.Action;

/*
 * Zooms the browser in or out when the mouse wheel is turned with the zoom modifier key held down.
 */
public class ZoomMouseListener implements MouseWheelListener {

    /**
     * The check runs once, when the class is loaded.
     */
    private static final boolean MAC = isMac();
    private final BrowserZoomActions fZoomActions;

    public ZoomMouseListener(final HtmlActionGroup browserActions) {
        this(adaptZoomActions(browserActions));
    }

    public ZoomMouseListener(final BrowserZoomActions zoomActions)
    {
        fZoomActions = zoomActions;
    }

    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        if (isZoomMouseWheelEvent(e)) {

        // Negative rotation zooms in. Zero or positive rotation zooms out.
        Action action = e.getWheelRotation() < 0 ? fZoomActions.getZoomInAction()
                : fZoomActions.getZoomOutAction();
            // A null action is skipped, for instance when the group has no "ZoomIn" or "ZoomOut"
            // entry.
            if (action != null)
                action.actionPerformed(null);
        }
    }

    private static boolean isZoomMouseWheelEvent(final MouseWheelEvent e) {
        // On Mac we react to Cmd (Meta) key scrolling, elsewhere to Ctrl key scrolling.
        return MAC ? e.isMetaDown() : e.isControlDown();
    }

    private static boolean isMac(){
        // Lower-casing with an English locale keeps the check independent of the default locale.
        return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac");
    }

    private static BrowserZoomActions adaptZoomActions(final HtmlActionGroup actionGroup) {
        // Actions are looked up on each call, so changes to the group are picked up later.
        return new BrowserZoomActions() {
            @Override
            public Action getZoomInAction() {
                return actionGroup.getAllActions().get("ZoomIn");
            }

            @Override
            public Action getZoomOutAction() {
                return actionGroup.getAllActions().get("ZoomOut");
            }
        };
    }

}
