/*
 * Builds LoadedFile entries from the MATLAB editor's open editors, using the short name as file
 * name and the long name as path. Blocking statuses come from the editor's dirty flag, with
 * simulating always false. Each entry therefore lists ReadOnly, preceded by Dirty when the editor
 * has unsaved changes, and never Simulating.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.filechangedlistener;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.filemanagment.LoadedFile;
import com.mathworks.toolbox.slproject.project.filemanagment.closablestatus.BlockingStatusFactory;

import java.util.Collection;

public class MatlabEditorLoadedFileListQuery implements LoadedFileListQuery
{
    public Collection<LoadedFile> getLoadedFiles()
    {
        return ListTransformer.transform(
                MatlabEditorApplication.getInstance().getOpenEditors(),
                new SafeTransformer<Editor, LoadedFile>()
                {
                    public LoadedFile transform(Editor editor)
                    {
                        return new LoadedFile(
                                editor.getShortName(),
                                editor.getLongName(),
                                BlockingStatusFactory.create(false, editor.isDirty()));
                    }
                }
        );
    }
}
