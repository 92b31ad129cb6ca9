package com.mathworks.mde.difftool;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.File;
import java.util.List;

/**
 * The comparison actions of the file browser's entries.
 */
public class DiffActionProvider {

    /**
     * The files to compare: those selected in the file browser's input last set.
     */
    public static class DocumentDiffToolInfo implements SelectedFilesDiffToolInfo {
        private volatile ActionInput fInput;

        public void setInput(ActionInput input) {
            fInput = input;
        }

        @Override
        public File[] getFiles() {
            final ActionInput input = fInput;
            if (input == null) {
                return new File[0];
            }
            final List<FileSystemEntry> selection = input.getSelection();
            final File[] files = new File[selection.size()];
            for (int i = 0; i < files.length; i++) {
                files[i] = selection.get(i).getLocation().toFile();
            }
            return files;
        }
    }
}
