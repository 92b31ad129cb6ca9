/*
 * Holds an immutable record of one build's outputs. The String constructor turns paths into Files
 * and delegates to the File constructor. That constructor copies the output list and collects the
 * plain files directly inside the root's "examples" folder as example mains. It adds the inference
 * report MAT file to the binaries only if that file exists at construction time. The file system
 * is scanned once, in the constructor; after that, every list getter returns the same unmodifiable
 * list, and getBuildInfoMatFile builds a new path on each call without checking that the file
 * exists.
 */
package com.mathworks.toolbox.coder.wfa.build;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * {@code BuildResult} implementation which wraps a unified build.
 */
public final class UnifiedBuildResult implements BuildResult
{
    private final File       fBuildOutputRoot;
    private final List<File> fBuildOutputFiles;
    private final List<File> fExampleMainFiles;
    private final List<File> fBinaries;
    private final File fHtmlReport;
    private final File fInferenceReportMatFile;
    
    public UnifiedBuildResult(@NotNull final String buildOutputRoot,
                              final String[]        buildOutputFiles,
                              final String          htmlReport,
                              @NotNull final String inferenceReportMatFile){
        // A null htmlReport stays null. inferenceReportMatFile must not be null, because new
        // File(null) throws NullPointerException.
        this(new File(buildOutputRoot), pathsToFiles(buildOutputFiles), htmlReport != null ? new File(htmlReport) : null, new File(inferenceReportMatFile));
    }

    public UnifiedBuildResult(@NotNull final File       buildOutputRoot,
                              @NotNull final List<File> buildOutputFiles,
                              final File htmlReport,
                              final File inferenceReportMatFile)
    {
        fBuildOutputRoot = buildOutputRoot;
        fHtmlReport = htmlReport;
        fInferenceReportMatFile = inferenceReportMatFile;
        // Copying the list before wrapping it means later changes to the caller's list do not
        // affect this result.
        fBuildOutputFiles = Collections.unmodifiableList(new ArrayList<File>(buildOutputFiles));

        final List<File> exampleMainFiles = new LinkedList<File>();
        final List<File> binaries = new LinkedList<File>();
        // The crawl reads getBuildOutputRoot, so fBuildOutputRoot must already be assigned, as it
        // is above.
        crawlForBinariesAndExampleMain(exampleMainFiles, binaries);
        fExampleMainFiles = Collections.unmodifiableList(exampleMainFiles);
        // Existence is checked once here. A MAT file created after construction is not listed
        // among the binaries.
        if(inferenceReportMatFile.exists()){
            binaries.add(inferenceReportMatFile);
        }
        fBinaries = Collections.unmodifiableList(binaries);
    }

    @NotNull
    private static List<File> pathsToFiles(final String[] buildOutputFiles)
    {
        // Null and empty arrays both yield the shared immutable empty list. Otherwise, each path
        // becomes one File in the same order.
        if (buildOutputFiles == null || buildOutputFiles.length == 0) {
            return Collections.emptyList();
        } else {
            final List<File> out = new ArrayList<File>(buildOutputFiles.length);
            for (final String bof : buildOutputFiles) {
                out.add(new File(bof));
            }
            return out;
        }
    }

    private void crawlForBinariesAndExampleMain(final List<File> exampleMains,
                                                final List<File> binaries)
    {
        // Only direct, non-directory children of root/examples are collected; subfolders are not
        // searched.
        addAllFilesInFolder(new File(getBuildOutputRoot(), "examples"), exampleMains, new FileFilter(){
            @Override
            public boolean accept(final File pathname)
            {
                return !pathname.isDirectory();
            }
        });
    }

    private static void addAllFilesInFolder(final File parent, final List<File> out, final FileFilter ff)
    {
        // A missing folder adds nothing.
        if (!parent.exists()) {
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be read, so that case
        // also adds nothing. The order of the files is whatever listFiles returns.
        final File[] files = parent.listFiles(ff);
        if (files != null && files.length > 0) {
            Collections.addAll(out, files);
        }
    }

    @Override
    @NotNull
    public File getBuildOutputRoot()
    {
        return fBuildOutputRoot;
    }

    @Override
    @NotNull
    public Collection<File> getBuildOutputFiles()
    {
        return fBuildOutputFiles;
    }

    @Override
    public File getHtmlReport()
    {
        return fHtmlReport;
    }

    @Override
    @NotNull
    public Collection<File> getExampleMainFiles()
    {
        return fExampleMainFiles;
    }

    @Override
    @NotNull
    public Collection<File> getBinaries()
    {
        return fBinaries;
    }

    @Override
    public File getBuildInfoMatFile()
    {
        // The path is rebuilt from the root on every call.
        return new File(getBuildOutputRoot(), "buildInfo.mat");
    }

    @Override
    public File getInferenceReportMatFile()
    {
        return fInferenceReportMatFile;
    }
}
