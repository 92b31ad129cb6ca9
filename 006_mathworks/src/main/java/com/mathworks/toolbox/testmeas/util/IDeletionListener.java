package com.mathworks.toolbox.testmeas.util;

/**
 * Told the outcome of TMUDDAdaptor.deleteUnderlyingObject.
 */
public interface IDeletionListener {

    void deleteSuccessful();

    void deleteFailed(String message);
}
