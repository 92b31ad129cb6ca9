package com.mathworks.matlab.api.datamodel;

/*
 * Stand-in for the host's data-model interface com.mathworks.matlab.api.datamodel.StorageLocation
 * (in no part): where a document is kept. Called members only.
 */
public interface StorageLocation {
    /** Whether the other location names the same place as this one. */
    boolean isTheSameAs(StorageLocation anotherLocation);
}
