package com.mathworks.toolbox.slproject.project.templates.nocode.zip;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.monolithic.MonolithicMetadataManager;
import com.mathworks.toolbox.slproject.project.templates.nocode.EditableTemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles the updating of the template.xml file within a projecttemplate
 * package
 */
public class ZipTemplateMetadata {

    /**
     * The root node for the XML project file information
     */
    private static final String TEMPLATE_INFO = "Template";

    /**
     * The keys for the template information
     */
    private static final String TEMPLATE_NAME = "Name";
    private static final String TEMPLATE_AUTHOR = "Author";
    private static final String TEMPLATE_DESCRIPTION = "Description";
    private static final String TEMPLATE_METADATA_MANAGER = "MetadataManager";
    private static final String TEMPLATE_CREATION_TIME = "CreationTime";

    /**
     * The root folder for all the files related to the metadata
     */
    private File fRoot;

    /**
     * Creates a new instance pointing to the given root directory
     * 
     * @param root
     *            the root directory where the metadata file is
     */
    public ZipTemplateMetadata(final File root) {
        fRoot = root;
    }

    /**
     * Reads the metadata from the file
     *
     * @param project
     *            the reference that needs to be set on the returned
     *            specification
     * @return a TemplateSpecification filled with the metadata
     * @throws ProjectException
     */
    public TemplateSpecification read(final File project) throws ProjectException {
        // The specification refers to the template file itself, not to the temp dir the metadata
        // was read from.
        final EditableTemplateSpecification spec = new EditableTemplateSpecification(project);

        // The metadata manager
        final ZipTemplateMetadataLocation metadataLocation = new ZipTemplateMetadataLocation(fRoot);
        // The empty path addresses the root node, which holds every template key as a flat entry.
        final MetadataNode rootNode = new MonolithicMetadataManager(metadataLocation).get(new MetadataPathBuilder().build());

        // Read project information
        spec.setName(rootNode.get(TEMPLATE_NAME));
        spec.setAuthor(rootNode.get(TEMPLATE_AUTHOR));
        spec.setDescription(rootNode.get(TEMPLATE_DESCRIPTION));
        spec.setMetadataManager(rootNode.get(TEMPLATE_METADATA_MANAGER));
        // The type is always "Project", whatever the file contains.
        spec.setType("Project");

        // The creation time may be missing
        try {
            // A missing CreationTime leaves the time unset. A value that cannot be parsed sets it
            // to null instead of failing the read.
            final String utcTime = rootNode.get(TEMPLATE_CREATION_TIME);
            if (utcTime != null) {
                // Parsing uses the same format that write uses, so only values written by write
                // are guaranteed to parse.
                spec.setCreationTime(createDateFormat().parse(utcTime));
            }
        } catch (final ParseException e) {
            spec.setCreationTime(null);
        }
        return spec;
    }

    /**
     * Writes the metadata from a project to the template.xml file
     *
     * @param spec
     *            the template specification containing the information
     * @throws ProjectException
     */
    public void write(final TemplateSpecification spec) throws ProjectException {
        // Create the node where we'll store the information
        final MetadataPath path = new MetadataPathBuilder().build();
        final Map<MetadataPath, MetadataNode> map = new HashMap<MetadataPath, MetadataNode>();
        // All keys go on a single root node named "Template".
        final MetadataNode rootNode = new MetadataNodeSpecification(TEMPLATE_INFO);
        rootNode.put(TEMPLATE_NAME, spec.getName());
        rootNode.put(TEMPLATE_AUTHOR, spec.getAuthor());
        rootNode.put(TEMPLATE_DESCRIPTION, spec.getDescription());
        rootNode.put(TEMPLATE_METADATA_MANAGER, spec.getMetadataManager());
        final Date creationTime = spec.getCreationTime();
        // A null creation time leaves the key out, which read treats as having no time.
        if (creationTime != null) {
            rootNode.put(TEMPLATE_CREATION_TIME, createDateFormat().format(creationTime));
        }
        map.put(path, rootNode);

        // The metadata manager
        final ZipTemplateMetadataLocation metadataLocation = new ZipTemplateMetadataLocation(fRoot);
        // Written through the same location and monolithic manager that read uses, so the two stay
        // symmetric.
        new MonolithicMetadataManager(metadataLocation).set(map);
    }

    private static DateFormat createDateFormat() {
        // The locale is fixed to US so the text parses the same whatever the default locale is. A
        // new instance is made on every call because DateFormat is not thread-safe.
        return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, Locale.US);
    }

}
