package com.mathworks.toolbox.coder.nide.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.datamodel.StorageLocation;

import org.junit.jupiter.api.Test;

class MemoryBackingStoreTest {

    @Test
    void memoryLocationsMatchByText() {
        StorageLocation location = new MemoryBackingStore("y = x + 1;", null).getStorageLocation();

        assertTrue(location.isTheSameAs(location));
        assertTrue(location.isTheSameAs(new MemoryBackingStore("y = x + 1;", null).getStorageLocation()));
        assertFalse(location.isTheSameAs(new MemoryBackingStore("y = x;", null).getStorageLocation()));
    }
}
