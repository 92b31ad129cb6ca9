package com.mathworks.mde.editorexternal.emacs;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.editor.ExternalEditorInterface;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

/******************************************************************************
 * Emacs
 *
 * Singleton class that represents Emacs. Other classes that need
 * to access an Emacs interface object should call Emacs.getTheEditor()
 * to get one of these.
 *
 ******************************************************************************/
public class Emacs implements ExternalEditorInterface {

	/** The preference name for the timeout value (in seconds) of the
	 * initial connection from Emacs to Matlab. 
	 * See PREF_TIMEOUT_DEFAULT_VALUE.
	 */
	public static final String PREF_TIMEOUT_KEY = "EmacsLinkTimeout" ;
	/** The default value used as a fallback when no preference
	 *  is found for PREF_TIMEOUT_KEY.
	 */
	public static final int PREF_TIMEOUT_DEFAULT_VALUE = 30 ;

	/** The preference name for the server port number to be used
	 * by the Matlab-to-Emacs connection.
	 */
	public static final String PREF_PORT_KEY = "EmacsLinkPort" ;
	/** The default value used as a fallback when no preference
	 *  is found for PREF_PORT_KEY.
	 */
	public static final int PREF_PORT_DEFAULT_VALUE = 5600 ;

	/** The preference name for the path under which to find the
	 * user's Emacs executable.
	 */
	public static final String PREF_PATH_KEY = "EmacsLinkPath" ;

	/** The default value used as a fallback when no preference
	 *  is found for PREF_PATH_KEY.
	 */
	public static final String PREF_PATH_DEFAULT_VALUE = PlatformInfo.isWindows() ? "runemacs" : "emacs" ;

	private Process fEmacsProcess ;

	private MCommandProcessor fCommandProcessor ;
	private MEITransceiver fMEITransceiver ;
	private Debugger fDebugger ;

	/** The singleton instance of an Emacs interface is stored here.
	 */
	static private Emacs sTheEditor ;

	static private ResourceBundle sRStrings = 
	  ResourceBundle.getBundle("com.mathworks.mde.editorexternal.emacs.resources.RES_emacs");

	public Emacs() {
		sTheEditor = this ;
		fDebugger = new Debugger() ;
	}

	public void newDocument(String fileName){
		sendMessage("(matlab-eei-new-document \"" + fileName + "\")");
	}

	public void openDocument(String fileName){
		sendMessage("(matlab-eei-open-document \"" + normalizePath(fileName) + "\")");
	}

        static public String normalizePath(String fileName) {
	    // a bare file name is taken to be in the current directory
	    if ((fileName.indexOf("/") == -1) && (fileName.indexOf("\\") == -1))
	      fileName = new File(MatlabPath.getCWD(), fileName).getPath();
	    // use forward slashes only
	    fileName = fileName.replace('\\', '/');
	    // convert to lower case on Windows
	    if (PlatformInfo.isWindows())
	        fileName = fileName.toLowerCase();
            return fileName;
        }

	public void openDocumentToLine(String fileName, int lineNo, boolean hsbVis, boolean toolTip){
		sendMessage("(matlab-eei-open-document-to-line \"" + normalizePath(fileName) + "\" " + lineNo 
			    + (hsbVis ? " t " : " nil " )
			    + (toolTip ? " t" : " nil") + ")");
		
	}

	public void openDocumentToLine(String fileName, int lineNo, boolean scroll, int position, int length){
		sendMessage("(matlab-eei-open-document-to-line \"" + normalizePath(fileName) + "\" " + lineNo + 
			    (scroll ? " t " : " nil ") + " nil" + ")");
	}

	public void openDocumentForDebug(String fileName, int lineNo){
		openDocumentToLine(fileName, lineNo, true, false);
	}
	
	public void openDocumentToFunction(String fileName, String function, String searchString){
	}
	
	public void closeDocument(String fileName){
	}
	public int reloadDocument(String fileName, boolean force){
		return 0;
	}
	
	public int saveDocument(String fileName, boolean force){
		return 0;
	}
	
	public boolean isDocumentDirty(String fileName){
		return false;
	}
	
	public int closeAll(){
		sendMessage("(matlab-eei-close-all)");
		return 1;
	}
	
	// Free resources and disconnect from Emacs.
	public void dispose(){
		quit();
	}
	
        public void debugMode(boolean debugmode){
	}


	/** Launch a daemon to wait for Emacs to connect to the Matlab-to-Emacs
	 * interface, then start Emacs with the bootstrapping command that
	 * seeks such a connection.  Returns true if the connection has been
	 * established, false otherwise.
	 */
	synchronized public boolean launch() {
		if(isRunning())
		    return true;

		fMEITransceiver = new MEITransceiver() ;
		if(!fMEITransceiver.startConnect()) {
			return false ;
		} ;

		Thread connectThread = fMEITransceiver.getConnectThread() ;
		if(connectThread == null) {
			System.err.println(getRStr("s001")) ;
			return false ;
		} ;

		try {
		    fEmacsProcess = Runtime.getRuntime().exec(new String[] { getEmacsPath(), "-f", "matlab-eei-connect" }) ;
		} catch (IOException e) {
		    System.err.println(getRStr("s010")) ;
		    System.err.println(getRStr("s011")) ;
		    return false ;
		}
		if (fEmacsProcess == null) {
			System.err.println(getRStr("s020")) ;
			return false;
		}
			
		try {
			// Give a grace period to the request to launch 
			// emacs to work before waking the timed out 
			// connection request.  
			final int FUDGE_MS = 5000 ;
			connectThread.join(getConnectTimeout()*1000 + FUDGE_MS) ;
 		} catch(InterruptedException e) {
			System.err.println(getRStr("s030")) ;
			fEmacsProcess.destroy() ;
			fEmacsProcess = null ;
			return false ;
		} ;
		
		if(! fMEITransceiver.isConnectedToEmacs()) {
			System.out.println(getRStr("s030")) ;
			fEmacsProcess.destroy() ;
			fEmacsProcess = null ;
			return false ;
		} ;
		
		fCommandProcessor = new MCommandProcessor(this) ;
		fCommandProcessor.start() ;
		
		return true ;
	} ;

	/** Shut down the interface to Emacs and clear our internally known state of the interface. */
	public void quit() {
		if(fCommandProcessor != null) {
			fCommandProcessor.quit() ;
		} ; 
		fCommandProcessor = null ;
		
		if(fMEITransceiver != null) {
			fMEITransceiver.disconnect() ;
		} ;
		fMEITransceiver = null ;

		// Emacs is a separate process.  Don't attempt to kill it.
		fEmacsProcess = null ;
	} ;

	/** Emacs counts as running while a launched Emacs process is known,
	 * i.e. from a successful launch() until quit().
	 */
	public boolean isRunning() {
		return fEmacsProcess != null;
	} ;

	/** Return the Emacs editor interface singleton instance.
	 *
	 * Callers should use this to find the interface and not pass
	 * interface pointers around. This is because Emacs 
	 * may be shut down at any moment, and trouble will result if 
	 * it is, and somebody attempts to use the interface left over from it.
	 */
	static public Emacs getTheEditor() {
		return sTheEditor ;
	} ;

	public MEITransceiver getTheTransceiver() {
		return fMEITransceiver ;
	} ;

	/** Send an ASCII message to Emacs.
	 * If the Matlab-to-Emacs connection is not running, it is launched.
	 */
	public void sendMessage(final String message) {
		if(! isRunning()) {
			launch() ;
		}
		MEITransceiver transceiver = fMEITransceiver ;
		if(isRunning() && transceiver != null) {
			transceiver.send(message) ;
		}
	} ;
	
	/** Receive data from Emacs.
	 * Return null if there is an error (not connected).
	 */
	private String receiveMessage() {
		if(! isRunning()) {
			launch() ;
		}
		if(isRunning())
		    return fMEITransceiver.receive() ;
		else
		    return null;
	} ;
	
	public Debugger getTheDebugger() {
		return fDebugger ;
	} ;

	public static String getRStr(String s) {
		if(sRStrings == null) {
			System.err.println("Fatal error: missing string resource file.") ;
			return null ;
		} ;
		return sRStrings.getString(s) ;
	} ;

	/** Return the user's preference for the timeout value to use for a connection to Emacs,
	 * or the default timeout value if no preference has been specified.
	 */
	public int getConnectTimeout() {
		return Prefs.getIntegerPref(Emacs.PREF_TIMEOUT_KEY, Emacs.PREF_TIMEOUT_DEFAULT_VALUE) ;
	} ;

	/** Return the user's preference for the server port to use for a connection to Emacs,
	 * or the default port if no preference has been specified.
	 */
	public int getConnectPort() {
		return Prefs.getIntegerPref(Emacs.PREF_PORT_KEY, Emacs.PREF_PORT_DEFAULT_VALUE) ;
	} ;
	
	public String getEmacsPath() {
		return Prefs.getStringPref(Emacs.PREF_PATH_KEY, Emacs.PREF_PATH_DEFAULT_VALUE) ;
	} ;
}
