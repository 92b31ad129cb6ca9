/*
 * Finds the MetadataManagerFactory implementations, which ImplementorsCacheFactory loads lazily
 * the first time, and picks one either by id or by whether it can build a given directory. When no
 * factory accepts the directory, getManagerForDirectory inspects the project location and throws
 * the most specific exception it can. That is NoProjectFoundException with a relative path when
 * the root directory is missing. It is UnrecognizedProjectFormatException when the core file names
 * a metadata type. In every other case it is a plain NoProjectFoundException.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.exception.NoProjectFoundException;
import com.mathworks.toolbox.slproject.project.metadata.exception.UnrecognizedProjectFormatException;
import com.mathworks.util.ImplementorsCacheFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class MetadataFactoryFinder {
    private static final String TYPE_FIELD = "MetadataType";

    /**
     * Filled once by initialize and afterwards only read, and only through copies.
     */
    private static final Collection<MetadataManagerFactory> METADATA_MANAGERS = new ArrayList<>();
    /**
     * Read and written only inside the synchronized initialize.
     */
    private static boolean sFactoriesLoaded = false;

    private MetadataFactoryFinder() {}

    public static Collection<MetadataManagerFactory> getInstances() {
        initialize();
        // Callers get a copy, so they cannot alter the shared list.
        Collection<MetadataManagerFactory> all = new ArrayList<>();
        all.addAll(METADATA_MANAGERS);
        return all;
    }

    public static MetadataManagerFactory getNamedFactory(String id) {
        for (MetadataManagerFactory factory : getInstances()) {
            // Returns null when nothing matches; factories that keep the default null id are never
            // matched.
            if (factory.getId() != null && factory.getId().equals(id)) {
                return factory;
            }
        }
        return null;
    }

    public static MetadataManagerFactory getManagerForDirectory(File path) throws ProjectException {
        for (MetadataManagerFactory factory : getInstances()) {
            // The first factory in implementor order that accepts the directory wins.
            if(factory.canBuild(path)) {
                return factory;
            }
        }
        
        ProjectMetadataLocation metadataLocation = new ProjectMetadataLocation(path);
        File projectRoot = metadataLocation.getDirectory();

        if(!projectRoot.exists()) {
            // If we can't find a directory, try to give a nice exception
            // message with a path which is relative to the input where possible.
            String relativeDir = attemptToGetRelativePath(path, projectRoot);
            throw new NoProjectFoundException(relativeDir);
        }

        File projectCore = metadataLocation.getCoreFile();
        if(projectCore.exists()) {
            MetadataNode coreRoot;
            try {
                coreRoot = MetadataXMLUtil.readMetadata(projectCore);
            } catch (Exception e) {
                throw new NoProjectFoundException();
            }
            String metadataType = coreRoot.get(TYPE_FIELD);
            if(metadataType != null) {
                // A recorded type here means the project uses a format that none of the loaded
                // factories accepted.
                throw new UnrecognizedProjectFormatException(metadataType);
            }
        }
        // Reached when the core file is absent, or when it has no type attribute.
        throw new NoProjectFoundException();
    }

    private static String attemptToGetRelativePath(File input, File projectRoot) {
        try {
            // If relativizing fails, the directory's bare name is used in the message instead.
            return FileUtil.relativize(input, projectRoot);
        } catch (Exception e) {
            // Quietly ignore; name is good enough.
            return projectRoot.getName();
        }
    }

    /**
     * Synchronized so that concurrent first calls load and add the implementors only once.
     */
    private static synchronized void initialize() {
        if(!sFactoriesLoaded) {
            Collection<MetadataManagerFactory> availableFactories =
                    ImplementorsCacheFactory.getInstance().getImplementors(MetadataManagerFactory.class);

            METADATA_MANAGERS.addAll(availableFactories);
            sFactoriesLoaded = true;
        }
    }
}
