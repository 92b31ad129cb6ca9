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

/**
 * MLDataFlavor.java
 * <P>
 * This class defines DataFlavor objects specific to transferring 
 * MATLAB-specific objects and concepts.
 * <P>
 * The main flavor defined in this class is simpleVariableListFlavor, which is
 * a flavor meant to provide information about basic MATLAB variables.
 * Additionally, this class defines a cwPromptlessStringFlavor.
 * <P>
 * Instances of this flavor include various useful information about MATLAB 
 * engine variables. The data is organized in a Java <code>List</code> object,
 * where each entry is a 
 * {@link SimpleVariableDefinition SimpleVariableDefinition} instance.
 * 
 * @see SimpleVariableDefinition
 * 
 */
public class MLDataFlavor extends MJDataFlavor {
    
    //MATLAB Specific Variables
    
    /**
     * This flavor defines a Java Collections List.  Each item in the list is a 
     * SimpleVariableDefinition object.
     * <P>
     * See {@link SimpleVariableDefinition} for more information on the actual
     * object model.
     * 
     * @see SimpleVariableDefinition
     */
    public static final DataFlavor simpleVariableListFlavor =
        createConstant(
                "application/x-matlab-variable-list;class=java.util.List", null);

    /**
     * This flavor defines a String containing text without prompts.
     */
    public static final DataFlavor cwPromptlessStringFlavor =
        createConstant("application/x-matlab-promptless-string;" +
                            "class=java.lang.String", null);

    
    /**
     * This convenience method decodes data contained in a Transferable object
     * with a DataFlavor <code>simpleVariableListFlavor</code>.  The data 
     * returned is a collection of SimpleVariableDefinition object instances
     * stored in an array of that particular type.
     * <P>
     * For more details regarding the form of the data, see the documentation 
     * for {@link #simpleVariableListFlavor}.
     * <P>
     * @param transferable A non-null Transferable containing data.
     * @return An array of SimpleVariableDefinition object instances.
     */
    public static SimpleVariableDefinition[] decodeSimpleVariableListFlavor(final Transferable transferable)
    throws UnsupportedFlavorException,
        IOException, 
        IllegalArgumentException {
        
        List transferDataList = null;
        Iterator transferDataListIterator = null;
        SimpleVariableDefinition[] returnValue = null;
        SimpleVariableDefinition currentVariable =  null;
        int i = 0;
        
        try {
            // Only a non-List payload is turned into IllegalArgumentException here;
            // UnsupportedFlavorException and IOException from getTransferData pass through
            // unchanged.
            transferDataList = (List)transferable.getTransferData(simpleVariableListFlavor);
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("Data of flavor DataFlavor.simpleVariableListFlavor is not a List, as required by the simpleVariableListFlavor contract.");
        }
        
        try {
            transferDataListIterator = transferDataList.iterator();
            // The array is sized from size() before iterating, so an empty list yields an empty
            // array and i assumes the iterator returns exactly size() elements.
            returnValue = new SimpleVariableDefinition[transferDataList.size()];
            
            while (transferDataListIterator.hasNext()) {
                // Each element is cast one at a time, so a single foreign element aborts the whole
                // decode with IllegalArgumentException; null elements pass the cast and are copied
                // as null.
                currentVariable =  
                    (SimpleVariableDefinition)transferDataListIterator.next();
                returnValue[i] = currentVariable;
                i++;
            }
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("List in flavor DataFlavor.simpleVariableListFlavor does not contain SimpleVariableDefinitions, as required by the simpleVariableListFlavor contract.");
        }
            
        return returnValue;
    }

    
    /**
     * This convenience method encodes an array of SimpleVariableDefinition
     * objects into a Transferable object which contains data in the form
     * expected by <code>simpleVariableListFlavor</code>.
     * 
     * @return A non-null Transferable object populated with SimpleVariableDefinitions.
     */
    public static Transferable encodeSimpleVariableListFlavor(final SimpleVariableDefinition[] variableDefinitions) {
        // Arrays.asList wraps the caller's array without copying, so later writes to that array
        // show up in the transferred list.
        List<SimpleVariableDefinition> list = Arrays.asList(variableDefinitions);
        return new MJTransferable(list, simpleVariableListFlavor);
    }
    
    /**
     * Returns a comma-separated String of the literals in the Transferable's data,
     * which is expected to be of DataFlavor {@link #simpleVariableListFlavor}.
     */
    public static String getSimpleVariableStringRepresentation(final Transferable transferable)
    throws UnsupportedFlavorException, IOException {
        // Unlike decodeSimpleVariableListFlavor, a payload that is not a List ends in
        // ClassCastException here, not IllegalArgumentException.
        List list = (List)transferable.getTransferData(simpleVariableListFlavor);
        // The first literal is read before the loop, so an empty list throws
        // IndexOutOfBoundsException and a single element gives its literal with no comma; literals
        // "a=1" and "b=2" give "a=1,b=2".
        StringBuffer buffer = new StringBuffer(((SimpleVariableDefinition)list.get(0)).getLiteral());
        for(int i = 1; i < list.size(); i++) {
            buffer.append(",");
            buffer.append(((SimpleVariableDefinition)list.get(i)).getLiteral());
        }
        return buffer.toString();
    }
}
// end MLDataFlavor
