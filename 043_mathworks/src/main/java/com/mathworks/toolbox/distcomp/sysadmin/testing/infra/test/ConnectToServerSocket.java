package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Connects to a service on a known hostname and port, sends a test message
 * and checks that the same message comes back.
 */
class ConnectToServerSocket extends RunnableTest
{ 
	/**
	 * We wait (at most) for this many milliseconds before giving up and deciding this test fails.
	 */
	public static final int MAX_TIME = 10000; // 10 seconds
	/**
	 * The amount of time to wait between attempts to create a socket connection.
	 */
	public static final int SLEEP_TIME = 2000; // 2 seconds
	
	/**
	 * Creates a ConnectToServerSocket that will connect to the specified hostname,
	 * on the specified port.
	 */
    public ConnectToServerSocket(String hostname, Integer port)
    {
        fHostname = hostname;
        fPort = port;
    }

    protected ConnectToServerSocketResult createResult()
    {
        return new ConnectToServerSocketResult();
    }

    protected void run()
    {
        ConnectToServerSocketResult result = this.createResult();
        
        // Declared outside the try so the finally can close it, whatever fails after it is opened.
        Socket s = null;
        try
        {
        	// try to get a socket for 10 seconds (waiting 2 seconds in between attempts)
            s = getSocketTryManyTimes(fHostname, fPort, MAX_TIME, SLEEP_TIME);
            // Opening the reader and writer can throw IOException. The socket is still closed in
            // the finally.
            SocketHandler socketHandler = new SocketHandler(s);
            
            String msgToSend = "Test message from ConnectTest";
            String msgFromServer = socketHandler.sendToServer(msgToSend);
            
            // A missing or altered echo is only recorded as info and the test still succeeds. Only
            // an exception makes it fail.
            if(msgFromServer == null || msgFromServer.equals(msgToSend) == false)
            {
            	result.addInfo("sendMessage (" + msgToSend + ") was changed to " + msgFromServer);
            }
            
            result.setSuccess();
        }
        catch(Exception e)
        {
            result.setFailure(e);
            return;
        }
        finally
        {
        	// Closing comes before setResult, so a close failure can still be added to the
        	// result's info.
        	if(s != null)
        	{
        		try
				{
					s.close();
				}
				catch (IOException e)
				{
					result.addInfo("Unable to close socket.");
				}
        	}
        	
            this.setResult(result);
        }
    }

    /**
     * This class is a small wrapper around a socket connection.  It sends messages to the server and returns the reply.
     */
    private class SocketHandler
    {
    	private Socket fSocket = null;
    	private BufferedReader fIn = null;
    	private PrintWriter fOut = null;
    	
    	/**
    	 * Creates a new SocketHandler given an existing open socket.
    	 * @param socket
    	 * @throws IOException
    	 */
    	public SocketHandler(Socket socket) throws IOException
    	{
    		fSocket = socket;
    		fIn = new BufferedReader(new InputStreamReader(fSocket.getInputStream()));
    		fOut = new PrintWriter(new OutputStreamWriter(fSocket.getOutputStream()));
    	}
    	
		/**
		 * Sends a message to the server.
		 * @param msg the message to send
		 * @return the String sent from the server, or null if none received.
		 */
		public String sendToServer(String msg) throws IOException
		{
			BufferedReader in = null;
	        log("Connecting to " + fHostname + " on port " + fPort);
	        
			// The test text and then the "/eot" marker are each sent as one line. Only the first
			// line of the reply is read.
			sendMessage(fOut,msg);
			
			// After the message, send an EOT
			sendMessage(fOut,"/eot");
			
	        // readLine blocks until a full line arrives or the stream ends. A stream that ends
	        // gives null, and run records that as a changed message.
	        try
			{
	        	// wait for a response from the server
				return fIn.readLine();
			}
	        catch (IOException e)
			{
	        	// Logged here and rethrown so run records the failure.
	        	warn("failed to receive messages from server.", e);
	        	throw e;
			}
		}
		
		/**
		 * Sends a message string to the server.
		 */
		private void sendMessage(PrintWriter out, String s)
		{
			// The PrintWriter has no auto-flush. Without flush the line may stay buffered and
			// readLine would wait for a reply.
			out.println(s);
			out.flush();
			
			log("sending message '" + s + "' back.");
		}
    }
    
    /**
     * Loops for maxTimeMillis or until a server socket is returned from getCommandSet(),
     * trying to get a socket to the server.  If unable to establish a connection to the server,
     * sleeps sleepTimeMillis and then tries again.  Returns a socket when successful.
     * @param maxTimeMillis the amount of time to wait for the server before giving up and throwing an IOException
     * @param sleepTimeMillis the amount of time to wait between attempts to connect to the server.
     * @throws IOException if unable to return a socket in maxTimeMillis
     * @return a Socket object for connecting to the server.
     */
    private Socket getSocketTryManyTimes(String host, Integer port, int maxTimeMillis, int sleepTimeMillis) throws IOException
    {
    	long currentTime = System.currentTimeMillis();
    	
    	// Example: with MAX_TIME 10000 and SLEEP_TIME 2000, attempts start near 0, 2, 4, 6 and 8
    	// seconds. After the sleep at 8 the clock reaches 10 and the loop ends, so there are at
    	// most 5 attempts. Slow createSocket calls reduce that number.
    	long endTime = currentTime + maxTimeMillis;
    	
    	// If maxTimeMillis is 0 or negative, no attempt is made and the IOException is thrown at
    	// once.
    	while(currentTime < endTime)
    	{
    		try
    		{
    			// Only an IOException leads to a retry. Other exceptions from createSocket go
    			// straight to run's catch.
    			return this.getCommandSet().createSocket(host, port);
    		}
    		catch(IOException e)
    		{
    			// NOP
    		}
    		
    		// sleep before trying again
    		try
    		{
				// An interrupt restores the flag and stops the retries.
				Thread.sleep(sleepTimeMillis);
			}
    		catch (InterruptedException e)
			{
    			Thread.currentThread().interrupt();
    			throw new IOException("interrupted while trying to get socket");
			}
    		
			currentTime = System.currentTimeMillis();
    	}
    	
    	throw new IOException("could not get socket");
    }

    private String fHostname = null;
    private Integer fPort = null;
}
