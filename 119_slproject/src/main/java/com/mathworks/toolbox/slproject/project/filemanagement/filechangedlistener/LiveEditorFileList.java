/*
 * Lists the files open in the Live Editor, building a LoadedFile for each client from its file's
 * name and absolute path, with blocking statuses derived from its dirty flag.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener;

import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorGroup;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.BlockingStatusFactory;

import java.io.File;
import java.util.Collection;

public class LiveEditorFileList implements LoadedFileList {

    @Override
    public Collection<LoadedFile> getLoadedFiles() {
        return ListTransformer.transform(LiveEditorGroup.getInstance().getOpenLiveEditorClients(),
                new SafeTransformer<LiveEditorClient, LoadedFile>() {
            @Override
            public LoadedFile transform(LiveEditorClient client) {
                return createLoadedFile(client);
            }
        });
    }

    private static LoadedFile createLoadedFile(LiveEditorClient client) {
        File file = client.getLiveEditor().getFile();
        // A client whose editor has no backing file yields null instead of a LoadedFile.
        if (file == null) return null;
        // Simulating is never set here, so the statuses are ReadOnly, preceded by Dirty when the
        // client has unsaved changes.
        return new LoadedFile(file.getName(), file.getAbsolutePath(), BlockingStatusFactory.create(false, client.isDirty()));
    }
}
