package com.mathworks.toolbox.distcomp.pmode;

import java.io.File;

/**
 * This class represents an element in the dependency tree
 * It can be either a directory or a file
 *
 * This class also sets the full path of fFile from a relative path.
 */
class DependencyElementInfo {
    private boolean fIsAbsolute;
    private boolean fIsDirectory;
    private File fFile;

    DependencyElementInfo(File f) {
        // Requires an existing absolute file; these checks run only with assertions enabled.
        assert f.exists() : "File must exist";
        assert f.isAbsolute() : "File must be absolute";

        fIsAbsolute = f.isAbsolute();
        fIsDirectory = f.isDirectory();
        fFile = f;
    }


    DependencyElementInfo(String matlabBasePath, File f) {
        // Records whether the given path was absolute, not the resolved one. Base "/work" with
        // "a/b.m" gives fIsAbsolute false and fFile "/work/a/b.m".
        fIsAbsolute = f.isAbsolute();

        // Relative files are resolved against the given base path.
        fFile = (f.isAbsolute()) ?
            f
          : new File(matlabBasePath, f.getPath());
        fIsDirectory = fFile.isDirectory();
        assert fFile.isAbsolute() : "fFile must be absolute";
        assert fFile.exists()     : "fFile must exist";
    }

    public boolean isAbsolute()  {
        return fIsAbsolute;
    }

    public boolean isDirectory() {
        return fIsDirectory;
    }

    public File    getFile()    {
        return fFile;
    }
}
