package com.mathworks.resources_folder;

import java.nio.file.Path;
import java.nio.file.Paths;

/* Stand-in for the host's shared resources folder utility (not in any part): the name of the
   folder that holds a folder's shared resources, "resources" (the name the project's path
   prohibitions refuse). */
public final class ResourcesFolderUtils {

    private ResourcesFolderUtils() {
    }

    public static Path getResourcesFolderName() {
        return Paths.get("resources");
    }
}
