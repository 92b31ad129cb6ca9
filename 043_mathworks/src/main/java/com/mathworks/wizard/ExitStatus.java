/*
 * Ways the wizard can end, each carrying a numeric process exit code.
 */
package com.mathworks.wizard;

public enum ExitStatus {
  SUCCESS(0),
  CANCELLED(-1);

  private final int fExitCode;

  ExitStatus(int exitCode) {
    this.fExitCode = exitCode;
  }

  public int getExitCode() {
    return fExitCode;
  }
}
