/*
 * Reads JVM system properties (os.name, os.version, sun.arch.data.model) and the default locale to
 * classify the host platform, then derives platform-specific values from that classification. OS
 * checks are prefix tests on os.name, and getArch combines them with the data-model property to
 * pick an Arch. That Arch drives the bin/arch native library path, the display-name lookup and the
 * choice of security override. The only instance state is the display-name map filled in the
 * constructor.
 */
package com.mathworks.instutil;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PlatformImpl implements Platform {

    public static final String WINDOWS7_VERSION = "6.1";
    public static final String WINDOWS8_VERSION = "6.2";
    
    /**
     * Keyed by Arch string; WIN32 has no entry, so the display lookup yields null on 32-bit
     * Windows.
     */
    private Map<String, String> platformMap = new HashMap<String, String>();

	public PlatformImpl() {
		platformMap.put(Arch.WIN64.getString(), "Windows");
		platformMap.put(Arch.GLNXA64.getString(), "Linux");
		platformMap.put(Arch.MACI64.getString(), "macOS");
    }

    @Override
    public boolean isMac() {
        return getOsName().startsWith("Mac OS");
    }

    @Override
    public boolean isWindows() {
        return getOsName().startsWith("Windows");
    }

    @Override
    public boolean isCJK() {
        return (getDefaultLanguage().equals(Locale.JAPANESE.getLanguage())  || getDefaultLanguage().equals(Locale.CHINESE.getLanguage()) 
            || getDefaultLanguage().equals(Locale.KOREAN.getLanguage()));
    }

    private static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }
    
    @Override
    public boolean isLinux() {
        // Any OS that is neither Windows nor Mac is treated as Linux.
        return !(isWindows() || isMac());
    }

    @Override
    public String getArchString() {
        return getArch().getString();
    }

    @Override
    public String getArchStringForDisplay() {
        return platformMap.get(getArch().getString());
    }

    @Override
    public int getMaxPathLength() {
        // Example: Windows with os.version 6.1 gives 2047, older Windows gives 1023, and other
        // systems get no practical limit.
        return isWindows7OrAbove() ? 2047 : isWindows() ? 1023 : Integer.MAX_VALUE;
    }
    
    private boolean isWindows7OrAbove() {
        return isWindowsVersionAtLeast(WINDOWS7_VERSION);
    }

    @Override
    public boolean isWindows8OrAbove() {
        return isWindowsVersionAtLeast(WINDOWS8_VERSION);
    }
    
    private boolean isWindowsVersionAtLeast(String version) {
        // On non-Windows hosts this short-circuits to false without reading os.version.
        return isWindows() && VersionUtils.compareVersionNumbers(System.getProperty("os.version"), version) >= 0;
    }

    private String getOsName() {
        return System.getProperty("os.name");
    }

    @Override
    public String getNativeLibraryPath(String rootPath) {
        return getBinArchFolder(rootPath).getAbsolutePath();
    }

    private File getBinArchFolder(String rootPath) {
        // Resolves to rootPath/bin/<arch string>, the folder whose absolute path the native
        // security overrides load from.
        return new File(getBinFolder(rootPath), getArchString());
    }

    private static File getBinFolder(String rootPath){
        return new File(rootPath, "bin");
    }

    public Arch getArch() {
        Arch arch;
        if (isWindows()) {
            if (is64Bit()) {
				arch = Arch.WIN64;
            } else {
				arch = Arch.WIN32;
            }
		} else if (isMac()) {
			arch = Arch.MACI64;
        } else {
			arch = Arch.GLNXA64;
        }
        return arch;
    }

    @Override
    public boolean is64Bit() {
        // A missing property counts as not 64-bit, which makes Windows report WIN32.
        return "64".equals(System.getProperty("sun.arch.data.model"));
    }

    @Override
    public SecurityOverride getSecurityOverride(String rootPath) {
        // Linux skips straight to the default; a JNIException from loading native code also lands
        // there.
        try {
            if (isWindows()) {
                return new WindowsSecurityOverride(getNativeLibraryPath(rootPath));
            }
            if (isMac()) {
                return new MacSecurityOverrideImpl(getNativeLibraryPath(rootPath));
            }
        } catch (JNIException e) {
            // Intentionally blank.
            // If the native code can't be loaded we fall back to a DefaultSecurityOverrideImpl.
        }
        return new DefaultSecurityOverrideImpl();
    }

    @Override
    public String getLocalizedHelpPath(String pattern, String directory) {
        // Filling placeholder 0 with an empty string gives the unlocalized file name, returned
        // when no localized file exists.
        final String fileName = new MessageFormat(pattern).format(new Object[]{""});
        final String absolutePath = new File(directory, fileName).getAbsolutePath();
        final LocalizedHelpPathFinder finder = new LocalizedHelpPathFinderImpl(pattern, directory);

        if (finder.localizedFileExists()) {
            return finder.getAcceptedFilePath();
        }
        return absolutePath;
    }
}
