/*
 * Finds, names and creates project launcher files in a project root folder, and maps a launcher
 * file or folder back to its canonical root folder. checkLauncherFile is the main path:
 * getExistingLauncherFile scans the folder, with LauncherFileFilter matching the extension and
 * isProjectLauncherFile checking the content. If no launcher is found, generateNewLauncherFileName
 * picks a free name and writeLauncherFile writes a minimal XML document there. Every member is
 * static and the constructor is private, so the class keeps no state beyond its constants.
 */
package com.mathworks.toolbox.slproject.project;

import com.google.common.collect.ImmutableList;
import com.mathworks.toolbox.cmlinkutils.string.StringUtils;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.WordUtils;

public class ProjectLauncherFile {
    private ProjectLauncherFile() {
    }

    /**
     * Both values are read from the resource bundle when the class loads. EXTENSION is appended
     * directly to the base name with nothing in between.
     */
    public static final String EXTENSION = SlProjectResources.getString("launcher.fileExtension");
    public static final String DEFAULT_FILE_NAME = SlProjectResources.getString("launcher.defaultLauncherFile");
    public static final String NODE_NAME = "MATLABProject";
    public static final String NAME_SPACE = "http://www.mathworks.com/MATLABProjectFile";
    /**
     * Two accepted root element names and two namespaces, stored as immutable copies. The first
     * entry of each is what generateXML writes.
     */
    public static final Collection<String> VALID_NODE_NAMES = ImmutableList.copyOf(Arrays.asList(NODE_NAME, "SimulinkProject"));
    public static final Collection<String> VALID_NAME_SPACES = ImmutableList.copyOf(Arrays.asList(NAME_SPACE, "http://www.mathworks.com/SimulinkProjectFile"));

    private static final String XML_ENCODING = "UTF-8";
    /**
     * Caps the base name only, before any numeric suffix and the extension are added, so the final
     * file name can be longer than this.
     */
    private static final int MAX_NAME_LENGTH = 40;
    /**
     * Bounds the numbered candidates that generateNewLauncherFileName tries before it gives up
     * with null.
     */
    private static final int MAX_NAME_ITERATIONS = 100;

    public static boolean isProjectLauncherFile(File file) {
        return ProjectFileInfoProvider.isSimulinkProjectFile(file);
    }

    /**
     * Reuses a launcher in the root only if it passes the content check; otherwise it picks a new
     * name and writes there. If the chosen name already holds a launcher, writeLauncherFile leaves
     * it untouched because it writes only when no file exists.
     */
    public static File checkLauncherFile(File projectRoot, String name) {
        File returnFile = getExistingLauncherFile(projectRoot);
        if (returnFile == null) {
            returnFile = generateNewLauncherFileName(projectRoot, name);
            writeLauncherFile(returnFile);
        }
        return returnFile;
    }

    public static File getProjectRootFolderFromLauncherFile(File launcherFile) throws CoreProjectException {
        if (ProjectFileInfoProvider.isBookmarkFileContentCorrect(launcherFile)) {
            return launcherFile.getParentFile();
        } else {
            throw new CoreProjectException("launcher.invalidfile", launcherFile.getPath());
        }
    }

    public static File getProjectRootFolderFromFileSpecification(File fileSpecification) throws ProjectException {
        File result;
        // A regular file is treated as a launcher and must pass the content check. A directory, or
        // a path that does not exist, is taken as the root itself.
        if (fileSpecification.isFile()) {
            result = getProjectRootFolderFromLauncherFile(fileSpecification);
        } else {
            result = fileSpecification;
        }
        return getCanonicalFile(result);
    }

    private static File getCanonicalFile(File file) throws ProjectException {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new CoreProjectException("exception.file.noCanonicalRepresentation", file, e);
        }
    }

    public static File getExistingLauncherFile(File containingFolder) {
        // Callers must pass an existing directory, because listFiles returns null otherwise. The
        // assertion only fires when assertions are enabled.
        assert containingFolder.isDirectory() : "Expect a folder";
        File[] launcherFiles = containingFolder.listFiles(new LauncherFileFilter());
        // Returns the first match in listFiles order, which File does not define, so with several
        // launchers present the choice is not predictable.
        for (File testFile : launcherFiles) {
            if (isProjectLauncherFile(testFile)) {
                return testFile;
            }
        }
        return null;
    }

    public static Collection<File> getAllLauncherFiles(File containingFolder) {
        Collection<File> listOfLauncherFiles = new ArrayList<File>();
        File[] launcherFiles = containingFolder.listFiles(new LauncherFileFilter());
        for (File testFile : launcherFiles) {
            if (isProjectLauncherFile(testFile)) {
                listOfLauncherFiles.add(testFile);
            }
        }
        return listOfLauncherFiles;
    }

    public static File generateNewLauncherFileName(File projectRoot, String name) {
        File result = null;
        // For example, "my project" capitalizes to "My Project" and then loses its whitespace to
        // become "MyProject". Blank input falls back to DEFAULT_FILE_NAME.
        String newName = WordUtils.capitalize(name);
        newName = StringUtils.removeAllWhitespace(newName);
        if (newName.isEmpty()) {
            newName = DEFAULT_FILE_NAME;
        }
        if (newName.length() > MAX_NAME_LENGTH) {
            newName = newName.substring(0, MAX_NAME_LENGTH);
        }
        result =  new File(projectRoot, newName + EXTENSION);
        int count = 1;
        // Tries MyProject, MyProject1, MyProject2 and so on. An existing launcher is returned for
        // reuse, any other existing file moves on to the next suffix, and the first free name ends
        // the loop. The method returns null once the counter reaches MAX_NAME_ITERATIONS.
        while (result.exists() && count < MAX_NAME_ITERATIONS) {
            if (isProjectLauncherFile(result)){
                return result;
            }
            result =  new File(projectRoot, newName + count + EXTENSION);
            count++;
            if (count >= MAX_NAME_ITERATIONS) {
                return null;
            }
        }
        return result;
    }

    private static void writeLauncherFile(File name) {
        // Writes only when the file is absent, so an existing file is never overwritten. Write
        // errors are swallowed here.
        if (!name.exists()) {
            try {
                generateXML(name);
            } catch (IOException e) {
                //do nothing for now
            }
        }
    }

    private static void generateXML(File location) throws IOException {
        final String fileLines[] =
                {
                        "<?xml version=\"1.0\" encoding=\"" + XML_ENCODING + "\"?>",
                        "<" + NODE_NAME + " xmlns=\"" + NAME_SPACE + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"1.0\"/>"
                };
        // The writer encodes with the same charset named in the XML declaration, and
        // try-with-resources closes the stream on exit.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(location), Charset.forName(XML_ENCODING)))) {
            for (String line : fileLines) {
                writer.println(line);
            }
        }
    }

    private static class LauncherFileFilter implements FilenameFilter {
        private String fExt = EXTENSION;

        @Override
        public boolean accept(File directory, String filesName) {
            // A case-sensitive suffix test only; isProjectLauncherFile checks the content
            // afterwards.
            return filesName.endsWith(fExt);
        }
    }
}
