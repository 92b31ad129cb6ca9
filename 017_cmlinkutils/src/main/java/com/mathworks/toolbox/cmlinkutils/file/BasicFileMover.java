/*
 * Moves a file by renaming it, retrying a failed rename before giving up. It then tells the global
 * file-system notifier about the move.
 */
package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.util.FileSystemUtils;

import java.io.File;

public class BasicFileMover implements FileMover {
	public void moveFile(final File originalLocation, final File newLocation) throws FileException {
		move(originalLocation, newLocation);
		// This is reached only after move returns normally, because a failed move throws.
		// Listeners are therefore never told about a move that did not happen.
		FileSystemUtils.getFileSystemNotifier().moved(originalLocation, newLocation);
	}

	private static void move(final File originalLocation, final File newLocation) throws FileException {
		moveWithFileAPI(originalLocation, newLocation);
	}

	// Renames via java.io.File#renameTo, retrying a few times before giving up.
	private static void moveWithFileAPI(final File originalLocation, final File newLocation) throws FileException {
		// There are five attempts with a 200 ms sleep after each failure. When every attempt
		// fails, that adds up to about one second of waiting before the exception.
		final int retries = 5;
		final long delayMillis = 200;
		for (int i = 0; i < retries; i++) {
			if (originalLocation.renameTo(newLocation)) {
				return;
			}
			// An interrupt restores the thread's interrupt flag and stops retrying. Control then
			// falls through to the exception, so an interrupted move is reported as failed.
			try {Thread.sleep(delayMillis);} catch (InterruptedException e) {Thread.currentThread().interrupt(); break;}
		}
		throw new FileException("exception.file.move.cant", originalLocation.getAbsolutePath(), newLocation.getAbsolutePath());
	}
}
