/*
 * Contract for showing popups over an editor text component. It is configured with the component,
 * the view factories, the container factory, and the source artifact together with its location
 * resolver. It is then asked to show popups at positions or to close them all. Observers hear when
 * the popups available at a position change and when a popup is shown or hidden.
 */
package com.mathworks.toolbox.coder.nide;

import java.awt.Point;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;

public interface PopupController {
    void setEditorComponent(final JTextComponent editorComponent);

    void setPopupViewFactories(final List<PopupViewFactory> factories);

    void setPopupContainerFactory(final PopupContainerFactory factory);

    void setContext(final NideSourceArtifact artifact, final LocationResolver locationResolver);

    void setEnabled(final boolean enabled);

    /**
     * Shows a popup for the given position; the two flags say whether it may close immediately and
     * whether creation is forced.
     */
    void show(final int position, final boolean immediateClosePermitted, final boolean forceCreation);

    void closeAll();

    void dispose();

    void addPopupObserver(final PopupObserver observer);

    void removePopupObserver(final PopupObserver observer);

    //=============================================================================
    //A convenience method for testing only. It provides a way of forcing a mouse
    //cursor location when in headless mode so that events can be simulated.
    //=============================================================================
    void forceHoverPointForTesting(final @Nullable Point hoverPoint);

    public interface PopupObserver {

        /**
         * Reports the mapped info locations available at a position.
         */
        void popupAvailabilityChanged(final int position, final List<MappedInfoLocation<?>> availableLocations);

        void popupShown(final Popup popup);

        void popupHidden(final Popup popup);
    }

    /**
     * Handle to one shown popup, exposing its view, position, host text component and info
     * location.
     */
    public interface Popup {
        void close();

        PopupView getPopupView();

        int getPosition();

        JTextComponent getHostComponent();

        MappedInfoLocation<?> getMappedInfoLocation();

        boolean isShowing();
    }
}
