package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable, so its position is kept with any serialized state that holds it.
 */
public interface DirectoryIterator extends Serializable
{
    /** Get a file object describing the next directory in the scheme. */
    File nextDirectory();
}
