package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.event.ActionListener;
import javax.swing.JComponent;

/**
 * A view of a gallery popup (categorized icons or list, or browse).
 */
public interface ViewBuilder {
    JComponent getComponent();

    GallerySelectionModel getSelectionModel();

    void setCloseActionListener(ActionListener listener);

    void requestFocus();

    boolean requestFocusInWindow();

    int getPreferredHeight();

    void dispose();
}
