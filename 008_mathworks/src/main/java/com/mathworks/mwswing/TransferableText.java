package com.mathworks.mwswing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * This class is a Transferable that provides a simple mechanism for clients
 * to use if they wish to add text support to their Drag+Drop enabled classes.
 * Typically you would use this along with a TransferHandler.
 *
 * @see javax.swing.TransferHandler
 */
public class TransferableText implements Transferable
{
    private String fText;

    /**
     * A MIME type with no class parameter gets InputStream as its representation class, which
     * matches what getTransferData returns for this flavor.
     */
    private static DataFlavor sPlatformTextFlavor =
        new DataFlavor("text/plain; charset=ascii", "ASCII text");

    /**
     * Ordered by preference, plain String first. isDataFlavorSupported reads entries 0 and 1
     * directly.
     */
    private static DataFlavor[] sSupportedFlavors =
    {
        DataFlavor.stringFlavor,
        sPlatformTextFlavor
    };

    public TransferableText(String text)
    {
        fText = text;
    }

    /**
     * Returns an array of DataFlavor objects indicating the flavors the data
     * can be provided in.  The array should be ordered according to preference
     * for providing the data (from most richly descriptive to least descriptive).
     *
     * @return an array of data flavors in which this data can be
     *         transferred
     */
    public DataFlavor[] getTransferDataFlavors() { return sSupportedFlavors; }

    /**
     * Returns whether or not the specified data flavor is supported for
     * this object.
     *
     * @param flavor the requested flavor for the data
     *
     * @return true if the Transferable supports the requested flavor
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return(flavor.equals(sSupportedFlavors[0]) ||
               flavor.equals(sSupportedFlavors[1]));
    }

    /**
     * Returns an object that represents the data to be transferred.  The class
     * of the object returned is defined by the representation class of the
     * flavor.
     *
     * @param flavor the requested flavor for the data
     * 
     * @exception UnsupportedFlavorException if the requested data flavor
     *            is not supported
     *
     * @exception IOException if the data is no longer available in the
     *            requested flavor
     */
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException
    {
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return(fText);
        }
        else if (flavor.equals(sPlatformTextFlavor)) {
            //
            // Provide the text as a null-terminated byte stream.
            //
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The writer encodes with the charset named in the flavor's MIME type.
            OutputStreamWriter writer = new OutputStreamWriter(baos, "ascii");
            writer.write(fText);
            // This writes char 0 as a terminator; getString strips trailing zero bytes.
            writer.write((byte)0);
            writer.flush();

            // Flushing first matters: otherwise characters buffered in the writer would be missing
            // from the array.
            byte[] bytes = baos.toByteArray();

            writer.close();

            // A new stream on each call, so every consumer reads from the first byte.
            return(new ByteArrayInputStream(bytes, 0, bytes.length));
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Returns <code>true</code> if the specified <code>transferable</code>
     * supports either the string data flavor or the platform text flavor.
     * Otherwise, returns <code>false</code>.
     *
     * @param transferable The <code>Transferable</code> to test.
     *
     * @return <code>true</code> if a text data flavor is supported;
     *         <code>false</code> if not.
     */
    public static boolean canGetString(Transferable transferable)
    {
        return(transferable.isDataFlavorSupported(DataFlavor.stringFlavor) ||
               transferable.isDataFlavorSupported(sPlatformTextFlavor));
    }

    /**
     * Extracts a <code>java.lang.String</code> from the specified
     * <code>transferable</code> object if a text data flavor is
     * supported.
     * <p>
     *
     * The string data flavor is used if available.  Otherwise the platform
     * text flavor is read as a byte stream, trailing null bytes are dropped,
     * and the rest is decoded as ASCII.
     *
     * @param transferable The <code>Transferable</code> supporting a text data flavor.
     *
     * @return The <code>String</code> representation of the transfer data
     *         or <code>null</code> if it cannot be represented.
     */
    public static String getString(Transferable transferable)
    {
        try {
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return((String)transferable.getTransferData(DataFlavor.stringFlavor));
            }
            else if (transferable.isDataFlavorSupported(sPlatformTextFlavor)) {
                String result = null;

                Object data = transferable.getTransferData(sPlatformTextFlavor);
                DataFlavor[] flavors = transferable.getTransferDataFlavors();
                String charSet = "ascii";

                //
                // Dig out the charset, if it was specified
                //
                for (int i = 0; i < flavors.length && charSet == null; i++) {
                    if (flavors[i].equals(sPlatformTextFlavor)) {
                        charSet = flavors[i].getParameter("charset");
                    }
                }

                if (data instanceof InputStream) {
                    InputStream is = (InputStream)data;
                    // The buffer is sized by available() and filled by a single read. For a
                    // ByteArrayInputStream like the one getTransferData returns, that is all
                    // remaining bytes.
                    byte[] bytes = new byte[is.available()];

                    is.read(bytes);

                    int length = bytes.length;

                    // Drop the terminator(s): bytes {104, 105, 0} decode as "hi".
                    while (length > 0 && bytes[length - 1] == 0) {
                        length--;
                    }

                    try {
                      result = new String(bytes, 0, length, charSet);
                    }
                    catch (UnsupportedEncodingException ignored) {
                        // An unknown charset name falls back to the platform default.
                        result = new String(bytes, 0, length);
                    }
                }

                // This is still null when the data is not an InputStream.
                return(result);
            }
            else {
                return(null);
            }
        }
        catch (UnsupportedFlavorException e) {
            return(null);
        }
        catch (IOException e) {
            return(null);
        }
    }
}
