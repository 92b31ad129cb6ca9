package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

import java.io.File;

/**
 * Options affecting reduced builds for compiler targets.
 */
public interface ReduceFileset {
    /**
     * A file name goes in, and getReduceFile returns it as a File for the same configuration.
     */
    void addReduceFile(Configuration config, String filename);
    void removeReduceFile(Configuration config);
    File getReduceFile(Configuration config);
}
