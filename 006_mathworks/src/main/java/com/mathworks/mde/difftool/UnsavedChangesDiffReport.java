package com.mathworks.mde.difftool;

import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

/**
 * Compares the unsaved text of an open document with its file on disk. The text is written to a
 * temporary file, and the two files are compared like in FileDiffReport.
 */
class UnsavedChangesDiffReport extends DiffReport {
    private final String fFileName;
    private final String fUnsavedText;
    private boolean fTextOnLeft = true;
    private File fTextFile;

    UnsavedChangesDiffReport(String absoluteFileName, String unsavedText, int numChars) {
        super("unsavedChangesDiffReport", numChars); //$NON-NLS-1$
        fFileName = absoluteFileName;
        fUnsavedText = unsavedText;
        // The unsaved text does not change, so there is nothing to reload.
        disableReloadAction();
    }

    protected String getTitle() {
        return MessageFormat.format(DiffToolUtils.intlString("container.unsavedChangesDiffName"), //$NON-NLS-1$
                FileUtils.truncatePathname(fFileName));
    }

    protected String getShortTitle() {
        return MessageFormat.format(DiffToolUtils.intlString("container.unsavedChangesDiffName"), //$NON-NLS-1$
                DiffToolUtils.getFileName(fFileName));
    }

    protected void swapLeftToRight() {
        fTextOnLeft = !fTextOnLeft;
    }

    protected void updateDiffReport() {
        if (!DiffToolUtils.fileExistsAndIsFile(fFileName)) {
            showErrorMessage(MessageFormat.format(DiffToolUtils.intlString("message.FileMissing"), fFileName)); //$NON-NLS-1$
            return;
        }
        try {
            if (fTextFile == null) {
                File file = File.createTempFile("unsaved", "_" + DiffToolUtils.getFileName(fFileName)); //$NON-NLS-1$ //$NON-NLS-2$
                file.deleteOnExit();
                Writer writer = new OutputStreamWriter(new FileOutputStream(file));
                try {
                    writer.write(fUnsavedText);
                } finally {
                    writer.close();
                }
                fTextFile = file;
            }
        } catch (IOException e) {
            showErrorMessage(e.getMessage());
            return;
        }
        String textFile = fTextFile.getAbsolutePath();
        eval("visdiff", fTextOnLeft ? new Object[] {textFile, fFileName, getNumChars()} //$NON-NLS-1$
                                    : new Object[] {fFileName, textFile, getNumChars()});
    }

    protected void cleanup() {
        if (fTextFile != null) {
            fTextFile.delete();
        }
        super.cleanup();
    }
}
