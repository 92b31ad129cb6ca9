package com.mathworks.toolstrip.components.gallery.popupview;

import javax.swing.JComponent;

/**
 * Supplies the details panel the browse view shows for an item (the action's
 * "details-view-provider" value).
 */
public interface DetailsViewProvider {
    JComponent getDetailsView();
}
