/*
 * Declares the operations run against a selected License: connecting, validating, refreshing and
 * deactivating it, checking beforehand whether each is allowed, and reading, writing, copying or
 * deleting license files.
 */
package com.mathworks.vrd.model;

import com.mathworks.mlwebservices.Service;
import com.mathworks.vrd.license.License;

import java.io.File;
import java.util.Collection;

public interface VRDModel {
    /**
     * The methods that may block declare InterruptedException, so callers must handle interruption
     * of the waiting thread.
     */
    boolean connectNow() throws InterruptedException;
    /**
     * Unlike the other actions, validation reports an int rather than a boolean.
     */
    int validate(License selectedLicense) throws InterruptedException;
    String refresh(License selectedLicense) throws InterruptedException;
    boolean deactivate(License selectedLicense) throws InterruptedException;
    
    boolean writeStringToLicenseFile(String licenseText, File destinationFile);
    String getDeactivationString(License selectedLicense) throws Exception;
    String getPrefString(License selectedLicense);
    
    boolean copyFile(File source, File dest);
    boolean deleteLicenseFile(File file);
    boolean checkCanWrite(File file);
    
    boolean canValidate(License selectedLicense);
    boolean canRefresh(License selectedLicense);
    boolean canDeactivate(License selectedLicense);
    File getCurrentLicenseFile(License selectedLicense);
    Collection<File> getAllLicenseFiles(License selectedLicense) throws InterruptedException;
    Service getService();
}
