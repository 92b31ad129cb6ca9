/*
 * Builds and reads the Transferable wrappers the table's transfer code relies on: one carries a
 * list of objects under a JVM-local List flavor, one merges several transferables into one flavor
 * set, and one tags a transferable with an Integer drag action. The tag flavor is created once
 * when the class loads and is shared, so addTransferType writes it and getTransferType reads it
 * back, with -1 standing for no readable tag.
 */
package com.mathworks.widgets.grouptable.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Provides utility methods for the transfer of transferables:
 *  - combineFlavors
 *  - Wrap/unwrap object lists
 *  - Get/add transfer type
 */
public final class TransferUtils
{
    // Used to add/query the current transfer mode
    private static final DataFlavor sTypeFlavor;

    static
    {
        try
        {
            // The JVM-local objectref MIME type hands the Integer over as the same object within
            // this JVM rather than serializing it.
            sTypeFlavor = new DataFlavor(
                    "application/x-java-jvm-local-objectref;class=java.lang.Integer");
        } catch (ClassNotFoundException x)
        {
            // A static initializer cannot throw a checked exception, so the failure is rethrown
            // unchecked and class loading fails.
            throw new IllegalStateException(x);
        }
    }

    private TransferUtils(){
        // Private constructor
    }


    /**
     * Wrap a list of objects in a Transferable
     */
    public static Transferable wrapObjectList(final List argObjects)
    {
        // getTransferData returns argObjects whatever flavor is asked for, so readers should first
        // find the flavor through getTransferDataFlavors, as unwrapObjectList does.
        return new Transferable()
        {
            private final DataFlavor fFlavor;

            {
                try
                {
                    // Each wrapper builds its own List flavor instance; unwrapObjectList finds it
                    // by MIME text, not by instance.
                    fFlavor = new DataFlavor(
                            "application/x-java-jvm-local-objectref;class=java.util.List");
                }
                catch (ClassNotFoundException x)
                {
                    throw new IllegalStateException(x);
                }
            }

            @Override
            public DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[]{fFlavor};
            }


            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return flavor.equals(fFlavor);
            }


            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
            {
                return argObjects;
            }
        };
    }

    /**
     * Returns the first list of type C that the Transferable has, or null if none apparent
     */
    public static <C> List<C> unwrapObjectList(Transferable argTransferable)      {
        DataFlavor[] flavors = argTransferable.getTransferDataFlavors();
        DataFlavor flavor = null;
        for (DataFlavor df : flavors) {
            // The first flavor whose MIME type starts with the local-objectref prefix and contains
            // java.util.List after position 0 is used, e.g. the one made in wrapObjectList.
            if (df.getMimeType() != null &&
                df.getMimeType().startsWith("application/x-java-jvm-local-objectref") &&
                df.getMimeType().indexOf("java.util.List") > 0) {
                flavor = df;
                break;
            }
        }
        // Null covers both no matching flavor and a failed read; isDragToSelectTransferable checks
        // for it before using the list.
        if (flavor != null) {
            try {
                return getTransferData(argTransferable, flavor);
            }
            catch (UnsupportedFlavorException ufx) {
                return null;
            }
            catch (IOException iox) {
                return null;
            }
        }
        return null;
    }


    @SuppressWarnings("unchecked")
    // Since we have the DataFlavor to confine the returned items, it is up to the caller to check if the flavor is
    // appropriate
    private static <C> List<C> getTransferData(Transferable transferable,
                                               DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException
    {
        // The element type C is not checked; only the cast to List happens here.
        return (List<C>) transferable.getTransferData(dataFlavor);
    }


    /**
     * Argument order sets precedence: for a flavor several parts offer, the first supporting part
     * supplies the data, so dragGestureRecognized's combineFlavors(t, transferable) lets the
     * latest handler's data win.
     */
    public static Transferable combineFlavors(final Transferable... argTransferables)
    {
        return new Transferable()
        {
            @Override
            public DataFlavor[] getTransferDataFlavors()
            {
                // Flavors are concatenated in argument order and duplicates are kept.
                final List<DataFlavor> result = new Vector<DataFlavor>();
                for (Transferable next : argTransferables)
                {
                    result.addAll(Arrays.asList(next.getTransferDataFlavors()));
                }
                return result.toArray(new DataFlavor[result.size()]);
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                for (Transferable next : argTransferables)
                {
                    if (next.isDataFlavorSupported(flavor))
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
            {
                for (Transferable next : argTransferables)
                {
                    if (next.isDataFlavorSupported(flavor))
                    {
                        return next.getTransferData(flavor);
                    }
                }
                // Returns null instead of throwing when no part supports the flavor.
                return null;
            }
        };
    }

    /**
     * Adds a marker to the Transferable about the transfer type (either DnDConstants.ACTION_MOVE or
     * DnDConstants.ACTION_COPY).
     */
    public static Transferable addTransferType(final int argType, final Transferable argTransferable)
    {
        return new Transferable()
        {

            @Override
            public DataFlavor[] getTransferDataFlavors()
            {
                final DataFlavor[] flavors = argTransferable.getTransferDataFlavors();
                // With two wrapped flavors the result holds three, the type flavor last at index
                // 2.
                final DataFlavor[] result = new DataFlavor[flavors.length + 1];
                System.arraycopy(flavors, 0, result, 0, flavors.length);
                result[result.length - 1] = sTypeFlavor;
                return result;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor)
            {
                // The tag flavor is matched by identity; every other flavor is decided by the
                // wrapped transferable.
                return flavor == sTypeFlavor || argTransferable.isDataFlavorSupported(flavor);
            }


            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
            {
                if (flavor == sTypeFlavor)
                {
                    // argType is autoboxed to Integer, matching the flavor's class, so the cast in
                    // getTransferType succeeds.
                    return argType;
                }
                return argTransferable.getTransferData(flavor);
            }
        };
    }


    /**
     * Gets the transfer type that is wrapped in this Transferable. See {@link #addTransferType(int, Transferable)}.
     *
     * @return -1 if there is none or it cannot be read.
     */
    public static int getTransferType(Transferable argTransferable)
    {
        // Any read failure, including a payload that is not an Integer, falls into the catch and
        // yields -1, which getTransfer treats as an external transfer.
        if (argTransferable.isDataFlavorSupported(sTypeFlavor))
        {
            try
            {
                return (Integer) argTransferable.getTransferData(sTypeFlavor);
            }
            catch (Exception e)
            {
                return -1;
            }
        }
        return -1;
    }
}
