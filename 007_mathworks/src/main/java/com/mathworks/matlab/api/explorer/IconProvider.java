package com.mathworks.matlab.api.explorer;

import javax.swing.Icon;

/**
 * Provides an Icon for a FileSystemEntry.
 * Provided for the rare cases when {@link FileTypeRegistration} does not suffice.
 * Note that there is overhead associated with different kinds of icons. Implementers
 * should use this interface wisely.
 */
public interface IconProvider {
    
    /**
     * Get the visual representation of the entity on which this object
     * was initially created. If within a FileActionProvider, then this
     * may be called multiple times on the same entity and clients should
     * avoid starting looping loading operations or anything other than what is
     * strictly necessary to get an icon. If heavy weight operations are needed,
     * clients should thread those operations in a utility thread and then
     * return an appropriate icon using a place holder until the data is returned.
     * Example: if performing network access to obtain an image, we suggest a pattern
     * like the following:
     *  - Start thread to access network in a utility access.
     *  - Return a placeholder Icon
     *  - When thread completes, trigger a refresh of the icon via an event
     *    from the Creator.
     *  - When event is received provided that an icon still exists
     *    (the user has not deleted it, etc), the events should refetch the icon
     *    and display the correct icon.
     *
     * If no visual representation is available, this method should return null.
     */
    Icon getIcon();
}
