package com.mathworks.fileutils;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.Support;
import com.mathworks.services.mlx.MlxFileUtils;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

@Deprecated
@SuppressWarnings("deprecated")
public final class MLFileUtils {

    private MLFileUtils() {
    }

    private static final String[] ALL_MEX_EXTENSIONS = Support.allMexExtensions();
    private static final String DOT_M = ".m";
    private static final String M_FILE_EXTENSION = "m";
    private static final String P_FILE_EXTENSION = "p";
    private static final String MLAPP_FILE_EXTENSION = "mlapp";

    /**
     * Check against all possible mex extensions to determine whether given
     * filename is a mex file name.
     *
     * @deprecated
     * @param filename
     * @return true if it's a mex file name.
     */
    @Deprecated
    public static boolean isMexFile(final String filename) {
        boolean ismex = false;
        for (final String thisEntry : ALL_MEX_EXTENSIONS) {
            // This suffix match is case-sensitive, unlike the other checks here, which lower-case
            // first.
            if (filename.endsWith(thisEntry)) {
                ismex = true;
                break;
            }
        }
        return ismex;
    }

    /**
     * @deprecated
     * @param filename The file name to check.
     *
     * @return true if the filename is a matlab code file.
     */
    @Deprecated
    public static boolean isMatlabCodeFile(final String filename) {
        // True for .m files and for whatever MlxFileUtils treats as live code.
        return isMFile(filename) || MlxFileUtils.isMlxFile(filename);
    }

    /**
     * @deprecated
     * @param filename The file name to check.
     *
     * @return true if the filename ends with .m.
     */
    @Deprecated
    public static boolean isMFile(final String filename) {
        // Compares the extension after the last dot in any case: "a.M" matches, but a bare "m"
        // does not.
        return FilenameUtils.getExtension(filename).toLowerCase(Locale.getDefault()).equals(M_FILE_EXTENSION);
    }

    /**
     * @deprecated
     * @param filename The file name to check.
     *
     * @return true if the filename ends with .mlapp.
     */
    @Deprecated
    public static boolean isMlappFile(final String filename) {
        return FilenameUtils.getExtension(filename).toLowerCase(Locale.getDefault()).equals(MLAPP_FILE_EXTENSION);
    }

    /**
     * @deprecated
     * @param filename The file name to check.
     * @return true if the filename ends with .mat.
     */
    @Deprecated
    public static boolean isMatFile(final String filename) {
        // This is a plain suffix test, so a file named just ".mat" also counts.
        return filename.toLowerCase(Locale.getDefault()).endsWith(".mat");
    }

    /**
     * @deprecated
     * @param filename The file name to check.
     * @return true if the filename ends with .p or .P.
     */
    @Deprecated
    public static boolean isPFile(final String filename) {
        return FilenameUtils.getExtension(filename).toLowerCase(Locale.getDefault()).equals(P_FILE_EXTENSION);
    }

    /**
     * @deprecated
     * @param filename The file name to check.
     * @return true if the filename ends with .mdl, .MDL, .slx, or .SLX.
     */
    @Deprecated
    public static boolean isMdlFile(final String filename) {
        return (filename.toLowerCase(Locale.getDefault()).endsWith(".mdl"))
                || (filename.toLowerCase(Locale.getDefault()).endsWith(".slx"));
    }

    /**
     * @deprecated
     * @param filename The file name to check.
     * @return true if the file name ends .fig or .FIG.
     */
    @Deprecated
    public static boolean isFigFile(final String filename) {
        return filename.toLowerCase(Locale.ROOT).endsWith(".fig");
    }

    /**
     * @deprecated
     * @param filename The file name to check.
     * @return true if the file name ends .rpt or .RPT.
     */
    @Deprecated
    public static boolean isReportGenFile(final String filename) {
        return filename.toLowerCase(Locale.getDefault()).endsWith(".rpt");
    }

    /**
     * Maps a file under mlroot to the first existing file with the same relative path
     * in one of the symbol path entries; otherwise returns the name unchanged.
     *
     * @deprecated
     */
    @Deprecated
    public static String mapFileImpl(String name, String mlroot, String symbolPath) {
        // The prefix test and the tail both use the normalized name. Example
        // with ':' as path separator: mlroot "/ml", name "/ml/toolbox/a.m" and symbol path
        // "/s1:/s2" give tail "/toolbox/a.m". "/s1/toolbox/a.m" is returned if it exists, then
        // "/s2/toolbox/a.m".
        final String normalized = FilenameUtils.normalize(name);
        if (normalized != null && normalized.startsWith(mlroot)) {
            final String tail = normalized.substring(mlroot.length());
            final String[] pathArray = symbolPath.split(File.pathSeparator);
            for (String path : pathArray) {
                File newFile = new File(path, tail);
                if (newFile.exists()) {
                    return newFile.getPath();
                }
            }
        }
        return name;
    }

    private static String mapFile(final String name) {
        // Mapping happens only when MW_DEBUG_SYMBOL_PATH is set; otherwise the name comes back
        // unchanged.
        final String symbolPath = System.getenv("MW_DEBUG_SYMBOL_PATH");
        if (symbolPath != null) {
            return mapFileImpl(name, Matlab.matlabRoot(), symbolPath);
        }
        return name;
    }

    /**
     * Convert a pfile name into an mfile name.
     *
     * @deprecated
     * @param filename
     * @return mfile name, or the filename parameter if the filename is not a pfile.
     */
    @Deprecated
    public static String mapPFileToMFile(final String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("filename cannot be null");
        }

        // "foo.p" becomes "foo.m". An existing local file wins, otherwise the symbol path is
        // tried. "foo.m" is returned even when neither exists.
        if (isPFile(filename)) {
            String newName = FilenameUtils.removeExtension(filename) + DOT_M;

            if (new File(newName).exists()) {
                return newName;
            } else {
                String mappedName = mapFile(newName);
                return mappedName;
            }
        }

        return filename;
    }
}
