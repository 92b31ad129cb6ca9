package com.mathworks.cmlink.util.behaviour;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/* Stand-in for the host's source-control link library (not in any part): adds to and removes from source control the files under its adapter's sandbox that the
   adapter tracks, or does not yet track; a file's current revision is its state's, else the newest the adapter lists. */
public class BasicCMActionManager implements CMActionManager {

    private final InternalCMAdapter fAdapter;

    public BasicCMActionManager(InternalCMAdapter adapter) {
        fAdapter = adapter;
    }

    @Override
    public void add(Collection<File> files, File relativeTo) throws ConfigurationManagementException {
        Collection<File> untracked = new ArrayList<>();
        Map<File, InternalFileState> states = fAdapter.getFileState(files);
        for (File file : files) {
            InternalFileState state = states.get(file);
            if (state == null || state.getLocalStatus() == LocalStatus.NOT_UNDER_CM) {
                untracked.add(file);
            }
        }
        if (!untracked.isEmpty()) {
            fAdapter.add(untracked);
        }
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        Collection<File> tracked = new ArrayList<>();
        Map<File, InternalFileState> states = fAdapter.getFileState(files);
        for (File file : files) {
            InternalFileState state = states.get(file);
            if (state != null && state.getLocalStatus() != LocalStatus.NOT_UNDER_CM) {
                tracked.add(file);
            }
        }
        if (!tracked.isEmpty()) {
            fAdapter.remove(tracked);
        }
    }

    @Override
    public Revision getCurrentRevision(File file) throws ConfigurationManagementException {
        Map<File, InternalFileState> states = fAdapter.getFileState(java.util.Collections.singleton(file));
        InternalFileState state = states.get(file);
        if (state != null && state.getRevision() == null && fAdapter.isFeatureSupported(AdapterSupportedFeature.LIST_REVISIONS)) {
            Collection<Revision> revisions = fAdapter.listRevisions(file);
            return revisions.isEmpty() ? null : revisions.iterator().next();
        }
        return state == null ? null : state.getRevision();
    }
}
