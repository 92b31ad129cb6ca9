/*
 * Defines a storage location that also exposes an integer document id.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.StorageLocation;

public interface StateflowStorageLocation extends StorageLocation {
    int getDocumentId();
}
