package com.mathworks.mde.editorexternal.emacs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** 
 * MEITransceiver provides all the Java/Matlab code responsible for transmitting
 * and receiving bytes of data across the Matlab/Emacs link for the 
 * Emacs External Interface. 
 *
 * class Emacs and class MCommandProcessor use the methods provided by
 * MEITransceiver. Unless you need to modify the Matlab/Emacs
 * transmission protocol, you should never need to read through this class.
 */
public class MEITransceiver {
	private Socket fMEISocket ;
	private BufferedWriter fMEISocketWriter ;
	private BufferedReader fMEISocketReader ;
	private Thread fConnectThread ; 
	private boolean fConnectedToEmacs = false ;
	private static final String EXPR_GUARD = "\"" ;

        
	/** "send" writes a message to Emacs as a single line, terminated by
	 * a line separator, and flushes it.
	 */
    public void send(String s) {
		if (s == null) {
			System.err.println("Attempted to send a null message to Emacs.") ;
		} else if (fMEISocketWriter == null) {
			System.err.println("Null socket writer. Cannot send message:\n" + s + "\n to Emacs.") ;
		} else {
			try {
				fMEISocketWriter.write(s);
				fMEISocketWriter.newLine() ;
				fMEISocketWriter.flush() ;
			} catch (IOException e) {
				System.err.println("Cannot send message:\n" + s + "\n to Emacs. Shutting down.") ;
				Emacs.getTheEditor().quit() ;
			} ;
		} ;
	} ;
    

	/** "receive" reads one line sent by Emacs. Returns null if nothing
	 * could be read; on end of file the interface is shut down.
	 */
    public String receive() {
		String input = null ;
		if(fMEISocketReader == null) {
			System.err.println("Null socket reader. Cannot receive input from Emacs.") ;
		} else {
			try {
				input = fMEISocketReader.readLine() ;
				if (input == null) { 
					System.err.println("   End of file received from Emacs.") ;
					System.err.println("   Shutting down Emacs interface.") ;
					Emacs.getTheEditor().quit() ;
				} ;			
			} catch (IOException e) {
                if (fConnectedToEmacs) {
				    System.err.println("Cannot read input from Emacs. Shutting down Emacs interface.") ;
				    Emacs.getTheEditor().quit() ;
                }
			} ;
		} ;
		return input;
	} ;
    
	/** receiveExpression is just like receive except it reads a specified
	 * number of characters instead of a line.
	 * This prevents receiveExpression() from fumbling across line breaks 
	 * in the data that Emacs sends.
	 */
    public String receiveExpression(int len) {
		if(fMEISocketReader == null) {
			System.err.println("Null socket reader. Cannot receive input from Emacs.") ;
		} else {
			char[] c = new char[len];
			int total = 0 ;
			try {
				while (total < len) {
					int nRead = fMEISocketReader.read(c, total, len - total) ;
					if (nRead == -1) { 
						System.err.println("   End of file received from Emacs.") ;
						System.err.println("   Shutting down Emacs interface.") ;
						Emacs.getTheEditor().quit() ;
						return null ;
					} ;
					total += nRead ;
				}
			} catch (IOException e) {
				System.err.println("Error occured reading Matlab expression from Emacs. Shutting down Emacs interface.") ;
				Emacs.getTheEditor().quit() ;
				return null ;
			} ;
		    return new String(c, 0, total);
		} ;
		return null;
	} ;

	/** Create the MEI connection. 
	 * Start the daemon to await its acceptance by Emacs.
	 * Returns true if connect request was run in separate thread, false otherwise.
	 */
	public boolean startConnect() {
		final Emacs emacs = Emacs.getTheEditor() ;
		
		final ServerSocket connectSocket ;
		try {
			connectSocket = new ServerSocket(emacs.getConnectPort(), 0, InetAddress.getByName(null)) ;
		} catch (IOException e) {
			System.err.println("Unable to create Matlab-to-Emacs server socket.");
			return false ;
		}
		
		fConnectThread = 
			new Thread() {
				@Override
				public void run() {
					try {
						connectSocket.setSoTimeout(emacs.getConnectTimeout()*1000) ;
						fMEISocket = connectSocket.accept() ;
						connectSocket.close() ;
						
						InputStream is = null ;
						OutputStream os = null ;
						try {
							is = fMEISocket.getInputStream() ;
							os = fMEISocket.getOutputStream() ;
						} catch (IOException e) {
							System.err.println("Unable to get Matlab-to-Emacs socket I/O stream.");
							return ;
						} ;
						fMEISocketReader = new BufferedReader(new InputStreamReader(is)) ;
						fMEISocketWriter = new BufferedWriter(new OutputStreamWriter(os)) ;

						fConnectedToEmacs = true ;
					} catch(InterruptedIOException e) {
						System.err.println("Gave up waiting for Emacs to connect to MATLAB.");
						return ;
					} catch (IOException e) {
						System.err.println("Unable to accept Emacs connection.");
						return ;
					} finally {
						try {
							connectSocket.close() ;
						} catch (IOException e) {
							// Already closed or unusable; nothing more to release.
						} ;
					} ;
				} ;
			} ;
		
		fConnectThread.start() ;
		return true ;		
	} ;

	/** Return the thread responsible for trying to connect to Emacs.
	 * Null is returned if startConnect has not been run and has not returned true.
	 */
	public Thread getConnectThread() {
		return fConnectThread ;
	} ;

	/** Returns true if code in the thread returned by getConnectThread() has 
	 * successfully established the Matlab-to-Emacs connection.
	 */
	public boolean isConnectedToEmacs() {
		return fConnectedToEmacs ;
	} ;

	public void disconnect() {
		try {
			if (fMEISocketWriter!= null) fMEISocketWriter.close();
			if (fMEISocketReader!= null) fMEISocketReader.close();
			if (fMEISocket!= null) fMEISocket.close() ;
		} catch (IOException e) {
			e.printStackTrace(System.out) ;
		} catch (Exception e) {
			e.printStackTrace(System.out) ;
		} ;
	} ;

	/** Indicate a poll for data from Emacs will not be coming later and
	 * attempts to get it should be aborted.
	 * MEITransceiver.quit() is the complementary function to MEITransceiver.disconnect().
	 */
	void quit() {
		fConnectedToEmacs = false ;
	} ;
}
