package com.mathworks.mde.difftool;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mde.autosave.AutoSaveUtils;

import java.awt.Component;
import java.io.File;
import java.util.List;

/**
 * The comparison actions of the file browser's entries.
 */
public class DiffActionProvider {

    /**
     * The files to compare: those selected in the file browser's input last set. A single selected
     * file is compared as it is on disk.
     */
    public static class DocumentDiffToolInfo implements SelectedFilesDiffToolInfo, FileDiffToolInfo {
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

        /**
         * @return the single selected file, or null
         */
        @Override
        public File getFile() {
            final File[] files = getFiles();
            return files.length == 1 ? files[0] : null;
        }

        /**
         * @return the selected file's autosave copy where autosave keeps it, or null when there is none
         */
        @Override
        public File getAutoSaveFile() {
            final File file = getFile();
            final File autoSaveFile = file == null ? null
                    : AutoSaveUtils.translateToAutoSaveFile(file.getName(), file.getAbsoluteFile().getParent());
            return autoSaveFile != null && autoSaveFile.exists() ? autoSaveFile : null;
        }

        @Override
        public Component getComponentForDialog() {
            return null;
        }

        @Override
        public void executeDiffRunnable(Runnable runnable) {
            runnable.run();
        }

        @Override
        public boolean isDirty() {
            return false;
        }

        @Override
        public boolean isBuffer() {
            return false;
        }

        @Override
        public boolean isSingleFileActive() {
            return getFile() != null;
        }
    }
}
