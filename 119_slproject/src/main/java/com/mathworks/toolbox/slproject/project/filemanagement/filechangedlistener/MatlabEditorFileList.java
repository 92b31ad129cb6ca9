/*
 * Lists the files open in the MATLAB editor, making a LoadedFile for each editor from its short
 * and long names.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.BlockingStatusFactory;

import java.util.Collection;

public class MatlabEditorFileList implements LoadedFileList {

    @Override
    public Collection<LoadedFile> getLoadedFiles() {
        return ListTransformer.transform(MatlabEditorApplication.getInstance().getOpenEditors(),
                new SafeTransformer<Editor, LoadedFile>() {
            @Override
            public LoadedFile transform(Editor editor) {
                // The long name goes where LiveEditorFileList passes the absolute path; the
                // statuses are always ReadOnly, preceded by Dirty when the editor has unsaved
                // changes.
                return new LoadedFile(editor.getShortName(), editor.getLongName(),
                        BlockingStatusFactory.create(false, editor.isDirty()));
            }
        });
    }
}
