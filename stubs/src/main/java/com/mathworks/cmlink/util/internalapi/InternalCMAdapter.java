package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/* Stand-in for the host's source-control link library (not in any part): the operations of a source-control system on the files of a sandbox. */
public interface InternalCMAdapter extends InternalCMInteractor {

    enum Attribute {
        FORCE
    }

    String getSystemName();

    void buildCustomFileActions(InternalCustomizationFileActionFactory factory);

    boolean isFeatureSupported(AdapterSupportedFeature feature);

    Collection<String> getForbiddenFileNames();

    Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException;

    boolean canCommitEmpty() throws ConfigurationManagementException;

    String getRepositorySpecifier(File file) throws ConfigurationManagementException;

    Map<File, InternalFileState> getFileState(Collection<File> files) throws ConfigurationManagementException;

    Map<File, InternalFileState> getStateForAllKnownFilesRecursively(File root) throws ConfigurationManagementException;

    void add(Collection<File> files) throws ConfigurationManagementException;

    void remove(Collection<File> files) throws ConfigurationManagementException;

    void moveFile(File source, File destination) throws ConfigurationManagementException;

    void checkout(Collection<File> files) throws ConfigurationManagementException;

    void uncheckout(Collection<File> files, Attribute[] attributes) throws ConfigurationManagementException;

    void checkin(File file, String comment) throws ConfigurationManagementException;

    void checkin(Collection<File> files, String comment) throws ConfigurationManagementException;

    void resolveConflict(File file) throws ConfigurationManagementException;

    void update(File root) throws ConfigurationManagementException;

    void getLatest(Collection<File> files) throws ConfigurationManagementException;

    String getInitialCheckinMessage() throws ConfigurationManagementException;

    Collection<File> writeAuxFiles() throws ConfigurationManagementException;

    Collection<Revision> listRevisions(File file) throws ConfigurationManagementException;

    /** Writes the file's text at the revision to the target file. */
    void export(File file, Revision revision, File target) throws ConfigurationManagementException;

}
