/*
 * Sends short status messages as UDP datagrams to a logging server and watches whether the AWT
 * event thread keeps answering. startClient creates the single instance only when AWT is in use
 * and the local address resolves. The constructor resolves the server, opens the socket and starts
 * a low-priority thread whose run sends LOGGING_ENABLED and starts a timer that calls back into
 * actionPerformed. All state is static, and a non-null sThis is the on switch: dispatchMessage
 * sends nothing unless it is set. Every message is built by constructMessageString as a padded
 * keyword, user@host, a time token and optional details.
 */
package com.mathworks.jmi;

import com.mathworks.util.Timer;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class RemoteLogClient 
    implements Runnable, ActionListener
{
    private static final String DEFAULT_HOST = "logserver.example";
    private static final String DEFAULT_HOST_IP = "203.0.113.21";

    private static String  sUserInfo        = null;
    private static String  sMachineDetails  = null;
    /**
     * The single running client; null means logging is off, and every send checks it.
     */
    private static RemoteLogClient sThis    = null;

    // Interval in seconds between AWT checks 
    private static final int AWT_PING_SEC   = 10;

    // 1/Fraction above which an AWT hang must be before it is declared (i.e. 1/10)
    private static final int AWT_TOLERANCE   = 1;

    /**
     * Sent as a heartbeat after every 60 timer pings.
     */
    private static final String sAliveString = "OK";

    private static final String LONGEST_STRING       = "LOGGING_DISABLED";
    /**
     * Keywords are right-padded to this length, 16 characters, so the first field always has at
     * least that width.
     */
    private static final int    NORMALIZED_LENGTH    = LONGEST_STRING.length();

    private static InetAddress sServerAddress;
    private static DatagramSocket sds;
    private static int sPort;

    /**
     * Time of the last ping handled; a longer gap than the tolerance before the next ping is
     * reported as AWT_HANG.
     */
    private static long sAWTTime = 0;
    private static int sAliveCounter = 0;
    /**
     * Records a desktop start seen before the client was running, so it can be sent once logging
     * starts.
     */
    private static boolean sDesktopNotificationPending = false;
    
    public static final int    DEFAULT_PORT = 2122;
    /**
     * Placeholder put in every message where the time field goes.
     */
    public static final String TIME_TOKEN   = "_TIME_";
    

    private RemoteLogClient(String hostname, int port)
    {
        prepareClient(hostname, port); 
    }
    
    public static void startClient()
    {
        startClient(DEFAULT_HOST);
    }

    public static void startClient(String hostname)
    {
        startClient(hostname, DEFAULT_PORT);
    }

    public static void startClient(String hostname, int port)
    {
        // Does nothing if a client already runs or AWT is not in use. The local address lookup
        // only gates creation: if it throws, hostIP stays null and no client is made.
        if (!isCurrentlyEnabled() && Support.useAWT())
        {
            String hostIP = null;
            try
            {
                hostIP = InetAddress.getLocalHost().getHostAddress();
            }
            catch (Throwable t)
            {
                // expect exceptions, emnity to true networking, blah, blah, blah
            }

            if (hostIP != null)
                sThis = new RemoteLogClient(hostname, port);
        }
    }

    private static boolean isCurrentlyEnabled()
    {
        return(sThis != null);
    }
    
    public static void desktopStarted()
    {
        // If the client is not running yet, the notice is deferred, and sendStartupMessage sends
        // it right after LOGGING_ENABLED.
        if (isCurrentlyEnabled())
            sendDesktopStartMessage();
        else
            sDesktopNotificationPending = true;
    }

    private static void sendDesktopStartMessage()
    {
        sendMessage("DESKTOP_START");
        sDesktopNotificationPending = false;        
    }
    
    private static void setHost(String hostname)
    {
        try
        {
            // On failure the previous address is kept, which after prepareClient is the fixed
            // default IP.
            sServerAddress = InetAddress.getByName(hostname);
        }
        catch (Throwable t)
        {
        }
    }

    private void prepareClient(String hostname, int port)
    {
        sPort = port;
        
        try
        {
            // The fixed IP is set first as a fallback, and setHost then replaces it only if the
            // name resolves. Failures here are swallowed and leave sds null, so later sends fail
            // silently inside dispatchMessage.
            sServerAddress = InetAddress.getByName(RemoteLogClient.DEFAULT_HOST_IP);
            sds = new DatagramSocket();            
        }
        catch (Throwable t)
        {
        }
        setHost(hostname);
        
        // sThis is set before the thread starts so that the sends made in run are not dropped by
        // isCurrentlyEnabled.
        sThis = this;
        Thread t = new Thread(this, "MATLAB Listener Client");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();        
    }

    /**
     * Built once from OS and JVM system properties and cached as one parenthesised string.
     */
    private static String getMachineDetails()
    {
        if (sMachineDetails == null)
            sMachineDetails = 
                "(" + System.getProperty("os.name") + " " 
                    + System.getProperty("os.version")  + ", "
               + System.getProperty("java.vendor")     + " " 
               + System.getProperty("java.version") 
               + ")";
                    
        return(sMachineDetails);
    }
    
    private static String getUserInfo()
    {
        if (sUserInfo == null)
        {
            // The fallback stays if the host name lookup throws; the result is cached either way,
            // so the lookup is tried only once.
            sUserInfo = "Unknown_user@unknown_machine";
            try
            {
                sUserInfo = 
                    System.getProperty("user.name") + "@" + InetAddress.getLocalHost().getHostName();
            }
            catch (Throwable t)
            {
            }
        }
        
        return(sUserInfo);
    }
    
    private static void sendStartupMessage(String message)
    {
        // The deferred desktop notice goes out after the enabled message, so the server receives
        // them in that order.
        dispatchMessage(constructMessageString(message, getMachineDetails()));
        if (sDesktopNotificationPending)
            sendDesktopStartMessage();        
    }
    
    public static void sendMessage(String message)
    {
        sendMessage(message, null);
    }

    public static void sendMessage(String message, String extra)
    {
        dispatchMessage(constructMessageString(message, extra));
    }

    public static String constructMessageString(String message, String details)
    {
        // For message OK the result is OK plus 14 spaces, then ", user@host, _TIME_", with ",
        // details" appended only when details is non-null.
        String s = normalize(message) 
            + ", " + getUserInfo() 
                   + ", " + TIME_TOKEN;
        
        if (details != null)
           s += ", " + details;
        
        return(s);
    }
    
    public static String constructMessageString(String message)
    {
        return(constructMessageString(message, null));
    }
    
    
    private static String normalize(String s)
    {
        int len = s.length();
                
        // Strings of 16 or more characters are returned unchanged, never truncated.
        if (len < NORMALIZED_LENGTH)
        {
            StringBuffer tmp = new StringBuffer(s);
            
            // Add padding...
            for (int i = 0; i < NORMALIZED_LENGTH - len; i++)
                tmp.append(" ");                            
            
            s = tmp.toString();
        }
            
        return(s);
    }

    public static void dispatchMessage(String message)
    {
        if (isCurrentlyEnabled())
        {
            try
            {
                // getBytes uses the platform default charset; any send error, including a missing
                // socket or address, is swallowed.
                byte[] data = message.getBytes();
                DatagramPacket packet = new DatagramPacket(data, data.length, sServerAddress, sPort);
                sds.send(packet);
            }
            catch (Throwable t)
            {
            // expect exceptions, emnity to true networking, blah, blah, blah
            }
        }
    }
    
    public static void disable()
    {
        // The notice goes out before sThis is cleared, since dispatchMessage drops everything once
        // it is null.
        sendMessage("LOGGING_DISABLED");
        sThis = null;        
    }
    
    public static void desktopExit()
    {
        // Sent before disable for the same reason; after disable, a later startClient can create a
        // new client.
        sendMessage("DESKTOP_EXIT");
        disable();
    }
    
    public static void makeHangButton()
    {
        // Test aid: the button's events come to actionPerformed, where Stall blocks the AWT event
        // thread so that hang detection can be exercised.
        if (isCurrentlyEnabled())
        {
            Frame f = new Frame("Hang AWT Thread");
            Button b = new Button("Stall");
            b.addActionListener(sThis);
            f.add("Center", b);
            f.setLocation(100,100);
            f.setSize(300, 100);
            f.setVisible(true);
        }
    }
    
    public void run()
    {
        sendStartupMessage("LOGGING_ENABLED");

        // The timer gets this client as its listener and the ping interval in milliseconds;
        // sAWTTime is set just before it starts so the first interval is not mistaken for a hang.
        Timer timer = new Timer(AWT_PING_SEC * 1000, this, AWT_TOLERANCE, AWT_PING_SEC,
            "Remote Log Client");        
        
        sAWTTime = System.currentTimeMillis();
        
        timer.start();
    }

    public void actionPerformed(ActionEvent e)
    {
        if ("Stall".equals(e.getActionCommand()))
            pause(100000);
        else
        {
            // The limit is (10 * 1 + 1) * 1000 = 11000 ms, one second of slack over the ping
            // interval; a ping arriving 12 s after the last one is reported.
            if ((System.currentTimeMillis() - sAWTTime) > (AWT_PING_SEC * AWT_TOLERANCE + 1) * 1000)
                sendMessage("AWT_HANG");
            
            // Every 60th ping sends the heartbeat and resets the count.
            if (++sAliveCounter >= 60)
            {
                sendMessage(sAliveString);
                sAliveCounter = 0;
            }
            
            // Reset after each ping, so each gap is measured from the previous ping.
            sAWTTime = System.currentTimeMillis();
        }
    }
    
    private void pause(int delay)
    {
        // Sleeps the calling thread, 100000 ms for Stall; interruption and other errors are
        // ignored.
        try{Thread.currentThread().sleep(delay);} catch(Throwable t){}
    }        
}
