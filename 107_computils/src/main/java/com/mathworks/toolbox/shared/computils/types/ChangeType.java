package com.mathworks.toolbox.shared.computils.types;

/**
 * A change type is used when recording updates.<br>
 * like this:
 * 
 * <pre>
 * public void changeUpdate(final DocumentEvent event) {
 *     changed(event.getDocument(), ChangeType.CHANGED);
 * }
 * </pre>
 */
public enum ChangeType {
    /**
     * Kinds of change: an item appeared, was removed, or was modified.
     */
    ADDED,
    DELETED,
    CHANGED;
}
