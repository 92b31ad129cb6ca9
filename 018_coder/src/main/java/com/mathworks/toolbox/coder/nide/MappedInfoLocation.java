package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.util.ParameterRunnable;

/**
 * Stores a CodeInfoLocation and the source file to which it applies.
 */
public interface MappedInfoLocation<T> {
    /**
     * @return The info location upon which this is based.
     */
    CodeInfoLocation<T> getCodeInfoLocation();

    /**
     * @return The artifact of the info location.
     */
    NideSourceArtifact getArtifact();

    boolean isValid();

    /**
     * Maps the information for this object to the current version of the source file, as per the LocationResolver in
     * its associated master.
     *
     * @return Location in current version of the code corresponding to the info object's location (as usual, in
     * original version of code).
     */
    Interval getCurrentInterval();

    /**
     * Navigates the editor for the file associated with the located info specified by this artifact.
     *
     * @param activate
     *      See CoderEditorUtils.goToSourceLocation
     */
    void gotoLocation(boolean activate);

    /**
     * Causes a flash of general highlighting for the relevant portion
     * of this location's file.
     */
    void highlight();

    /**
     * Adds an item that will be notified whenever this object's stored interval changes.
     *
     * @param observer The item to be notified when this object's interval changes.
     */
    void addIntervalChangeObserver(ParameterRunnable<MappedInfoLocation<?>> observer);
}
