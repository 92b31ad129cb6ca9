/*
 * At class load, replaces System.out and System.err with two instances unless the java.vendor
 * string starts with "Mac OS". Both instances append text to one static StringBuffer rather than
 * to their own output streams. After each append, flushBuffer calls the native
 * nativeFlushPrintStream. sFlush is then set, so no further native call happens until
 * retrieveBuffer drains the buffer and clears the flag. Each instance's fEnable decides whether
 * its output is kept or dropped.
 */
package com.mathworks.jmi;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * CmdPrintStream provides a PrintStream that collects its output in a
 * shared buffer and signals native MATLAB code to flush it.
 */

public class CmdPrintStream extends PrintStream
{
    /**
     * Set only in the static block, together with sOutStream; both stay null when that branch is
     * skipped.
     */
    static CmdPrintStream sErrStream;
    static CmdPrintStream sOutStream;
    
    /**
     * Shared by both streams, so error and normal output end up interleaved in one buffer. It is
     * also the lock for every append and for the flag.
     */
    static StringBuffer sBuffer;
    /**
     * True from the first native flush signal until retrieveBuffer next empties the buffer.
     */
    static boolean sFlush;

    //Error flag; fEnable switches output to the buffer on or off
    boolean fErr;
    /**
     * Starts true in the constructor. When false, text is dropped rather than held.
     */
    boolean fEnable;

    static {
        String vendor = System.getProperty("java.vendor");
        // A failure to load this library is ignored, so class initialization still goes on to
        // install the streams.
        if (vendor.startsWith("Microsoft")) {
            try {
                System.loadLibrary("rnimatlab");

            } catch (Throwable t) {
                //Ignored
            }
        }
        //Don't even attempt to load the PrintStream code for MacOS X
        if(!vendor.startsWith("Mac OS")){
            sBuffer = new StringBuffer(256);
    
            // The overridden print and write methods here append to sBuffer instead of writing to
            // this ByteArrayOutputStream.
            sOutStream = new CmdPrintStream(new ByteArrayOutputStream());
            System.setOut(sOutStream);
    
            sErrStream = new CmdPrintStream(new ByteArrayOutputStream());
            sErrStream.enableStream(true);
            System.setErr(sErrStream);
        }
    }

    public CmdPrintStream(OutputStream out)
    {
        this(out, false);
    }

    public CmdPrintStream(OutputStream out, boolean autoFlush)
    {
        super(out, autoFlush);
        // New streams are enabled at once, so both installed streams take output from the start.
        fEnable = true;
    }

    public static boolean enableErrStream(boolean setting)
    {
        // Returns the stream's previous setting, so a caller can restore it later.
        return sErrStream.enableStream(setting);
    }

    public static boolean enableOutStream(boolean setting)
    {
        return sOutStream.enableStream(setting);
    }

    public static native void nativeFlushPrintStream();

    public static String retrieveBuffer()
    {   String retval;

        // Reading, clearing and resetting sFlush happen under the same lock the writers use. With
        // print("a") then print("b"), only one native call is made, this returns "ab", and the
        // next print signals again.
        synchronized(sBuffer)
        {
            retval = sBuffer.toString();
            sBuffer.setLength(0);
            sFlush = false;
        }

        return retval;
    }

    /**
     * Every caller in this class holds the sBuffer lock, which keeps the test and the setting of
     * sFlush together. A disabled stream never signals.
     */
    private final void flushBuffer()
    {
        if(!sFlush && fEnable)
        {
            sFlush = true;
            nativeFlushPrintStream();
        }
    }

    public void flush()
    {
        synchronized(sBuffer){flushBuffer();}
    }

    /**
     * Reports and clears this stream's own flag only, so a second call returns false unless
     * setError ran in between.
     */
    public boolean checkError()
    {   boolean retval;

        retval = fErr;
        fErr = false;

        return retval;
    }

    protected void setError()
    {
        fErr = true;
    }

    public void close()
    {
        //No-op
        return;
    }

    public boolean enableStream(boolean option)
    {
        boolean retval;

        //No synchronization
        retval = fEnable;
        // Returns the old value, which the static enable methods hand back to their callers.
        fEnable = option;

        return retval;
    }

    public void print(boolean b)
    {
        // A disabled stream drops the value, so it never appears later from retrieveBuffer.
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(b);
                flushBuffer();
            }
        }
    }

    public void print(char c)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(c);
                flushBuffer();
            }
        }
    }

    public void print(int i)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(i);
                flushBuffer();
            }
        }
    }

    public void print(long l)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(l);
                flushBuffer();
            }
        }
    }

    public void print(float f)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(f);
                flushBuffer();
            }
        }
    }

    public void print(double d)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(d);
                flushBuffer();
            }
        }
    }

    public void print(char s[])
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(s);
                flushBuffer();
            }
        }
    }

    public void print(String s)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(s);
                flushBuffer();
            }
        }
    }

    public void print(Object obj)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(obj);
                flushBuffer();
            }
        }
    }

    public void println()
    {
        // Goes through print(char), so it follows the same enable check and flush signal.
        print('\n');
    }

    public void println(boolean b)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                // The value and its newline are appended under one lock, so output from another
                // thread cannot land between them.
                sBuffer.append(b);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(char c)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(c);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(int i)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(i);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(long l)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(l);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(float f)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(f);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(double d)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(d);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(char s[])
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(s);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(String s)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(s);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void println(Object obj)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                sBuffer.append(obj);
                sBuffer.append('\n');
                flushBuffer();
            }
        }
    }

    public void write(int b)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {
                // Turns the int straight into a char instead of decoding with a charset, so byte
                // 0xC3 becomes the character U+00C3.
                sBuffer.append((char)b);
                flushBuffer();
            }
        }
    }

    public void write(byte buf[])
    {
        // The enable check comes before buf.length is read, so a disabled stream does nothing
        // here.
        if(fEnable)
            write(buf, 0, buf.length);
    }

    public void write(byte buf[], int off, int len)
    {
        if(fEnable)
        {
            synchronized(sBuffer)
            {   int max;

                // Clamps the end to the array. With length 10, off 8 and len 5, max becomes 10 and
                // 2 bytes are appended. Each call decodes its bytes on its own, so a multi-byte
                // character split across two calls is not joined.
                max = off + len;
                if(max > buf.length)
                    max = buf.length;

                // Decoded with the platform charset, the default of the writers that encode into
                // this stream, so non-ASCII text reads back as written.
                if(max > off)
                    sBuffer.append(new String(buf, off, max - off));

                // Runs even when no bytes were appended, so an empty write can still trigger the
                // native signal.
                flushBuffer();
            }
        }
    }
};
