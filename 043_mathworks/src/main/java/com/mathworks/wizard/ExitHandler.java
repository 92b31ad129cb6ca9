/*
 * Sets the wizard's exit status and lets callers wait to read it.
 */
package com.mathworks.wizard;

public interface ExitHandler {

  void exit(ExitStatus exitStatus);

  ExitStatus getExitStatus() throws InterruptedException;
}
