package com.mathworks.jmi;

import com.mathworks.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * File services of the engine for the tools.
 */
public class MLFileUtils {

    private MLFileUtils() {
    }

    /**
     * Tells the engine that the file was written, so it reads the file's kind again instead of
     * using what it knew of the file before.
     */
    public static void resetFileType(String filename) {
        if (filename != null && Matlab.isMatlabAvailable()) {
            String name = new File(filename).getName();
            int dot = name.lastIndexOf('.');
            final String function = dot > 0 ? name.substring(0, dot) : name;
            new MatlabLooper().postMatlabRequest(new Runnable() {
                public void run() {
                    try {
                        Matlab.mtFeval("clear", new Object[] { function }, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /** @return true for a program file (.m) */
    public static boolean isMFile(String filename) {
        return filename != null && filename.toLowerCase().endsWith(".m");
    }

    /** @return true for a program file (.m) or a live script (.mlx) */
    public static boolean isMatlabCodeFile(String filename) { return isMFile(filename) || (filename != null && filename.toLowerCase().endsWith(".mlx")); }

    /** @return true for an app designer file (.mlapp) */
    public static boolean isMlappFile(String filename) { return filename != null && filename.toLowerCase().endsWith(".mlapp"); }

    /** @return true for a data file (.mat) */
    public static boolean isMatFile(String filename) {
        return filename != null && filename.toLowerCase().endsWith(".mat");
    }

    public static void resetFileType(File file) {
        if (file != null) {
            resetFileType(file.getPath());
        }
    }
    /** Extensions of compiled (MEX) functions and the architecture each is built for. */
    static final String[][] MEX_EXTENSIONS = {
        { "mexa64", "glnxa64" }, { "mexglx", "glnx86" }, { "mexmaci64", "maci64" },
        { "mexmaci", "maci" }, { "mexmac", "mac" }, { "mexw64", "win64" }, { "mexw32", "win32" },
        { "dll", "win32" }, { "mexsol", "sol2" }, { "mexs64", "sol64" }, { "mexhpux", "hpux" } };

    private static String extension(String filename) {
        if (filename == null) return "";
        String name = new File(filename).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
    }

    /** @return true for a run-time-only program file (.p) */
    public static boolean isPFile(String filename) {
        return extension(filename).equals("p");
    }

    /** @return true for a model file (.mdl) */
    public static boolean isMdlFile(String filename) {
        return extension(filename).equals("mdl");
    }

    /** @return true for a figure file (.fig) */
    public static boolean isFigFile(String filename) {
        return extension(filename).equals("fig");
    }

    /** @return true for a report setup file (.rpt) */
    public static boolean isReportGenFile(String filename) {
        return extension(filename).equals("rpt");
    }

    /** @return true for a chart file (.sf) */
    public static boolean isStateflowFile(String filename) {
        return extension(filename).equals("sf");
    }

    /** @return true for code generation files read by the engine (.tlc, .tmf) */
    public static boolean isRealtimeMatlabFile(String filename) {
        return isTlcFile(filename) || isTmfFile(filename);
    }

    /** @return true for code generation files of other tools (.rtw, .cgt) */
    public static boolean isRealtimeExternalFile(String filename) {
        return isRtwFile(filename) || isCgtFile(filename);
    }

    public static boolean isRtwFile(String filename) {
        return extension(filename).equals("rtw");
    }

    public static boolean isCgtFile(String filename) {
        return extension(filename).equals("cgt");
    }

    public static boolean isTmfFile(String filename) {
        return extension(filename).equals("tmf");
    }

    public static boolean isTlcFile(String filename) {
        return extension(filename).equals("tlc");
    }

    /** @return true for a compiled function of any architecture */
    public static boolean isMexFile(String filename) {
        return getMexArch(filename) != null;
    }

    public static boolean isAMexFile(String filename) {
        return isMexFile(filename);
    }

    /** @return true for a compiled function of the architecture this program runs on */
    public static boolean isNativeMexFile(String filename) {
        String arch = getMexArch(filename);
        return arch != null && arch.equals(nativeArch());
    }

    /** @return the architecture a compiled function is built for, null for any other file */
    public static String getMexArch(String filename) {
        String ext = extension(filename);
        for (int i = 0; i < MEX_EXTENSIONS.length; i++) {
            if (MEX_EXTENSIONS[i][0].equals(ext)) return MEX_EXTENSIONS[i][1];
        }
        return null;
    }

    private static String nativeArch() {
        String os = System.getProperty("os.name", "").toLowerCase();
        boolean is64 = System.getProperty("os.arch", "").indexOf("64") >= 0;
        if (os.startsWith("windows")) return is64 ? "win64" : "win32";
        if (os.startsWith("mac")) return is64 ? "maci64" : "maci";
        if (os.startsWith("sunos")) return is64 ? "sol64" : "sol2";
        return is64 ? "glnxa64" : "glnx86";
    }

    /** @return true for a file that runs when its name is typed: .m, .p, .mdl or compiled */
    public static boolean isMatlabRunnableFile(String filename) {
        return isMFile(filename) || isPFile(filename) || isMdlFile(filename) || isMexFile(filename);
    }

    /** @return true for a folder, except one that the Mac shows as a single file (a package) */
    public static boolean isFolderNotMacPackage(File file) {
        return file.isDirectory() && !FileUtils.isANativeMacPackage(file);
    }

    /**
     * @return the first help line (H1 line) of a program file: the first comment line of the
     *         help block, without its percent sign; "" when it has none
     */
    public static String getH1Line(File file) {
        String help = getMDesc(file);
        int nl = help.indexOf('\n');
        return nl < 0 ? help : help.substring(0, nl);
    }

    /**
     * @return the help block of a program file: the comment lines that open the file or follow
     *         its function line, without their percent signs; "" when it has none
     */
    public static String getMDesc(File file) {
        StringBuffer help = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            boolean started = false;
            while ((line = reader.readLine()) != null) {
                String t = line.trim();
                if (t.startsWith("%")) {
                    started = true;
                    if (help.length() > 0) help.append('\n');
                    help.append(t.replaceFirst("^%+", "").trim());
                } else if (started || !(t.length() == 0 || t.startsWith("function")
                                        || t.startsWith("classdef"))) {
                    break;
                }
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException e) { }
            }
        }
        return help.toString();
    }

    /**
     * @param full true for the whole description, false for its first line
     * @return the description stored in a model file (its Description entry), "" when it has none
     */
    public static String getMdlDesc(String filename, boolean full) {
        String desc = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filename));
            String line;
            while ((line = reader.readLine()) != null) {
                String t = line.trim();
                if (t.startsWith("Description") && t.indexOf('"') > 0) {
                    desc = t.substring(t.indexOf('"') + 1);
                    if (desc.endsWith("\"")) desc = desc.substring(0, desc.length() - 1);
                    desc = desc.replace("\\n", "\n");
                    break;
                }
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException e) { }
            }
        }
        if (!full) {
            int nl = desc.indexOf('\n');
            if (nl >= 0) desc = desc.substring(0, nl);
        }
        return desc;
    }
}
