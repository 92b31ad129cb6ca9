package com.mathworks.toolbox.slproject.project.references;

/**
 * An interface to be implemented by {@link FolderReference} readers that specify
 * a single supported type string and perform the necessary logic to convert the stored
 * metadata string into an instance of the {@link FolderReference}.
 * 
 */
public interface ReferenceReader<T extends FolderReference> {
    
    /**
     * @param type the type string stored in metadata.
     * @return true if this converter reads the {@link FolderReference} of the specified
     * type.
     */
    boolean isTypeSupported(String type);
    
    /**
     * Reads a single stored reference string and converts it to the {@link FolderReference}
     * subclass.
     * 
     * @param reference the stored reference string.
     * @param location the location of the reference.
     * @return the {@link FolderReference} for the reference location.
     */
    T read(String reference, String location);

}
