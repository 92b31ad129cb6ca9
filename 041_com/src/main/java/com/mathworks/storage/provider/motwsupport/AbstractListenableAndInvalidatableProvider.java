/*
 * Tells registered folder listeners, off the calling thread, when a storage provider creates or
 * removes a folder. Subclasses call fireFolderCreated or fireFolderRemoved. Each registered
 * listener gets its own Runnable, submitted to the executor given to the constructor, so the
 * executor decides when and in what order listener code runs. dispose shuts that executor down, so
 * it belongs at the end of the provider's life.
 */
package com.mathworks.storage.provider.motwsupport;

import com.mathworks.storage.provider.AbstractProvider;
import com.mathworks.storage.provider.StorageURI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AbstractListenableAndInvalidatableProvider extends AbstractProvider implements ListenableAndInvalidatableProvider
{
    /**
     * Copy-on-write, so each fire loop walks a snapshot: a listener added during a loop misses
     * that event, and add or remove needs no locking against firing.
     */
    private final List<FolderListener> fListeners = new CopyOnWriteArrayList<FolderListener>();
    /**
     * Supplied by the caller but shut down by dispose, so this class takes over its lifetime.
     */
    private final ExecutorService fListenerExecutor;

    public AbstractListenableAndInvalidatableProvider(ExecutorService listenerExecutor)
    {
        fListenerExecutor = listenerExecutor;
    }

    protected void fireFolderCreated(StorageURI path)
    {

        // One task per listener: with a multi-threaded executor two listeners may be notified at
        // the same time, and a slow listener does not hold up the caller.
        for (FolderListener listener : fListeners)
        {
            fListenerExecutor.execute(new FireFolderCreated(listener, path));
        }
    }

    protected void fireFolderRemoved(StorageURI path)
    {
        for (FolderListener listener : fListeners)
        {
            fListenerExecutor.execute(new FireFolderRemoved(listener, path));
        }
    }

    public void addFolderListener(FolderListener listener)
    {
        // A listener added twice is kept twice and so is notified twice per event; remove drops
        // only one occurrence.
        fListeners.add(listener);
    }

    public void removeFolderListener(FolderListener listener)
    {
        fListeners.remove(listener);
    }

    public void dispose()
    {
        PackageLogger.LOGGER.fine("Disposing of AbstractListenableAndInvalidatableProvider");

        // Shutdown our listener executor
        fListenerExecutor.shutdownNow();
        // shutdownNow discards queued notifications that have not started and interrupts running
        // ones; the bounded wait below limits how long dispose blocks.
        try
        {
            // Give listeners up to 10 seconds to finish before just moving on
            fListenerExecutor.awaitTermination(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            // Reinterrupt the thread
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Captures the listener and path at fire time, so the task delivers exactly that event when
     * the executor runs it.
     */
    private static abstract class FireFolderListener implements Runnable
    {
        protected final FolderListener fListener;
        protected final StorageURI fPath;

        private FireFolderListener(FolderListener listener, StorageURI path)
        {
            fPath = path;
            fListener = listener;
        }
    }

    private static class FireFolderCreated extends FireFolderListener
    {
        private FireFolderCreated(FolderListener listener, StorageURI path)
        {
            super(listener, path);
        }

        public void run()
        {
            fListener.folderCreated(fPath);
        }
    }

    private static class FireFolderRemoved extends FireFolderListener
    {
        private FireFolderRemoved(FolderListener listener, StorageURI path)
        {
            super(listener, path);
        }

        public void run()
        {
            fListener.folderRemoved(fPath);
        }
    }
}
