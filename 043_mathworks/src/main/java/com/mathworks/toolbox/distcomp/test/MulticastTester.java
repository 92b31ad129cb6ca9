/*
 * Runs a multicast reachability check: the constructor joins a multicast group on a port, a
 * sending thread multicasts "hostname : count" every 5 seconds, and a listening thread prints what
 * arrives. The listener polls with a 1-second receive timeout, so it also reaches its sleep, where
 * an interrupt ends the loop. The stop methods interrupt the thread and clear its reference, so a
 * later start creates a fresh thread. The host name is static, so every instance shares the value
 * set by the most recent constructor.
 */
package com.mathworks.toolbox.distcomp.test;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class MulticastTester {

  private                   MulticastSocket   fSocket;
  private                   InetAddress       fGroup;
  private                   int               fPort;
  private static            String            fHostname;
  /**
   * True until the first message is printed, so that first message is shown even if it is this
   * host's own echo, proving the group loops back.
   */
  private                   boolean           fKeepFromSelf;
  private                   Thread            fListeningThread;
  private                   Thread            fSendingThread;
  
  public MulticastTester(final String groupAddress, 
                         final int port) {
    try {
      fHostname = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      fHostname = "Unknown host";
    }

    fKeepFromSelf = true;
    
    try {
      fGroup = InetAddress.getByName(groupAddress);
      this.fPort = port;
      fSocket = new MulticastSocket(this.fPort);
      fSocket.joinGroup(fGroup);
      // Multicast packets are limited to 5 router hops.
      fSocket.setTimeToLive(5);
      // A receive blocks at most 1000 ms, then throws SocketTimeoutException, which the listener
      // swallows.
      fSocket.setSoTimeout(1000); // Timeout in milliseconds
    } catch (Exception e) {
      // Closes the socket if a later step (joining, configuring) failed after it was created.
      if (fSocket != null) {
        fSocket.close();
      }
      throw new RuntimeException(e);
    }
  }

  public String getHostName() {
    return fHostname;
  }

  public MulticastSocket getSocket() {
    return fSocket;
  }

  public InetAddress getGroup() {
    return fGroup;
  }

  public int getPort() {
    return fPort;
  }

  public void startListeningThread() {

    final Runnable listeningRunnable = new Runnable() {

      public void run() {
        int count = 0;
        try {
          while(true) {
            try {
              final String message = receiveString();

              // After the first printed message, only messages whose sender prefix differs from
              // this host name are printed.
              if (fKeepFromSelf || !isMessageFromThisHost(message)) {
                System.out.println(count++ + " : " + message);
                fKeepFromSelf = false;
              }
            } catch (SocketTimeoutException e) {
            }
            // Timeouts fall through to here; an interrupt during this sleep throws
            // InterruptedException and ends the thread.
            Thread.sleep(100);
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (InterruptedException e) {
          System.out.println("Listening thread exiting");
        }
      }
    };

    if (fListeningThread == null) {
      fListeningThread = new Thread(listeningRunnable);
      fListeningThread.start();
    }
  }

  public void stopListeningThread() {
    if (fListeningThread != null) {
      fListeningThread.interrupt();
      fListeningThread = null;
    }
  }

  public void startSendingThread() {
    final Runnable sendingRunnable = new Runnable() {

      public void run() {
        int count = 0;
        try {
          while(true) {
            sendString(fHostname + " : " + count++);
            Thread.sleep(5000);
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (InterruptedException e) {
          System.out.println("Sending thread exiting");
        }
      }
    };

    if (fSendingThread == null) {
      fSendingThread = new Thread(sendingRunnable);
      fSendingThread.start();
    }
  }

  public void stopSendingThread() {
    if (fSendingThread != null) {
      fSendingThread.interrupt();
      fSendingThread = null;
    }
  }

  public void sendString(final String outMsg) throws IOException {
    // Encodes with the platform default charset, which receiveString also uses to decode.
    final DatagramPacket packet = new DatagramPacket(outMsg.getBytes(), 
                                               outMsg.getBytes().length,
                                               fGroup, 
                                               fPort);
    fSocket.send(packet);
  }

  public String receiveString() throws IOException {
    // Datagrams longer than 1000 bytes are truncated to fit this buffer.
    final byte[] inBuffer = new byte[1000];
    final DatagramPacket inPacket = new DatagramPacket(inBuffer, inBuffer.length);
    fSocket.receive(inPacket);
    return new String(inBuffer, 0, inPacket.getLength());
  }

  public boolean isMessageFromThisHost(final String message) {
    // For "node1 : 3" the key is 5 and the sender is "node1"; the last separator is used, so a
    // host name containing " : " still matches. A key of -1 or 0 means no sender prefix.
    final int key = message.lastIndexOf(" : ");
    if (key <= 0) {
      return false;
    } else {
      final String senderHostname = message.substring(0, key);
      return fHostname.equals(senderHostname);
    }
  }

  public static void main(final String[] argv) {
    String groupAddress = "239.1.1.1";
    int port = 9999;
    
    if (argv.length > 0) {
      groupAddress = argv[0];
    }
    
    if (argv.length > 1) {
      port = Integer.parseInt(argv[1]);
    }

    // Neither thread is ever stopped here, so the program runs until the process is killed.
    final MulticastTester mcClient = new MulticastTester(groupAddress, port);
    mcClient.startListeningThread();
    mcClient.startSendingThread();
  }
}
