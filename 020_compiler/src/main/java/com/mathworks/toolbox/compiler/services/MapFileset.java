/*
 * Declares setting, clearing and reading one map file of a Configuration; MapReduceFilesetsHandler
 * implements it.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

import java.io.File;

public interface MapFileset {

    void addMapFile(Configuration configuration, String mapFile);

    void removeMapFile(Configuration configuration);

    File getMapFile(Configuration configuration);

}
