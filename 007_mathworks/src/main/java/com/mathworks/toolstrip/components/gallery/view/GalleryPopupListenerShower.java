package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.PopupShower;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryViewSetting;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import java.awt.Dimension;
import java.util.Collections;
import javax.swing.JComponent;

/**
 * Opens a gallery popup from a drop-down button: the popup listener builds the popup for the
 * button, the shower shows it under the button.
 */
public class GalleryPopupListenerShower implements PopupListener, PopupShower {
    private static final int POPUP_WIDTH = 400;

    private final GalleryModel fModel;
    private final GalleryOptions fOptions;
    private final GalleryViewSetting fViewSetting;
    private JComponent fInvoker;
    private GalleryPopup fPopup;

    public GalleryPopupListenerShower(GalleryModel model, GalleryOptions options, GalleryViewSetting viewSetting) {
        fModel = model;
        fOptions = options;
        fViewSetting = viewSetting;
    }

    @Override
    public void onPopupEvent(JComponent caller, PopupCallback callback) {
        fInvoker = caller;
        fPopup = new GalleryPopup(fModel, fOptions, fViewSetting.getViewType(), POPUP_WIDTH,
                new Dimension(80, 70), new Dimension(24, 24));
        callback.show(fPopup.getComponent());
    }

    @Override
    public Overlay showPopup(JComponent popup) {
        return fPopup == null ? null : fPopup.show(fInvoker, 0, Collections.<GalleryPopup.Listener>emptyList());
    }
}
