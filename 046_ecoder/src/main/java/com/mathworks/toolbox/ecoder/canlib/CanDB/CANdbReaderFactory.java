package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.io.File;
import java.io.IOException;

/**
 * A factory for CANdbReaders
 */
public class CANdbReaderFactory {

  /**
   * Not instantiable; use the static factory method.
   */
  private CANdbReaderFactory() { }

  /**
   * Error message to identify an unsupported file type.
   */
  private static String notSupportedErrorString = ": is not a supported file type.";

  /**
   * Error message to identify a file that does not exist.
   */
  private static String notExistErrorString = ": could not be found in the location specified.";

  /**
   * This static method determines what type of CANdbReader, ODBC_DBF_CANdbReader
   * or DBC_CANdbReader, should be returned, based on the extension type of
   * <code>dbFileName</code>. These CANdbReaders can be used to read the CAN
   * message objects contained in the file.
   *
   * @param dbFileName The full path name of a text dbc file or a binary dbf file.
   * @return CANdbReader Either an ODBC_DBF_CANdbReader or a DBC_CANdbReader.
   *
   * @exception IOException thrown if there was an error opening or reading from the file, or if the
   * file does not exist or has an unrecognized extension.
   */
  public static CANdbReader createCANdbReader(String dbFileName) throws IOException {

      // Check the existance of the file first.
      File dbFile = new File(dbFileName);
      // The existence check comes before the extension check, so a missing file is reported as not
      // found even when its extension is unsupported.
      if (dbFile.exists()) {
          // The file exists so now check the file type and create the appropriate reader based
          // on the file extension type.
          String lcaseName = dbFileName.toLowerCase();
          // Matching uses the lower-cased name, so "Bus.DBF" and "bus.dbf" both select the dbf
          // reader.
          if (lcaseName.endsWith(".dbf")) {
              try {
                  return new ODBC_DBF_CANdbReader(dbFileName);
              } catch (NoClassDefFoundError ncdfe) {
                  // A missing jdbf class shows up here as NoClassDefFoundError, which is an Error.
                  // It is rethrown as an IOException so callers only need to handle the declared
                  // exception.
                  IOException ioe = new IOException("jdbf.jar has not been installed. "
																										+"Please visit http://www.svcon.com and download "
																										+"the free jdbf archive. "
																										+"Extract the file jdbf.jar from the archive and "
																										+"install it in matlabroot/java/jarext. "
																										+"Update the "
																										+"classpath.txt file in "
																										+"matlabroot/toolbox/local/classpath.txt by adding "
																										+"an entry \"$matlab/java/jarext/jdbf.jar\". "
																										+" Finally you must restart Matlab.");
							// The original error is kept as the cause so the missing class can
							// still be identified.
							ioe.initCause(ncdfe);
							throw ioe;
						}

					}
					else if (lcaseName.endsWith(".dbc")) {
						return new DBC_CANdbReader(dbFileName);
					}
					else {
						// Only the file's short name goes into the message, not the full path.
						String errString = new StringBuffer().append("Error: ").append(dbFile.getName()).append(notSupportedErrorString).toString();
						throw new IOException(errString);
					}
				}
				else {
					// the file does not exist so throw an exception
					String errString = new StringBuffer().append("Error: ").append(dbFile.getName()).append(notExistErrorString).toString();
					// Like the unsupported-type case, this reports only the short file name.
					throw new IOException(errString);
				}
			}

}
