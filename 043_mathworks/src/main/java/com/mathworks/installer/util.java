package com.mathworks.installer;

import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The installer's settings for one run, from its options and pages: where it installs from and to,
 * the kind of run (interactive, uninstall, batch), and the choices made on the pages. Folder paths
 * end with the file separator.
 */
public final class util {

    private static String sourcePath;
    private static String tempSource;
    private static String archivePath;
    private static String destinationPath;
    private static String licenseFileName;
    private static String activationPropertiesFile;
    private static final Map<Integer, String> archives = new HashMap<Integer, String>();
    private static final Map<Integer, String> cdPaths = new HashMap<Integer, String>();
    private static Machine machineInfo;
    private static boolean agreeToLicense;
    private static boolean readOnly;
    private static boolean bat;
    private static boolean uninstalling;
    private static boolean wait;
    private static boolean dependencyCheck;
    private static boolean webInstall;
    private static boolean typical;
    private static boolean desktopShortcut;
    private static boolean startMenuShortcuts;

    static {
        resetData();
    }

    private util() {
    }

    public static void resetData() {
        sourcePath = withSeparator(System.getProperty("user.dir"));
        tempSource = null;
        archivePath = null;
        destinationPath = "";
        licenseFileName = null;
        activationPropertiesFile = null;
        archives.clear();
        cdPaths.clear();
        machineInfo = null;
        agreeToLicense = false;
        readOnly = false;
        bat = false;
        uninstalling = false;
        wait = false;
        dependencyCheck = true;
        webInstall = false;
        typical = true;
        desktopShortcut = false;
        startMenuShortcuts = false;
    }

    private static String withSeparator(String path) {
        String p = path.trim();
        return p.endsWith(File.separator) ? p : p + File.separator;
    }

    public static String getArch() {
        return MachineInfo.getArch();
    }

    public static String getSourcePath() {
        return sourcePath;
    }

    public static void setSourcePath(String path) {
        sourcePath = withSeparator(path);
    }

    /**
     * Where the installer's own files (its native library) were unpacked: the source folder unless
     * -tmpdir names another.
     */
    public static String getTempSource() {
        return tempSource != null ? tempSource : sourcePath;
    }

    public static void setTempSource(String path) {
        tempSource = withSeparator(path);
    }

    public static void setArchivePath(String path) {
        archivePath = withSeparator(path);
    }

    /**
     * The product archives: the source folder's "archives" unless -archives names another.
     */
    static String getArchivePath() {
        return archivePath != null ? archivePath : sourcePath + "archives" + File.separator;
    }

    /**
     * The archive folder given with a product on the command line, by the option's position.
     */
    public static void setArchive(int index, String path) {
        archives.put(index, path);
    }

    /**
     * The folder of installation disc {@code index}.
     */
    public static void setCDPath(int index, String path) {
        cdPaths.put(index, withSeparator(path));
    }

    public static String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Trims the folder, drops quotes around it and ends it with the separator.
     */
    public static void cleanAndSetDestinationPath(String path) {
        String p = path.trim();
        if (p.length() > 1 && p.startsWith("\"") && p.endsWith("\"")) {
            p = p.substring(1, p.length() - 1).trim();
        }
        destinationPath = p.length() == 0 ? "" : withSeparator(p);
    }

    public static void setLicenseFileName(String name) {
        licenseFileName = name;
    }

    /**
     * The text of the licence file named with -lfile, or "" where none is named or it cannot be read.
     */
    public static String getLicenseString() {
        if (licenseFileName == null) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(Paths.get(licenseFileName)), Charset.defaultCharset());
        } catch (IOException e) {
            Installer.getInstance().exception(e, false);
            return "";
        }
    }

    public static String getActivationPropertiesFile() {
        return activationPropertiesFile;
    }

    public static void setActivationPropertiesFile(String file) {
        activationPropertiesFile = file;
    }

    public static Machine getMachineInfo() {
        return machineInfo;
    }

    public static void setMachineInfo(Machine machine) {
        machineInfo = machine;
    }

    public static void setAgreeToLicense(boolean agree) {
        agreeToLicense = agree;
    }

    static boolean getAgreeToLicense() {
        return agreeToLicense;
    }

    public static void setReadOnly(boolean value) {
        readOnly = value;
    }

    public static boolean getReadOnly() {
        return readOnly;
    }

    /**
     * Batch mode: the run logs what it would change on the system and changes nothing.
     */
    public static void areInBat() {
        bat = true;
    }

    public static boolean getBat() {
        return bat;
    }

    /**
     * A log text for a step that batch mode skips.
     */
    public static String getSkippedInBatDebugMsg(String msg) {
        return bat ? "(skipped) " + msg : msg;
    }

    public static void setUninstalling() {
        uninstalling = true;
    }

    public static boolean isUninstaller() {
        return uninstalling;
    }

    public static void setWait(boolean value) {
        wait = value;
    }

    public static boolean getWait() {
        return wait;
    }

    public static void setDependencyCheck(boolean value) {
        dependencyCheck = value;
    }

    public static boolean checkDependencies() {
        return dependencyCheck;
    }

    /**
     * A web install downloads its products: the source holds no archive folder.
     */
    public static void setWebInstall() {
        webInstall = !new File(getArchivePath()).isDirectory();
    }

    public static boolean isWebInstall() {
        return webInstall;
    }

    public static void setTypical(boolean value) {
        typical = value;
    }

    public static boolean isTypical() {
        return typical;
    }

    public static void setShortcuts(boolean value) {
        desktopShortcut = value;
        startMenuShortcuts = value;
    }

    public static void setDesktopShortcut(boolean value) {
        desktopShortcut = value;
    }

    public static boolean getDesktopShortcut() {
        return desktopShortcut;
    }

    public static void setStartMenuShortcuts(boolean value) {
        startMenuShortcuts = value;
    }

    public static boolean getStartMenuShortcuts() {
        return startMenuShortcuts;
    }

    /**
     * Whether the destination already holds the product's program.
     */
    public static boolean checkMatlabExists() {
        return new File(destinationPath + "bin" + File.separator + getArch(), "MATLAB.exe").isFile()
                || new File(destinationPath + "bin", "matlab").isFile();
    }

    public static boolean getMLAlreadyInstalled() {
        return checkMatlabExists();
    }

    /**
     * After a commercial install of the product itself that ran to its end, its activation starts.
     */
    public static boolean isStartCommercialActivation() {
        Installer installer = Installer.getInstance();
        return !uninstalling && !licenseUtil.isStudent() && Installer.getProductContainer().isMatlabSelected()
                && !installer.isCancelled() && !installer.isFatalError();
    }

    /**
     * The release with its update name, as the product's texts give it.
     */
    public static String getExtendedRelease() {
        return Installer.getInstance().getResources().getString("releasenum.text");
    }

    /**
     * The destination disk's allocation unit, or 0 where it cannot be read.
     */
    public static long getClusterSize() {
        try {
            File dest = new File(destinationPath.length() == 0 ? sourcePath : destinationPath);
            while (dest != null && !dest.exists()) {
                dest = dest.getParentFile();
            }
            return dest == null ? 0L : Files.getFileStore(dest.toPath()).getBlockSize();
        } catch (IOException | UnsupportedOperationException e) {
            return 0L;
        }
    }
}
