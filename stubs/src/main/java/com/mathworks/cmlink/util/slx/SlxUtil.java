package com.mathworks.cmlink.util.slx;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/* Stand-in for the host's source-control link library (not in any part): a model file in the old text format (.mdl) and the file it was saved again as in the new
   format (.slx, same name in the same folder). */
public final class SlxUtil {

    private static final String MDL = ".mdl";
    private static final String SLX = ".slx";

    private SlxUtil() {
    }

    private static boolean isMdl(File file) {
        return file.getName().toLowerCase().endsWith(MDL);
    }

    public static File getSlxForMdl(File mdlFile) {
        String name = mdlFile.getName();
        return new File(mdlFile.getParentFile(), name.substring(0, name.length() - MDL.length()) + SLX);
    }

    public static boolean hasMdlBeenSavedAsSlx(File mdlFile) {
        return isMdl(mdlFile) && getSlxForMdl(mdlFile).isFile();
    }

    /**
     * A file that is gone because it was saved again in the new format.
     */
    public static boolean hasBeenResaved(File file) {
        return !file.exists() && hasMdlBeenSavedAsSlx(file);
    }

    public static Collection<File> getMdlFiles(Collection<File> files) {
        Collection<File> mdlFiles = new ArrayList<>();
        for (File file : files) {
            if (isMdl(file)) {
                mdlFiles.add(file);
            }
        }
        return mdlFiles;
    }
}
