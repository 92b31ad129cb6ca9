package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.jmi.MatlabErrStream;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabOutStream;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/**
 * An {@code MatlabCommandWindowPrompt} interacts with a user requesting
 * credentials in MATLAB Command Window. The user interaction is performed using
 * MATLAB's
 * {@code input()} function, or
 * {@code parallel.internal.readPassword} when the user is prompted for
 * a password.
 * 
 */
public final class MatlabCommandWindowPrompt implements TextualCredentialConsumer.Prompt {

  /**
   * MATLAB function called by name through feval when the prompt is for a password.
   */
  private static final String READ_PASSWORD_METHOD = "parallel.internal.readPassword";
  private final MatlabMCR fMatlab;
  private final MatlabOutStream fMatlabOutStream;
  private final MatlabErrStream fMatlabErrStream;

  /**
   * Constructor.
   * 
   * @throws ConsumerCreationException
   *           if {@code MatlabRefStore.getMatlabRef()} returns null.
   */
  public MatlabCommandWindowPrompt() throws ConsumerCreationException {
    // Checked once here so that prompt() never has to deal with a missing MATLAB reference.
    fMatlab = MatlabRefStore.getMatlabRef();

    if (fMatlab == null) {
      throw new ConsumerCreationException("Could not get the MatlabRef.");
    }

    fMatlabOutStream = new MatlabOutStream();
    fMatlabErrStream = new MatlabErrStream();
  }

  @Override
  public MatlabOutStream getOutputStream() {
    return fMatlabOutStream;
  }

  @Override
  public MatlabErrStream getErrorStream() {
    return fMatlabErrStream;
  }

  /**
   * Prompts the user in the command window.
   * 
   * @param message
   *          {@code String} which will be shown to the user
   * @param password
   *          Specifies whether this prompt is asking for a password.
   * @return {@code char[]} entered by the user, with backspaces applied
   * @throws NoCredentialsEnteredException
   *           if the input could not be obtained
   */
  @Override
  public char[] prompt(String message, boolean password)
      throws NoCredentialsEnteredException {

    final Object[] objects;
    String fevalString;
    
    if (password) {
      fevalString = READ_PASSWORD_METHOD;
      objects = new Object[] {message};
    } else {
      // The "s" argument makes MATLAB's input() return the typed text as a character array rather
      // than evaluating it as an expression.
      fevalString = "input";
      objects = new Object[] {message, "s"};
    }
    Object result;
    try { 
      // Any exception from the call is reported as NoCredentialsEnteredException, with a null
      // message and the exception as its cause.
      result = fMatlab.mtFevalConsoleOutput(fevalString, objects, 1);
    } catch (Exception e) {
      throw new NoCredentialsEnteredException(null, e);
    } 
    // The call can also hand back an Exception as its result instead of throwing it. That case is
    // treated the same as a thrown one.
    if(result instanceof Exception) {
      throw new NoCredentialsEnteredException(null, (Exception)result);
    }

    return canonicalise((String) result).toCharArray();
  }

  /**
   * Strips out any backspace characters in the input
   * 
   * @param input
   *          string containing bs's
   * @return string without backspaces
   */
  private String canonicalise(String input) {
    // Each backspace removes the last kept character, and backspaces with nothing before them are
    // dropped. For example, "ab\b\bc" becomes "c" and "\bx" becomes "x".
    StringBuilder output = new StringBuilder();
    for (final char c : input.toCharArray()) {
      if (c == '\b') {
        if (output.length() > 0) {
          output.deleteCharAt(output.length() - 1);
        }
      } else {
        output.append(c);
      }
    }
    return output.toString();
  }

}
