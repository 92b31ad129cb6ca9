/*
 * Maps each MetadataPath to fixed file locations under the metadata root, named from a SHA1 hash
 * of the path's elements. A path's path file and data file sit in the folder named after its
 * parent's hash, and their names are the path's own hash plus a suffix. Because
 * getChildReferenceFolder names a folder after the path's own hash, that folder is the one where
 * all of its children's files live, which is what getChildPathsFiles lists.
 */
package com.mathworks.toolbox.slproject.project.metadata.fixedpath;

import com.google.common.io.BaseEncoding;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.PathElement;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Generates paths on disk for metadata associated with an element. These are derived from a 
 * hash of the identifying information of the element.
 */
public class FixedPathMetadataPathHandler {

    private static final String HASH_ALGORITHM = "SHA1";

    private static final String ROOT_HASH = "root";

    private static final String NULL_HASH = "";
    
    private static final String DATA_FILE = "d.xml";
    
    private static final String PATH_FILE = "p.xml";
    
    /**
     * Root metadata folder
     */
    private final File fMetadataRoot;
    
    /**
     * Passed to String.getBytes as a charset name; when it is empty, the platform default charset
     * is used.
     */
    private final String fLocale;

    public FixedPathMetadataPathHandler(File metadataRoot, String locale) {
        fMetadataRoot = metadataRoot;
        fLocale = locale;
    }

    public FixedPathMetadataPathHandler(File metadataRoot) {
        this(metadataRoot, "");
    }

    /**
     * The hash covers every element from the root, location then type. Two paths that share a leaf
     * but have different ancestors get different names.
     */
    private String getHashOf(MetadataPath path) throws ProjectException{
        try {
            if (path.getPath().isEmpty()) {
                return ROOT_HASH;
            }
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_ALGORITHM);

            for (PathElement element : path.getPath()) {
                addToDigest(messageDigest, element.getLocation());
                addToDigest(messageDigest, element.getType());
                
            }
            byte[] digest = messageDigest.digest();
            // SHA1 gives 20 bytes; URL-safe base64 without padding turns the 160 bits into 27
            // characters (160 / 6 rounded up), with no slash or padding in the file name.
            return generateFileSafeRepresentation(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new CoreProjectException(e);
        }
    }
    
    private void addToDigest(MessageDigest digest, String input) throws ProjectException {
        try {
            addToDigest(digest, getBytes(input));
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            System.out.println("Failed to digest " + input);
        }
    }

    private byte[] getBytes(String input) throws ProjectException {
        if (!fLocale.isEmpty()) {
            try {
                return input.getBytes(fLocale);
            } catch (UnsupportedEncodingException e) {
                throw new CoreProjectException(e);
            }
        }
        return input.getBytes();
    }

    private void addToDigest(MessageDigest messageDigest, byte[] input) {
        // Null or zero-length input adds nothing to the digest.
        if (input == null || input.length == 0) {
            return;
        }
        messageDigest.update(input);
    }

    private static String generateFileSafeRepresentation(byte[] digest) {
        return BaseEncoding.base64Url()
                .omitPadding()
                .encode(digest);
    }
    
    /**
     * Returns root/parentHash/elementHash. Example: for a one-element path the parent part is
     * ROOT_HASH and the name is that path's hash; for a two-element path the parent part is the
     * hash of its first element alone.
     */
    private File getRootFileFor(MetadataPath locationPath) throws ProjectException {
        Collection<PathElement> pathElements = locationPath.getPath();
        final String parentHash;
        final String elementHash;
        if (pathElements.isEmpty()) {
            parentHash = NULL_HASH;
            elementHash = ROOT_HASH;
        } else {
            if (pathElements.size() == 1) {
                parentHash = ROOT_HASH;
            } else {
                parentHash = getHashOf(locationPath.getParent());
            }
            elementHash = getHashOf(locationPath);
        }
        return FileUtil.fullFile(fMetadataRoot, parentHash, elementHash);
    }

    File getPathFile(MetadataPath locationPath) throws ProjectException {
        File rootFile = getRootFileFor(locationPath);
        // The suffix is appended to the hash name in the same folder, not added as a child folder.
        return new File(rootFile.getParent(), rootFile.getName() + PATH_FILE);
    }
    
    File getDataFile(MetadataPath locationPath) throws ProjectException {
        File rootFile = getRootFileFor(locationPath);
        return new File(rootFile.getParent(), rootFile.getName() + DATA_FILE);
    }

    /**
     * Gets the folder where all child references will be written for the given path.
     * @throws ProjectException 
     */
    File getChildReferenceFolder(MetadataPath metadataPath) throws ProjectException {
        // Uses the same hash as a child's parent part in getRootFileFor, so this folder holds all
        // the files of this path's direct children.
        return new File(fMetadataRoot, getHashOf(metadataPath));
    }

    Collection<File> getChildPathsFiles(final MetadataPath metadataPath) throws ProjectException {
        File file = getChildReferenceFolder(metadataPath);
        // A missing folder, or a plain file, means no children.
        if (!file.isDirectory()) {
            return new ArrayList<File>();
        }
        File[] files = file.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return FileUtil.exists(FileUtil.fullFile(dir, name));
            }
        });
        
        // Keeps only the path files; the data files in the same folder are excluded by their
        // suffix.
        return ListTransformer.transform(new SafeListFilter<File>() {
            public boolean accept(File src) {
                return src.getName().endsWith(PATH_FILE);
            }
        } , files);
    }
    
}
