/*
 * Tracks files open in the MATLAB editor and refreshes its snapshot whenever an editor opens,
 * closes or raises an event. After registerListeners subscribes to the editor group, each opened
 * editor gets the shared event listener and is remembered in fListenedEditors, so dispose can
 * detach it later. Every callback refreshes synchronously on the calling thread, and the snapshot
 * comes from MatlabEditorLoadedFileListQuery.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mde.editor.EditorGroup;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyMATLAB;
import com.mathworks.toolbox.slproject.project.filemanagment.LoadedFile;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MatlabEditorFileList extends AbstractLoadedFileList
{
    private final LoadedFileListQuery fQuery = new MatlabEditorLoadedFileListQuery();

    private final EditorApplicationListener fEditorApplicationListener;
    private final EditorEventListener fEditorEventListener = new FileChangedEventListener();

    /**
     * The set is copy-on-write, so dispose iterates a fixed copy even if editor callbacks add or
     * remove entries meanwhile.
     */
    private final Set<Editor> fListenedEditors = new CopyOnWriteArraySet<Editor>();

    public MatlabEditorFileList(FileListUpdatedListener listener)
    {
        super(listener);
        fEditorApplicationListener = new EditorApplicationListener()
        {
            public void editorOpened(Editor editor)
            {
                editor.addEventListener(fEditorEventListener);
                // The editor is tracked so that dispose can detach the listener later.
                fListenedEditors.add(editor);
                refreshManagedFilesAndWait();
            }

            public void editorClosed(Editor editor)
            {
                editor.removeEventListener(fEditorEventListener);
                fListenedEditors.remove(editor);
                refreshManagedFilesAndWait();
            }
        };
    }

    private class FileChangedEventListener implements EditorEventListener
    {
        public void eventOccurred(EditorEvent event)
        {
            refreshManagedFilesAndWait();
        }
    }

    @Override
    @ThreadCheck(access = OnlyMATLAB.class)
    public void registerListeners()
    {
        // The initial snapshot is taken before subscribing, so the list is filled even if no
        // editor opens or closes afterwards.
        refreshManagedFilesAndWait();
        EditorGroup.getInstance().addEditorApplicationListener(fEditorApplicationListener);
    }

    @Override
    protected Collection<LoadedFile> getLoadedFiles()
    {
        return fQuery.getLoadedFiles();
    }

    @Override
    @ThreadCheck(access = OnlyMATLAB.class)
    public void dispose()
    {
        super.dispose();
        // Clears the snapshot first and then stops listening for editor open, close and change events.
        EditorGroup.getInstance().removeEditorApplicationListener(fEditorApplicationListener);
        // Detaches the event listener from every editor tracked since registration, then forgets
        // them all.
        for (Editor editor : fListenedEditors)
        {
            editor.removeEventListener(fEditorEventListener);
        }
        fListenedEditors.clear();
    }
}
