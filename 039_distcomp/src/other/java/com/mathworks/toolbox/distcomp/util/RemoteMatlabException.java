/*
 * Exception that keeps the message, ID and stack trace of an MvmException and sorts it as a
 * compile, interrupt or runtime error.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.mvm.exec.MvmCompileException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmInterruptedException;

import java.io.Serializable;

public class RemoteMatlabException extends Exception implements Serializable {

  private static final long serialVersionUID = 8015367113931766269L;

  public enum Type {COMPILE, INTERRUPT, RUNTIME};

  private Type fType;
  private String fID;
  private StackTraceElement[] fOriginalStack;

  public Type getType() {
    return fType;
  }

  /**
   * The Type is chosen by subclass checks; any MvmException that is neither a compile nor an
   * interrupt exception becomes RUNTIME.
   */
  public RemoteMatlabException ( MvmException origException ) {
    super( origException.getMessage() );
    if (origException instanceof MvmCompileException) {
      fType = Type.COMPILE;
    } else if (origException instanceof MvmInterruptedException) {
      fType = Type.INTERRUPT;
    } else {
      fType = Type.RUNTIME;
    }
    fID = origException.getID();

    // Keep the stack trace of the original exception
    fOriginalStack = origException.getStackTrace();

  }

  /**
   * Overridden to report the wrapped exception's frames instead of the place where this wrapper
   * was built.
   */
  public StackTraceElement[] getStackTrace() {
    return fOriginalStack;
  }

  /**
   * Only MvmException inputs are wrapped; anything else, including null, is returned unchanged.
   */
  public static Exception maybeWrapMvmException ( Exception e ) {
    if ( e instanceof MvmException ) {
      return new RemoteMatlabException( (MvmException)e );
    } else {
      return e;
    }
  }

}
