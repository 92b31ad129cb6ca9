package com.mathworks.mde.editorexternal.emacs;

/** This class polls the MEITransceiver instance with a blocking read for data from
 *  the Emacs MEI core. It continually reads data from the Emacs MEI core, parses such 
 *  data into commands, hands off the commands for processing, and then re-sends the 
 * "(matlab-eei-ready)" message back to the Emacs MEI core. this class is instantiated
 * and started on a separate processor thread by the Emacs class. 
 */
public class MCommandProcessor extends Thread {
	private MCommand commands ;
	/* Nothing should directly access fShouldContinue, including subclasses.
	 */  
	private volatile boolean fShouldContinue = false ;
	
	public  MCommandProcessor(Emacs e) {
		commands = new MCommand(e) ;
	} ;
	
	/** Overrides the run method of java.lang.Thread. */
	@Override
	public void run() {
		fShouldContinue = true;
		String line = ""; 
		MEITransceiver transceiver = Emacs.getTheEditor().getTheTransceiver() ;
		
		while(fShouldContinue) {
			transceiver.send("(matlab-eei-ready)") ;
			
			line = transceiver.receive() ;
			if(line != null) {
				commands.execute(line) ;
			} ;
		}
	} ;
	
	public void quit() {
		fShouldContinue = false ;
		
		if (Emacs.getTheEditor().getTheTransceiver() != null)
		    Emacs.getTheEditor().getTheTransceiver().quit() ;
	} ;
	
}
