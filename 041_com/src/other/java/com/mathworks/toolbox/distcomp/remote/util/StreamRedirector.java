package com.mathworks.toolbox.distcomp.remote.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/*
 * This class redirects the output from one stream to another, using a single
 * thread to perform all of the redirections.
 *
 * As an optimization, we sleep when there is no data on any of the redirected
 * streams.  The sleep time grows in 50ms increments up to 1 second max.  Whenever
 * data is written to one of the streams, the sleep time is reset to the minimum.
 */
public class StreamRedirector implements Runnable
{
  /** The instance of this class */
  private static final StreamRedirector sStreamRedirector = new StreamRedirector();

  /**
   * Get the shared instance of this class.
   *
   * @return The shared instance of this class.
   */
  public static StreamRedirector getInstance() {
    // This instance is shared. The constructor is public, so other instances, each with its own
    // thread, can also exist.
    return sStreamRedirector;
  }

  /** The maximum number of bytes read and redirected at one time */
  private final static int MAX_TO_REDIRECT_IN_ONE_CALL = 1024 * 1024;

  /** Minimum time to sleep when no redirections happening */
  private final static int MIN_SLEEP_TIME = 50;
  /** Time added to the sleep time after each idle pass */
  private final static int SLEEP_TIME_INC = 50;
  /** Maximum time to sleep at one time, in milliseconds */
  private final static int MAX_SLEEP_TIME = 1000;
    
  /** Synchronized list of redirecing objects */
  private final List<RedirectionPair> fActiveRedirections;

  /** Lock on which the sleep condition is based */
  private final ReentrantLock fSleepLock;

  /** Condition used to signal the thread to wake up, new redirections added */
  private final Condition fSleepCondition;
  
  /** The redirection thread */
  private Thread fThread;
  
  /**
   * Constructor.
   */
  public StreamRedirector()
  {
    // The list is synchronized for single calls. Adding and removing also hold this object's
    // monitor, which the thread's exit check depends on.
    fActiveRedirections = Collections.synchronizedList(new LinkedList<RedirectionPair>());
    fSleepLock = new ReentrantLock();
    fSleepCondition = fSleepLock.newCondition();
  }

  /**
   * Add a stream for redirection.
   *
   * @param inputStream The input stream from which to read data.
   * @param outputStream The output stream to which to write data.
   *
   * @return An object that should be referenced when removing the stream
   * later.
   */
  public RedirectionPair addRedirect(final InputStream inputStream,
                                     final OutputStream outputStream)
  {
    // The pair owns the buffered wrappers. The caller must keep the returned pair to pass to
    // removeRedirect.
    final RedirectionPair redirectPair =
      new RedirectionPair(new BufferedInputStream(inputStream),
                          new BufferedOutputStream(outputStream));
    addPairToList(redirectPair);
    
    // Return the redirection object to the caller so that the caller can remove
    // the redirection later if required.
    return redirectPair;
  }

  /**
   * Add a stream for redirection where all lines are pre-pended with
   * the supplied string. This could be used by log streams.
   *
   * @param inputStream The input stream from which to read data.
   * @param outputStream The output stream to which to write data.
   * @param lineHeader The string that will be prepended to each line.
   *
   * @return An object that should be referenced when removing the stream
   * later.
   */
  public RedirectionPair addRedirect(final InputStream inputStream,
                                     final OutputStream outputStream,
                                     final String lineHeader)
  {
    final RedirectionPair redirectPair =
      new RedirectionPair(new BufferedInputStream(inputStream),
                          new BufferedOutputStream(outputStream),
                          lineHeader);
    addPairToList(redirectPair);
    
    // Return the redirection object to the caller so that the caller can remove
    // the redirection later if required.
    return redirectPair;
  }
  
  /** Remove a stream from being redirected.
   *
   * @param redirectPair The object obtain when adding the redirection.
   */
  public void removeRedirect(final RedirectionPair redirectPair)
  {
    // The pair is removed first so the thread stops servicing it, and then the data available now
    // is drained. The IOException is ignored because the pair is already out of the list.
    // pipeAvailableData is synchronized on the pair, so this drain never interleaves with the
    // thread's pass on the same pair.
    removePairFromList(redirectPair);
    try {
      redirectPair.pipeAvailableData();
    } catch (final IOException ignore) {
    }
  }
  
  /**
   * Is this redirection pair currently valid.
   *
   * @param redirectPair The pair to check.
   * @return if it is currently in the active redirections list.
   */
  synchronized boolean containsRedirect(final RedirectionPair redirectPair)
  {
    return fActiveRedirections.contains(redirectPair);
  }
  
  /**
   * @return The current number of redirections.
   */
  public int getNumberOfRedirections()
  {
    return fActiveRedirections.size();
  }
  
  /**
   * @return True if the redirection thread is currently alive.
   */
  public boolean isThreadAlive()
  {
    // fThread is null before the first add and again after the thread exits.
    final Thread thread = fThread;
    return thread == null ? false : thread.isAlive();
  }
  
  /**
   * Run.  This is invoked in a separate thread.
   */
  public void run()
  {
    // The idle sleep backs off as 50, 100, 150 ms and so on, reaching 1000 ms after 19 idle
    // passes. Any data written, or a signal, resets it to 50 ms.
    int sleepTime = MIN_SLEEP_TIME;
    while (true) {
      boolean dataWritten = false;
      // toArray takes a snapshot under the list's lock, so the pass runs without holding it. A
      // pair removed during the pass may still be piped once.
      final RedirectionPair[] pairs =
        fActiveRedirections.toArray(new RedirectionPair[0]);
      for (final RedirectionPair pair : pairs) {
        try {
          dataWritten |= (pair.pipeAvailableData() > 0 ? true : false);
        } catch (final IOException e) {
          // IOException = stream doesn't exist anymore, remove it from the list
          removePairFromList(pair);
        }
      }
      
      // If any stream had data, reset sleep
      sleepTime = dataWritten ? MIN_SLEEP_TIME : sleepTime;
      
      // If no data written, sleep
      if (!dataWritten) {
        fSleepLock.lock();
        try {
          // await returns true only when addPairToList signals before the timeout.
          if (fSleepCondition.await(sleepTime, TimeUnit.MILLISECONDS)) {
            // If we were woken up, reset the sleep time to the minimum
            sleepTime = MIN_SLEEP_TIME;
          } else {
            // Increment sleep time if there is not work to do
            sleepTime = Math.min((sleepTime + SLEEP_TIME_INC), MAX_SLEEP_TIME);
          }
        } catch (final InterruptedException e) {
          // Just set fThread back to null and exit
          fThread = null;
          // The interrupt status is restored before the loop exits.
          Thread.currentThread().interrupt();
          break;
        } finally {
          fSleepLock.unlock();
        }
        
        // Test if the thread should die
        synchronized (this) {
          if (fActiveRedirections.size() == 0) {
            fThread = null;
            break;
          }
        }
      }
    }
  }

  /** Add a pair to the list and wake up the thread if it is already executing */
  private synchronized void addPairToList(final RedirectionPair redirectPair)
  {
    final boolean createNewThread = fThread == null ? true : false;
    fActiveRedirections.add(redirectPair);

    // Wake up the thread if there is one running
    if (createNewThread) {
      // Start the thread if is not already running
      fThread = new Thread(this);
      // It is a daemon thread, so redirection never keeps the JVM alive.
      fThread.setDaemon(true);
      fThread.start();
    } else {
      // The signal wakes the sleeping thread, so a new pair is serviced without waiting up to 1 s.
      fSleepLock.lock();
      try {
        fSleepCondition.signal();
      } finally {
        fSleepLock.unlock();
      }
    }
  }

  /** Remove a pair from the list.  No need to wake up the thread */
  private synchronized void removePairFromList(final RedirectionPair redirectPair)
  {
    // No signal is sent. The thread notices an empty list after its next idle wait.
    fActiveRedirections.remove(redirectPair);
  }

  /**
   * Class to represent a pair of streams.
   */
  public static class RedirectionPair
  {
    private InputStream fInput;
    private OutputStream fOutput;
    
    private boolean fPreprendLineHeaders;
    private boolean fNextLineNeedsHeader;
    private String fBareLineHeader;
    private String fLineHeaderReplacement;
    
    /** Decoder kept across chunks, with bytes of an incomplete character carried over */
    private final CharsetDecoder fDecoder = Charset.defaultCharset().newDecoder()
      .onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE);
    private ByteBuffer fPendingBytes = ByteBuffer.allocate(0);
    
    /**
     * Only the platform separator is treated as a line break. On Windows that is "\r\n", so a lone
     * "\n" gets no header.
     */
    private static String sLineSeparator = System.getProperty("line.separator");
    
    /**
     * Constructor
     */
    RedirectionPair(final InputStream input,
                    final OutputStream output)
    {
      this(input, output, null);
    }
    
    /**
     * Constructor
     */
    RedirectionPair(final InputStream input,
                    final OutputStream output,
                    final String lineHeader)
    {
      fInput = input;
      fOutput = output;
      fPreprendLineHeaders = lineHeader != null;
      fNextLineNeedsHeader = true;
      // A null header disables prefixing. Otherwise the header gets one trailing space: "w1" gives
      // "w1 " at the start of a line and separator + "w1 " in place of each separator.
      fBareLineHeader = lineHeader == null ? "" : lineHeader + " ";
      fLineHeaderReplacement =
        lineHeader == null ? "" : sLineSeparator + lineHeader + " ";
    }
    
    /**
     * Pipe the currently available input data to the output stream.
     *
     * @return The number of bytes written.
     */
    private synchronized int pipeAvailableData() throws IOException
    {
      try {
        // Redirect the data to the output stream
        int totalRead = 0;
        int bytesInStream;
        do {
          // Only what available() reports is read, so a pass never blocks on an idle stream.
          bytesInStream = fInput.available();
          if (bytesInStream > 0) {
            byte[] buffer = new byte[bytesInStream];
            int bytesRead = fInput.read(buffer);
            if (bytesRead > 0) {
              // Do line prefixing and byte[] creation.
              if (fPreprendLineHeaders) {
                buffer = prependLineHeaders(decodeChunk(buffer, bytesRead)).getBytes();
                // With headers on, the count includes the header bytes. The 1 MiB limit (1048576
                // bytes) therefore applies to bytes written.
                bytesRead = buffer.length;
              }
              // now write to buffered output stream
              fOutput.write(buffer, 0, bytesRead);
              fOutput.flush();
              totalRead += bytesRead;
            }
          } else {
            break;
          }
        } while (totalRead < MAX_TO_REDIRECT_IN_ONE_CALL);

        return totalRead;
      } catch (final IOException e) {
        // Write a notice to the output stream and rethrow
        final String str =
          "IOException caught in stream redirection - log closing : " +
          e.getMessage();
        // The notice is written before rethrowing. run then drops the pair, while removeRedirect
        // ignores the exception.
        final byte[] notice = str.getBytes();
        fOutput.write(notice, 0, notice.length);
        fOutput.flush();
        throw e;
      }
    }

    /** Decode a chunk, keeping trailing bytes of an incomplete character for the next chunk */
    private String decodeChunk(final byte[] bytes, final int length)
    {
      final ByteBuffer in = ByteBuffer.allocate(fPendingBytes.remaining() + length);
      in.put(fPendingBytes).put(bytes, 0, length);
      in.flip();
      final CharBuffer out =
        CharBuffer.allocate((int) (in.remaining() * fDecoder.maxCharsPerByte()) + 1);
      fDecoder.decode(in, out, false);
      fPendingBytes = in.slice();
      out.flip();
      return out.toString();
    }

    /**
     * Prepend line headers to the supplied string and return the prepended
     * copy. Every line separator in the string is followed by the header,
     * except a trailing one; in that case the header is added at the start
     * of the next string passed in.
     *
     * @param str The string to prepend.
     * @return The prepended string.
     */
    private String prependLineHeaders(String str)
    {
      // With header "w1 " and separator "\n", the input "a\nb\n" becomes "w1 a\nw1 b\n" and sets
      // the flag, so the next chunk starts with "w1 ". The input "x\ny" gives "w1 x\nw1 y" and
      // clears the flag, so the next chunk continues the line "y".
      if (fNextLineNeedsHeader) {
        str = fBareLineHeader + str;
      }
      fNextLineNeedsHeader = str.endsWith(sLineSeparator);
      final String result;
      if (fNextLineNeedsHeader) {
        final String trimmedString = str.substring(0,
                                                   str.length() -
                                                   sLineSeparator.length());
        result = trimmedString.replace(sLineSeparator, fLineHeaderReplacement) +
          sLineSeparator;
      } else {
        result = str.replace(sLineSeparator, fLineHeaderReplacement);
      }
      return result;
    }
  }
}
