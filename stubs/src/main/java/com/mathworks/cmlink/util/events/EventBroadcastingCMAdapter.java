package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.status.CMStatusChangeServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the host's source-control link library (not in any part): an adapter that runs each operation on the adapter it wraps, then tells its listeners and
   the status server which files changed. */
public class EventBroadcastingCMAdapter implements InternalCMAdapter {

    private final InternalCMAdapter fAdapter;
    private final CMStatusChangeServer fStatusServer;
    private final Collection<CMEventListener> fListeners = new CopyOnWriteArrayList<>();

    public EventBroadcastingCMAdapter(InternalCMAdapter adapter, CMStatusChangeServer statusServer) {
        fAdapter = adapter;
        fStatusServer = statusServer;
    }

    public void addListener(CMEventListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(CMEventListener listener) {
        fListeners.remove(listener);
    }

    public void dispatchFileStatusChangeEvent(Collection<File> files) {
        for (CMEventListener listener : fListeners) {
            listener.fileStatusChanged(files);
        }
        fStatusServer.statusChanged();
    }

    private void dispatchFileContentChangeEvent(Collection<File> files) {
        for (CMEventListener listener : fListeners) {
            listener.fileContentChanged(files);
        }
        fStatusServer.statusChanged();
    }

    private void dispatchAllChangedEvent() {
        for (CMEventListener listener : fListeners) {
            listener.allFileStatusAndContentChanged();
        }
        fStatusServer.statusChanged();
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        fAdapter.connect();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        fAdapter.disconnect();
    }

    @Override
    public boolean isReady() {
        return fAdapter.isReady();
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
    public String getSystemName() {
        return fAdapter.getSystemName();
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
        return fAdapter.isStored(files);
    }

    @Override
    public boolean canCommitEmpty() throws ConfigurationManagementException {
        return fAdapter.canCommitEmpty();
    }

    @Override
    public String getRepositorySpecifier(File file) throws ConfigurationManagementException {
        return fAdapter.getRepositorySpecifier(file);
    }

    @Override
    public Map<File, InternalFileState> getFileState(Collection<File> files) throws ConfigurationManagementException {
        return fAdapter.getFileState(files);
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(File root) throws ConfigurationManagementException {
        return fAdapter.getStateForAllKnownFilesRecursively(root);
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException {
        fAdapter.add(files);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        fAdapter.remove(files);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void moveFile(File source, File destination) throws ConfigurationManagementException {
        fAdapter.moveFile(source, destination);
        dispatchFileContentChangeEvent(Arrays.asList(source, destination));
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException {
        fAdapter.checkout(files);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void uncheckout(Collection<File> files, Attribute[] attributes) throws ConfigurationManagementException {
        fAdapter.uncheckout(files, attributes);
        dispatchFileContentChangeEvent(files);
    }

    @Override
    public void checkin(File file, String comment) throws ConfigurationManagementException {
        fAdapter.checkin(file, comment);
        dispatchAllChangedEvent();
    }

    @Override
    public void checkin(Collection<File> files, String comment) throws ConfigurationManagementException {
        fAdapter.checkin(files, comment);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void resolveConflict(File file) throws ConfigurationManagementException {
        fAdapter.resolveConflict(file);
        dispatchFileStatusChangeEvent(Arrays.asList(file));
    }

    @Override
    public String getShortSystemName() {
        return fAdapter.getShortSystemName();
    }

    @Override
    public void update(File root) throws ConfigurationManagementException {
        fAdapter.update(root);
        dispatchAllChangedEvent();
    }

    @Override
    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        fAdapter.getLatest(files);
        dispatchFileContentChangeEvent(files);
    }

    @Override
    public String getInitialCheckinMessage() throws ConfigurationManagementException {
        return fAdapter.getInitialCheckinMessage();
    }

    @Override
    public Collection<File> writeAuxFiles() throws ConfigurationManagementException {
        Collection<File> files = new ArrayList<>(fAdapter.writeAuxFiles());
        dispatchFileContentChangeEvent(files);
        return files;
    }

    @Override
    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException {
        return fAdapter.listRevisions(file);
    }

    @Override
    public void export(File file, Revision revision, File target) throws ConfigurationManagementException {
        fAdapter.export(file, revision, target);
    }
}
