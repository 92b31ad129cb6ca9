/*
 * Collects the compiler tool's shared resources as static constants: icons loaded from the
 * classpath, files and a setup program located under the MATLAB installation, platform-specific
 * file extensions, localized strings and the installed runtime version. All values are fixed once,
 * when the class is loaded, and most platform choices come from the single ARCH value read at that
 * time. Static initializers run in source order, so the extension block must stay above
 * DEFAULT_ICON, which reads its results.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.deployment.DeploymentResourceUtils;
import com.mathworks.project.impl.util.Matlab;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ResourceBundle;
import java.util.Scanner;

import javax.swing.ImageIcon;

public class CompilerResourceUtils extends DeploymentResourceUtils {

    public static final String DDUX_PRODUCT = "MATLAB Compiler";
    /**
     * Read once at class load; the later platform choices (SETUP, ICO_EXT, APP_EXT, DEFAULT_ICON)
     * test its prefix rather than calling Matlab.arch() again.
     */
    private static final String ARCH = Matlab.arch();
    /**
     * Classpath folder passed to IconEnumerationUtils for the icon constants, unlike
     * TOOLBOX_COMPILER_RES_PATH, which is a directory in the installation's file system.
     */
    private static final String COMPILER_RES_PATH = "/com/mathworks/toolbox/compiler/images/";
    /**
     * Absolute path of the installation's Resources folder; each DEFAULT_* file below is built on
     * it, and none of them is checked for existence here.
     */
    private static final String TOOLBOX_COMPILER_RES_PATH =
        Matlab.matlabRoot().getAbsolutePath() + "/toolbox/compiler/Resources";
      
    /**
     * The suffix follows the ARCH prefix: an arch starting with "win" gives
     * .../toolbox/compiler/<arch>/setup.exe, one starting with "mac" gives setup.app, and any
     * other arch gives a bare "setup".
     */
    public static final File SETUP = new File(Matlab.matlabRoot() + "/toolbox/compiler/" + ARCH +
                                              "/setup" + (ARCH.startsWith("win") ? ".exe" :
                                                          ARCH.startsWith("mac") ? ".app" : ""));
    // Common images
    public static final ImageIcon BUILD_ACTIVE_ICON =
        IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "build_active.png");
    public static final ImageIcon BUILD_INACTIVE_ICON =
        IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "build_inactive.png");
    public static final ImageIcon PACKAGE_ACTIVE_ICON =
        IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "package_active.png");
    public static final ImageIcon PACKAGE_INACTIVE_ICON =
        IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "package_inactive.png");
    public static final ImageIcon PACKAGE_COMPLETE_ACTIVE_ICON =
        IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "complete_active.png");
    public static final ImageIcon PACKAGE_COMPLETE_INACTIVE_ICON =
        IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "complete_inactive.png");
    // Toolstrip images
    public static final ImageIcon PACKAGEICON = IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "package_24.png");
    public static final ImageIcon NEWICON = IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "new_24.png");
    public static final ImageIcon SETTINGSICON = IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "settings_24.png");
    public static final ImageIcon HELPICON = IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "help_16.png");
    public static final ImageIcon HELPICON_32 = IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "help_32.png");
    public static final ImageIcon TSADDENTRY = IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "add_entry_16.png");
    public static final ImageIcon TSREMOVEENTRY = IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "remove_entry_16.png");
    public static final ImageIcon CLOSE = IconEnumerationUtils.getIcon(COMPILER_RES_PATH, "close_24.png");
    
    // Parameter constants
    public static final String INSTALL_BUNDLE = "MW_COMPILER_EZDEPLOY_INSTALL_BUNDLE";
    public static final String EX_ADDIN_CONFIG = "MW_MPS_EX_ADDIN_CONFIG";
    public static final String UNZIP = "MW_COMPILER_EZDEPLOY_UNZIP";
    
    // Images
    public static final ImageIcon LIB_ICON = 
        IconEnumerationUtils.getIcon("/com/mathworks/toolbox/compiler/plugin/resources/icons/", "lib.png");

    // Resources
    public static final File DEFAULT_SPLASH = new File(TOOLBOX_COMPILER_RES_PATH,
                                                       "default_splash.png");
    public static final File DEFAULT_LOGO = new File(TOOLBOX_COMPILER_RES_PATH,
                                                       "default_logo.png");    
    public static final File DEFAULT_ICON_16 = new File(TOOLBOX_COMPILER_RES_PATH,
                                                        "default_icon_16.png");
    public static final File DEFAULT_ICON_24 = new File(TOOLBOX_COMPILER_RES_PATH,
                                                        "default_icon_24.png");
    public static final File DEFAULT_ICON_32= new File(TOOLBOX_COMPILER_RES_PATH,
                                                       "default_icon_32.png");  
    public static final File DEFAULT_ICON_48= new File(TOOLBOX_COMPILER_RES_PATH,
                                                       "default_icon_48.png");  
    
    /**
     * Assigned in the static block below rather than inline; if a new platform branch is added
     * there, it must set both this field and APP_EXT.
     */
    public static String ICO_EXT;
    public static String APP_EXT;
    static {
        if (ARCH.startsWith("win")) {
            ICO_EXT = ".ico";
            APP_EXT = ".exe";
        } else if (ARCH.startsWith("mac")) {
            ICO_EXT = ".icns";
            APP_EXT = ".app";
        } else {
            ICO_EXT = ".png";
            APP_EXT = "";
        }
    }    
    /**
     * The Linux case adds a size suffix: for an arch starting with "glnx", ICO_EXT is ".png", so
     * the path ends in "/default_icon_48.png". A "win" arch gives "/default_icon.ico", and a "mac"
     * arch gives "/default_icon.icns".
     */
    public static final File DEFAULT_ICON = new File(TOOLBOX_COMPILER_RES_PATH + 
                                                  "/default_icon" +
                                                  (ARCH.startsWith("win") ? ICO_EXT :
                                                   ARCH.startsWith("glnx") ? "_48" + ICO_EXT : 
                                                   ICO_EXT)); 
    
    // Locale-specific resources
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.compiler.plugin.resources.RES_DeployTool");
    /**
     * sRes is loaded during class initialization; a key not in the bundle makes getString throw
     * MissingResourceException rather than return null.
     */
    public static String getString(String key) { return sRes.getString(key); }  
    
    /**
     * Returns the MCR version string, or an empty string
     * if the version file is not found.
     */
    public static String getMCRVersionString() {
        // Stays empty when mcrversion.ver is missing, so callers must handle "" as "version
        // unknown".
        String version = "";
        // Try-with-resources closes the Scanner and its file whether reading succeeds or fails.
        try (Scanner scanner = new Scanner(new File(Matlab.matlabRoot() + "/toolbox/compiler/", "mcrversion.ver")))
        {
            // With "\Z" as the delimiter, next() returns the whole file as one token, ending
            // before any final line terminator. An empty file has no token, and next() then throws
            // NoSuchElementException, which this method does not catch.
            version = scanner.useDelimiter("\\Z").next();
        }
        catch (FileNotFoundException fnf)
        {
            /* Use empty string */
        }
        return version;
    }
}
