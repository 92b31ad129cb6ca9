package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.io.FilenameUtils;

public class LiveEditorUtils {

    private LiveEditorUtils() {
    }

    /**
     * Matches on the "mlx" extension of the file name only. The comparison is case-sensitive, so
     * "a.MLX" does not match.
     */
    public static class LiveEditorPredicate implements Predicate<File> {
        @Override
        public boolean evaluate(final File aFile) {
            return FilenameUtils.isExtension(aFile.getName(), "mlx");
        }
    }

    /**
     * Find the instance of a Live Editor client for the given file
     *
     * @return The instance of LiveEditorClient for the given file or {@code null} if not found
     */
    public static LiveEditorClient findLiveEditorClientIfAny(File aFile)
    {
        return LiveEditorApplication.findLiveEditorClient(new FileStorageLocation(aFile));
    }
    
    /**
     * Close the Live Editor without prompting.
     * @param aFile liveeditor file
     * @throws ProjectException when fail to close.
     */
    public static void close(final File aFile) throws ProjectException
    {
        // The lookup and the close both run on the Swing event dispatch thread.
        ProjectThreadUtils.callOnEDT(new Runnable()
        {
            @Override
            public void run()
            {
                final LiveEditorClient liveEditorClient = LiveEditorUtils.findLiveEditorClientIfAny(aFile);

                // When no Live Editor client has the file open, nothing happens and no exception
                // is thrown.
                if (liveEditorClient != null)
                {
                    liveEditorClient.closeNoPrompt();
                }
            }
        });
    }

}
