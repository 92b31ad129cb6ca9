package com.mathworks.toolbox.slproject.project.templates.nocode.extraction;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadConfined;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.util.TemplateUtils;

import java.io.File;
import java.util.Collection;

/**
 * This class is intended to be used to extract a single project template into a single
 * output directory.  Since project templates may contain references to multiple projects,
 * there is a distinction between the "project root" that the SingleTemplateExtractor
 * puts any directly referenced projects in, and the "root project" that is used to
 * build the project file of the referenced project.
 *
 * For example, if a template contains references to '/README.html', '/src/main.c', and
 * '/test/main.c', "/test" and "/" are two projects referenced in this template.  Here,
 * the "root project" to this template is "/" the "project root" is the absolute path to
 * an output directory.  The part of the filesystem referenced by the template is used as
 * a root to a "project hierarchy".
 */
@ThreadCheck(access = ThreadConfined.class)
public class SingleTemplateExtractor {

    /**
     * Fixed at construction by file type: zip templates get the zip extractor, and every other
     * file gets the sltx one.
     */
    private final TemplateExtractor fDelegate;

    private String fProjectName;
    private File fProjectRoot;
    private MetadataManagerFactory fMetadataFactory;

    public SingleTemplateExtractor(File template) {
        fDelegate = TemplateExtractorFactory.create(template);
    }

    /**
     * Optional. If the name is never set, extract leaves the project name untouched.
     */
    public SingleTemplateExtractor setProjectName(String name) {
        fProjectName = name;
        return this;
    }

    /**
     * Required before extract. getExtractedProjectRoots also reads it and receives null if it was
     * never set.
     */
    public SingleTemplateExtractor setProjectRoot(File root) {
        fProjectRoot = root;
        return this;
    }

    public SingleTemplateExtractor setMetadataManagerFactory(MetadataManagerFactory factory) {
        fMetadataFactory = factory;
        return this;
    }

    /**
     * Extracts the template within this class into the project root and ensures that the
     * extracted project has the given name, if specified,
     * @return The file of the root project in the extracted root
     * @throws ProjectException if there are any problems extracting the template or if
     * the extractor isn't properly set up.
     */
    public File extract() throws ProjectException {
        // The project root and the metadata factory are required. The name is optional.
        if (fProjectRoot == null || fMetadataFactory == null) {
            throw new CoreProjectException("exception.templates.extraction.error");
        }
        // mkdirs returns false when the directory already exists, so exists() is checked
        // afterwards. An existing root is accepted.
        if (!fProjectRoot.mkdirs() && !fProjectRoot.exists()) {
            throw new CoreProjectException("exception.file.dir.cantCreate", fProjectRoot);
        }
        // The same directory is passed as both project root and install root, and each call uses a
        // fresh FileStatusCache.
        final File rootProject = fDelegate.extract(fProjectRoot, fProjectRoot,
                fMetadataFactory, new FileStatusCache());
        // Renaming happens only after extraction, on the root project file that the delegate
        // returns.
        if (fProjectName != null) {
            TemplateUtils.setProjectName(rootProject, fProjectName);
        }
        return rootProject;
    }

    public TemplateSpecification getTemplateSpecification() throws ProjectException {
        return fDelegate.getSpecification();
    }

    public Collection<File> getExtractedProjectRoots() throws ProjectException {
        return fDelegate.getExtractedProjectRoots(fProjectRoot);
    }
}
