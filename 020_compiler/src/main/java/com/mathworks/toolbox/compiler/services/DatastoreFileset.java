/*
 * Declares adding, getting and removing a datastore file on a Configuration, where removal takes
 * only the configuration.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

import java.io.File;

public interface DatastoreFileset {
    public void addDatastoreFile(Configuration config, String fileName);

    public void removeDatastoreFile(Configuration config);

    public File getDatastoreFile(Configuration config);
}
