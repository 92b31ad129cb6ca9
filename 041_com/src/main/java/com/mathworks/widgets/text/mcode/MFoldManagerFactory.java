package com.mathworks.widgets.text.mcode;

import org.netbeans.spi.editor.fold.FoldManager;
import org.netbeans.spi.editor.fold.FoldManagerFactory;

/**
 * FoldManagerFactory for returning the M-File specific FoldManager
 */
public class MFoldManagerFactory implements FoldManagerFactory
{
    /**
     * Read on each createFoldManager call, so a change affects only managers created afterwards.
     */
    private static boolean sTesting = false;

    public FoldManager createFoldManager()
    {
        // If testing, use synchronous execution for updating the folds
        return new MFoldManager(sTesting, getPriority());
    }

    /**
     * Set to true for unit testing to use synchronous mode
     * @param isTesting
     */
    public static void setTesting(boolean isTesting)
    {
        sTesting = isTesting;
    }

    /**
     * Get the priority that determines which MFoldTypes this FoldManagerFactory is responsible for
     *
     * @return the priority for the MFoldManager's fold types
     */
    protected MFoldType.Priority getPriority()
    {
        return MFoldType.Priority.PRIMARY;
    }
}
