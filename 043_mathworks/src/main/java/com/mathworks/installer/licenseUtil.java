package com.mathworks.installer;

/**
 * The licence of this installation: the File Installation Key given or typed, and what it allows.
 * A key counts only when it has the key's form and the native install library accepts it; the
 * library also says whether it is a student or a network licence.
 */
public final class licenseUtil {

    private static String fik;
    private static boolean student;
    private static boolean accepted;
    private static boolean installLm;

    static {
        resetData();
    }

    private licenseUtil() {
    }

    public static void resetData() {
        fik = "";
        student = false;
        accepted = false;
        installLm = true;
    }

    public static void setFIKstr(String key) {
        fik = key == null ? "" : key;
        accepted = false;
    }

    public static String getFIK() {
        return fik;
    }

    /**
     * The key's form: groups of digits joined by dashes.
     */
    static boolean hasKeyFormat(String key) {
        return key.matches("\\d+(-\\d+)+");
    }

    /**
     * Checks the key; a key that is refused goes to {@code invalidFIKHandler}, whose answer is returned.
     */
    public static boolean processFIK(InvalidFIKHandler invalidFIKHandler) {
        String key = fik.trim();
        accepted = hasKeyFormat(key) && mwinstall.checkFIK(key);
        if (accepted) {
            return true;
        }
        Installer.getInstance().logInfo(Installer.getInstance().getResources().getString("plperroralert.title") + ": " + key);
        return invalidFIKHandler.handleInvalidFIK(key, Installer.getInstance());
    }

    /**
     * Checks the key that the activation service gave; a refused one is handled as a mistyped key.
     */
    public static boolean processFIK() {
        return processFIK(new DefaultInvalidFIKHandler());
    }

    public static void setStudent(boolean value) {
        student = value;
    }

    public static boolean isStudent() {
        return student;
    }

    /**
     * A student installation needs no key: its products are the student set.
     */
    public static void processStudent() {
        accepted = student;
    }

    public static boolean isNetwork() {
        return accepted && mwinstall.isNetworkKey(fik.trim());
    }

    public static boolean isNetworkClient() {
        return isNetwork();
    }

    public static boolean isNetworkServer() {
        return isNetwork() && Installer.getProductContainer().isLicenseManagerSelected();
    }

    /**
     * A trial (demo) licence: one whose key the library accepts as such.
     */
    public static boolean isDemo() {
        return accepted && mwinstall.isDemoKey(fik.trim());
    }

    public static void setInstallLmFlag(boolean value) {
        installLm = value;
    }

    /**
     * Whether the licence manager was installed as a service (it is only with a network licence).
     */
    public static boolean getServiceInstalled() {
        return installLm && isNetworkServer();
    }
}
