package com.mathworks.toolbox.cmlinkutils.types;

/**
 * Interface for an object that can be saved and restored.
 */
public interface Savable<E extends Exception> {
    /**
     * Saves the object.
     *
     * @throws E exception if anything goes wrong
     */
    void save() throws E;

    /**
     * Discards any changes to the object. Note that "discard" means that the most recently saved version of the object
     * should be restored. Important dialogs usually have a "Cancel" and a "Save" option if they can be canceled; "Save"
     * calls save(), while "Cancel" calls discard().
     *
     * @throws E exception if anything goes wrong
     */
    void discard() throws E;
}
