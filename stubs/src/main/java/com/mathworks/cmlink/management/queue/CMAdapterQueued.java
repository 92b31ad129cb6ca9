package com.mathworks.cmlink.management.queue;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/* Stand-in for the host's source-control link library (not in any part): an adapter whose source-control operations run through a queue, one at a time. */
public class CMAdapterQueued implements InternalCMAdapter {

    private final InternalCMAdapter fAdapter;
    private final CMQueue fQueue;

    public CMAdapterQueued(InternalCMAdapter adapter, CMQueue queue) {
        fAdapter = adapter;
        fQueue = queue;
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.connect();
            return null;
        });
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.disconnect();
            return null;
        });
    }

    @Override
    public boolean isReady() {
        return fAdapter.isReady();
    }

    @Override
    public String getShortSystemName() {
        return fAdapter.getShortSystemName();
    }

    @Override
    public String getSystemName() {
        return fAdapter.getSystemName();
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory widgetFactory) {
        fAdapter.buildCustomActions(widgetFactory);
    }

    @Override
    public void buildCustomFileActions(InternalCustomizationFileActionFactory factory) {
        fAdapter.buildCustomFileActions(factory);
    }

    @Override
    public boolean isFeatureSupported(AdapterSupportedFeature feature) {
        return fAdapter.isFeatureSupported(feature);
    }

    @Override
    public Collection<String> getForbiddenFileNames() {
        return fAdapter.getForbiddenFileNames();
    }

    @Override
    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException {
        return fQueue.execute(() -> fAdapter.isStored(files));
    }

    @Override
    public boolean canCommitEmpty() throws ConfigurationManagementException {
        return fAdapter.canCommitEmpty();
    }

    @Override
    public String getRepositorySpecifier(File file) throws ConfigurationManagementException {
        return fQueue.execute(() -> fAdapter.getRepositorySpecifier(file));
    }

    @Override
    public Map<File, InternalFileState> getFileState(Collection<File> files) throws ConfigurationManagementException {
        return fQueue.execute(() -> fAdapter.getFileState(files));
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(File root) throws ConfigurationManagementException {
        return fQueue.execute(() -> fAdapter.getStateForAllKnownFilesRecursively(root));
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.add(files);
            return null;
        });
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.remove(files);
            return null;
        });
    }

    @Override
    public void moveFile(File source, File destination) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.moveFile(source, destination);
            return null;
        });
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.checkout(files);
            return null;
        });
    }

    @Override
    public void uncheckout(Collection<File> files, Attribute[] attributes) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.uncheckout(files, attributes);
            return null;
        });
    }

    @Override
    public void checkin(File file, String comment) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.checkin(file, comment);
            return null;
        });
    }

    @Override
    public void checkin(Collection<File> files, String comment) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.checkin(files, comment);
            return null;
        });
    }

    @Override
    public void resolveConflict(File file) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.resolveConflict(file);
            return null;
        });
    }

    @Override
    public void update(File root) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.update(root);
            return null;
        });
    }

    @Override
    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.getLatest(files);
            return null;
        });
    }

    @Override
    public String getInitialCheckinMessage() throws ConfigurationManagementException {
        return fQueue.execute(() -> fAdapter.getInitialCheckinMessage());
    }

    @Override
    public Collection<File> writeAuxFiles() throws ConfigurationManagementException {
        return fQueue.execute(() -> fAdapter.writeAuxFiles());
    }

    @Override
    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException {
        return fQueue.execute(() -> fAdapter.listRevisions(file));
    }

    @Override
    public void export(File file, Revision revision, File target) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            fAdapter.export(file, revision, target);
            return null;
        });
    }
}
