/*
 * Represents a file, joining the path parts with FileUtil.fullFile and wrapping the result as a
 * case-insensitive File. Absolute paths get a canonical parent, and their file name is preserved
 * except on Linux. Equality and hashing from AbstractVertex use the resulting File, so the
 * normalization decides which inputs count as the same vertex. The name, path and parent come from
 * the File, and a shared explorer provider supplies the description and icon.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.project.util.icon.FileIconProvider;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

/**
 * DependencyVertex specialization for files.
 */
public class FileVertex extends AbstractVertex<File> {
    /**
     * This one string serves both as the UUID passed to AbstractVertex and as the key that
     * Factory.canCreate matches.
     */
    private static final String TYPE = "File";
    private static final FileIconProvider INFO_PROVIDER = new ExplorerFileIconProvider();

    /**
     * CTOR.
     *
     * @param path the relative or absolute location of this vertex.
     */
    public FileVertex(String ... path) {
        super(TYPE, createCanonicalFile(path));
    }

    @Override
    public List<String> getLocation() {
        return Collections.singletonList(fValue.getPath());
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public String getName() {
        return fValue.getName();
    }

    @Override
    public String getPath() {
        return fValue.getPath();
    }

    @Override
    public String getParentPath() {
        return fValue.getParent();
    }

    @Override
    public String getDescription() {
        return INFO_PROVIDER.getType(fValue);
    }

    @Override
    public Icon getIcon() {
        return INFO_PROVIDER.getIcon(fValue);
    }

    @Override
    public File getFile() {
        return fValue;
    }

    private static File createCanonicalFile(String[] location) {
        // This throws NullPointerException if FileUtil.createCaseInsensitiveFile returns null.
        File file = Objects.requireNonNull(FileUtil.createCaseInsensitiveFile(FileUtil.fullFile(location)));
        try {
            // Relative paths are returned unchanged, because canonicalizing would resolve them
            // against the working directory.
            if (!file.isAbsolute()) {
                return file;
            }

            return makeParentCanonicalButPreserveFileName(file);
        } catch (Exception e) {
            // Any failure, such as an IOException from getCanonicalFile, is logged, and the file
            // falls back to its uncanonicalized form, so the constructor does not throw here.
            ProjectExceptionHandler.logException(e);
            return file;
        }
    }

    private static File makeParentCanonicalButPreserveFileName(File fileWithPath) throws IOException {
        // Linux doesn't need special handling.
        if (PlatformInfo.isLinux()) {
            // On Linux the whole path, including the file name, is canonicalized.
            return fileWithPath.getCanonicalFile();
        }

        final File parent = fileWithPath.getParentFile();
        if (parent == null) {
            // A file with no parent, such as a root, is canonicalized as a whole.
            return fileWithPath.getCanonicalFile();
        }
        final File parentCanonical = parent.getCanonicalFile();
        if (parentCanonical.equals(parent)) {
            // When the parent is already canonical, the original object is kept, with the name
            // exactly as given.
            return fileWithPath;
        }
        else {
            // Only the parent is replaced. For example, C:\a\..\b\Foo.m becomes C:\b\Foo.m, and
            // Foo.m keeps the spelling passed in.
            return FileUtil.createCaseInsensitiveFile(new File(parentCanonical, fileWithPath.getName()));
        }
    }

    public static class Factory implements VertexFactory {
        @Override
        public boolean canCreate(String type) {
            // This is an exact, case-sensitive string match against "File".
            return TYPE.equals(type);
        }

        @Override
        public DependencyVertex create(String type, String ... location) {
            return new FileVertex(location);
        }
    }
}
