package com.mathworks.installer;

/**
 * Stand-in for the installer's native Windows library (Win32, not in any part): processes, the
 * shell's file associations and the .NET check. Off Windows there is no shell to tell and no .NET;
 * running product processes are looked up in this machine's process list. Called members only.
 */
public final class Win32 {

    private Win32() {
    }

    /**
     * Whether a product program (the host) runs on this machine.
     */
    public static boolean AnyMatlabsRunning() {
        return ProcessHandle.allProcesses().anyMatch(p -> p.info().command()
                .map(c -> c.replace('\\', '/').toLowerCase().matches(".*/matlab(\\.exe)?")).orElse(false));
    }

    /**
     * A 32-bit process on 64-bit Windows.
     */
    public static boolean isWow64() {
        return System.getenv("PROCESSOR_ARCHITEW6432") != null;
    }

    /**
     * The system folder of the machine's own programs, and that of 32-bit programs on 64-bit
     * Windows (under the Windows folder; "" where there is none).
     */
    public static String GetSystemDirectory() {
        String root = System.getenv("SystemRoot");
        return root == null ? "" : root + "\\System32";
    }

    public static String GetSystemWow64Directory() {
        String root = System.getenv("SystemRoot");
        return root == null ? "" : root + "\\SysWOW64";
    }

    public static boolean isDotNetFrameworkVersionTwoInstalled() {
        return false;
    }

    /**
     * No shell here: associating a file type with the product changes nothing.
     */
    public static void setMWFileAssociation(String extension, String destDir) {
    }

    public static void deleteMWFileAssociation(String extension) {
    }

    public static void NotifyShellofAssociationChange() {
    }

    /**
     * Tells the running programs that the environment (the system path) changed: none to tell here.
     */
    public static void SendMessageAboutEnvironment() {
    }
}
