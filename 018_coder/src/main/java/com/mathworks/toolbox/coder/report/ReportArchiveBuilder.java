/*
 * Assembles an OPC package for a coder report from files on disk: each added file becomes a part
 * named by its path relative to a base directory, linked by a relationship whose type ends in a
 * fixed basename. The manifest is related to the package root at once, while resource and
 * partition relationships are collected and attached to the manifest only in save, so withManifest
 * may come before or after them. save then sets the category and description core properties,
 * commits the package, and deletes the files flagged for deletion.
 */
package com.mathworks.toolbox.coder.report;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.report.opc.OpcPackageBuilder;
import com.mathworks.toolbox.coder.report.opc.xopccore.ObjectFactory;
import com.mathworks.toolbox.coder.report.opc.xopccore.SimpleLiteral;
import com.mathworks.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates OPC package archives for the Coder Report API.
 */
public final class ReportArchiveBuilder {
    private static final String REPORT_CATEGORY = "MatlabCoderReport";
    /**
     * These types are fixed by the default category and are not changed by withReportType.
     */
    private static final String MANIFEST_REL_TYPE = generateRelationshipType("manifest");
    private static final String RESOURCE_REL_TYPE = generateRelationshipType("resource");
    private static final String PARTITION_REL_TYPE = generateRelationshipType("partition");

    private final OpcPackageBuilder fPackage;
    private final Path fBaseDir;
    private final Set<File> fFilesToDelete;

    /**
     * Pairs of (part path, relationship type) waiting to be attached to the manifest in save.
     */
    private final List<Pair<String, String>> fManifestChildren;
    /**
     * Archive-relative path of the manifest part; stays null until withManifest runs.
     */
    private String fManifestPath;
    private String fCategoryOverride;

    public ReportArchiveBuilder(@NotNull final String packagePath,
                                @Nullable final String baseDirPath) {
        // A relative package path is resolved against the current directory, not the base
        // directory; a null or empty base path becomes null and so also falls back to the current
        // directory.
        this(new File(packagePath).isAbsolute() ? new File(packagePath)
                                                : new File(getCwd(), packagePath),
             baseDirPath != null && !baseDirPath.isEmpty() ? new File(baseDirPath) : null);
    }

    public ReportArchiveBuilder(@NotNull final File packageFile,
                                @Nullable final File baseDir) {
        fPackage = new OpcPackageBuilder(packageFile);
        fBaseDir = (baseDir != null ? baseDir : getCwd()).toPath();
        fFilesToDelete = new HashSet<File>();
        fManifestChildren = new LinkedList<Pair<String, String>>();
    }

    /**
     * Overrides the report type for this archive. By default, the report package type is set
     * to {@code MatlabCoderReport}.
     */
    @NotNull
    public ReportArchiveBuilder withReportType(@Nullable final String reportType) {
        // An empty string is treated like null, so withReportType("") restores the default
        // category in save.
        fCategoryOverride = (reportType != null && reportType.isEmpty()) ? null : reportType;
        return this;
    }

    @NotNull
    public ReportArchiveBuilder withManifest(@NotNull final String path,
                                             final boolean delete) throws IOException {
        // Calling this again replaces the manifest used in save, but the earlier part and its root
        // relationship stay in the package.
        fManifestPath = doAddFile(path, null, MANIFEST_REL_TYPE, ParentType.ROOT, delete);
        return this;
    }

    @NotNull
    public ReportArchiveBuilder withResource(@NotNull final String path,
                                             final boolean delete) throws IOException {
        doAddFile(path, null, RESOURCE_REL_TYPE, ParentType.MANIFEST, delete);
        return this;
    }

    @NotNull
    public ReportArchiveBuilder withPartition(@NotNull final String path,
                                              final boolean delete) throws IOException {
        doAddFile(path, null, PARTITION_REL_TYPE, ParentType.MANIFEST, delete);
        return this;
    }

    public void save() throws IOException {
        // Without a manifest, the collected resource and partition relationships are not written
        // anywhere.
        if (fManifestPath != null) {
            for (Pair<String, String> pair : fManifestChildren) {
                fPackage.addInternalRelationship(
                        fManifestPath, pair.getFirst(), pair.getSecond(), null);
            }
        }

        fPackage.getCoreProperties().setCategory(
                (fCategoryOverride != null ? fCategoryOverride : REPORT_CATEGORY));

        final ObjectFactory objectFactory = new ObjectFactory();
        final SimpleLiteral simpleLiteral = objectFactory.createSimpleLiteral();
        final String description = CoderResources.getString("report.package.description");
        simpleLiteral.getContent().add(description);
        fPackage.getCoreProperties().setDescription(objectFactory.createDescription(simpleLiteral));

        // Deletion waits until commit returns, because part contents are opened through read()
        // rather than copied when added; if commit throws, no file is deleted.
        fPackage.commit();

        for (File file : fFilesToDelete) {
            FileUtils.deleteQuietly(file);
        }
    }

    @NotNull
    private String doAddFile(@NotNull final String path,
                             @Nullable final String contentType,
                             @Nullable final String relType,
                             @NotNull final ParentType parentType,
                             final boolean delete) throws IOException {
        // The path within the archive is the file's path relative to the base directory.
        final File file = pathToFile(path);
        FileUtils.waitFor(file, 3); // Wait up to 3 seconds for the file to exist.
        // For base /w/out and file /w/out/html/index.html this yields html/index.html; Windows
        // separators become forward slashes. A file outside the base directory yields a path
        // starting with ../.
        final String relativePath = fBaseDir.relativize(file.toPath()).toString()
                .replace(File.separatorChar, '/');

        // The file is opened only when the package reads this part.
        fPackage.addPart(relativePath, contentType, new OpcPackageBuilder.ContentSource(false) {
            @Override
            public InputStream read() throws IOException {
                return new FileInputStream(file);
            }
        });

        if (relType != null) {
            if (parentType == ParentType.ROOT) {
                fPackage.addInternalRelationship(null, relativePath, relType, null);
            } else if (parentType == ParentType.MANIFEST) {
                // Deferred rather than added now, since the manifest part may not have been added
                // yet.
                fManifestChildren.add(new Pair<String, String>(relativePath, relType));
            }
        }

        if (delete) {
            // A set, so a file added twice is deleted once.
            fFilesToDelete.add(file);
        }
        
        return relativePath;
    }

    @NotNull
    private File pathToFile(@NotNull final String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(fBaseDir.toFile(), path);
        }

        return file;
    }

    @NotNull
    private static String generateRelationshipType(@NotNull final String basename) {
        return "http://schemas.report.example/" + REPORT_CATEGORY + "/2014/relationships/"
                + basename;
    }

    @NotNull
    private static File getCwd() {
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                // On the MATLAB thread the directory is asked of MATLAB itself by evaluating pwd
                // with one output; any failure is rethrown unchecked.
                return new File(Matlab.mtFeval("pwd", new Object[] { }, 1).toString());
            } catch (Exception x) {
                throw new IllegalStateException(x);
            }
        } else {
            final File file = MatlabPath.getCurrentDirectory();
            // Off that thread MatlabPath supplies it, with "." as the last resort.
            return file != null ? file : new File(".");
        }
    }

    private enum ParentType {
        ROOT,
        MANIFEST
    }
}
