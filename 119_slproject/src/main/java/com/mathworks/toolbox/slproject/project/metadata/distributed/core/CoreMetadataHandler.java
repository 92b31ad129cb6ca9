package com.mathworks.toolbox.slproject.project.metadata.distributed.core;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataXMLUtil;

import java.io.File;
import java.io.IOException;

/**
 * Handles metadata at the root
 */
public class CoreMetadataHandler {

    private final File fRootMetadataFile;

    /**
     * The field that we write to the core metadata file represents the type of the metadata we'll write out. This allows
     * the system to verify that the metadata it sees matches the type of interface that we're trying to load.
     */
    private static final String TYPE_FIELD = "MetadataType";
    private final String fType;

    public CoreMetadataHandler(File rootDir, String metadataType) {
        fType = metadataType;
        // The root metadata file is always "Project.xml" directly inside the root folder.
        fRootMetadataFile = FileUtil.fullFile(rootDir, "Project.xml");
    }

    public File getRootMetadataFile() {
        return fRootMetadataFile;
    }

    public void createCoreMetadata() throws ProjectException {
        MetadataNode metadataNode = new MetadataNodeSpecification("metadata");
        // Records the type so that isCoreMetadataDefined can reject metadata written for another
        // type.
        metadataNode.put(TYPE_FIELD, fType);
        try {
            MetadataXMLUtil.writeMetadata(fRootMetadataFile, metadataNode);
        } catch (IOException e) {
            throw new CoreProjectException("exception.metadata.distributed.ProjectDefFile.cantCreate", fRootMetadataFile, e);
        }
    }

    public boolean isCoreMetadataDefined() {
        // Returns false rather than throwing when the file is missing or unreadable, or when
        // reading throws any exception.
        if (!fRootMetadataFile.exists()) {
            return false;
        }

        MetadataNode metadataNode;
        try {
            metadataNode = MetadataXMLUtil.readMetadata(fRootMetadataFile);
        } catch (Exception e) {
            return false;
        }
        final String metadataType = metadataNode.get(TYPE_FIELD);
        // A missing type field reads as null and counts as undefined, as does a different type.
        return metadataType != null && metadataType.equals(fType);
    }
}
