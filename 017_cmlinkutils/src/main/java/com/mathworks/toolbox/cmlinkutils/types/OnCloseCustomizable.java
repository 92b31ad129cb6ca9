package com.mathworks.toolbox.cmlinkutils.types;

/**
 * Defines the ability an object must have to accept customization of what happens when it's closing. An important
 * example involves frame and dialog closing; a customization might require confirmation of any unsaved changes, or
 * might stop an updater.
 */
public interface OnCloseCustomizable {
    /**
     * Each runnable is one extra step to run when the object closes, such as confirming unsaved
     * changes.
     */
    void addOnCloseCustomization(Runnable runnable);
}
