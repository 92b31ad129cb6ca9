package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * MulticastTester is a standalone tool for testing basic multicast network
 * connectivity. The group address and port number are configurable to help
 * diagnose problems.
 */
public class MulticastTester {

    private static String sHostname;

    static {
        try {
            // The name is resolved once, when the class loads. It prefixes every sent message and
            // is compared against every received one.
            sHostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            sHostname = "Unknown host";
        }
    }

    /**
     * Sender and receiver must both use this charset. Java's UTF-16 encoder writes a 2-byte
     * byte-order mark. For example, "h : 0" (5 chars) becomes 2 + 10 = 12 bytes.
     */
    private static final Charset CHARACTER_ENCODING = Charset.forName("UTF-16");

    private static final String LISTENING_SERVICE_NAME = "Listening";
    private static final String SENDING_SERVICE_NAME = "Sending";

    private MulticastSocket fSocket;
    private InetAddress fGroup;
    private int fPort;
    // Messages from this host are only printed until the first message has been received
    private boolean fKeepFromSelf = true;

    private Thread fListeningThread;
    private ScheduledExecutorService fSendingService;
    private ScheduledExecutorService fListeningService;

    private int fSendCounter;
    private int fListenCounter;

    /**
     * Constructor
     * @param groupAddress the address of the multicast group (default: "239.1.1.1")
     * @param port the port to listen and send messages on (default: 9999)
     */
    public MulticastTester(String groupAddress, int port) {
        try {
            // Create the listening and sending services using named daemon threads.
            fSendingService = createService(SENDING_SERVICE_NAME);
            fListeningService = createService(LISTENING_SERVICE_NAME);

            fGroup = InetAddress.getByName(groupAddress);
            fPort = port;
            fSocket = new MulticastSocket(fPort);
            fSocket.joinGroup(fGroup);
            // Packets may cross up to 15 router hops before being dropped.
            fSocket.setTimeToLive(15);
            // receive gives up after 1 s. Each listening run therefore ends with a
            // SocketTimeoutException instead of holding the single service thread forever.
            fSocket.setSoTimeout(1000);
        } catch (Exception e) {
            // Any setup failure, such as an unresolvable group or a port already in use, ends
            // construction with an unchecked exception.
            if (fSocket != null) {
                fSocket.close();
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the hostname of this machine, as provided by the Java VM.
     */
    public String getHostName() {
        return sHostname;
    }

    /**
     * @return the MulticastSocket for this MulticastTester
     */
    public MulticastSocket getSocket() {
        return fSocket;
    }

    /**
     * @return the MulticastGroup for this MulticastTester
     */
    public InetAddress getGroup() {
        return fGroup;
    }

    /**
     * @return the port for this MulticastTester
     */
    public int getPort() {
        return fPort;
    }

    /**
     * Start the listening thread
     */
    public void startListeningThread() {
        Runnable listeningRunnable = new Runnable() {
            public void run() {
                try {
                    String msg = receiveString();
                    // Receiving from self is allowed in first received message only.
                    if (fKeepFromSelf || !isMessageFromThisHost(msg)) {
                        // fListenCounter is only touched by the listening service's single thread.
                        System.out.println((fListenCounter++) + " : " + msg);
                        fKeepFromSelf = false;
                    }
                } catch (SocketTimeoutException e) {
                    // No message arrived within the socket timeout
                } catch (IOException e) {
                    // Catching here keeps the schedule alive. Any exception that escapes run()
                    // cancels all later executions.
                    e.printStackTrace();
                }
            }
        };

        fListenCounter = 0;
        // Recreate the listening service if it was previously shutdown (as happens when
        // stopListeningThread is called), otherwise reuse the existing service.
        if (fListeningService.isShutdown()) {
            fListeningService = createService(LISTENING_SERVICE_NAME);
        }
        // The task is scheduled every 100 ms. A run blocked in receive for up to 1 s only delays
        // the next run, because on one thread runs never overlap. Calling start twice without stop
        // schedules a second task on the same thread.
        fListeningService.scheduleAtFixedRate(listeningRunnable, 0, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Stop the listening thread.
     */
    public void stopListeningThread() {
        stopServiceThread(fListeningService, LISTENING_SERVICE_NAME);
    }

    private static void stopServiceThread(ScheduledExecutorService service, String serviceName) {
        // A service that is already shut down is left alone, and no message is printed.
        if (!service.isShutdown()) {
            System.out.println(serviceName + " thread exiting");
            service.shutdown();
            try {
                // Waits at most 10 s for a run in progress to finish.
                service.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The finally block still runs after this return.
                return;
            } finally {
                if (!service.isShutdown()) {
                    service.shutdownNow();
                }
            }
        }
    }

    /**
     * Start the sending thread
     */
    public void startSendingThread() {
        Runnable sendingRunnable = new Runnable() {
            public void run() {
                try {
                    // fSendCounter is only touched by the sending service's single thread.
                    sendString(sHostname + " : " + (fSendCounter++));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        fSendCounter = 0;
        // Recreate the sending service if it was previously shutdown (as happens when stopSendingThread is
        // called), otherwise reuse the existing service.
        if(fSendingService.isShutdown()) {
            fSendingService = createService(SENDING_SERVICE_NAME);
        }
        // The first message goes out at once, then one every 5 s.
        fSendingService.scheduleAtFixedRate(sendingRunnable, 0, 5000, TimeUnit.MILLISECONDS);
    }

    private static ScheduledExecutorService createService(String serviceName) {
        // One daemon thread per service, so successive runs of a task never overlap.
        return Executors.newScheduledThreadPool(1,
                NamedThreadFactory.createDaemonThreadFactory(
                        MulticastTester.class.getSimpleName() + " " + serviceName + "Service-", Logger.getLogger(MulticastTester.class.getName())));
    }

    /**
     * Stop the sending thread
     */
    public void stopSendingThread() {
        stopServiceThread(fSendingService, SENDING_SERVICE_NAME);
    }

    /**
     * Send a String through the multicast socket.
     * @param s
     * @throws IOException
     */
    public void sendString(String s) throws IOException {
        // No size check here. Receivers read at most 1000 bytes, so longer encodings arrive cut
        // short.
        byte[] buffer = s.getBytes(CHARACTER_ENCODING);
        DatagramPacket dp = new DatagramPacket(buffer, buffer.length, fGroup, fPort);
        fSocket.send(dp);
    }

    /**
     * Receive a String through the multicast socket.
     * @return the received String
     * @throws IOException
     */
    public String receiveString() throws IOException {
        // Datagrams longer than 1000 bytes are truncated. In UTF-16 that is 499 characters after
        // the 2-byte mark.
        byte[] buffer = new byte[1000];
        DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
        fSocket.receive(dp);
        // Only the bytes actually received are decoded, not the whole buffer.
        return new String(buffer, 0, dp.getLength(), CHARACTER_ENCODING);
    }

    /**
     * @param message
     * @return true if the specified message is from this host, false otherwise.
     *          messages from this host always begin with the hostname
     */
    public boolean isMessageFromThisHost(String message) {
        // The last " : " is used, so a hostname that itself contains " : " still splits at the
        // counter. For example, "node1 : 7" yields "node1".
        int lastIndex = message.lastIndexOf(" : ");
        // -1 means there is no separator, and 0 means an empty sender name. Neither counts as this
        // host.
        if (lastIndex <= 0) {
            return false;
        }
        String senderHostname = message.substring(0, lastIndex);
        return sHostname.equals(senderHostname);
    }

    /**
     * Main method.
     * @param args
     */
    public static void main(String[] args) {
        String multicastGroup = "239.1.1.1";
        if (args.length > 0) {
            multicastGroup = args[0];
        }
        int port = 9999;
        if (args.length > 1) {
            // Non-numeric input throws NumberFormatException before any socket is opened.
            port = Integer.parseInt(args[1]);
        }

        MulticastTester ft = new MulticastTester(multicastGroup, port);
        ft.startListeningThread();
        ft.startSendingThread();
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
