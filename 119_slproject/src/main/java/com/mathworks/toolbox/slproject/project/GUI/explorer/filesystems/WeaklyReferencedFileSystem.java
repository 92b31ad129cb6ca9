package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Provides an object that simply forwards requests to a {@link FileSystem} to a weakly referenced object.
 * This can be used by an object to throw an exception if the {@link FileSystem} it relies on has been collected.
 */
public class WeaklyReferencedFileSystem implements FileSystem
{
    /**
     * Only a weak reference, so this wrapper never keeps the target reachable by itself.
     */
    private final WeakReference<FileSystem> fSystem;

    /**
     * Create an instance with a weak reference to a {@link FileSystem}.
     *
     * @param fileSystem weak reference to this object
     */
    public WeaklyReferencedFileSystem(final FileSystem fileSystem)
    {
        fSystem = new WeakReference<FileSystem>(fileSystem);
    }
    
    /**
     * Force the internal reference to be cleared. Use with care!
     */
    public void clearReference()
    {
        // After clearing, the wrapper behaves as if the target were collected, even while other
        // code still holds it.
        fSystem.clear();
    }

    public FileSystemEntry getEntry(final FileLocation location) throws IOException
    {
        // The reference is read once into a local, so the null check and the call act on the same
        // object even if collection happens in between.
        final FileSystem fileSystem = fSystem.get();
        if(fileSystem != null){
            return fileSystem.getEntry(location);
        }

        // Operations that must return a result fail with MissingReferenceException. It is an
        // IOException, so callers' existing IOException handling covers a collected target.
        throw new MissingReferenceException();
    }
    
    public InputStream getInputStream(final FileLocation location) throws IOException
    {
        final FileSystem fileSystem = fSystem.get();
        if(fileSystem != null){
            return fileSystem.getInputStream(location);
        }

        throw new MissingReferenceException();
    }
    
    public boolean exists(final FileLocation location)
    {
        final FileSystem fileSystem = fSystem.get();
        // Boolean queries answer false instead of throwing once the target is gone.
        return ((fileSystem != null) && fileSystem.exists(location));
    }

    public FileSystemEntry followShortcutOrLink(final FileSystemEntry entry) throws IOException
    {
        final FileSystem fileSystem = fSystem.get();
        if(fileSystem != null){
            return fileSystem.followShortcutOrLink(entry);
        }

        throw new MissingReferenceException();
    }

    public FileList getList(final FileLocation location) throws IOException
    {
        final FileSystem fileSystem = fSystem.get();
        if(fileSystem != null){
            return fileSystem.getList(location);
        }

        throw new MissingReferenceException();
    }

    public FileList search(final FileLocation location, final SearchCriteria criteria, final Predicate<FileSystemEntry> predicate) throws IOException
    {
        final FileSystem fileSystem = fSystem.get();
        if(fileSystem != null){
            return fileSystem.search(location, criteria, predicate);
        }

        throw new MissingReferenceException();
    }

    public boolean isReadOnly(final FileLocation location)
    {
        final FileSystem fileSystem = fSystem.get();
        return ((fileSystem != null) && fileSystem.isReadOnly(location));
    }

    public FileSystemTransaction createTransaction() throws IOException
    {
        final FileSystem fileSystem = fSystem.get();
        if(fileSystem != null){
            return fileSystem.createTransaction();
        }

        throw new MissingReferenceException();
    }
    
    public String encodeName(final String name)
    {
        final FileSystem fileSystem = fSystem.get();
        if(fileSystem != null){
            return fileSystem.encodeName(name);
        }
        
        // Without a target, name conversion falls back to the name unchanged.
        return name;
    }
    
    public String decodeName(final String name)
    {
        final FileSystem fileSystem = fSystem.get();
        if(fileSystem != null){
            return fileSystem.decodeName(name);
        }
        
        return name;
    }

    /**
     * A class to act as an exception when {@link FileSystem} has been collected.
     */
    private static class MissingReferenceException extends IOException
    {
        /**
         * Create an instance.
         */
        private MissingReferenceException()
        {
            // The class is private, so callers can only catch it as a plain IOException carrying
            // this fixed message.
            super("No File System Reference");
        }
    }
}
