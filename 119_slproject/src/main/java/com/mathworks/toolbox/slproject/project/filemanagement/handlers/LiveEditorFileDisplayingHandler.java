/*
 * Shows a file in a live editor client. accept delegates to a LiveEditorPredicate that the handler
 * holds for its whole lifetime. handle reuses an open client that LiveEditorUtils finds, or
 * otherwise asks LiveEditorApplication to open one. It then submits bringToFront to
 * ProjectExecutor and returns without waiting.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

import com.mathworks.mde.liveeditor.LiveEditorApplication;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.LiveEditorUtils;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;

public class LiveEditorFileDisplayingHandler implements FileDisplayingHandler
{
    /**
     * Created once per handler and reused for every accept call.
     */
    private final LiveEditorUtils.LiveEditorPredicate fPredicate = new LiveEditorUtils.LiveEditorPredicate();

    @Override
    public boolean accept(File file)
    {
        return fPredicate.evaluate(file);
    }

    @Override
    public void handle(File file,
                       Collection<WarningListener> warningListeners,
                       Collection<FileManagerActionListener> actionListeners) throws ProjectException
    {
        LiveEditorClient liveEditor = LiveEditorUtils.findLiveEditorClientIfAny(file);
        if(liveEditor == null)
        {
            liveEditor = LiveEditorApplication.getInstance().openLiveEditorClient(file);
        }

        // Guards against a null result from openLiveEditorClient; in that case nothing is shown
        // and no error is raised.
        if(liveEditor != null)
        {
            bringToFrontOutOfSwingThread(liveEditor);
        }
    }

    private void bringToFrontOutOfSwingThread(final LiveEditorClient client)
    {
        // bringToFront runs on a ProjectExecutor thread, so handle can return before the client is
        // raised.
        ProjectExecutor.getInstance().submit(new Runnable()
        {
            @Override
            public void run()
            {
                client.bringToFront();
            }
        });
    }
}
