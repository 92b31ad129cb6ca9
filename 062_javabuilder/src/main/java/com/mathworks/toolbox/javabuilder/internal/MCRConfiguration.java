package com.mathworks.toolbox.javabuilder.internal;

import java.io.File;
import java.net.URLDecoder;

/**
 * <b>MATLAB&#174; Java&#174; Builder Runtime Component Configuration</b>
 * <p>
 * This class contains the installation paths needed to
 * initialize the Runtime component of MATLAB Java Builder.  The directories exposed via this interface include:
 * 
 * <li>toolbox/shared/io
 * <li>toolbox/shared/imageio
 * <li>toolbox/shared/spreadsheet
 * <li>toolbox/shared/appdes
 * <li>toolbox/shared/hadoopserializer
 * <li>toolbox/shared/networklib
 * <li>toolbox/compiler/mdwas/common/commands
 * <li>toolbox/shared/controllib/general
 * <li>toolbox/shared/controllib/graphics
 * <li>toolbox/compiler/deploy
 * <li>bin/arch
 *
 * 
 */
public class MCRConfiguration
{
    /** Whether the runtime is an installed MCR, detected by an MCR_license.txt file in the root installation directory. */
    public static boolean isInstalledMCR() {
        // Computed once, on the first call, when the holder class is initialized. Later calls
        // return the cached result even if the license file appears or disappears afterwards.
        return IsInstalledMCR.VALUE;
    }
    
    /**
     * Holder classes like this one defer their work until their getter is first called, and the
     * JVM runs each initializer only once, under its class-initialization lock. If an initializer
     * throws, the holder class stays unusable and every later call fails with
     * NoClassDefFoundError.
     */
    private static class IsInstalledMCR {
        private static boolean get() {
            String proxyDir = getProxyLibraryDir();
            File proxyLib = new File(proxyDir);
            // The root is two levels above the proxy library directory, so <root>/runtime/<arch>
            // gives <root>.
            File mcrRoot = proxyLib.getParentFile().getParentFile();
            File mcrLicenseFile = new File(mcrRoot.getAbsolutePath()+SLASH+"MCR_license.txt");
            // Only existence is checked; the file's contents are never read.
            return mcrLicenseFile.exists() ? true : false;
        }
        
        static final boolean VALUE = get();
    }
    
    /** The bin directory for this architecture in the installation. */
    public static File getModuleDir() {
        return ModuleDir.VALUE;
    }
    
    private static class ModuleDir {
        /**
         * Built from the root, so this fails whenever the proxy library directory cannot be found.
         */
        static final File VALUE = new File(new File(getMCRRoot(), "bin"), PlatformInfo.getArch());
    }
        
    /** The root installation directory. */
    public static File getMCRRoot() {
        return MCRRoot.VALUE;
    }
    
    private static class MCRRoot {              
        private static File get() {
            String proxyDir = getProxyLibraryDir();
            File proxyLib = new File(proxyDir);
            // Same two-level walk as in IsInstalledMCR; the two must stay in step.
            File mcrRoot = proxyLib.getParentFile().getParentFile();
            
            return mcrRoot;
        }
        
        static final File VALUE = get();
    }
    
    /** The root directory for the toolbox components, located in mcr/toolbox. */
    public static File getToolboxPrefix() {
        return ToolboxPrefix.VALUE;
    }
    
    private static class ToolboxPrefix {
        /**
         * Every toolbox directory below is derived from this prefix, which in turn derives from
         * the root.
         */
        static final File VALUE = new File(new File(getMCRRoot(), "mcr"), "toolbox");
    }
    
    /** The toolbox/matlab components directory. */
    public static File getToolboxMATLABDir() {
        return ToolboxMATLABDir.VALUE;
    }
    
    private static class ToolboxMATLABDir {
        static final File VALUE = new File(getToolboxPrefix(), "matlab");
    }
    
    /** The toolbox/compiler/deploy components directory. */
    public static File getToolboxDeployDir() {
        return ToolboxDeployDir.VALUE;
    }
    
    private static class ToolboxDeployDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "compiler"), "deploy");
    }
    
    /** The toolbox/shared/controllib/general components directory. */
    public static File getToolboxSharedControllibGeneralDir() {
        return ToolboxSharedControllibGeneralDir.VALUE;
    }
    
    public static class ToolboxSharedControllibGeneralDir {
        static final File VALUE = new File(new File(new File(getToolboxPrefix(), "shared"),"controllib"),"general");
    }
    
    /** The toolbox/shared/controllib/graphics components directory. */
    public static File getToolboxSharedControllibGraphicsDir() {
        return ToolboxSharedControllibGraphicsDir.VALUE;
    }
    
    public static class ToolboxSharedControllibGraphicsDir {
        static final File VALUE = new File(new File(new File(getToolboxPrefix(), "shared"),"controllib"),"graphics");
    }
    
    /** The toolbox/shared/instrument components directory. */
    public static File getToolboxSharedInstrumentDir() {
        return ToolboxSharedInstrumentDir.VALUE;
    }
    
    public static class ToolboxSharedInstrumentDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"instrument");
    }
    
    /** The toolbox/shared/asynciolib components directory. */
    public static File getToolboxSharedAsynciolibDir() {
        return ToolboxSharedAsynciolibDir.VALUE;
    }
    
    public static class ToolboxSharedAsynciolibDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"asynciolib");
    }
    
    /** The toolbox/shared/testmeaslib/general components directory. */
    public static File getToolboxSharedTestmeaslibGeneralDir() {
        return ToolboxSharedTestmeaslibGeneralDir.VALUE;
    }
    
    public static class ToolboxSharedTestmeaslibGeneralDir {
        static final File VALUE = new File(new File(new File(getToolboxPrefix(), "shared"),"testmeaslib"),"general");
    }
    
    /** The toolbox/shared/testmeaslib/graphics components directory. */
    public static File getToolboxSharedTestmeaslibGraphicsDir() {
        return ToolboxSharedTestmeaslibGraphicsDir.VALUE;
    }
    
    public static class ToolboxSharedTestmeaslibGraphicsDir {
        static final File VALUE = new File(new File(new File(getToolboxPrefix(), "shared"),"testmeaslib"),"graphics");
    }
    
    /** The toolbox/shared/multimedia components directory. */
    public static File getToolboxSharedMultimediaDir() {
        return ToolboxSharedMultimediaDir.VALUE;
    }
    
    public static class ToolboxSharedMultimediaDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"multimedia");
    }
    
    /** The toolbox/shared/coder components directory. */
    public static File getToolboxSharedCoderDir() {
        return ToolboxSharedCoderDir.VALUE;
    }
    
    public static class ToolboxSharedCoderDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"coder");
    }
    
    /** The toolbox/shared/networklib components directory. */
    public static File getToolboxSharedNetworklibDir() {
        return ToolboxSharedNetworklibDir.VALUE;
    }
    
    public static class ToolboxSharedNetworklibDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"networklib");
    }
    
    /** The toolbox/shared/hadoopserializer components directory. */
    public static File getToolboxSharedHadoopserializerDir() {
        return ToolboxSharedHadoopserializerDir.VALUE;
    }
    
    public static class ToolboxSharedHadoopserializerDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"hadoopserializer");
    }
    
    /** The toolbox/shared/appdes components directory. */
    public static File getToolboxSharedAppdesDir() {
        return ToolboxSharedAppdesDir.VALUE;
    }
    
    public static class ToolboxSharedAppdesDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"appdes");
    }
    
    /** The toolbox/shared/spreadsheet components directory. */
    public static File getToolboxSharedSpreadsheetDir() {
        return ToolboxSharedSpreadsheetDir.VALUE;
    }
    
    public static class ToolboxSharedSpreadsheetDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"spreadsheet");
    }
    
    /** The toolbox/shared/io components directory. */
    public static File getToolboxSharedIODir() {
        return ToolboxSharedIODir.VALUE;
    }
    
    public static class ToolboxSharedIODir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"io");
    }
    
    /** The toolbox/shared/imageio components directory. */
    public static File getToolboxSharedImageioDir() {
        return ToolboxSharedImageioDir.VALUE;
    }
    
    public static class ToolboxSharedImageioDir {
        static final File VALUE = new File(new File(getToolboxPrefix(), "shared"),"imageio");
    }
    
    /** The toolbox/compiler/mdwas/common/commands components directory. */
    public static File getToolboxMDWASCommonCommandsDir() {
        return ToolboxMDWASCommonCommandsDir.VALUE;
    }
    
    public static class ToolboxMDWASCommonCommandsDir {
        static final File VALUE = new File(
                                new File(
                                        new File(
                                                    new File(getToolboxPrefix(), "compiler"),
                        "mdwas"),"common"),"commands");
    }
 
    /**
     * The directory containing the embedded java proxy library.
     */
    public static String getProxyLibraryDir() {
        return ProxyLibraryDir.VALUE;
    }

    private static class ProxyLibraryDir {
        private static String get() {

            // The file name depends on the platform and on the version numbers from MWMCRVersion.
            String libName = getProxyLibraryName();
            
            // Check whether the proxy library is in any of the platform-specific runtime paths.
            //  - On Windows, check the "PATH".
            //  - On Mac, check the "DYLD_LIBRARY_PATH".
            //  - On *nixes (excluding Mac), check the "LD_LIBRARY_PATH".
            
            String envVariable = null;
            if(PlatformInfo.isWindows()) {
                envVariable = "PATH";
            } else if (PlatformInfo.isMacintosh()) {
                envVariable = "DYLD_LIBRARY_PATH";
            } else {
                envVariable = "LD_LIBRARY_PATH";
            }
            
            // Only Windows requires the search-path entry to contain the architecture string.
            // Elsewhere the first entry that holds the library wins.
            boolean checkMatchingArch = PlatformInfo.isWindows();
            String osArch = PlatformInfo.getArch();

            // An unset variable yields null and an empty one has no entries; both go straight to
            // the jar-location check.
            String envVariableContent = System.getenv(envVariable);
            if( (envVariableContent!=null) && (!envVariableContent.isEmpty()) ){
                String[] envVarPaths = envVariableContent.split(File.pathSeparator);
                for(String envVarPath : envVarPaths){
                    File envVarPathFile = new File(envVarPath);
                    File libFile = new File(envVarPathFile, libName);
                    // On Windows, also check if the path contains a matching architecture
                    if(libFile.exists() && (!checkMatchingArch || envVarPath.contains(osArch))){
                        return envVarPath;
                    }
                }
            }
            
            // Check whether the component embedded in a jar itself, and that component has colocated runtime libraries.
            // URLDecoder.decode is needed to properly handle file paths containing spaces
            try {
                    // The code source URL path uses '/' separators on every platform, which is why
                    // the search string below uses '/'.
                    String codeLocationPath = URLDecoder.decode(MCRConfiguration.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
                    String jarSubDir = "/toolbox/javabuilder/jar";

                    int jarDirEndIndex = codeLocationPath.indexOf(jarSubDir);

                    // Requires a match after the start, so a path beginning with the subdirectory,
                    // which would leave an empty prefix, is rejected. For example,
                    // "/opt/app/toolbox/javabuilder/jar/x.jar" gives "/opt/app/runtime/" plus the
                    // architecture.
                    if(jarDirEndIndex > 0){
                            String runtimeDir = codeLocationPath.substring(0,jarDirEndIndex)+"/runtime/"+PlatformInfo.getArch();
                            File libFile = new File(new File(runtimeDir), libName);
                            if(libFile.exists()){
                                    return runtimeDir;
                            }
                    }
            } catch(Exception e) {

            }
            
            
            // Any exception in the jar-location check is ignored, and the search falls through to
            // this error. The message reports the release from the first two version numbers, for
            // example "9.2".
            int mcrVersionNums[] = MWMCRVersion.getMCRVersionNums();
            String mcrVersion = mcrVersionNums[0] + "." + mcrVersionNums[1];
			throw new UnsatisfiedLinkError("Failed to find the required library "+ libName +" on java.library.path.\n"+
                    "This library is typically installed along with MATLAB or the MATLAB Runtime. Its absence may indicate an issue with that installation or \n"+
					"the current path configuration, or a mismatch with the architecture of the Java interpreter on the path.\n"+
                    "MATLAB Runtime version this component is attempting to use: " + mcrVersion +".\n"+ 
					 "Java interpreter architecture: " + osArch + ".\n" );

        }

        static final String VALUE = get();
    }
    
    private static class ProxyLibraryName {
        private static String get() {
            
            String versionString = null;
            
            int mcrVersion[] = MWMCRVersion.getMCRVersionNums();
            int releaseNumber = mcrVersion[0];
            int updateNumericVersion = mcrVersion[1];
            int updateVersion = mcrVersion[2];

            // An update number of zero adds no suffix. Otherwise the update is appended after "_"
            // on Windows and after "." elsewhere.
            String updateExtension = (updateVersion==0) ? "" :  "_"+Integer.toString(updateVersion);
            String updateDotExtension = (updateVersion==0) ? "" :  "."+Integer.toString(updateVersion);

            
            // With version 9, 2, 0 the names are "mclmcrrt9_2.dll", "libmwmclmcrrt.9.2.dylib" and
            // "libmwmclmcrrt.so.9.2". An update of 1 would give "mclmcrrt9_2_1.dll" and
            // "libmwmclmcrrt.so.9.2.1".
            if(PlatformInfo.isWindows()) {
                versionString = "mclmcrrt" + releaseNumber +"_"+updateNumericVersion+updateExtension+".dll";
            } else if (PlatformInfo.isMacintosh()) {
                 versionString = "libmwmclmcrrt."+releaseNumber+"."+updateNumericVersion +updateDotExtension+".dylib";
            } else {
                 versionString = "libmwmclmcrrt.so."+releaseNumber+"."+updateNumericVersion +updateDotExtension;
            }

            return versionString;
        }

        static final String VALUE = get();
            
    }
    
    /**
     * The library name of a particular Java MCR version.
     */
    public static String getProxyLibraryName() {
        return ProxyLibraryName.VALUE;
    }
     
    /**
     * Returns whether the component should use System.load/loadLibrary calls.
     * We will use System.loadLibrary functions by default on Windows. 
     */
     public static boolean useSystemLoadLibrary() {
         String libMethod = System.getProperty("mathworks.LibraryLoadMethod");
         
        // If the user has not set anything, default to System.load/loadLibrary on Windows and custom load otherwise.
         if(null == libMethod) {
             return PlatformInfo.isWindows();
        }
        else {
            // The comparison ignores case, so "System" also selects System.load. Any other value,
            // including an empty one, selects the custom load on every platform.
            return "system".equals(libMethod.toLowerCase());
        }
     }
     
    /**
     * Not a compile-time constant. It is set when MCRConfiguration is initialized, which happens
     * before any holder class can use it.
     */
    private static final String SLASH = System.getProperty("file.separator");
}
