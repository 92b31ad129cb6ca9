/*
 * Detects file changes under a root directory by comparing CRC32 checksums of every descendant.
 * snapshot stores a map from file to checksum as the baseline. getChanges computes a fresh map and
 * classifies each file as DELETED, CHANGED or ADDED against that baseline, leaving unchanged files
 * out. getChanges does not update the baseline, so repeated calls keep comparing against the last
 * snapshot.
 */
package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.cmlinkutils.ChangeDetector;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.file.ChecksumGenerator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class FileChangeDetector implements ChangeDetector<File, IOException> {
	private final File fRoot;
	private final AtomicReference<Map<File, Long>> fSnapshot;
	
	public FileChangeDetector(final File root) {
		fRoot = root;
		// The baseline starts empty. Calling getChanges before snapshot therefore reports every
		// current file as ADDED.
		fSnapshot = new AtomicReference<Map<File, Long>>(new HashMap<File, Long>());
	}
	
	public void snapshot() throws IOException {
		// The whole map is replaced atomically. A concurrent getChanges sees either the old
		// baseline or the new one, never a mix of the two.
		fSnapshot.set(generateCheckSums());
	}

	public Map<File, ChangeType> getChanges() throws IOException {
		Map<File, Long> oldFiles = fSnapshot.get();
		Map<File, Long> newFiles = generateCheckSums();
		
		Map<File, ChangeType> changes = new HashMap<File, ChangeType>();
		
		for (Map.Entry<File, Long> fileEntry : oldFiles.entrySet()) {
			File oldFile = fileEntry.getKey();
			if (newFiles.containsKey(oldFile)) {
				// Boxed checksums are compared with equals, not ==, so equal values always match.
				if (!newFiles.get(oldFile).equals(fileEntry.getValue())) {
					changes.put(oldFile, ChangeType.CHANGED);
				}
			}
			else {
				changes.put(oldFile, ChangeType.DELETED);
			}
		}

		// Only files absent from the baseline count as added; files present in both were already
		// handled in the first loop.
		for (File newFile : newFiles.keySet()) {
			if (!oldFiles.containsKey(newFile)) {
				changes.put(newFile, ChangeType.ADDED);
			}
		}
		
		return changes;
	}

	private Map<File, Long> generateCheckSums() throws IOException {
		return ChecksumGenerator.getCRC32CheckSums(FileLists.listAllChildren(fRoot));
	}
}
