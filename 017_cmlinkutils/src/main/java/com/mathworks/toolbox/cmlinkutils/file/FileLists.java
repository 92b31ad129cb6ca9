/*
 * Static helpers that list files under a directory. The listAllChildren overloads differ only in
 * the FileFilter they pass to one recursive walker, which collects accepted descendants into a
 * set. listFiles reads a single directory level through NIO and quietly returns whatever it could
 * read.
 */
package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.cmlinkutils.file.filters.ExcludeListFilter;
import com.mathworks.toolbox.cmlinkutils.file.filters.PassThroughFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.DirectoryStream.Filter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FileLists {
	private FileLists() {
	}
	
	/**
	 * Uses ExcludeListFilter built from the given names to decide which entries are skipped.
	 */
	public static Collection<File> listAllChildren(final File root, Collection<String> filenamesToIgnore) {
		Set<File> files = new HashSet<File>();
		recursivelyCollectChildFilesInCollection(root, files, new ExcludeListFilter(filenamesToIgnore));
		return files;
	}

	public static Collection<File> listAllChildren(final File root, FileFilter fileFilter) {
		Set<File> files = new HashSet<File>();
		recursivelyCollectChildFilesInCollection(root, files, fileFilter);
		return files;
	}

	/**
	 * Entries in export that are not directories are dropped. Each directory is included itself,
	 * followed by its filtered descendants. The result is a list, so overlapping directories in
	 * export can produce duplicates.
	 */
	public static Collection<File> includeChildFolders(Collection<File> export, final FileFilter fileFilter) {
		Collection<File> allFiles = new ArrayList<File>();
		for (File file : export) {
			if (file.isDirectory()) {
				allFiles.add(file);
				allFiles.addAll(listAllChildren(file, fileFilter));
			}
		}
		return allFiles;
	}

	public static Collection<File> listAllChildren(final File rootDirectory) {
		Set<File> files = new HashSet<File>();
		recursivelyCollectChildFilesInCollection(rootDirectory, files, new PassThroughFileFilter());
		return files;
	}

	private static void recursivelyCollectChildFilesInCollection(
		final File file,
		final Collection<File> filesToUpdate,
		final FileFilter fileFilter) {

		// The filter is also applied to the starting file. A rejected root yields nothing, and the
		// root itself is never added to the result.
		if (fileFilter.accept(file) && file.isDirectory()) {
			for (File childFile : listFiles(file)) {
				if (fileFilter.accept(childFile)) {
					filesToUpdate.add(childFile);
				}

				// The recursion runs even for rejected children, but its first check rejects them
				// again, so a rejected directory is never descended into.
				recursivelyCollectChildFilesInCollection(childFile, filesToUpdate, fileFilter);
			}
		}
	}

	/**
	 * An IOException, such as one raised when root is a plain file or cannot be opened, results in
	 * an empty list instead of an exception.
	 */
	public static Collection<File> listFiles(final File root, final Filter<Path> filter) {
		Collection<File> files = new ArrayList<File>();

		try (
			DirectoryStream<Path> directoryStream = Files.newDirectoryStream(
				root.toPath(),
				filter)){

			for (Path path : directoryStream) {
				files.add(path.toFile());
			}
		}
		catch (IOException | SecurityException ex) {
			//quiet
		}

		return files;
	}

	/**
	 * Accepts every entry, so the result is all direct children of root.
	 */
	public static Collection<File> listFiles(final File root) {
		Filter<Path> pathFilter = new Filter<Path>() {

			@Override
			public boolean accept(final Path entry) throws IOException {
				return true;
			}

		};

		return listFiles(root, pathFilter);
	}

}
