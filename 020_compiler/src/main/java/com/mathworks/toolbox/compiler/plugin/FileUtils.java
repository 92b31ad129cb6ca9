package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Utility functions for working with files and streams.
 */
public class FileUtils {
	
	/**
	 * Concatenate a source file to the end of the destination file.
	 * @param source File to read as source
	 * @param destination File to write to
	 * @return Any error message that occurred, or null if success.
	 */
	public static String concatenateFiles(File source, File destination) {
		// Both channels start as null so the finally block closes only the ones that were actually
		// opened.
		FileChannel sourceChannel = null;
		FileChannel destChannel = null;
		try {
			// The destination stream is opened in append mode, so existing content is kept and the
			// source is added after it.
			destChannel = new FileOutputStream(destination, true).getChannel();
			sourceChannel = new RandomAccessFile(source, "r").getChannel();

			// Sizes are read before any transfer, so the loop copies the source length as it was
			// at this point.
			long sourceSize = source.length();
			long destSize = destination.length();

			destChannel.position(destSize);
			long position = destChannel.position();
			long count = 0;
			
			while(count < sourceSize) {
				long transferred = destChannel.transferFrom(sourceChannel, position, sourceSize - count);
				count += transferred;
				position += transferred;
			}
		} catch (IOException e) {
			// Failures are reported as a message string rather than thrown; callers must check for
			// a non-null return.
			return e.getLocalizedMessage();
		} finally {
			try {
				if (sourceChannel != null) sourceChannel.close();
				if (destChannel != null) destChannel.close();
			} catch (IOException ignore) {}
		}
		return null;
	}
	
	/**
	 * Copies a single file or a directory to a another destination.
	 * @param source File or directory to copy.
	 * @param target Destination.
	 * @return True if copied successfully, false otherwise.
	 */
	public static boolean copy(final File source, final File target) {
		try {
			// If source and target are the same file, this returns success at once, because the
			// delete below would otherwise remove the source.
			if (source.exists() && target.exists() &&
				Files.isSameFile(source.toPath(), target.toPath())) {
				return true;
			}
		} catch (IOException e) {
			return false;
		}
		// An existing target is removed first so that "cp -r" does not nest the source inside an
		// existing directory. A failed delete is ignored and the copy still runs.
		if (target.exists()) {
			try {
				org.apache.commons.io.FileUtils.forceDelete(target);
			} catch (Exception e) {
				// Ignore and proceed with io copy
			}
		}
		String tgt = target.getAbsolutePath();
		boolean updatable = source.exists() && source.isDirectory();
		
		// Platform specific commands
		String[] cmd;
		int argc = 0;
		if (PlatformInfo.isWindows()) {
			// Windows array sizes: cmd.exe, /C, xcopy, five flags, source and target make 10;
			// cmd.exe, /C, copy, source and target make 5.
			cmd = new String[updatable ? 10 : 5]; 
			cmd[argc++] = "cmd.exe";
			cmd[argc++] = "/C";
			if (!updatable) {
				cmd[argc++] = "copy";
			} else {
				cmd[argc++] = "xcopy";
				// Copy entire directory structure and contents
				cmd[argc++] = "/s";
				cmd[argc++] = "/e";
				cmd[argc++] = "/i";
				cmd[argc++] = "/q";
				cmd[argc++] = "/y";
			}
		} else {
			// Other platforms: cp, the recursive flag, source and target make 4; without the flag
			// it is 3.
			cmd = new String[updatable ? 4 : 3];
			cmd[argc++] = "cp";
			if (updatable) {
				tgt = target.getAbsolutePath();
				// Recursive copy
				if (PlatformInfo.isIntelMac64()) {
					cmd[argc++] = "-RH";
				}
				else {
					cmd[argc++] = "-r";
				}
			}
		}
		// Paths could have spaces.
		String quote = PlatformInfo.isWindows() ? "\"" : "";
		// Quotes are added only on Windows, where cmd.exe parses the line. On other platforms exec
		// passes each element as-is, so quotes would become literal characters in the path.
		cmd[argc++] = quote + source.getAbsolutePath() + quote;
		cmd[argc] = quote + tgt + quote;

		try {
			// This blocks until the child process exits. Only exit code 0 counts as success.
			return Runtime.getRuntime().exec(cmd).waitFor() == 0;
		} catch (InterruptedException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Split files into packets of a given size.
	 * @param file      File to be split
	 * @param bytes     Maximum number of bytes in each packet
	 * @param prefix    Prefix filename of all the packets
	 * @param outputDirectory Path to save all the packets
	 * @return number of packets created, or 0 if the file was not split.
	 * @throws IOException
	 */
	public static int split(final File file, final long bytes,
							final String prefix, final Path outputDirectory) throws IOException {
		// No files are written unless the file is larger than a positive packet size. For example,
		// 25 bytes split by 10 gives prefix0 (10), prefix1 (10) and prefix2 (5), and returns 3.
		if (file.length() > bytes && bytes > 0) {
			FileChannel i = new FileInputStream(file).getChannel();
			try {
				long position = 0;
				int counter = 0;
				while (position < file.length()) {
					// Packet names are the prefix followed directly by a counter starting at 0, with
					// no separator.
					String splitfile = prefix + counter++;
					FileChannel o = new FileOutputStream(
							new File(outputDirectory.toString(), splitfile)).getChannel();
					try {
						// transferTo may move fewer bytes than asked, so the position advances by the
						// actual count.
						long k = i.transferTo(position, bytes, o);
						position += k;
					} finally {
						o.close();
					}
				}
				return counter;
			} finally {
				i.close();
			}
		}
		return 0;
	}
}
