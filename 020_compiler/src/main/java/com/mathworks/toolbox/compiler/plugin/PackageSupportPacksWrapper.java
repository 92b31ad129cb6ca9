package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.deployment.widgets.SupportPackageData;
import com.mathworks.jmi.Matlab;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;

/**
 * Creates a safe wrapper for copying support package files and directories into the 
 * deployment directory.
 */
public class PackageSupportPacksWrapper {
    private PackageSupportPacks fPackageSupportPacks;
    private ReadableConfiguration fConfiguration;
    private String fTargetKey = null;
    private File   fSupportPackTempDir = null;

    /**
     * Creates the wrapper for coping the support packages into the deployment. It is 
     * recommended to be disposed (using deleteTmpDir) if created even if 
     * prepareSupportPackagesForMccCall is not called.
     * 
     * @param confing configuration containing the files that will be copied. The support
     * packages will be parsed using these file collections as a reference.
     */
    public PackageSupportPacksWrapper (final ReadableConfiguration confing) {
        fTargetKey = confing.getTargetKey();
        fConfiguration = confing;
        // Each entry is parsed separately; one that fails to parse is skipped with a stack trace
        // and does not stop the rest.
        List<String> supportPackInfo = confing.getParamAsStringList("param.support.packages");

        List<SupportPackageData> supportPacks = new ArrayList<SupportPackageData>();
        for (String packInfo : supportPackInfo) {
            try {
                supportPacks.add(new SupportPackageData(packInfo));
            } 
            catch (DataFormatException e) {
                e.printStackTrace();
            }
        }

        // Stays null when no entry parses; prepareSupportPackagesForMccCall then adds nothing and
        // returns null.
        if (!supportPacks.isEmpty()) {
            fPackageSupportPacks = new PackageSupportPacks(supportPacks);
        }
    }

    /**
     * Copies the files and directories of support packages into the intermediate directory
     * and adds the directories included to the mcc options, if there are some enabled
     * support packages
     * 
     * @param options mcc options list, used for addin extra directories 
     * @return error string. If the copy was successful or there were no supportpackages to
     * copy then it is null. 
     */
    public String prepareSupportPackagesForMccCall(List<String> options) {
        String errString = null;
        File interdir = fConfiguration.getParamAsFile("param.intermediate");
        // The directory sits beside the intermediate one, e.g. intermediate /work/out/for_testing
        // gives /work/out/support_packages.
        fSupportPackTempDir = new File(interdir.getParent(), "support_packages");
        // Runs before the enabled check, so output from an earlier build is removed even when
        // nothing will be copied now.
        deleteTmpDir();

        if (fPackageSupportPacks != null  && fPackageSupportPacks.hasEnabledSupportPacks()) {
            // Pruning runs as a MATLAB function, so without MATLAB this returns an error before
            // any directory is created.
            if (!Matlab.isMatlabAvailable()) {
                return CompilerResourceUtils.getString("supportpackage.nomatlab.error");
            }
            fSupportPackTempDir.mkdirs();

            ArrayList<String> listOfFilesAndDirs = new ArrayList<String>();

            // Library and MPS archive targets take their exported files; every other target takes
            // its main files. Resources are appended in both cases.
            if("target.ezdeploy.library".equals(fTargetKey) ||
                    "target.ezdeploy.mps.archive".equals(fTargetKey)  ) {
                for (File fl : fConfiguration.getFileSet("fileset.exports").getFiles()) {
                    listOfFilesAndDirs.add(fl.getAbsolutePath());
                }
            } else {
                //other targets use the main files
                for (File fl : fConfiguration.getFileSet("fileset.main").getFiles()) {
                    listOfFilesAndDirs.add(fl.getAbsolutePath());
                }
            }

            for (File fl : fConfiguration.getFileSet("fileset.resources").getFiles()) {
                listOfFilesAndDirs.add(fl.getAbsolutePath());
            }

            String destDir = fSupportPackTempDir.getAbsolutePath();
            errString = fPackageSupportPacks.copyEnabledSupportPacks(listOfFilesAndDirs, destDir);

            // Null after an error or an empty MATLAB result; then no options are added and
            // errString carries any error.
            List<String> includeDirs = fPackageSupportPacks.getIncludeDirectories();
            // Each directory becomes the pair "-a", dir; two directories add four entries.
            if (includeDirs != null) {

                // Convert the directories to arguments for mcc 
                for (String dir : includeDirs) {
                    // Add to the mcc list
                    options.add("-a");
                    options.add(dir);
                }
            }
        }

        return errString;
    }
    
    /*Deletes the contents of the directory and itself*/
    public void deleteTmpDir() {
        // File.delete only removes an empty directory, so the contents are cleared first. Safe to
        // call before the directory is set or after it is gone.
        if (fSupportPackTempDir != null && fSupportPackTempDir.exists()) {
            try {
                org.apache.commons.io.FileUtils.cleanDirectory(fSupportPackTempDir);
            } catch (IOException e) {
            }
            fSupportPackTempDir.delete();
        }
    }
}
