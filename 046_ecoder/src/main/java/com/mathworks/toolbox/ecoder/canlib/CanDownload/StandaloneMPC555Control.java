package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.serial.SerialCCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.vectorcan.VectorCCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.vector.BitTiming;
import com.mathworks.toolbox.ecoder.canlib.vector.BitTimingException;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorCAN;
import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Control class to interact with the CCPDownloader object that performs
 * the CCP download. Any GUI component can use this class to start, stop
 * and monitor a download on the MPC555.
 */
public class StandaloneMPC555Control extends MPC555Control {
   /**
    * Lifecycle runs STOPPED to STARTING to STARTED, then STOPPING on a user stop, and back to
    * STOPPED when the download thread ends.
    */
   public static final int STOPPED = 0;
   public static final int STARTING = 1;
   public static final int STARTED = 2;
   public static final int STOPPING = 3;

   // used to see if we are talking to the right bootcode
   private boolean ignoreBootcodeVersion = false;

   /**
    * The serial line runs at 57600 baud, 8 data bits, even parity, one stop bit and no flow
    * control; see setupSerialNetworkNode.
    */
   public final static int MPC555_SERIAL_BIT_RATE = 57600;
   public final static int MPC555_SERIAL_RX_BUFFER_SIZE = 8;

   public final static String APPLICATION_NAME = "CCP_DOWNLOAD";

   /**
    * Milliseconds to wait in CommPortIdentifier.open for the port to be released by another owner.
    */
   public final static int OPEN_SERIAL_PORT_TIMEOUT = 1000;

   // start of reserved flash that holds the versions
   public final static long MPC555_VERSION_ADDRESS = 0x00000000L;
   /**
    * With "/" as the separator this is "mpc555dk/mpc555dk/mpc555bootver.txt", relative to the code
    * generation directory.
    */
   public final static String MPC555_BOOTVER_PATH = 
   new StringBuffer().append("mpc555dk").append(File.separator).append("mpc555dk").append(File.separator).append("mpc555bootver.txt").toString();

   File boot_version_text_file;


   // Downloader state variable
   int state = STOPPED;

   /**
    * Maps Vector channel names, as returned by getCanHardware, to channel IDs. It is filled once
    * by the static block and only read afterwards.
    */
   private static final Hashtable channelLookup = new Hashtable();

   static {
      hashChannelID(VectorCAN.VIRTUAL_1);
      hashChannelID(VectorCAN.VIRTUAL_2);
      hashChannelID(VectorCAN.CANAC2PCI_1);
      hashChannelID(VectorCAN.CANAC2PCI_2);
      hashChannelID(VectorCAN.CANAC2_1);
      hashChannelID(VectorCAN.CANAC2_2);
      hashChannelID(VectorCAN.CANCARDX_1);
      hashChannelID(VectorCAN.CANCARDX_2);
      hashChannelID(VectorCAN.CANPARI);
      hashChannelID(VectorCAN.CANCARDXL_1);
      hashChannelID(VectorCAN.CANCARDXL_2);
   }

   private Thread downloadThread;

   CCPDownloader loader;

   private static void hashChannelID(int i) {
      channelLookup.put(VectorChannel.getChannelNameFromID(i),
          new Integer(i));
   }

   /**
    * Any name not registered in the static block throws IllegalArgumentException. This includes
    * toString, which looks up the CAN hardware name.
    */
   private static int getChannelID(String key) {
      Integer ret = (Integer)channelLookup.get(key);
      if (ret == null)
         throw new IllegalArgumentException(
             new StringBuffer().append(key).append(" is not a valid channel.").toString());
      return ret.intValue();
   }


   public StandaloneMPC555Control(Image image, String name, String code_gen_dir, boolean userInteractiveMode) {
      super(image, name, userInteractiveMode);
      this.userInteractiveMode = userInteractiveMode;

      // Resolved once at construction. Changing the code generation directory later does not move
      // this file.
      boot_version_text_file = new File(
          new StringBuffer().append(code_gen_dir).append(File.separator).append(MPC555_BOOTVER_PATH).toString());
   }

   public void setIgnoreBootcodeVersion(boolean val) {
       ignoreBootcodeVersion=val;
   }

   public boolean isIgnoreBootcodeVersion() {
       return ignoreBootcodeVersion;
   }

   public void startDownload() {
      // Only a STOPPED control starts a thread, so repeated start requests while running are
      // ignored.
      if (state != STOPPED)           // Don't start if not stopped
         return;

      // Set before the thread starts, so a stop request issued straight away is still honoured by
      // stopDownload.
      state = STARTING;

      download();
   }

   protected void downloadStopped() {
      // State is reset before waiters are woken, so anyone returning from startDownloadAndWait
      // sees STOPPED.
      state = STOPPED;
      super.downloadStopped();
      synchronized(this) {
         notifyAll();
      }
   }

   protected void downloadStarted(String message) {
      state = STARTED;
      super.downloadStarted(message);
   }

   protected void stopDownload() {
      // Stop requests in any other state are ignored.
      if (state == STARTED  || state == STARTING) {
         try {
            // STOPPING must be set before cancelling. DownloadTask checks it after download
            // returns, to report "stopped by the user" instead of "complete".
            state = STOPPING;
            cancelDownload();
         } catch (InterruptedException e) {
            // The failure is only logged, and the state stays STOPPING.
            System.err.println(
                new StringBuffer().append("Failed to stop the download : ").append(e.getMessage()).toString());
         }
      }
   }

   /**
    * Holding the monitor from start to wait means the notifyAll in downloadStopped cannot run
    * until wait has released it, so the wake-up is not lost.
    */
   public synchronized void startDownloadAndWait()
   throws InterruptedException {
      startDownload();
      wait();
   }


   public String toString() {
      StringWriter strWriter = new StringWriter();
      PrintWriter writer = new PrintWriter(strWriter);
      writer.println("----------------------------------------");
      writer.println("CCP Download with the following settings");
      writer.println("----------------------------------------");
      writer.println(new StringBuffer().append("CRO : ").append(getCCP_CRO_Id()).toString());
      writer.println(new StringBuffer().append("DTO : ").append(getCCP_DTO_Id()).toString());
      writer.println(new StringBuffer().append("BitRate : ").append(getBitRate()).toString());
      writer.println(new StringBuffer().append("Channel : ").append(getCanHardware()).append(" : ").append(
          getChannelID(getCanHardware())).toString());
      writer.println(new StringBuffer().append("File : ").append(getDownloadFilename()).toString());
      writer.println(new StringBuffer().append("Station ID : ").append(getCCP_Station_Id()).toString());
      writer.println(new StringBuffer().append("Download Type : ").append(getDownloadType()).toString());
      writer.println("----------------------------------------");
      writer.flush();
      return strWriter.toString();
   }


   /**
    * Sets up the CAN channel and returns an initialised CCPNetworkNode.
    */
   private CCPNetworkNode setupCanNetworkNode() throws IOException {
      // setup Vector variables:

      VectorChannel channel =
          new VectorChannel(getChannelID(getCanHardware()));

      int bitrate = getBitRate();
      // syncjw 1 and ntsam 0 are fixed; only bit rate, quanta and sample point come from the
      // settings.
      int clock_freq = getNumQuanta();
      double sample_point = getSamplePoint();
      int syncjw = 1;
      int ntsam = 0;

      BitTiming bt = null;

      try {
         bt = new BitTiming(bitrate, clock_freq, sample_point, syncjw, ntsam);
      } catch (BitTimingException e) {
         // Rewrapped as IOException so DownloadTask reports a bad timing as a communications
         // failure.
         throw new IOException(e.getMessage());
      }


      // Timing is applied to the channel before the channel is handed to the node.
      channel.setBitTiming(bt.getPresc(), bt.getSjw(),
          bt.getTseg1(), bt.getTseg2(), bt.getSam());


      VectorCCPNetworkNode node = null;

      try {
         // CRO and DTO identifiers are sent as extended, 29-bit, CAN frames.
         int ccp_msg_attribs = VectorCAN.CAN_MESSAGE_EXTENDED;

         // create the VectorCAN channel and CCPNetworkNode
         node = new VectorCCPNetworkNode(channel,
             getCCP_CRO_Id(), getCCP_DTO_Id(), ccp_msg_attribs);

      } catch (CCPNetworkException nwe) {
         System.err.println(new StringBuffer().append(
             "Failed to create Vector CCP Network Node in StandaloneMPC555Control: ").append(
             nwe.getMessage()).toString());
         throw new IOException(
             new StringBuffer().append("CCPNetworkException ").append(nwe.getMessage()).toString());
      }

      return node;
   }

   /**
    * Sets up the serial line and returns an initialized CCPNetworkNode.
    */
   private CCPNetworkNode setupSerialNetworkNode() throws IOException {
      final String port_error_msg =
          "The selected serial port is either already in use or does not exist. Please make sure the port is available, or choose a different port. Note: You may need to restart MATLAB before the port can be used.";

      CommPortIdentifier commPortID = null;

      // check that we have a valid comm port
      try {
         commPortID = CommPortIdentifier.getPortIdentifier(getSerialCommPort());
      } catch (NoSuchPortException e) {
         throw new IOException(port_error_msg);
      }
      // A null identifier and a missing port both give the user the same message.
      if (commPortID == null) {  // this is improbable
          throw new IOException(port_error_msg);
      }

      SerialPort serialPort = null;

      // open the port
      try {
         serialPort = (SerialPort) commPortID.open(APPLICATION_NAME,
             OPEN_SERIAL_PORT_TIMEOUT);
      } catch (PortInUseException e) {
          throw new IOException(port_error_msg + " (" + e.getMessage() + ")");
      } catch (UnsatisfiedLinkError nolinke) {
          // If the native serial library cannot be loaded, this is reported as an unavailable port
          // instead of propagating as an Error.
          throw new IOException(port_error_msg);
      }
      if (serialPort == null) { // This is also improbable
          throw new IOException(port_error_msg);
      }

      // configure serial port for use
      try {
         serialPort.setSerialPortParams(MPC555_SERIAL_BIT_RATE,
             SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
             SerialPort.PARITY_EVEN);
         serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      } catch (UnsupportedCommOperationException e){
         serialPort.close();
         throw new IOException(
             new StringBuffer().append("UnsupportedCommOperationException ").append(e.getMessage()).toString());
      }

      // create the CCPNetworkNode to return
      try {
         return new SerialCCPNetworkNode(serialPort,
             MPC555_SERIAL_RX_BUFFER_SIZE);
      } catch (CCPNetworkException ile) {
         serialPort.close();
         throw new IOException(
             new StringBuffer().append("CCPNetworkException ").append(ile.getMessage()).toString());
      }
   }

   final CCPNetworkNode setupNetworkNode() throws IOException {
      // setup a network node based upon the network type
      CCPNetworkNode node = null;

      // Any network type other than "CAN" is set up as serial.
      if (getNetworkType().equals("CAN")) {
         node = setupCanNetworkNode();
      } else {
         node = setupSerialNetworkNode();
      }

      return node;
   }


   final CCPDownloadExtension setupCCPMaster(
       CCPNetworkNode ccpNetworkNode) throws IOException {
      try {
         // Wraps the node as the CCP master that DownloadTask's finally block later closes through
         // shutdownCCPMaster.
         return new CCPDownloadExtension(ccpNetworkNode, 1);
      } catch (CCPNetworkException ne) {
         throw new IOException(
             new StringBuffer().append("Creating CCPDownloadExtension ").append(ne.getMessage()).toString());
      }
   }


   /**
    * Should the CCP download be using the flood connection strategy?
    *
    * If the CCP network is CAN then the flood strategy should be used.
    * @return True if the CCP can bus should use a flood strategy to find the
    * MPC555 so that it is resilient against time delays in booting.
    */
   final boolean floodConnectMessages() {
      // should we flood connect messages?
      if (getNetworkType().equals("CAN")) {
         return true;
      }
      return false;
   }

   /**
    * If a network node has a special need to refresh itself at the start of
    * a CCP host session, this method can be used to do that.
    * This is currently only used for Serial.
    * @param ccpNetworkNode NetworkNode to synchronize with the target.
    * @throws IOException If the sync fails.
    */
   final void syncCCPNetworkNode(CCPNetworkNode ccpNetworkNode) throws
       IOException {
      // Only the serial node is synchronised; a CAN node passes through untouched. The cast relies
      // on setupNetworkNode returning a serial node for non-CAN types.
      if (getNetworkType().equals("Serial")) {
         try {
            SerialCCPNetworkNode node = (SerialCCPNetworkNode) ccpNetworkNode;
            node.syncWithTarget();
         } catch (InterruptedException ie) {
            throw new IOException(
                new StringBuffer().append("Serial communication synchronisation failed: ").append(ie.getMessage()).toString());
         } catch (CCPNetworkException nwe) {
            throw new IOException(
                new StringBuffer().append("Serial communication synchronisation failed: ").append(nwe.getMessage()).toString());
         }
      }
   }

   /**
    * Closes the CCPMaster, or if there is an exception, calls
    * a callback. This should shut down the CCPMaster and any
    * underlying network stuff.
    * @param ccpMaster master to shutdown
    */
   final void shutdownCCPMaster(CCPDownloadExtension ccpMaster) {
      // Null when setup failed before the master was created; shutdown is then a no-op.
      if (ccpMaster != null) {
         try {
            ccpMaster.close();
         } catch (CCPNetworkException ne) {
            displayErrorMessage("Communications Failure : Failure closing CCPMaster",
                new StringBuffer().append("Error Details :\n\n").append(ne.getMessage()).toString());
         }
      }
   }


   private void download() {
      // create a thread to do the download
      final DownloadTask task = new DownloadTask(this);
      // The download runs off the calling thread, so a GUI caller is not blocked. Completion is
      // signalled through downloadStopped.
      downloadThread = new Thread(task);
      downloadThread.setName("downloadThread");
      downloadThread.start();
   }

   private void cancelDownload() throws InterruptedException {
      // Cancel download
      if (loader != null)
         loader.cancelDownload();
   }

   /**
    * Returns flag to say if the class is in interactive mode or not.
    * If true, then user interaction is allowed via GUI, if false then output is sent to System.err only.
    * @return flag to say if in interactive mode or not.
    */
   public boolean isUserInteractiveMode() {
      return userInteractiveMode;
   }

   /**
    * Sets interactive mode.
    * @param userInteractiveMode New mode.
    */
   public void setUserInteractiveMode(boolean userInteractiveMode) {
      this.userInteractiveMode = userInteractiveMode;
   }

   private boolean userInteractiveMode = true;

   public void displayErrorMessage(String title, String message) {
      displayErrorMessage(title, message, getIconImage(), isUserInteractiveMode());
   }


   public static void displayErrorMessage(String title, String message,
       Image icon, boolean userInteractiveMode) {
      JTextArea textArea = new JTextArea(message);
      textArea.setBackground((Color)UIManager.get("JFrame.background"));
      textArea.setWrapStyleWord(true);
      textArea.setColumns(50);
      textArea.setEditable(false);
      textArea.setLineWrap(true);

      JScrollPane errorScrollPane = new JScrollPane(textArea);
      errorScrollPane.setPreferredSize(new Dimension(400, 150));

      // The text is passed separately because the console path would otherwise print the scroll
      // pane's toString instead of the message.
      showMessage(title, errorScrollPane, message,
          JOptionPane.ERROR_MESSAGE, icon, userInteractiveMode);
   }

   public void displayInfoMessage(String title, String message) {
      displayInfoMessage(title, message, getIconImage(), isUserInteractiveMode());
   }

   private static void displayInfoMessage(String title, String message,
       Image icon, boolean userInteractiveMode) {
      showMessage(title, message,
          JOptionPane.INFORMATION_MESSAGE, icon, userInteractiveMode);
   }

   public static void showMessage(String title, Object message, int messageType, Image icon, boolean userInteractiveMode) {
      // The console text is message.toString(), so message must not be null.
      showMessage(title, message, message.toString(), messageType, icon, userInteractiveMode);
   }

   public static void showMessage(String title, Object guiMessage, String commandLineMessage, int messageType, Image icon, boolean userInteractiveMode) {
      if (userInteractiveMode) {
         // The dialog is owned by a fresh frame that carries the icon.
         final JFrame frame = new JFrame();
         frame.setIconImage(icon);
         JOptionPane.showMessageDialog(frame, guiMessage, title, messageType);         
         frame.dispose();
      } else {
         // Only errors and warnings get a prefix line; informational messages print just the title
         // and text.
         switch (messageType) {
            case JOptionPane.ERROR_MESSAGE:
               System.err.println("Error in StandaloneMPC555Control");
               break;
            case JOptionPane.WARNING_MESSAGE:
               System.err.println("Warning in StandaloneMPC555Control");
               break;
         }
         System.err.println(title);
         System.err.println(commandLineMessage);
      }
   }

   /**
    * Shows the control in interactive mode.
    *
    * The 2 args are the target filename and the code generation dir.
    */
   public static void main(String[] args) {
      // prepare data
      String target_file_str = "";
      String code_generation_dir = "";

      // Missing arguments default to empty strings.
      if (args.length > 0) {
         target_file_str = args[0];
      }
      if (args.length > 1) {
         code_generation_dir = args[1];
      }

      StandaloneMPC555Control control = new StandaloneMPC555Control((Image)null, target_file_str, code_generation_dir, true);
      control.setUserInteractiveMode(true);
      control.show();
   }
}
