package com.mathworks.mde.find;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A minimal grep-like class using the java.util.regex library.
 * 
 */
public final class Grep {

	/* Class-local data */
	private Pattern fPattern;
	/**
	 * A single-byte charset, so each byte of a mapped chunk decodes to one char.
	 */
	private static final Charset charset = Charset.forName("ISO-8859-15");
	/**
	 * Shared by all instances. A CharsetDecoder keeps state between calls, so decodes must not
	 * overlap.
	 */
	private static final CharsetDecoder decoder = charset.newDecoder();
    /**
     * Files longer than this many bytes are mapped in chunks of this size; shorter ones are read
     * line by line.
     */
    private static final int MAX_READ_CHUNK = 1000000;

	/**
	 * Reused for every file: grepFile returns this same list and clears it on the next call, so
	 * callers must copy any results they keep.
	 */
	private ArrayList fResults = new ArrayList();
	private static final Pattern linePattern = Pattern.compile("\\r\\n|\\n|\\r");

	/**
	 * Static, so setStop on any instance halts every running search; compile clears it.
	 */
	private static boolean sStop = false;

	/**
	 * Static line count carried from one mapped chunk to the next; grepFile resets it for each
	 * file.
	 */
	private static int fPrevLineNumber = 0;

	// Set by grepFile when the chunk being searched runs to the end of the file.
	private static boolean sLastChunk = false;

	// Set by grepInBuffer to the number of chars of the chunk that end in a complete line.
	private static int fChunkUsed = 0;

	/**
	 * Regular expression compile. Set stop flag to false.
	 * 
	 * @param pattern	Pattern to compile.
	 * @param ignoreCase if true, case insensitive
	 * @throws PatternSyntaxException
	 */
	public void compile(String pattern, boolean ignoreCase) throws PatternSyntaxException {
		int options = (ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
		fPattern = Pattern.compile(pattern, options);

		sStop = false;
	}

	/**
	 * Signals the class to stop further processing. 
	 * @param stop
	 */
	public void setStop(boolean stop) {
		sStop = stop;
	}

	private static void closeQuietly(FileInputStream inputStream) {
		if (inputStream == null)
			return;
		try {
			inputStream.close();
		} catch (IOException e) {
			// nothing more can be done
		}
	}

	/**
	 * Execute grep on a file. 
	 * @param file	Java file to use.
	 * @return	ArrayList of String[2] "matches" found.
	 */
	public ArrayList grepFile(File file) {
		fResults.clear();
		fResults.ensureCapacity(1000);
		fPrevLineNumber = 0;

		// Unreadable, non-regular or missing files yield an empty list.
		if (!file.canRead())
			return fResults;

        if (!file.isFile()) return fResults;
		if (!file.exists()) return fResults;

        /* Use the mapped file API to search large files */
        if (file.length() > MAX_READ_CHUNK) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);

				FileChannel fileChannel = inputStream.getChannel();
				MappedByteBuffer buffer;

				// Checked once per chunk; a stop returns the matches found so far.
				while (fileChannel.position() < file.length() && !sStop) {
					long remaining = file.length() - fileChannel.position();
					sLastChunk = remaining <= MAX_READ_CHUNK;
					// Each map covers at most 1,000,000 bytes and starts after the last complete
					// line of the map before it.
					if (remaining < MAX_READ_CHUNK) {
						buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, fileChannel.position(), remaining);
					} else {
						buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, fileChannel.position(), MAX_READ_CHUNK);
					}
                    grepInBuffer(buffer, fResults);
                    // Advances past the last complete line of the chunk. After the last map, or a
                    // chunk with no line end, it advances a full chunk, which for the last map puts
                    // the position past the end and ends the loop.
                    fileChannel.position(fileChannel.position() + (sLastChunk || fChunkUsed == 0 ? MAX_READ_CHUNK : fChunkUsed));
				}
				fileChannel.close();

			} catch (FileNotFoundException fex) {
				closeQuietly(inputStream);
				// Drops partial chunk results and the line count before rereading line by line, so
				// no line is reported twice.
				fResults.clear();
				fPrevLineNumber = 0;
				grepInFile(file, fResults);
			} catch (IOException iox) {
				iox.printStackTrace();
				closeQuietly(inputStream);
				fResults.clear();
				fPrevLineNumber = 0;
				grepInFile(file, fResults);
			}
		} else {
			grepInFile(file, fResults);
		}

		return fResults;
	}

	/** 
	 * Execute grep on a file, reading it line by line.
	 * @param file java file to search.
	 * @param results Is an ArrayList specifying where to put the results.
	 */
	private void grepInFile(File file, ArrayList results) {
		try {
			FileReader fileReader = new FileReader(file);

			LineNumberReader reader = new LineNumberReader(fileReader);
			String line = null;

			Matcher matcher = fPattern.matcher("");

			/* Read lines of the file looking for regular expression matches. */
			while ((line = reader.readLine()) != null) {
				matcher.reset(line);
				if (matcher.find()) {
					// After readLine, getLineNumber is the 1-based number of the line just read.
					results.add(new String[] {Integer.toString(reader.getLineNumber()), line});
				}
			}

			reader.close();

		} catch (FileNotFoundException fex) {
			//ignore
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 
	 * Execute grep on a file's memory-mapped buffer
	 * @param buffer MappedByteBuffer buffer of file to search
	 * @param results Is an ArrayList specifying where to put the results.
	 */
	private void grepInBuffer(MappedByteBuffer buffer, ArrayList results) throws CharacterCodingException {
		CharBuffer cbuffer = decoder.decode(buffer);
		while (buffer.hasRemaining()) {
			cbuffer.put(buffer.getChar());
		}

		//check to see if we have a match at all
		Matcher matcher = fPattern.matcher(cbuffer);
		// Tests the whole chunk first, so chunks without a match only need their lines counted.
		if (matcher.find()) {

			/* There is at least one match: split the buffer into lines and
			 * match each line, counting line numbers along the way. */
			Matcher lines = linePattern.matcher(cbuffer);

			Matcher sub = null;
			int position = 0;

			// "\r\n" is tried before "\r", so a CRLF ends one line; e.g. "a\r\nb\n" adds the two
			// lines "a" and "b".
			while (lines.find(position)) {
				// A lone "\r" ending a chunk may be the first half of a "\r\n" pair.
				if (!sLastChunk && lines.end() == cbuffer.limit() && cbuffer.get(cbuffer.limit() - 1) == '\r') break;
				++fPrevLineNumber;
				CharSequence line = new String(cbuffer.array(), position, lines.start() - position);

				if (sub == null) {
					sub = fPattern.matcher(line);
				} else {
					sub.reset(line);
				}

				if (sub.find()) {
					results.add(new String[] {Integer.toString(fPrevLineNumber), line.toString()});
				}

				position = lines.end();
				// Nothing follows this line end, so stop here.
				if (lines.end() == cbuffer.limit()) break;
			}
			if (sLastChunk && position < cbuffer.limit()) {
				// The last line of the file has no terminator and runs to the end of the chunk.
				++fPrevLineNumber;
				CharSequence line = new String(cbuffer.array(), position, cbuffer.limit() - position);
				if (sub == null) {
					sub = fPattern.matcher(line);
				} else {
					sub.reset(line);
				}
				if (sub.find()) {
					results.add(new String[] {Integer.toString(fPrevLineNumber), line.toString()});
				}
				position = cbuffer.limit();
			}
			fChunkUsed = position;

		} else {
			/* No match in this buffer: only count its lines so that line
			 * numbers stay correct for the following buffers. */

			Matcher lines = linePattern.matcher(cbuffer);
			int position = 0;
			while (lines.find(position)) {
				if (!sLastChunk && lines.end() == cbuffer.limit() && cbuffer.get(cbuffer.limit() - 1) == '\r') break;
				++fPrevLineNumber;
				position = lines.end();
				if (lines.end() == cbuffer.limit()) break;
			}
			fChunkUsed = position;
		}
	}
}
