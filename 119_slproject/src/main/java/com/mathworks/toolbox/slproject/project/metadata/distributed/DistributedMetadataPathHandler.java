package com.mathworks.toolbox.slproject.project.metadata.distributed;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.ImmutableMetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.ImmutablePathElement;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.toolbox.slproject.project.metadata.distributed.core.CoreFolderBasedMetdataPathHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

/**
 * Handles conversions between pathElements and files.
 */
public class DistributedMetadataPathHandler implements CoreFolderBasedMetdataPathHandler {

    private final File fRootDir;

    public static final String TYPE_SPECIFIER = ".type.";

    public DistributedMetadataPathHandler(File rootDir) {
        fRootDir = rootDir;
    }

    /**
     * @return The file that represents the node defined by path.name
     */

    public File getMetadataFileForPath(MetadataPath path) {
        File directory = getMetadataDirectoryForPath(path);
        String dirName = directory.getName();
        // The file sits beside its directory and takes the directory name plus ".xml". For
        // example, a leaf "fred" of type "report" gives directory "fred.type.report" and file
        // "fred.type.report.xml" in the same parent.
        return FileUtil.fullFile(directory.getParentFile(), dirName + ".xml");
    }

    /**
     * For a path location "fred" of type "report", the file will be "rootDir/fred.type.report"
     *
     * @return The directory represented by this path.
     */
    public File getMetadataDirectoryForPath(MetadataPath path) {
        // Each path element becomes one nested folder, in the order path.getPath() returns them,
        // below fRootDir.
        Collection<String> names = new ArrayList<String>();
        for (PathElement pathElement : path.getPath()) {
            names.add(covertElementToFilePathSegment(pathElement));
        }

        return FileUtil.fullFile(fRootDir, names);
    }

    /**
     * Converts a path element to its directory extension
     *
     * @param pathElement
     * @return The extension that should be used for this Path element on disk. This is its Location in addition to its type.
     */
    private static String covertElementToFilePathSegment(PathElement pathElement) {
        String type = pathElement.getType();
        String uniqueLocation = pathElement.getLocation();
        // For location "fred" and type "report" this yields "fred.type.report". Parsing splits at
        // the first ".type.", so a location containing ".type." would not round-trip.
        return uniqueLocation + TYPE_SPECIFIER + type;
    }

    /**
     * The name of a definition file has the location of a file followed by .type. followed by its type
     *
     * @param definitionFile
     * @return Whether a definitionFile has a valid name or not.
     */
    public boolean isDefinitionFileValid(File definitionFile) {
        return definitionFile.getName().contains(TYPE_SPECIFIER);
    }

    public MetadataPath getPath(File definitionFile) throws ProjectException {
        Stack<File> fileStack = new Stack<File>();
        File file = definitionFile;
        // File.equals compares path text, so definitionFile must lie under fRootDir and be written
        // in the same form (both absolute or both relative). Otherwise the walk never matches the
        // root and getParentFile eventually returns null.
        while (!file.equals(fRootDir)) {
            fileStack.add(file);
            file = file.getParentFile();
        }

        Collection<PathElement> elements = new ArrayList<PathElement>();
        // The stack pops the outermost folder first, so the elements come out root-to-leaf,
        // matching getMetadataDirectoryForPath.
        while (!fileStack.isEmpty()) {
            File stackFile = fileStack.pop();
            elements.add(getLeafPathElement(stackFile));
        }

        return new ImmutableMetadataPath(elements);
    }

    /**
     * @return The PathElement represented by this file
     */
    public PathElement getLeafPathElement(File file) throws ProjectException {
        return getLeafFromFile(file);
    }

    public static PathElement getLeafFromFile(File file) throws ProjectException {
        String fileName = file.getName();
        // Only regular files carry the ".xml" suffix, and it must be present. Directories are
        // parsed by their full name.
        if (file.isFile()) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".xml"));
        }
        // Splits at the first ".type.", so "fred.type.report" gives location "fred" and type
        // "report". Names without the specifier make indexOf return -1 and substring throw, so
        // check isDefinitionFileValid first.
        int index = fileName.indexOf(TYPE_SPECIFIER);

        final String name = fileName.substring(0, index);
        final String typeOrNull = fileName.substring(index + TYPE_SPECIFIER.length());
        return new ImmutablePathElement(typeOrNull, name);
    }

}
