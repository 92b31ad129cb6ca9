/*
 * Holds the single socket link to Emacs and its line-oriented reader and writer. startConnect
 * binds a loopback server socket, then a background thread waits for one client within the
 * configured timeout and installs the streams. Until then the reader and writer are null, and
 * send, receive and receiveExpression log an error and return. End of input or I/O failures ask
 * the editor to quit, and quit and disconnect tear the link down.
 */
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

public class MEITransceiver {
  private Thread         fConnectThread;
  private Socket         fMEISocket;
  private BufferedReader fMEISocketReader;
  private BufferedWriter fMEISocketWriter;
  /**
   * Set by the connect thread once the streams exist and cleared by quit; receive uses it to tell
   * a real read failure from one caused by shutdown.
   */
  private boolean        fConnectedToEmacs = false;
  private static final String EXPR_GUARD = "\"";

  public void          send(String message) {
    // Ignore null messages.
    if(message == null) {
      System.err.println("Attempted to send a null message to Emacs.");
      return;
    }
    if(fMEISocketWriter == null) {
      System.err.println("Null socket writer. Cannot send message:\n" + message + 
			 "\n to Emacs.");
      return;
    }
    try {
      fMEISocketWriter.write(message);
      fMEISocketWriter.newLine();
      fMEISocketWriter.flush();
    } catch(IOException err) {
      System.err.println("Cannot send message:\n" + message + 
			 "\n to Emacs. Shutting down.");
      Emacs.getTheEditor().quit();
    }
  }
  public String        receive() {
    if(fMEISocketReader == null) {
      System.err.println("Null socket reader. Cannot receive input from Emacs.");
      return null;
    }
    String command = null;
    try {
      command = fMEISocketReader.readLine();
      // readLine returns null only at end of stream, meaning Emacs closed the connection.
      if (command == null) {
        System.err.println("   End of file received from Emacs.");
        System.err.println("   Shutting down Emacs interface.");
        Emacs.getTheEditor().quit();
      }
    } catch(IOException err) {
      // Once quit has cleared the flag, a read error from the closing socket does not trigger
      // another editor quit.
      if(fConnectedToEmacs) {
	System.err.println("Cannot read input from Emacs. Shutting down Emacs interface.");
	Emacs.getTheEditor().quit();
      }
    }
    return command;
  }

  public String receiveExpression(int exprLen) 
  {
    if(fMEISocketReader == null) {
      System.err.println("Null socket reader. Cannot receive input from Emacs.");
      return null;
    }

    char[] expression = new char[exprLen];
    int total = 0;
    try {
      int n = 0;
      // read may return fewer chars than asked, so the loop keeps filling from offset total; for
      // exprLen 10, a read of 6 is followed by a request for 4 at offset 6.
      while (total < exprLen
             && (n = fMEISocketReader.read(expression, total, exprLen - total)) != -1) {
        total += n;
      }
      if (n == -1) {
	System.err.println("   End of file received from Emacs.");
	System.err.println("   Shutting down Emacs interface.");
	Emacs.getTheEditor().quit();
	return null;
      }
    } catch(IOException err) {
      System.err.println("Error occured reading Matlab expression from Emacs." + 
      " Shutting down Emacs interface.");
      Emacs.getTheEditor().quit();
      return null;
    }
    return new String(expression, 0, total);
  }

  public boolean       startConnect() {
    final Emacs  emacs            = Emacs.getTheEditor();
    final Socket socket           = null;
    final ServerSocket connectSocket;
    try {
      // Binding to the loopback address accepts connections only from the same machine; a backlog
      // of 0 leaves the queue length to the default.
      connectSocket 
	= new ServerSocket(emacs.getConnectPort(), 0,
			   InetAddress.getLoopbackAddress());
    } catch(IOException err) {
      System.err.println("Unable to create Matlab-to-Emacs server socket.");
      return false;
    }
    // startConnect returns true as soon as this thread starts, before any client connects; callers
    // learn the outcome from isConnectedToEmacs or by joining getConnectThread.
    fConnectThread = new Thread() {
      public void run() {
	try {
	  connectSocket
	    .setSoTimeout(emacs.getConnectTimeout()*1000);	
	  fMEISocket = connectSocket.accept();
	  // Only one client is accepted; the finally block closes the server socket again, which has
	  // no effect after this close.
	  connectSocket.close();
	  InputStream  is     = null;
	  OutputStream os     = null;
	  try {
	    is = fMEISocket.getInputStream();
	    os = fMEISocket.getOutputStream();
	  } catch(IOException err) {
	    System.err.println("Unable to get Matlab-to-Emacs socket I/O stream.");
	    return;
	  }
	  fMEISocketReader = new BufferedReader(new InputStreamReader(is));
	  fMEISocketWriter = new BufferedWriter(new OutputStreamWriter(os));
	  fConnectedToEmacs = true;
	} catch(InterruptedIOException err) {
	  System.err.println("Gave up waiting for Emacs to connect to MATLAB.");
	} catch(IOException err) {
	  System.err.println("Unable to accept Emacs connection.");
	} finally {
	  try {
	    connectSocket.close();
	  } catch(IOException err) {
	    // Already closed or unusable; nothing more to release.
	  }
	}
      }
    };
    fConnectThread.start();
    return true;
  }
  public Thread        getConnectThread() {
    return fConnectThread;
  }
  public boolean       isConnectedToEmacs() {
    return fConnectedToEmacs;
  }
  public void          disconnect() {
    // The writer, reader and socket are closed in that order; an exception stops the sequence and
    // is printed.
    try {
      if(fMEISocketWriter != null) {
	fMEISocketWriter.close();
      }
      if(fMEISocketReader != null) {
	fMEISocketReader.close();
      }
      if(fMEISocket != null) {
	fMEISocket.close();
      }
    } catch(IOException err) {
      err.printStackTrace(System.out);
    } catch(Exception ex) {
      ex.printStackTrace(System.out);
    }
  }

  // Called by the command processor's quit() method when
  // shutting down.
  void                 quit() {
    fConnectedToEmacs = false;
  }
}
