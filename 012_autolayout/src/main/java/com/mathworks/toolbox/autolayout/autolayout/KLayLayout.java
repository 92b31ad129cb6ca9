/*
 * Runs a local TCP server that lays out graphs. It binds a free port on the loopback address,
 * writes that port number to the file named by the first argument, then accepts a single client.
 * Each request is an 8-byte little-endian length followed by that many ASCII bytes of ELK JSON
 * graph. The graph is laid out with the layered algorithm, and the reply is a 4-byte little-endian
 * length followed by the pretty-printed JSON. The loop ends when reading the next length hits end
 * of stream.
 */
package com.mathworks.toolbox.autolayout.autolayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.elk.alg.layered.LayeredLayoutProvider;
import org.eclipse.elk.alg.layered.options.LayeredMetaDataProvider;
import org.eclipse.elk.core.data.LayoutMetaDataService;
import org.eclipse.elk.core.util.BasicProgressMonitor;
import org.eclipse.elk.graph.ElkNode;
import org.eclipse.elk.graph.json.ElkGraphJson;

public class KLayLayout
{
    public static void main(String[] args) throws IOException
    {
        // Port 0 lets the operating system choose any free port, which is read back after binding.
        int portNo = 0;
    	
    	String arg0 = args[0];
    	
        ServerSocket serverSocket = null;
        Socket client = null;
        try
        {
        	// getByName(null) gives the loopback address, so only local processes can connect.
        	serverSocket = new ServerSocket(portNo, 0, InetAddress.getByName(null));
        	
        	int port = serverSocket.getLocalPort();
        	
        	FileWriter fw = new FileWriter(arg0);
        	
        	// The port is written as decimal text so the launching process can read it before
        	// connecting.
        	fw.write(Integer.toString(port));
    		fw.flush();
    		
    		fw.close();
            
            client = serverSocket.accept();
            
            do 
            {
            	DataInputStream dataInputStream = new DataInputStream(client.getInputStream());
            	
            	byte[] allBytes = new byte[1024];
            	int nrOfBytesRead = 0;
        	    
        	    // The length prefix arrives in little-endian byte order
        	    long dataLength = dataInputStream.readLong();
        	    dataLength = Long.reverseBytes(dataLength);
        	    
        	    String jsonGraph = "";
        	    while(dataLength > 0) 
        	    {
        	    	// A 2500-byte payload is read in chunks of at most 1024, 1024 and 452 bytes,
        	    	// though each read may return fewer.
        	    	nrOfBytesRead = dataInputStream.read(allBytes, 0, (int) Math.min(allBytes.length, dataLength));
        	    	
        	    	jsonGraph = jsonGraph.concat(new String(allBytes, 0, nrOfBytesRead, "US-ASCII"));
                    dataLength -= nrOfBytesRead;
                }
        	    
        	    LayoutMetaDataService.getInstance().registerLayoutMetaDataProviders(new LayeredMetaDataProvider());
                    	
            	ElkNode graph = ElkGraphJson.forGraph(jsonGraph.toString()).toElk();
            	
            	BasicProgressMonitor monitor = new BasicProgressMonitor();
            	LayeredLayoutProvider layoutProvider = new LayeredLayoutProvider();
            	
            	layoutProvider.layout(graph, monitor);
            	            	
            	byte[] resultBytes = ElkGraphJson.forGraph(graph).prettyPrint(true).toJson().getBytes();

            	DataOutputStream dataOutputStream = new DataOutputStream(client.getOutputStream());
            	
                // The reply prefix is a 4-byte int, unlike the 8-byte request prefix, and is
                // byte-reversed to little-endian.
                dataOutputStream.writeInt(Integer.reverseBytes(resultBytes.length));
                dataOutputStream.flush();
                
            	dataOutputStream.write(resultBytes);
            	dataOutputStream.flush();
            }
            while(true);
        }
        catch (EOFException eofe) {
        	// The client closed the connection
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	serverSocket.close();
        }  
    }
}
