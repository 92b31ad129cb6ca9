package com.mathworks.mlwidgets.explorer.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A search below a folder through a file system's own listings, as the screener's file system searches. */
class DefaultRecursiveSearchListTest {

    @Test
    void findsMatchesInSubfoldersAndStopsWhenTheReceiverSaysSo(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        Files.write(dir.resolve("a.m"), new byte[0]);
        Files.write(dir.resolve("b.txt"), new byte[0]);
        Files.write(dir.resolve("sub").resolve("c.m"), new byte[0]);
        RealFileSystem fs = RealFileSystem.getInstance();
        FileSystemEntry root = fs.getEntry(new FileLocation(dir.toFile()));
        DefaultRecursiveSearchList list = new DefaultRecursiveSearchList(fs, root, new SearchCriteria("*.m"), null);

        final List<String> all = new ArrayList<String>();
        list.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
            @Override
            public boolean receive(FileSystemEntry entry) {
                all.add(entry.getLocation().getName());
                return true;
            }
        });
        assertEquals(List.of("a.m", "c.m"), all);

        final List<String> first = new ArrayList<String>();
        list.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
            @Override
            public boolean receive(FileSystemEntry entry) {
                first.add(entry.getLocation().getName());
                return false;
            }
        });
        assertEquals(List.of("a.m"), first);
    }

    @Test
    void listsTheFoldersOwnMatchesBeforeThoseOfItsSubfolders(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("a"));
        Files.write(dir.resolve("a").resolve("c.m"), new byte[0]);
        Files.write(dir.resolve("b.m"), new byte[0]);
        RealFileSystem fs = RealFileSystem.getInstance();
        FileSystemEntry root = fs.getEntry(new FileLocation(dir.toFile()));
        DefaultRecursiveSearchList list = new DefaultRecursiveSearchList(fs, root, new SearchCriteria("*.m"), null);

        final List<String> all = new ArrayList<String>();
        list.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
            @Override
            public boolean receive(FileSystemEntry entry) {
                all.add(entry.getLocation().getName());
                return true;
            }
        });
        assertEquals(List.of("b.m", "c.m"), all);
    }
}
