package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.util.FileSystemUtils;

import java.io.File;

public class BasicFileMover implements FileMover
{

    /**
     * Moves file from some location to a new target location
     *
     * @param from The File to move
     * @param to   The target location for the Move
     * @throws com.mathworks.toolbox.shared.computils.file.resources.FileException FileException when an exception occurs while moving this file
     */
    @Override
    public void moveFile(final File from, final File to) throws FileException
    {
        // Listeners are notified only after the rename succeeds. A failed move throws before any
        // notification is sent.
        move(from, to);
        //Notify the file system listeners that from was moved to to
        FileSystemUtils.getFileSystemNotifier().moved(from, to);
    }

    private static void move(final File from, final File to) throws FileException
    {
        moveWithFileAPI(from, to);
    }

    private static void moveWithFileAPI(final File from, final File to) throws FileException
    {
        // Five renameTo attempts with a 200 ms sleep after each failure. The sleep also follows
        // the last try, so a failure waits about 1 s before FileException is thrown.
        final int attempts = 5;
        final long delay = 200;

        for (int i = 0; i < attempts; i++)
        {
            if (from.renameTo(to))
            {
                return;
            }
            try
            {
                Thread.sleep(delay);
            }
            catch (final InterruptedException e)
            {
                //Restore the interrupt status and stop retrying
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new FileException("exception.file.move.cant", from.getAbsolutePath(), to.getAbsolutePath());

    }

}
