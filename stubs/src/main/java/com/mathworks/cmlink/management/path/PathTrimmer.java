package com.mathworks.cmlink.management.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.jmi.MatlabPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/* Stand-in for the host's source-control link library (not in any part): takes off the engine's search path the folders at or below a root, before the root's files
   are moved. */
public class PathTrimmer {

    private final File fRoot;

    public PathTrimmer(File root) {
        fRoot = root.getAbsoluteFile();
    }

    public void trimPath() throws ConfigurationManagementException {
        List<String> below = new ArrayList<>();
        String[] path = MatlabPath.getPath();
        if (path == null) {
            return;
        }
        for (String entry : path) {
            if (new File(entry).getAbsoluteFile().toPath().startsWith(fRoot.toPath())) {
                below.add(entry);
            }
        }
        if (!below.isEmpty()) {
            MatlabPath.remove(below.toArray(new String[0]), null);
        }
    }
}
