/*
 * Declares what a wizard needs from a product collection of element type T: listing what is
 * available, querying and changing selection for one product or all at once, and registering
 * observers.
 */
package com.mathworks.wizard.model;

import com.mathworks.wizard.WizardObserver;

import java.util.Collection;

public interface ProductModel<T> {

    Collection<T> getAvailable();
    boolean anySelected();
    void toggleSelectAll();
    void toggleSelect(T product);
    boolean isAnyControllingProductSelected();
    boolean isAnyDownloadableProductAvailable();
    void setSelected(T product, boolean newState);
    void addObserver(WizardObserver o);
    boolean multipleProductVersionsAvailable();
    boolean isAnyLocalProductAvailable();
    boolean isAnyProductPreviouslyDownloaded();
    boolean allLatestSelected();
    boolean isAnyProductInstalled();
}
