/*
 * Wraps one data object under one DataFlavor as a Transferable, and merges several Transferables
 * into a single view through a private compound class. The single-flavor form answers only
 * requests whose flavor matches its stored flavor and throws UnsupportedFlavorException for any
 * other flavor. The compound form drops null members when it is built and reports a flavor as
 * supported if any member supports it. It lists every member's flavors in member order and serves
 * data from the earliest member that supports the requested flavor.
 */
package com.mathworks.mwswing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Transferable holding a single piece of data for a single DataFlavor.
 * 
 * You can get a combined Transferable for multiple Transferables using
 * getCombinedTransferable.
 */
public class MJTransferable implements Transferable {

    protected Object fData = null;

    protected DataFlavor fDataFlavor = null;

    /**
     * Passed to toArray only to fix the result type as Transferable[]; with no non-null members,
     * the list returns this shared empty array itself.
     */
    private static final Transferable[] EMPTY_TRANSFERABLE = new Transferable[0];

    public MJTransferable(Object data, DataFlavor flavor) {
        fData = data;
        fDataFlavor = flavor;
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        // match compares flavors by value, so an equal flavor built elsewhere is accepted, not
        // just the stored instance.
        if (!(flavor.match(fDataFlavor))) {
            throw new UnsupportedFlavorException(flavor);
        }

        return fData;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.match(fDataFlavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { fDataFlavor };
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Static methods
    // ///////////////////////////////////////////////////////////////////////////////////////

    public static Transferable getCombinedTransferable(Transferable[] transferables) {
        // A null array is accepted and yields a compound that supports no flavors.
        return new CompoundTransferable(transferables);
    }

    private static class CompoundTransferable implements Transferable {
        private Transferable[] fTransferable = null;

        private CompoundTransferable(Transferable[] transferables) {
            List list = new ArrayList();
            if (transferables != null) {
                // Null entries are skipped and the others keep their order, which decides which
                // member wins in getTransferData.
                for (int i = 0; i != transferables.length; i++) {
                    if (transferables[i] != null) {
                        list.add(transferables[i]);
                    }
                }
            }

            fTransferable = (Transferable[])list.toArray(EMPTY_TRANSFERABLE);
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            Object data = null;
            // A separate flag is kept because a member may legitimately return null data.
            boolean found = false;

            // Iterate from back to front, so the earliest Transferable supporting the
            // flavor provides the data.
            for (int i = fTransferable.length - 1; i >= 0; i--) {
                if (fTransferable[i].isDataFlavorSupported(flavor)) {
                    // Every supporting member is asked for its data, and the last assignment wins.
                    // Example: if members A and B both support a flavor, B is read first and A
                    // overwrites it, so A's data is returned.
                    data = fTransferable[i].getTransferData(flavor);
                    found = true;
                }
            }

            // A compound with no members, or none supporting the flavor, always ends here.
            if (!found) {
                throw new UnsupportedFlavorException(flavor);
            }

            return data;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            boolean found = false;

            for (int i = 0; i < fTransferable.length; i++) {
                // The |= operator does not short-circuit, so every member is queried even after a
                // match.
                found |= fTransferable[i].isDataFlavorSupported(flavor);
            }

            return found;
        }

        public DataFlavor[] getTransferDataFlavors() {
            List flavors = new ArrayList();

            // Duplicates are not removed: if two members both offer stringFlavor, it appears twice
            // in the result.
            for (int i = 0; i < fTransferable.length; i++) {
                DataFlavor[] flavs = fTransferable[i].getTransferDataFlavors();
                for (int j = 0; j < flavs.length; j++) {
                    flavors.add(flavs[j]);
                }
            }

            // The raw list is copied element by element into a typed DataFlavor array.
            Object[] objs = flavors.toArray();

            DataFlavor[] returnFlavors = new DataFlavor[objs.length];
            for (int i = 0; i < objs.length; i++) {
                returnFlavors[i] = (DataFlavor)objs[i];
            }

            return returnFlavors;
        }
    }
}
