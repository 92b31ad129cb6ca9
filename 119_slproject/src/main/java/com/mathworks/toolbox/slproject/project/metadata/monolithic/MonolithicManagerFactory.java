/*
 * Builds a MonolithicMetadataManager for a project root and decides whether a folder holds
 * monolithic metadata. canBuild loads the core metadata file found through
 * ProjectMetadataLocation. It answers true only when the root element's MetadataType attribute is
 * "monolithic". build does no such check and ignores the status cache.
 */
package com.mathworks.toolbox.slproject.project.metadata.monolithic;

import com.mathworks.cmlink.util.system.InvalidXMLFileException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.MetadataXMLUtil;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataLocation;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MonolithicManagerFactory implements MetadataManagerFactory {

    @Override
    public MetadataManager build(File rootFolder, FileStatusCache statusFactory) {
        return new MonolithicMetadataManager(rootFolder);
    }

    @Override
    public boolean canBuild(File rootFolder) {
        final ProjectMetadataLocation metadataLocation = new ProjectMetadataLocation(rootFolder);
        final File metadataFile = metadataLocation.getCoreFile();
        final Document rootDocument;
        try {
            rootDocument = MetadataXMLUtil.load(metadataFile);
        } catch (InvalidXMLFileException e) {
            return false;
        }
        final Element rootElement = rootDocument.getDocumentElement();
        // By the DOM standard an absent attribute yields an empty string rather than null, so the
        // comparison below simply fails.
        final String metaData = rootElement.getAttribute("MetadataType");
        return "monolithic".equals(metaData);
    }

    @Override
    public String getName() {
        // Localized display name from the resources, while getId returns a fixed key.
        return SlProjectResources.getString("metadata.type.monolithic");
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public String getId() {
        return "monolithic";
    }
}
