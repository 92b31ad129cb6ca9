/*
 * Passes every FileSystemTransaction operation straight to a wrapped transaction, changing neither
 * arguments nor results, so a subclass can override just the operations it needs to intercept.
 * Exceptions thrown by the delegate reach the caller unchanged.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class FileSystemTransactionDecorator implements FileSystemTransaction
{
    /**
     * The transaction that does all the real work. Closing this decorator closes it.
     */
    private final FileSystemTransaction fDelegate;

    public FileSystemTransactionDecorator(final FileSystemTransaction delegate) 
    {
        fDelegate = delegate;
    }

    /**
     * Reports the delegate's file system; the decorator has no file system of its own.
     */
    public FileSystem getSystem()
    {
        return fDelegate.getSystem();
    }

    public OutputStream getOutputStream(final FileLocation location) throws IOException
    {
        return fDelegate.getOutputStream(location);
    }

    public void setPermissions(final FileLocation targetLocation, final long permissions) throws IOException
    {
        fDelegate.setPermissions(targetLocation, permissions);
    }

    public void createDirectory(final FileLocation location) throws IOException
    {
        fDelegate.createDirectory(location);
    }

    public void delete(final FileLocation location, final boolean recursively) throws IOException
    {
        fDelegate.delete(location, recursively);
    }

    /**
     * The bulk delete forwards the progress component, the stop predicate and the per-location
     * callback as given. A subclass that overrides it must pass them on, or stopping and deletion
     * reporting are lost.
     */
    public void delete(final Component progressMonitoringComponent, final List<FileLocation> path, final boolean deleteFolderContents, final Predicate<FileSystemEntry> stopCallback,
            final AsyncReceiver<FileLocation> deletionCallback) throws IOException
    {
        fDelegate.delete(progressMonitoringComponent, path, deleteFolderContents, stopCallback, deletionCallback);
    }

    public void move(final FileLocation entry, final FileLocation newLocation) throws IOException
    {
        fDelegate.move(entry, newLocation);
    }

    public void copy(final FileLocation entry, final FileLocation newLocation) throws IOException
    {
        fDelegate.copy(entry, newLocation);
    }

    /**
     * Ending the transaction depends on this forward, so an override must still call through to
     * the delegate.
     */
    public void close() throws IOException
    {
        fDelegate.close();
    }
}
