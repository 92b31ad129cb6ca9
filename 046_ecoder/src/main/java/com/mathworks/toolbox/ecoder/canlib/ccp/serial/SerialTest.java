/*
 * Command-line driver that prints the name of every port found and opens COM1 at 57600 baud with 8
 * data bits, even parity, one stop bit and no flow control. It wraps the port in a serial CCP node
 * and a downloader, then downloads the file named by the first argument and prints progress events
 * as they arrive. Every exception is caught at the end and printed to standard output.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp.serial;

import com.mathworks.toolbox.ecoder.canlib.CanDownload.CCPDownloadEvent;
import com.mathworks.toolbox.ecoder.canlib.CanDownload.CCPDownloadExtension;
import com.mathworks.toolbox.ecoder.canlib.CanDownload.CCPDownloadListener;
import com.mathworks.toolbox.ecoder.canlib.CanDownload.CCPDownloader;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.util.Enumeration;
import java.util.TooManyListenersException;

public class SerialTest {
    public static void main(String [] args) {
        Object obj = null;
	try {
	    Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();

	    while (portIdentifiers.hasMoreElements()) {
		CommPortIdentifier ident = (CommPortIdentifier) portIdentifiers.nextElement();
		System.out.println(ident.getName());
	    }
	    CommPortIdentifier portLetter = CommPortIdentifier.getPortIdentifier("COM1");
	    // The string is the owner name recorded for the port, and 1000 is how many milliseconds
	    // open waits for the port to become free.
	    SerialPort port = (SerialPort)portLetter.open("MyApp",1000);
	    port.setSerialPortParams(57600,SerialPort.DATABITS_8, 
				     SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
	    port.setFlowControlMode( SerialPort.FLOWCONTROL_NONE);

            // With a buffer size of 8, the node computes ceil(8 / 8) = 1 packet. Each CCP message
            // is then written in one piece and waits for a single acknowledgement.
            SerialCCPNetworkNode node = new SerialCCPNetworkNode(port, 8);
            CCPDownloadExtension ext = new CCPDownloadExtension(node, 1);
            CCPDownloader dl = new CCPDownloader(ext, false);

            try {
                dl.addCCPDownloadListener(new CCPDownloadListener() {
                    public void downloadEvent(CCPDownloadEvent e) {
                        // Only status 3 prints anything, and every other status is ignored.
                        switch (e.getStatus()) {
                            // download in progress
                            case 3:
                                System.out.println("Progress "+e.getProgress());
                                break;
                        }
                    }
                });
            } catch (TooManyListenersException e) {
                System.err.println("Failed to add listener to downloader in StandaloneMPC555Control.");
                throw new RuntimeException("Failed to add listener to downloader in StandaloneMPC555Control.");
            }
            
            // Running without an argument throws ArrayIndexOutOfBoundsException here. The final
            // catch prints it, and no download is attempted.
            String file = args[0];
            dl.connectAndGetBootVersion(0, 26, 0L);
            dl.download(file);
            System.out.println("Completed download!");
	} catch (NoSuchPortException e) {
	    System.out.println(e);
	} catch (PortInUseException e) {
	    System.out.println(e);
	} catch (UnsupportedCommOperationException e) {
	    System.out.println(e);
	} catch (Exception e) {
	    // Catches whatever the narrower handlers above do not, including CCP and download errors,
	    // and prints it.
	    System.out.println(e);
	}	    
    }
}
