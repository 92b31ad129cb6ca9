package com.mathworks.mlwidgets.explorer.model.editorfs;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.util.Predicate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The files as the editor holds them: a file open in the editor reads as the editor's text, saved or
 * not; every other file, and the folders, as on disk.
 */
public final class EditorFileSystem implements FileSystem {
    private static final EditorFileSystem INSTANCE = new EditorFileSystem();
    private final FileSystem fDisk = RealFileSystem.getInstance();

    private EditorFileSystem() {
    }

    public static EditorFileSystem getInstance() {
        return INSTANCE;
    }

    /** Picks the files open in the editor with changes not saved yet. */
    public Predicate<FileLocation> getDirtyPredicate() {
        return new Predicate<FileLocation>() {
            public boolean accept(FileLocation location) {
                Editor editor = getEditor(location);
                return editor != null && editor.isDirty();
            }
        };
    }

    private static Editor getEditor(FileLocation location) {
        for (Editor editor : MatlabEditorApplication.getInstance().getOpenEditors()) {
            if (location.equals(new FileLocation(editor.getLongName()))) {
                return editor;
            }
        }
        return null;
    }

    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        return fDisk.getEntry(location);
    }

    public InputStream getInputStream(FileLocation location) throws IOException {
        Editor editor = getEditor(location);
        if (editor == null) {
            return fDisk.getInputStream(location);
        }
        return new ByteArrayInputStream(editor.getTextComponent().getText().getBytes(StandardCharsets.UTF_8));
    }

    public boolean exists(FileLocation location) {
        return fDisk.exists(location);
    }

    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException {
        return fDisk.followShortcutOrLink(entry);
    }

    public FileList getList(FileLocation location) throws IOException {
        return fDisk.getList(location);
    }

    public FileList search(FileLocation location, SearchCriteria criteria, Predicate<FileSystemEntry> filter)
            throws IOException {
        return fDisk.search(location, criteria, filter);
    }

    /** Written through the editor only. */
    public boolean isReadOnly(FileLocation location) {
        return true;
    }

    public FileSystemTransaction createTransaction() throws IOException {
        throw new IOException("The editor's files are written by the editor.");
    }

    public String encodeName(String name) {
        return fDisk.encodeName(name);
    }

    public String decodeName(String encodedName) {
        return fDisk.decodeName(encodedName);
    }
}
