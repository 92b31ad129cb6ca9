package com.mathworks.mwswing.datatransfer;

import com.mathworks.util.Log;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class returns a Transferable for a given String.
 */
public class TextSelection {

    public static final String PLAIN_TEXT_FLAVOR_WITH_STRING_CLASS = "text/plain;class=java.lang.String";

    private TextSelection() {
        // no public constructor
    }

    /**
     * Gets a Transferable for the given String. The returned Transferable supports the following
     * data flavors: DataFlavor.stringFlavor and a DataFlavor with a text/plain mime type and
     * java.lang.String class.
     * 
     * @param text The text to place in the Transferable.
     */
    public static Transferable getTransferable(String text) {
        // Order matters here. The combined Transferable takes data from the earliest part that
        // supports a flavor, so the StringSelection wins wherever both parts apply.
        List transferables = new ArrayList();

        // First get a Transferable for the using standard stringFlavor
        transferables.add(new StringSelection(text));

        // Also get a Transferable using the given string as data for a datat flavor with a
        // text/plain mimetype.
        try {
            transferables.add(new MJTransferable(text, new DataFlavor(
                    PLAIN_TEXT_FLAVOR_WITH_STRING_CLASS)));
        } catch (ClassNotFoundException e) {
            // Should never get here, java.lang.String is always available.
            Log.logException(e);
        }
        // If the extra flavor cannot be built, the result still offers the StringSelection flavors
        // on their own.
        return MJTransferable.getCombinedTransferable((Transferable[])transferables
                .toArray(new Transferable[transferables.size()]));
    }

}
