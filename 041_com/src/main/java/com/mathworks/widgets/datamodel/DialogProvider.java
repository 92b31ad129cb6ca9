package com.mathworks.widgets.datamodel;

import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.io.File;

/**
 * Used by AbstractFileBackingStore. A null from selectFile is treated as a canceled save.
 */
public interface DialogProvider
{
    /**
     * Should allow file to be selected and return the selection.
     * 
     * @param parent
     * @param title
     */
    File selectFile(final Component parent, final String title);
    
    /**
     * Only OVERWRITE and SAVE_AS lead anywhere; any other option cancels the save.
     */
    Dialogs.Option showOverwriteSaveAsCancel(final Component parent, final File file, final String title);

}
