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
 *  A class representing the grep utility.  This grep utility
 *  supports regular expressions and works on any textual file.
 */
public final class Grep {
    private Pattern fPattern;
    private static final Charset charset = Charset.forName("ISO-8859-15");
    /**
     * The decoder, the stop flag and the line counter are static, so all Grep instances share
     * them. A CharsetDecoder keeps state, so searches must not run at the same time, and stopping
     * one search stops all.
     */
    private static final CharsetDecoder decoder = charset.newDecoder();
    private static final int MAX_READ_CHUNK = 1000000;

    /*
     * fResults holds the results.  The elements are
     * String[] where the array has only two elements.
     * The two elements are the line number and
     * the line text.
     */
    private ArrayList fResults = new ArrayList();

    // this matches a line terminator
    private static final Pattern linePattern
        = Pattern.compile("\\r\\n|\\n|\\r");

    // Set when the search should stop
    private static boolean sStop = false;

    // Keeps track of the line number when processing
    // a set of channels across larger than buffer size
    // files.
    private static int fPrevLineNumber = 0;

    // Set by grepFile when the chunk being searched runs to the end of the file.
    private static boolean sLastChunk = false;

    // Set by grepInBuffer to the number of chars of the chunk that end in a complete line.
    private static int fChunkUsed = 0;


    /**
     * Constructs a new grep instance.
     */
    public Grep() {
	}


    /**
     * Compiles the regular expression.
     * @param expr - regex string.
     * @param ignoreCase - true/false ignore case sensitivity.
     * @throws PatternSyntaxException
     */
    public void compile(String expr, boolean ignoreCase)
        throws PatternSyntaxException
    {
        /*
         * if ignoreCase is true then make
         * ignoring case the default.
         */
        if (ignoreCase){
            fPattern = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
        }
        else{
            fPattern = Pattern.compile(expr);
        }
        // A new compile clears any earlier stop request so the next search runs.
        sStop = false;
    }

    
    /**
     * Indication from calling class of stop search.
     * @param stop - true/false.
     */
    public void setStop(boolean stop) {
        sStop = stop;
    }

    private static void closeQuietly(FileInputStream fis) {
        if (fis == null)
            return;
        try {
            fis.close();
        } catch (IOException e) {
            // nothing more can be done
        }
    }

    
    /**
     * A user-callable method that performs the grep
     * on a valid file.
     * @param file - file to search through.
     * @return ArrayList (String[]) where each element of the set
     * is an array with the first element being the line
     * number and the second element is the line's text.
     */
    public ArrayList grepFile(File file) {
        /*
         * Prepare the class and the results set for this file.
         */
        fResults.clear();
        fResults.ensureCapacity(1000);
        // Line numbers restart for each file. The counter is static, so it must be reset here.
        fPrevLineNumber = 0;

        // Unreadable, non-regular or missing files give an empty result rather than an error.
        if (!file.canRead()){
             return fResults;
        }
        if (!file.isFile()){
            return fResults;
        }
        if (!file.exists()){
            return fResults;
        }

        /*
         * Use mapped byte buffers to read the file in chunks if the
         * file size is over MAX_READ_CHUNK.  Otherwise just read the
         * file line by line.
         */
        if (file.length() > MAX_READ_CHUNK) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                MappedByteBuffer bb;

                FileChannel fc = fis.getChannel();
                long fileSize = file.length();
                while (fc.position() < file.length() && !sStop) {
                    long remainingFileSize = file.length() - fc.position();
                    sLastChunk = remainingFileSize <= MAX_READ_CHUNK;
                    // Each map covers at most 1,000,000 bytes and starts after the last complete
                    // line of the map before it.
                    if (remainingFileSize < MAX_READ_CHUNK) {
                        bb = fc.map(FileChannel.MapMode.READ_ONLY, fc.position(), remainingFileSize);
                    } else {
                        bb = fc.map(FileChannel.MapMode.READ_ONLY, fc.position(), MAX_READ_CHUNK);
                    }
                    grepInBuffer(bb, fResults);
                    // The position advances past the last complete line of the chunk. After the
                    // last map, or a chunk with no line end, it advances a full chunk, which for
                    // the last map puts it at or past the end and ends the loop.
                    fc.position(fc.position() + (sLastChunk || fChunkUsed == 0 ? MAX_READ_CHUNK : fChunkUsed));
                }
                fc.close();
            }
            // catch any exceptions thrown with mapping a file
            catch(FileNotFoundException fe) {
                closeQuietly(fis);
                // Partial results and the line count are discarded before the whole file is reread
                // line by line, so no line is reported twice.
                fResults.clear();
                fPrevLineNumber = 0;
                grepInFile(file, fResults);
            }
            catch(IOException ie) {
                ie.printStackTrace();
                closeQuietly(fis);
                fResults.clear();
                fPrevLineNumber = 0;
                grepInFile(file, fResults);
            }            
        } else {
            // not grepping a large file so direct approach
            grepInFile(file, fResults);
        }
        return fResults;
    }

    
    /**
     * Reads the file line by line and collects the matching lines.
     */
    private void grepInFile(File file, ArrayList coll) {
        String line;
        try{
            FileReader fr = new FileReader(file);
            LineNumberReader lnr = new LineNumberReader(fr);
            // One matcher is reused and reset for each line instead of being built per line.
            Matcher m = fPattern.matcher("");
            while ((line = lnr.readLine()) != null) {
                m.reset(line);
                if(m.find()){
                    // After readLine, getLineNumber is the 1-based number of the line just read.
                    String[] o = {Integer.toString(lnr.getLineNumber()),line};
                        coll.add(o);
                }
            }
            lnr.close();
        }
        catch(FileNotFoundException fe){
            // a missing file yields no results
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Treat the entire buffer as the text.  First search the whole
     * buffer once for a match.  If one is found then perform
     * line by line checks against the buffer.  Otherwise do not
     * check the lines, just advance the line counter.
     *
     * With each line matched, a String is used as the coding
     * of the data and then the matcher is used to compare the
     * line of text.
     */
    private void grepInBuffer(MappedByteBuffer bb, ArrayList coll)
        throws CharacterCodingException 
    {
        // ISO-8859-15 maps each byte to one char, so a chunk of 1,000,000 bytes decodes to
        // 1,000,000 chars.
        CharBuffer charBuffer = decoder.decode(bb);
            while (bb.hasRemaining()) {
                char c = bb.getChar();
                charBuffer.put(c);
            }
        Matcher lineMatcher1 = fPattern.matcher(charBuffer);

        // The whole chunk is searched once first. If nothing matches, lines are only counted, so
        // numbering stays right for the chunks that follow.
        if(lineMatcher1.find()){
            Matcher fileMatcher = linePattern.matcher(charBuffer);
            Matcher lineMatcher = null;
            int index = 0;

            // Each terminator ends one line. The text runs from index up to the terminator, which
            // is left out. "\r\n" is tried first, so a CRLF pair counts as one line.
            while(fileMatcher.find(index)){
                // A lone "\r" ending a chunk may be the first half of a "\r\n" pair.
                if(!sLastChunk && fileMatcher.end() == charBuffer.limit()
                        && charBuffer.get(charBuffer.limit() - 1) == '\r')
                    break;
                // The counter is incremented before recording, so line numbers start at 1 and
                // continue across the chunks of one file.
                fPrevLineNumber++;
                CharSequence cs = new String(charBuffer.array(), index,
                                             fileMatcher.start() - index);
                if(lineMatcher == null)
                    lineMatcher = fPattern.matcher(cs);
                else
                    lineMatcher.reset(cs);
                if(lineMatcher.find()){
                    String[] a = {Integer.toString(fPrevLineNumber),
                                        cs.toString()}; 
                    coll.add(a);
                }
                index = fileMatcher.end();
                if(fileMatcher.end() == charBuffer.limit())
                    break;
            }
            if(sLastChunk && index < charBuffer.limit()){
                // The last line of the file has no terminator and runs to the end of the chunk.
                fPrevLineNumber++;
                CharSequence cs = new String(charBuffer.array(), index,
                                             charBuffer.limit() - index);
                if(lineMatcher == null)
                    lineMatcher = fPattern.matcher(cs);
                else
                    lineMatcher.reset(cs);
                if(lineMatcher.find()){
                    String[] a = {Integer.toString(fPrevLineNumber),
                                        cs.toString()};
                    coll.add(a);
                }
                index = charBuffer.limit();
            }
            fChunkUsed = index;
        }
        else{
            Matcher fileMatcher = linePattern.matcher(charBuffer);
            int index = 0;            
            while(fileMatcher.find(index)){
                if(!sLastChunk && fileMatcher.end() == charBuffer.limit()
                        && charBuffer.get(charBuffer.limit() - 1) == '\r')
                    break;
                fPrevLineNumber++;
                index = fileMatcher.end();
                if(fileMatcher.end() == charBuffer.limit())
                    break;
            }
            fChunkUsed = index;
        }
    }
}
