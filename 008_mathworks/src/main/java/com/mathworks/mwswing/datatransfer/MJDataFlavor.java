package com.mathworks.mwswing.datatransfer;

import com.mathworks.util.DeleteOnExitShutdownInitializer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <code>MJDataFlavor</code> is the Matlab DataFlavor class.
 * It also provides some drag-and-drop-related convenient
 * variables and methods.
 *
 * @see java.awt.datatransfer.DataFlavor
 */
public class MJDataFlavor extends DataFlavor {

    /**
     * The <code>text/rtf</code> flavor for rich-formatted text data.
     */
    public static final DataFlavor RTF_FLAVOR = new DataFlavor("text/rtf",
                             "Rich Formatted Text"); 


    /**
     * The <code>text/uri-list</code> flavor used to decode a file list
     * from a URI list represented as a String type.
     */
    public static final DataFlavor URI_DATA_FLAVOR = createConstant(
                        "text/uri-list;class=java.lang.String",null);

    /**
     * Returns whether a drag event's transferable type
     * is decodable by decodeJavaFileListFlavor.
     *
     * @param transferable transferable to test
     * @return             true if the transferable type is decodable
     * @see com.mathworks.mwswing.datatransfer.MJDataFlavor#decodeJavaFileListFlavor 
     */
    public static boolean isDecodableFileFlavor(Transferable transferable) {
        // A Java file list is preferred over a URI list when both are offered, matching
        // decodeJavaFileListFlavor.
        return (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ||
                    transferable.isDataFlavorSupported(URI_DATA_FLAVOR));
    }

    /**
     * Returns whether a drag event's transferable type
     * is decodable by decodeJavaFileListFlavor.
     *
     * @param dtde DropTargetDragEvent to test
     * @return     true if the transferable type of the drag event is decodable
     * @see com.mathworks.mwswing.datatransfer.MJDataFlavor#decodeJavaFileListFlavor 
     */
    public static boolean isDecodableFileFlavor(DropTargetDragEvent dtde) {
        // A null event is reported as not decodable rather than throwing.
        return (dtde != null &&
                isDecodableFileFlavor(dtde.getTransferable()));
    }

    /**
     * Returns whether a drop event's transferable type
     * is decodable by decodeJavaFileListFlavor.
     *
     * @param dtde DropTargetDropEvent to test
     * @return     true if the transferable type of the drop event is decodable
     * @see com.mathworks.mwswing.datatransfer.MJDataFlavor#decodeJavaFileListFlavor 
     */
    public static boolean isDecodableFileFlavor(DropTargetDropEvent dtde) {
        return (dtde != null &&
                isDecodableFileFlavor(dtde.getTransferable()));
    }

    /**
     * Decode a {@link java.awt.datatransfer.DataFlavor#javaFileListFlavor
     * javaFileListFlavor} transferable data flavor.
     * Returns the decoded array of files.
     *
     * @param transferable the transferable carrying
     *      the <code>javaFileListFlavor</code> data.
     * @return             the files decoded
     * @throws             java.awt.datatransfer.UnsupportedFlavorException 
     * if no data with a javaFileListFlavor or the URI_DATA_FLAVOR
     * is provided by <code>transferable</code>.
     * @throws java.io.IOException 
     * @throws IllegalArgumentException when an element in the
     * flavor's data list does not satisfy the
     * general contract of {@link java.awt.datatransfer.DataFlavor
     * DataFlavor}.
     * @see com.mathworks.mwswing.datatransfer.MJDataFlavor#isDecodableFileFlavor 
     */
    public static File[] decodeJavaFileListFlavor(Transferable transferable)
    throws UnsupportedFlavorException,IOException,IllegalArgumentException {
        try {
            List list;
            if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                list = (List) transferable.getTransferData(javaFileListFlavor);
                // Called only on the Java file list path, after its data has been read.
                DeleteOnExitShutdownInitializer.filterDeleteOnExitList();
            } else if (transferable.isDataFlavorSupported(URI_DATA_FLAVOR)) {
                String s = (String) transferable.getTransferData(URI_DATA_FLAVOR);
                // Lines that are not usable file URIs are dropped, so this list can be shorter
                // than the text or empty.
                list = textURIListToFileList(s);
            } else {
                throw (new UnsupportedFlavorException(DataFlavor.javaFileListFlavor));
            }

            File[] result = new File[list.size()];
            Iterator i = list.iterator();
            int index = 0;

            while (i.hasNext()) {
                // A non-File element throws ClassCastException here, which becomes
                // IllegalArgumentException below.
                result[index++] = (File) i.next();
            }

            return result;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(
                        "An element in the flavor's " +
                        "data list does not satisfy the general contract of the " +
                        "DataFlavor.", e);
        }
    }

    /**
     * Encode a file list into a {@link java.awt.datatransfer.DataFlavor#javaFileListFlavor
     * java file list flavor} from an array of files into a transferable carrier.
     * Returns the transferable carrying the <code>javaFileListFlavor</code> data.
     * @param files the files to be encoded
     * @return      the transferable carrying the <code>javaFileListFlavor</code> data.
     * @see java.awt.datatransfer.DataFlavor#javaFileListFlavor
     */
    public static Transferable encodeJavaFileListFlavor(File[] files)
    {
        // Arrays.asList is backed by the array, so later changes to files show through.
        return new MJTransferable(Arrays.asList(files), javaFileListFlavor);
    }

    // Returns null if the flavor cannot be created
    protected static DataFlavor createConstant(String rc, String prn) {
        try {
            return new DataFlavor(rc, prn);
        } catch (Exception e) {
            // Any failure yields null instead of an exception during class initialization.
            return null;
        }
    }

    private static List<File> textURIListToFileList(String s) {
        List<File> list = new ArrayList<File>();
        // Splitting on CR and LF separately handles CRLF line ends; StringTokenizer skips the
        // empty tokens between them.
        StringTokenizer st = new StringTokenizer(s, "\r\n");
        
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            
            // Lines starting with # are comments in the text/uri-list format.
            if (str.startsWith("#")) {
                // the line is a comment
                continue;
            }
            try {
                URI uri = new URI(str);
                File file = new File(uri);
                list.add(file);
            } catch (URISyntaxException use) {
            } catch (IllegalArgumentException iae) {
            }
        }
        // For a comment line followed by a file URI for /tmp/a.txt, the result holds one File.
        return list;
    }
}
