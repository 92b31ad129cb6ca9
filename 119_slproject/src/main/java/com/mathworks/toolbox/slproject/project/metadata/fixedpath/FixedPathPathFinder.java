/*
 * Resolves a fixed-path metadata file to its metadata path by climbing a tree of hash-named
 * directories under the root. Each directory's own entry sits in its parent directory as that hash
 * plus "p.xml". The finder indexes those files by hash, then walks up to the directory named
 * "root", reading a type and location from each entry. The elements are collected top-down into a
 * path.
 */
package com.mathworks.toolbox.slproject.project.metadata.fixedpath;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.ImmutablePathElement;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;
import com.mathworks.toolbox.slproject.project.metadata.MetadataXMLUtil;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;
import com.mathworks.toolbox.slproject.project.metadata.info.PathFinder;

import java.io.File;
import java.io.IOException;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FixedPathPathFinder implements PathFinder {

    private final File fRootDir;

    public FixedPathPathFinder(FixedPathMetadataManager manager) {
        fRootDir = manager.getRootDir();
    }

    @Override
    public MetadataPath getPathForDefinitionFile(File metadataFile) throws ProjectException {
        // The index comes from a full directory scan on every call, so it matches what is on disk
        // at that moment.
        Map<String, String> parents = indexHashParents();
        // "abcd.xml" and "abcp.xml" share the hash "abc", so either file starts the walk at the p
        // file in the same directory.
        File next = FileUtil.fullFile(metadataFile.getParentFile(), extractHash(metadataFile) + "p" + ".xml");
        Deque<PathElement> elements = new LinkedList<>();
        while (next != null) {
            MetadataNode tree = readMetadataFile(next);
            PathElement element = new ImmutablePathElement(tree.get("type"), tree.get("location"));
            // Prepending while climbing leaves the deque ordered from the top of the tree down to
            // the starting entry.
            elements.addFirst(element);
            String hash = next.getParentFile().getName();
            if (hash.equals("root")) {
                break;
            }
            // The current directory's name is itself a hash, and its parent is the directory
            // holding that hash's p file.
            String parentHash = parents.get(hash);
            if (parentHash == null) {
                throw new CoreProjectException("exception.metadata.distributed.ProjectDefFile.invalidFile", next);
            }
            next = FileUtil.fullFile(fRootDir, parentHash, hash + "p" + ".xml");
        }
        MetadataPathBuilder builder = new MetadataPathBuilder();
        for (PathElement element : elements) {
            builder.add(element.getType(), element.getLocation());
        }
        return builder.build();
    }

    private String extractHash(File file) throws ProjectException {
        String name = file.getName();
        if (name.endsWith("d" + ".xml") || name.endsWith("p" + ".xml")) {
            // Drops ".xml" and the marker letter: "abc123d.xml" has 11 chars, so 11 - 4 - 1 = 6
            // are kept, giving "abc123".
            return name.substring(0, name.length() - ".xml".length() - 1);
        } else {
            throw new CoreProjectException("exception.metadata.distributed.ProjectDefFile.invalidFile", file);
        }
    }

    private MetadataNode readMetadataFile(File file) throws ProjectException {
        try {
            return MetadataXMLUtil.readMetadata(file);
        } catch (IOException e) {
            throw new CoreProjectException("exception.metadata.distributed.ProjectDefFile.cantLoad", file, e);
        }
    }
    
    private Map<String, String> indexHashParents() throws ProjectException {
        Map<String, String> map = new HashMap<>();
        File[] dirs = fRootDir.listFiles(File::isDirectory);
        if (dirs == null) {
            return null;
        }
        for (File dir : dirs) {
            String parent = dir.getName();
            File[] pfiles = dir.listFiles(f -> f.getName().endsWith("p" + ".xml"));
            if (pfiles != null) {
                for (File pfile : pfiles) {
                    // Only direct subdirectories of the root are scanned.
                    map.put(extractHash(pfile), parent);
                }
            }
        }
        return map;
    }

    @Override
    public boolean hasPath(File f) {
        // The separator is appended so that "/a/bc" is not counted as inside a root of "/a/b".
        return f.getAbsolutePath().equals(fRootDir.getAbsolutePath())
                || f.getAbsolutePath().startsWith(fRootDir.getAbsolutePath() + File.separator);
    }
    
}
