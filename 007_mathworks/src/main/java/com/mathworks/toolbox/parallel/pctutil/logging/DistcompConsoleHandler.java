package com.mathworks.toolbox.parallel.pctutil.logging;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.logging.LogRecord;

/**
 * Formats log records and writes them to the original standard output of the MATLAB session.
 */
public class DistcompConsoleHandler extends SafeStreamHandler {
  public DistcompConsoleHandler(final int level) {
    setLevel( DistcompLevel.getLevelFromValue( level ) );
    setFormatter( new DistcompSimpleFormatter() );
    setOutputStream( getStdoutStream() );
  }

  @Override
  public synchronized void reallyPublish(final LogRecord record) {
    streamPublish(record);
    // Each record is flushed as soon as it is written, so it shows on the console straight away.
    flush();
  }
  
  /**
   * Any Throwable, including class loading and linkage errors, falls back to the current
   * System.out, so building this handler never fails over the stream lookup.
   */
  private PrintStream getStdoutStream() {
    try {
      // Call com.mathworks.mvm.helpers.MatlabPrintStreamManager#getInstance
      // then #getOriginalSystemOut() to get the appropriate stream to write to
      // the console/desktop.
      final Class<?> clazz = Class.forName( "com.mathworks.mvm.helpers.MatlabPrintStreamManager", true, DistcompConsoleHandler.class.getClassLoader() );
      final Method getInstanceMethod = clazz.getDeclaredMethod( "getInstance" );
      final Method getOriginalSystemOut = clazz.getDeclaredMethod( "getOriginalSystemOut" );
      final Object printStreamManager = getInstanceMethod.invoke( null );
      return (PrintStream)getOriginalSystemOut.invoke( printStreamManager );
    }
    catch( final Throwable t ) {
      System.out.println( "Using current System.out for logging" );
      return System.out;
    }
  }
  
  /**
   * Nothing to close other than flushing the stream.
   */
  @Override
  public synchronized void close() {
    flush();
  }
}
