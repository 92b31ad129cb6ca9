/*
 * Gives a file a default FileClass from its extension and its path, trying the rules in a fixed
 * order: derived extensions or a path inside an slprj folder first, then design extensions, then
 * artifact extensions, and last the classifier from OsgiFileTypeAnalyser. Among design files,
 * MATLAB code files whose superclasses include one of the listed test base classes become TEST. A
 * null result means that no rule matched. The lists are matched with an exact, case-sensitive
 * contains against the extension from FileUtil, and every entry includes the leading dot.
 */
package com.mathworks.toolbox.slproject.project.classification;

import com.mathworks.fileutils.MLFileUtils;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileTypeAnalyser;
import com.mathworks.toolbox.slproject.project.labels.builtin.FileClass;
import com.mathworks.toolbox.slproject.project.util.file.MCOSFileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

public class ProjectFileType {
    private ProjectFileType() {
        // Prevent instantiation of class.
    }

    /**
     * Files with these extensions are DESIGN unless the test-superclass check below finds a match.
     */
    private static final Collection<String> DESIGN_FILE_EXTENSIONS = Arrays.asList(
        ".m",
        ".mlx",
        ".mlapp",
        ".mdl",
        ".slx",
        ".sfx",
        ".mat",
        ".sldd",
        ".c",
        ".h",
        ".cpp",
        ".hpp",
        ".ssc",
        ".req",
        ".tlc");

    /**
     * This list is checked before the design list, so it wins over the design list whenever both
     * could apply.
     */
    private static final Collection<String> DERIVED_EXTENSIONS = Arrays.asList(
        ".mexglx",
        ".mexa64",
        ".mexmaci",
        ".mexmaci64",
        ".mexw32",
        ".mexw64",
        ".smf",
        ".xml",
        ".lib",
        ".dll",
        ".so",
        ".exe");

    private static final Collection<String> ARTIFACT_EXTENSIONS = Arrays.asList(
        ".html",
        ".htm",
        ".pdf",
        ".doc",
        ".docx");

    /**
     * These are fully qualified superclass names, and matching any one of them is enough to make
     * the file a TEST.
     */
    private static final Collection<String> TEST_CLASSES = Arrays.asList(
        "matlab.unittest.TestCase",
        "matlabtest.coder.TestCase",
        "matlabtest.compiler.TestCase",
        "sltest.TestCase",
        "matlab.mock.TestCase",
        "matlab.perftest.TestCase");

    public static FileClass getDefaultType(File file) {
        final String extension = FileUtil.getFileExtension(file);

        // Because this check runs first, a file such as /p/slprj/model.slx is DERIVED even though
        // .slx is a design extension.
        if (DERIVED_EXTENSIONS.contains(extension) || isInSlprjFolder(file)) {
            return FileClass.DERIVED;
        } else if (DESIGN_FILE_EXTENSIONS.contains(extension)) {
            // Only MATLAB code files are parsed for superclasses, so a design file such as a .slx
            // model goes straight to DESIGN.
            if (MLFileUtils.isMatlabCodeFile(file.toString())) {
                try {
                    // MATLAB classes deriving from a known test base class are tests
                    final Collection<String> superClasses = MCOSFileUtil.getMCOSSuperclasses(file);
                    for (String testClass : TEST_CLASSES) {
                        if (superClasses.contains(testClass)) {
                            return FileClass.TEST;
                        }
                    }
                } catch (ProjectException e) {
                    // A failure to read the superclasses is logged, and the file falls through to
                    // DESIGN instead of failing classification.
                    ProjectExceptionHandler.logException(e);
                }
            }
            return FileClass.DESIGN;
        } else if (ARTIFACT_EXTENSIONS.contains(extension)) {
            return FileClass.ARTIFACT;
        }

        // This classifier runs only when no built-in list matched, so it cannot override the
        // built-in rules.
        final FileClass fromOsgi = OsgiFileTypeAnalyser.getInstance().classify(file);

        if (fromOsgi != null) {
            return fromOsgi;
        }

        if (extension == null) {
            return null;
        } else {
            return null;
        }
    }

    private static boolean isInSlprjFolder(File file) {
        final String absolutePath = file.getAbsolutePath();
        // slprj must be a whole path segment: /a/slprj/b and /a/slprj match, while /a/slprjx/b
        // does not.
        return (absolutePath.contains(File.separator + "slprj" + File.separator) || absolutePath.endsWith(File.separator + "slprj"));
    }
}
