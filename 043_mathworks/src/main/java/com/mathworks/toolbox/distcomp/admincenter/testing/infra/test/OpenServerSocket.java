package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A runnable test that creates a ServerSocket to accept client connections.
 */
class OpenServerSocket extends RunnableTest<OpenServerSocketResult>
implements CleanableTest {

   /**
    * If the user supplies a port, we will try PORT_RANGE ports starting from
    * this port number.
    */
   private static final int PORT_RANGE = 50;

   private Integer fPort = null;
   private transient Thread fAcceptThread = null;
   private transient ServerSocket fServerSocket = null;
   private AtomicBoolean fShouldShutdown = null;


   /**
    * @param port The port on which we should listen.
    */
   public OpenServerSocket(Integer port) {
      super();

      fPort = port;
   }

   protected OpenServerSocketResult createResult() {
      return new OpenServerSocketResult();
   }


   /**
    * Builds a fresh shutdown flag per run, so a flag set by an earlier cleanup does not stop this
    * run's threads. The whole body holds this object's lock.
    */
   synchronized protected void run() {
      final OpenServerSocketResult result = createResult();
      fShouldShutdown = new AtomicBoolean(false);
       
       try {        
         // advanced usage: if the server socket fails to start, then keep
         // trying ports between startPort and (startPort + PORT_RANGE) 
         // exclusive.
         fServerSocket = createServerSocketFindPort(fPort, PORT_RANGE);
         
         // possible that the server socket uses a different port than we requested.
         int port = fServerSocket.getLocalPort();
         // Compares against the requested port before fPort is overwritten below. Otherwise the
         // notice about a substituted port could never fire.
         if (!Integer.valueOf(fPort).equals(port)) {
            result.addInfo("Opened server socket on port " + port + ".");
         }
         
         // fPort must hold the port actually bound before isAccepting() runs, because the probe
         // connects to fPort.
         fPort = port;
         result.setPort(fPort);

         // accept() blocks, so the loop runs on its own thread and run() can report a result.
         fAcceptThread = new Thread(new Runnable() {
            
            public void run() {
                acceptConnections();
            }
         });
         
         fAcceptThread.start();
         
         // give the accept thread a chance to start
         try {
            // once run() times out, we consider the test a failure.
            fAcceptThread.join(TimeOutConstants.OPEN_SERVERSOCKET_TEST_RUN_TIMEOUT_MILLIS);
         } catch (InterruptedException ex) {
            // interrupt status should be reset by Thread.join()
         }
         
         // A dead accept thread at this point means the loop exited early through an exception,
         // and its finally block has already closed the server socket.
         if (!fAcceptThread.isAlive()) {
             result.addWarning("The ServerSocket does not seem to be alive.");
         }
         
         // The probe's connection is accepted and handed to a SocketHandler. It closes at once, so
         // that handler ends on the null-message path.
         if (fServerSocket.isClosed() || !isAccepting()) {
            result.addWarning("The ServerSocket does not seem to accept connections.");
         }
         
         // The test is registered for later cleanup only on success. The failure path below cleans
         // up immediately instead.
         getCommandSet().addTestToCleanupManager(this, getRunID());
         result.setSuccess();
      } catch (Exception ex) {
         try {
             // A cleanup failure is dropped so that the exception that broke the run is the one
             // recorded.
             cleanup();
         } catch (CleanupFailureException e) {
             // ignored; the original failure is reported below
         }
         
         result.setFailure(ex);
      } finally {
         setResult(result);
      }
   }
   
   /*
    * @see CleanableTest.cleanup()
    */
   public void cleanup() throws CleanupFailureException {
       
       // The flag is set first so the accept loop and the handlers exit at their next read or
       // accept timeout.
       fShouldShutdown.set(true);
       
       if (fAcceptThread != null) {
           try {
                fAcceptThread.join(TimeOutConstants.OPEN_SERVERSOCKET_TEST_THREAD_CLOSE_TIMEOUT_MILLIS);
           } catch (InterruptedException e) {
                // interrupt status should be reset by Thread.join()
           }
           
           // The thread is interrupted only if it outlived the close timeout.
           if (fAcceptThread.isAlive()) {
               fAcceptThread.interrupt();
           }
       }
       
       if (fServerSocket != null) {
           // Usually the accept thread's finally block has already closed the socket. Reaching
           // this close means it has not. Closing also makes a blocked accept() throw
           // SocketException.
           if (!fServerSocket.isClosed()) {
               log ("retry ... closing ServerSocket.");
               try {
                   fServerSocket.close();
               } catch (IOException e) { 
                   final String msg = "Failed to clean up " + this + 
                                      " because " + e.getMessage();
                   final CleanupFailureException cfe = 
                       new CleanupFailureException(msg, e);
                   throw cfe;
               }
           }
       }
   }
   
   /**
    * Returns the first port in [startingPort, startingPort + portRange) that binds. Per-port
    * errors are discarded. For example, 5000 with 50 tries 5000 through 5049.
    */
   private ServerSocket createServerSocketFindPort(int startingPort, int portRange) 
                                                                 throws IOException {
      ServerSocket ss = null;
      for (int i = startingPort; i < (portRange + startingPort); i++) {
         try {
            ss = createServerSocket(i);
            return ss;
         } catch (IOException e) {
            // try the next port
         }
      }
      
      // The last port tried, inclusive: 5000 + 50 - 1 = 5049.
      final int endingPort = (startingPort + portRange) - 1;
      throw new IOException("Could not bind to any port between " + startingPort + 
                            " and " + endingPort + ". Most likely a firewall is blocking " + 
                            "these ports, or they are in use by other applications.");
   }
   
   private ServerSocket createServerSocket(int port) throws IOException {
      ServerSocket ss = null;
      try {
         ss = getCommandSet().createServerSocket(port);
         log("created ServerSocket on port " + port + ".");
      } catch (IOException e) {
         final IOException ex = new IOException("Could not bind to port " + port + 
                                                ". Another application may be using " + 
                                                "this port.");
         // The original bind error is kept as the cause under a friendlier message.
         ex.initCause(e);
         throw ex;
      }
      return ss;
   }

   /**
    * Accepts connections over a port for communication with a client
    * server.  Remains open until it is told to shut down.
    */
   private void acceptConnections() {
      try {
          
         // Set a SO_TIMEOUT on the ServerSocket object. Otherwise, the ServerSocket
         // may block on accept() forever and we won't be able to check fShouldShutdown.
         fServerSocket.setSoTimeout(TimeOutConstants.OPEN_SERVERSOCKET_TEST_SERVERSOCKET_TIMEOUT_MILLIS);
         
         while (!fShouldShutdown.get()) {
            
            try {
                
                final Socket socket = fServerSocket.accept();
                
                try {
                    // One thread per client, so a slow client does not stall accept().
                    new SocketHandler(socket).start();
                } catch (IOException e) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e2) {
                            warn("IOException: unable to close Socket.", e2);
                        }
                    }
                    // Rethrowing ends the whole accept loop. The finally block below then closes
                    // the server socket.
                    throw e;
                }
                
            } catch (SocketTimeoutException e) {
                // time to check shouldShutdown 
            }   
         }         
      } catch (SocketException e) {
         // This is the expected path when cleanup closes the server socket while accept() is
         // blocked.
         warn("SocketException: ", e);
      } catch (IOException e) {
         warn("IOException: ", e);
      } finally {
          try {
              fServerSocket.close();
          } catch (IOException e) {
              warn("IOException: unable to close ServerSocket.", e);
          }
      }
   }
   
   private boolean isAccepting() {
       try {
           // The probe always targets IPv4 loopback, whatever address the server socket is bound
           // to.
           final byte[] loopback = {127, 0, 0, 1};
           final InetAddress addr = InetAddress.getByAddress(loopback);
           
           // test if we accept connections on the loopback address
           (new Socket(addr, fPort)).close();
           return true;
       } catch (IOException e) {
           // could not connect
           return false;
       }
   }

   
   /**
    * The end-of-session line from a client, matched ignoring case.
    */
   static final String sEndOfTransmissionMsg = "/eot";
   
   
   /**
    * Class which is responsible for handling communication with one client.
    * Loops until receives an eot message, echoes any strings otherwise.
    */
   private class SocketHandler extends Thread {
       
      private Socket fSocket = null;
      private BufferedReader fIn = null;
      private PrintWriter fOut = null;
       
      public SocketHandler(Socket socket) throws IOException {
          fSocket = socket;
          try {
              
              // The read timeout lets run() recheck fShouldShutdown while a client is idle.
              fSocket.setSoTimeout(TimeOutConstants.OPEN_SERVERSOCKET_TEST_CLIENTSOCKET_TIMEOUT_MILLIS);
              
              fIn = new BufferedReader(new InputStreamReader(
                                              fSocket.getInputStream()));
              fOut = new PrintWriter(new OutputStreamWriter(
                                          fSocket.getOutputStream()));
          } catch (IOException e) {
              // On a failed setup the socket is closed here, because the caller will not start
              // this handler.
              closeAll();
              throw e;
          }
      }

      public void run() {
          boolean shouldExit = false;

          try {
              while (!shouldExit && !fShouldShutdown.get()) {

                  String receivedString = null;
                  
                  try {
                      receivedString = fIn.readLine();
                  } catch (SocketTimeoutException e) {
                      // A timeout is not an error: keep waiting unless shutdown was requested.
                      if (fShouldShutdown.get()) {
                          break;
                      }
                      
                      // else, still waiting to read the next message of the protocol  
                      continue;
                  }
                  
                  // readLine() returns null when the client closes its end. It is treated as an
                  // error so the connection is closed and logged.
                  if (receivedString == null) {
                      throw new IOException("Received null message.");
                  }
                  
                  if (receivedString.equalsIgnoreCase(sEndOfTransmissionMsg)) {
                      // eot message received -- shutdown
                      shouldExit = true;
                      continue;
                  } else {
                      log("received string '" + receivedString + "'");
                      // Every line except the end-of-session line is echoed back.
                      sendMessage(fOut, receivedString);
                  }
              }

          } catch (Exception e) {
              // The client is told about the failure only while output is still open. PrintWriter
              // swallows write errors.
              if (isValidOutputSocket(fSocket)) {
                  // if possible, notify the client that the test threw an 
                  // exception
                  sendMessage(fOut, "OpenServerSocketTest threw an exception:  " +
                                   e.toString());
              }
              warn("Exception: ", e);
          } finally {
              closeAll();
          }
      }
      
      private void closeAll() {
          // the streams may not exist yet if the constructor failed
          if (fIn != null) {
              try {
                  fIn.close();
              } catch (IOException e) {
                  warn("unable to close input stream.", e);
              }
          }
          
          if (fOut != null) {
              // PrintWriter.close() throws no IOException, so it needs no try block.
              fOut.close();
          }
          
          try {
              // fSocket is always set, since the constructor assigns it before anything can fail.
              fSocket.close();
          } catch (IOException e) {
              warn("unable to close socket.", e);
          }
      }
      
      private void sendMessage(PrintWriter out, String msg) {
          out.println(msg);
          out.flush();
          log("sending message '" + msg + "' back.");
      }
       
      private boolean isValidOutputSocket(Socket socket) {
         return (socket != null) && (!socket.isOutputShutdown());
      }

   }

}
