/*
 * Runs the Emacs command loop on its own thread: each pass sends a readiness prompt, blocks for
 * one line and hands it to MCommand. quit clears the volatile flag and marks the transceiver, so
 * the loop stops after its next read returns.
 */
package com.mathworks.mde.editorexternal.emacs;

public class     MCommandProcessor extends Thread {
  private volatile boolean fShouldContinue;
  private MCommand  commands;
  public              MCommandProcessor(Emacs emacs) {
    fShouldContinue = false;
    commands = new MCommand(emacs);
  }
  public void         run() {
    fShouldContinue = true;
    String command    = "";
    MEITransceiver transceiver = Emacs.getTheEditor().getTheTransceiver();
    while(fShouldContinue) {
      transceiver.send("(matlab-eei-ready)");
      command = transceiver.receive();
      if(command != null) {
	commands.execute(command);
      }
    }
  }
  public void         quit() {
    // This causes the main loop to exit after it next reads from
    // Emacs.
    fShouldContinue = false;
    if(Emacs.getTheEditor().getTheTransceiver() != null) {
      Emacs.getTheEditor().getTheTransceiver().quit();
    }
  }
}
