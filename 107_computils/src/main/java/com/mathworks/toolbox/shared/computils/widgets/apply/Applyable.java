/*
 * Pending edits that can be checked, applied, and watched for change notices.
 */
package com.mathworks.toolbox.shared.computils.widgets.apply;

public interface Applyable<E extends Exception>
{
    boolean hasChanges();
    void apply() throws E;
    void add(Listener listener);

    public static interface Listener
    {
        void changed();
    }
}
