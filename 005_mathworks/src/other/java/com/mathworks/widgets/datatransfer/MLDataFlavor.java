/*
 * Declares two MATLAB clipboard flavors and converts between arrays of SimpleVariableDefinition
 * and Transferables that carry them as a List under simpleVariableListFlavor. Encoding wraps the
 * array in an MJTransferable; decoding and the string form both read the List back through
 * getTransferData.
 */
package com.mathworks.widgets.datatransfer;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJTransferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MLDataFlavor extends MJDataFlavor {
    /**
    * A <code>DataFlavor</code> representing a <code>List</code> of
    * <code>SimpleVariableDefinition</code>s.
    *
    * @see        #cwPromptlessStringFlavor
    */
    public static final DataFlavor simpleVariableListFlavor = MJDataFlavor.createConstant("application/x-matlab-variable-list;class=java.util.List", null);

    /**
    * An <code>DataFlavor</code>, essentially a String flavor, for promptless
    * paste to the Command Window.
    * <p>
    * @see #simpleVariableListFlavor
    */
    public static final DataFlavor cwPromptlessStringFlavor = MJDataFlavor.createConstant("application/x-matlab-promptless-string;class=java.lang.String", null);

    /**
    * @param t the transferable holding a list of SimpleVariableDefinitions
    */
    public static SimpleVariableDefinition[] decodeSimpleVariableListFlavor(Transferable t) throws UnsupportedFlavorException, IOException, IllegalArgumentException {
        List list = null;
        SimpleVariableDefinition[] retVal = null;

        try {
        // A payload that is not a List is reported as IllegalArgumentException;
        // UnsupportedFlavorException and IOException from getTransferData pass straight through.
        list = (List) t.getTransferData(simpleVariableListFlavor);
        } catch (ClassCastException ex) {
        throw new IllegalArgumentException("Data of flavor DataFlavor.simpleVariableListFlavor is not a List, as required by the simpleVariableListFlavor contract.");
        }

        try {
        Iterator it = list.iterator();
        // The array is sized from the list, so an empty list yields an empty array. Any element
        // that is not a SimpleVariableDefinition turns the cast failure into
        // IllegalArgumentException.
        retVal = new SimpleVariableDefinition[list.size()];
        int count = 0;
        while (it.hasNext()) {
            retVal[count] = (SimpleVariableDefinition) it.next();
            count++;
        }
        } catch (ClassCastException ex) {
        throw new IllegalArgumentException("List in flavor DataFlavor.simpleVariableListFlavor does not contain SimpleVariableDefinitions, as required by the simpleVariableListFlavor contract.");
        }

        return retVal;
    }

    /**
    * @param svda the variable definitions to wrap in a transferable
    */
    public static Transferable encodeSimpleVariableListFlavor(SimpleVariableDefinition[] svda) {
        List lst = null;

        // Arrays.asList returns a list backed by the caller's array, not a copy of it.
        lst = Arrays.asList(svda);
        return new MJTransferable(lst, simpleVariableListFlavor);
    }

    /**
    * @param t the transferable holding a list of SimpleVariableDefinitions
    */
    public static String getSimpleVariableStringRepresentation(Transferable t) throws UnsupportedFlavorException, IOException {
        String s = null;
        StringBuffer stringBf = null;
        List l = null;

        l = (List) t.getTransferData(simpleVariableListFlavor);

        // Joins each element's literal with commas; for example, literals x, 1:3 and 'a' give
        // x,1:3,'a'. The list needs at least one element, because get(0) on an empty list throws
        // IndexOutOfBoundsException. A wrong element type raises ClassCastException here, not
        // IllegalArgumentException.
        stringBf = new StringBuffer(((SimpleVariableDefinition) l.get(0)).getLiteral());
        for (int i = 1; i < l.size(); i++) {
            stringBf.append(",");
            stringBf.append(((SimpleVariableDefinition) l.get(i)).getLiteral());
        }
        s = stringBf.toString();
        return s;
    }
}
