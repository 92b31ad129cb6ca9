package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A CANdb reader based on a dbf file accessible using the jdbc:odbc
 * jdbc / odbc bridge.
 */

public class ODBC_DBF_CANdbReader implements CANdbReader {
  /**
   * Full path of the dbf file, used both to find its directory and as the query table name.
   */
  private String path;
  /**
   * Maps the raw MSGID, including bit 31, as a Long to its Message; rows with the same ID share
   * one entry.
   */
  private HashMap messages = new HashMap();

  /**
    A CANdbReader class that uses an ODBC connection to read CANdb (.dbf) files.
    Registers the ODBC data source for the directory of the given file
    and loads the messages in the file. */
  public ODBC_DBF_CANdbReader(String path) throws IOException {
    this.path = path;

    // Pre-load the DLL
    System.loadLibrary("add_candb_dsn_jni");

    //  Load the jdbc/odbc bridge driver.
    try {
      // Loading the bridge class lets it register itself with DriverManager before the connection
      // is opened.
      Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
    } catch (ClassNotFoundException e) {
      throw new IOException("The JDBC / ODBC Bridge Driver could not be initialised. " + e.toString());
    }
    //  Next, open the connection, etc. and process the records.
    try {
      // Any failure here, including a NumberFormatException from a bad column, reaches the caller
      // as an IOException carrying only the message.
      loadMessages();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Registers the ODBC data source for the given directory.
   *
   * @param directory the directory that the dbf file lives in.
   * @return 1.0 on success
   **/
  private native double callNativeODBCReg(String directory);

  /**
    Loads all the messages in the CANdb file.
  */
  private void loadMessages() throws SQLException, IOException {
    // getParent gives null for a bare name such as "m_cab.dbf", which then falls back to the
    // current directory.
    String localDir = new File(path).getParent(); // Returns only the directory of the dbf, and not the file name.
    if (localDir == "" || localDir == null)
        localDir = new File(".").getCanonicalPath();  // Falls back to the current directory.
    // The data source is registered per directory, so a path that names no existing directory
    // stops here.
    if (!(new File(localDir)).isDirectory()) {
        throw new IOException("Unknown directory path when setting ODBC Data Source.");
    }

    // Register the ODBC data source for the directory.
    if (callNativeODBCReg(localDir) != 1.0) {
        throw new IOException("Failed to register the ODBC Data Source correctly.");
    }

    //  Construct the query; the table name is taken from the dbf filename.

    String db_query = "SELECT * FROM "+ new File(path).getName();

    // The fixed data source name selects the directory registered above; the query picks the file
    // within it.
    Connection con = DriverManager.getConnection("jdbc:odbc:dBase Sources for CAN", "", "");
    Statement stmt = null;
    ResultSet rs = null;
    try {
    stmt = con.createStatement();

    // For "m_cab.dbf" this runs "SELECT * FROM m_cab.dbf".
    rs = stmt.executeQuery(db_query);
    // Process the message description table

    while (rs.next()) {
      // Each row is one signal. The record reads the cursor's current row, so it must be used
      // before rs.next() moves on.
      MessageRecord msgRec = new MessageRecord(rs);

      // check to see if the message should be ignored.
      // The assumption is that the message name begins with a '#' comment char
      if (msgRec.getMSGNAME().startsWith("#")) continue;

      // add message to the list
      Long longID = new Long(msgRec.getMSGID());
      // Message-level fields come only from the first kept row of each ID; later rows with that ID
      // only add signals.
      Message msg;
      if (messages.containsKey(longID)) {
        msg = (Message)messages.get(longID);
      } else {
        msg = new Message();
        messages.put(longID, msg);
        // check to see if the ID needs to be translated.
        // we use bit31 set for an Extended message.
        if ((msgRec.getMSGID() & 0xFFFFFFFF80000000L) == 0) {
          // Standard message
          msg.setIdType(0);
        } else {
          // Extended message
          msg.setIdType(1);
        }
        // MSGID "80000123" parses to 0x80000123, is marked extended above and stored as id 0x123;
        // "123" stays standard with id 0x123.
        msg.setId((int)(msgRec.getMSGID() & 0x7FFFFFFFL));
        msg.setLength(msgRec.getDLC());
        msg.setMessageName(msgRec.getMSGNAME());
        msg.setDbFilePath(path);
        msg.setDataIsExternal(true);
      }
      //  Process the signal record
      msg.addElement(processRecord(msgRec));
    }
    } finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      } finally {
        con.close();
      }
    }
  }

  /**
    Translates a MessageRecord into a CANdb Signal object.

    @param msgRec the MessageRecord to be translated
    @return a newly constructed Signal object

  */
  public Signal processRecord(MessageRecord msgRec) throws SQLException {

    // Every read error reaches the caller as SQLException, so a veto on the start bit is converted
    // to match.
    Signal signal = new Signal();
    signal.setName(msgRec.getSIGNAME());
    try {
      signal.setStartBit(msgRec.getSTARTBIT());
    } catch (PropertyVetoException e) {
      throw new SQLException(e.toString());
    }

    signal.setLength(msgRec.getSIZE());

    // Work out signal type
    if (msgRec.getISMODE()) {
      // A row flagged both ISMODE and ISMODEDEP becomes the multiplexor, because ISMODE is tested
      // first.
      signal.setSignalType(Signal.MULTIPLEXOR_SIGNAL);
    } else if (msgRec.getISMODEDEP()) {
      signal.setSignalType(Signal.MULTIPLEXED_SIGNAL);
    } else {
      signal.setSignalType(Signal.STANDARD_SIGNAL);
    }

    // 1 for Motorola rows, which Signal shows as "BIG ENDIAN"; 0 shows as "LITTLE ENDIAN".
    signal.setByteLayout(msgRec.getISMOTOROLA() );

    signal.setModeValue(msgRec.getMODE());

    signal.setFactor(msgRec.getFACTOR());
    signal.setOffset(msgRec.getOFFSET());
    signal.setPhysicalUnit(msgRec.getUNIT());
    // signedness of the data
    switch (msgRec.getISSIGNED()) {
      // The flag is 1 for signed while Signal.SIGNED is 0, so the values are mapped here rather
      // than passed through.
      case 1:
      signal.setDataType(Signal.SIGNED);
      break;
      case 0:
      signal.setDataType(Signal.UNSIGNED);
    }
    return signal;
  }

  /**
    Returns an enumeration of Message objects found in the database.
  */
  public Enumeration messages() {
    // Walks the live map values in HashMap order, not sorted by ID.
    final Iterator it = messages.values().iterator();
    return new Enumeration() {
      public boolean hasMoreElements() {
        return it.hasNext();
      }
      public Object nextElement() {
        return it.next();
      }
    };
  }

  /**
   * View of the result set's current row; values are valid only until the cursor advances.
   */
  class MessageRecord {
    ResultSet resultSet;
    private HashMap results = new HashMap();

    public MessageRecord(ResultSet resultSet) {
      this.resultSet = resultSet;
    }

    // accessor methods
    public String getMSGNAME() throws SQLException { return getStringValue("MSGNAME"); }
    /**
     * MSGID is stored as hexadecimal text, e.g. "1A0" gives 416.
     */
    public long getMSGID() throws SQLException { return Long.parseLong(getStringValue("MSGID"), 16); }
    /**
     * A null or blank numeric column becomes an empty string and makes the parse throw
     * NumberFormatException.
     */
    public int getDLC() throws SQLException { return Integer.parseInt(getStringValue("DLC")); }

    public String getSIGNAME() throws SQLException { return getStringValue("SIGNAME"); }
    public int getSTARTBIT() throws SQLException { return Integer.parseInt(getStringValue("STARTBIT")); }
    public int getSIZE() throws SQLException { return Integer.parseInt(getStringValue("SIZE")); }
    public double getMIN() throws SQLException { return Double.parseDouble(getStringValue("MIN")); }
    public double getMAX() throws SQLException { return Double.parseDouble(getStringValue("MAX")); }
    public double getOFFSET() throws SQLException { return Double.parseDouble(getStringValue("OFFSET")); }
    public double getFACTOR() throws SQLException {
      return Double.parseDouble(getStringValue("FACTOR"));
    }
    public String getUNIT() throws SQLException { return getStringValue("UNIT"); }
    public String getMSGCOMMENT() throws SQLException { return getStringValue("MSGCOMMENT"); }
    public String getSIGCOMMENT() throws SQLException { return getStringValue("SIGCOMMENT"); }
    public String getVALUES() throws SQLException { return getStringValue("VALUES"); }

    /**
     * True only for trimmed values starting with an upper-case "T"; "true" or "Y" read as false.
     */
    public int getISMOTOROLA() throws SQLException { return boolean2int(getStringValue("ISMOTOROLA").startsWith("T")); }
    public int getISSIGNED() throws SQLException { return boolean2int(getStringValue("ISSIGNED").startsWith("T")); }
    public boolean getISMODE() throws SQLException   { return getStringValue("ISMODE").startsWith("T"); }
    public boolean getISMODEDEP() throws SQLException { return getStringValue("ISMODEDEP").startsWith("T"); }

    public int getMODE() throws SQLException { return Integer.parseInt(getStringValue("MODE")); }

    private final int boolean2int(boolean b) {
      return b ? 1 : 0;
    }


    // Caches column values so each column is read only once per record.
    private String getStringValue(String key) throws SQLException {
      if (results.containsKey(key)) return (String)results.get(key);
      String value = getObject(key);
      results.put(key, value);
      return value;
    }

    private String getObject(String name) throws SQLException {
      // Assumes the driver returns every column as a String; null becomes empty and padding is
      // trimmed.
      String result = (String)resultSet.getObject(name);
      if (result == null) result = "";
      return result.trim();
    }
  }

  /**
   * Reads m_cab.dbf from the current directory and prints each message.
   */
  public static void main(String[] args) {
    try {
      ODBC_DBF_CANdbReader r = new ODBC_DBF_CANdbReader("m_cab.dbf");
      Enumeration enumeration = r.messages();
      while (enumeration.hasMoreElements()) {
        Message message = (Message)enumeration.nextElement();
        System.out.println(message);
      }
    } catch (IOException e) {
      System.err.println(e);
    }
  }
}
