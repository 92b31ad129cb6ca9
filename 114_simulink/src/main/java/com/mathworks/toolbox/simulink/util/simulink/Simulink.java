/*
 * Sends MATLAB function calls asynchronously through one shared instance and reshapes their
 * results before the caller's observer sees them. Each feval overload packs its arguments into an
 * array for AsynchronousMatlabCall, which wraps the caller's observer in a
 * SimulinkComplitionObserver set to the expected output count. When MATLAB reports status 0, that
 * wrapper turns scalar results into one-element arrays and empty arrays into null, then forwards
 * them. Static helpers split delimiter-joined strings, and instance helpers sort results and map
 * on/off strings to booleans.
 */
package com.mathworks.toolbox.simulink.util.simulink;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.DDQSortAlgorithm;
import com.mathworks.util.QSortAlgorithm;

/**
 * Issues asynchronous MATLAB calls and forwards the post-processed
 * results to a chained CompletionObserver.
 */

public class Simulink extends Matlab
{
    /**
     * Separator that MString2Array looks for between items.
     */
    public static final String DELIMITER = "\ufffd";
    /**
     * Created on the first getSimulinkInstance call and reused after; the private constructor
     * allows no other instance.
     */
    private static Simulink fSim_UniqueSimulinkInstance = null;
    /**
     * Counts calls actually sent; raised only when MATLAB is available.
     */
    private long fNextRequestId = 0;

    /** Class name signatures used to dispatch on the type of MATLAB data */
    public static final String ObjectSignature = new Object().getClass().toString();
    /**
     * Each signature is the Class.toString text of one type, for example "class [D" for double[];
     * the type checks below search for it as a substring of the data's class text.
     */
    public static final String DoubleSignature = new java.lang.Double(1.0).getClass().toString();
    public static final String StringSignature = new java.lang.String().getClass().toString();
    public static final String CharacterSignature = new java.lang.Character('a').getClass().toString();
    public static final String ObjectArraySignature = new Object[1].getClass().toString();
    public static final String doubleArraySignature = new double[1].getClass().toString();
    public static final String StringArraySignature = new java.lang.String[1].getClass().toString();
    public static final String charArraySignature = new char[1].getClass().toString();

    public static final double INVALID_HANDLE = (double)-1;
    
    private Simulink()
    {
        super();
    }

    public static Simulink getSimulinkInstance ()
    {
        if (fSim_UniqueSimulinkInstance == null)
            fSim_UniqueSimulinkInstance = new Simulink();
        return fSim_UniqueSimulinkInstance;
    }

    /**
     * Returns the count without advancing it; after two sends it returns 2.
     */
    public Long getNextRequestId ()
    {
        return new Long(fNextRequestId);
    }

    /**
     * The overloads differ only in argument count, one to six, with a String first; all take the
     * same path through AsynchronousMatlabCall.
     */
    public void feval ( String matlabFunction,
                        String parameters, 
                        int numOfOutputs,
                        CompletionObserver observer) 
    {
        Object [] allparam = new Object [1];
        allparam[0]=parameters;
        AsynchronousMatlabCall (matlabFunction,allparam,numOfOutputs,observer);
    }
    public void feval ( String matlabFunction, 
                        String parameters1,
                        Object parameters2,  
                        int numOfOutputs,
                        CompletionObserver observer)
    {
        Object [] allparam = new Object [2];
        allparam[0]=parameters1;
        allparam[1]=parameters2;
        AsynchronousMatlabCall (matlabFunction,allparam,numOfOutputs,observer);
    }

    public void feval ( String matlabFunction, 
                        String parameters1,
                        Object parameters2,
                        Object parameters3,  
                        int numOfOutputs,
                        CompletionObserver observer)
    {
        Object [] allparam = new Object [3];
        allparam[0]=parameters1;
        allparam[1]=parameters2;
        allparam[2]=parameters3;
        AsynchronousMatlabCall (matlabFunction,allparam,numOfOutputs,observer);
    }

    public void feval ( String matlabFunction, 
                        String parameters1,
                        Object parameters2,
                        Object parameters3,  
                        Object parameters4,  
                        int numOfOutputs,
                        CompletionObserver observer)
    {
        Object [] allparam = new Object [4];
        allparam[0]=parameters1;
        allparam[1]=parameters2;
        allparam[2]=parameters3;
        allparam[3]=parameters4;
        AsynchronousMatlabCall (matlabFunction,allparam,numOfOutputs,observer);
    }

    public void feval ( String matlabFunction, 
                        String parameters1,
                        Object parameters2,
                        Object parameters3,  
                        Object parameters4,  
                        Object parameters5,
                        int numOfOutputs,
                        CompletionObserver observer)
    {
        Object [] allparam = new Object [5];
        allparam[0]=parameters1;
        allparam[1]=parameters2;
        allparam[2]=parameters3;
        allparam[3]=parameters4;
        allparam[4]=parameters5;
        AsynchronousMatlabCall (matlabFunction,allparam,numOfOutputs,observer);
    }

    public void feval ( String matlabFunction, 
                        String parameters1,
                        Object parameters2,
                        Object parameters3,  
                        Object parameters4,  
                        Object parameters5,
                        Object parameters6,
                        int numOfOutputs,
                        CompletionObserver observer)
    {
        Object [] allparam = new Object [6];
        allparam[0]=parameters1;
        allparam[1]=parameters2;
        allparam[2]=parameters3;
        allparam[3]=parameters4;
        allparam[4]=parameters5;
        allparam[5]=parameters6;
        AsynchronousMatlabCall (matlabFunction,allparam,numOfOutputs,observer);
    }

    /** Sorts String[] data in place; an Object[] holding a double[] and a
      * String[] is sorted together with DDQSortAlgorithm. */
    public Object SortMData (Object unsortedData) 
    {
        // The class text picks the branch; data whose class text contains none of the three
        // signatures is reported on the error stream and returned unchanged.
        String type = unsortedData.getClass().toString();

        if ( (type.indexOf(ObjectSignature) < 0) &&
             (type.indexOf(StringArraySignature) < 0) &&
             (type.indexOf(ObjectArraySignature) < 0) ) {
            java.lang.System.err.println(" Wrong data type for the input argument of method <SortMData> in class <Simulink>");
            return unsortedData;
            }
    
        if ( type.indexOf(ObjectSignature) >= 0 )  //Object
            new QSortAlgorithm().sort( (String[])unsortedData );
        else if ( type.indexOf(StringArraySignature) >= 0 ) //String[]
            new QSortAlgorithm().sort( (String[])unsortedData );
        else if ( type.indexOf(ObjectArraySignature) >= 0 ) { //Object[]
            int elements;
            // Element 0 must be a double[] and element 1 a String[] of the same length; the
            // numbers are boxed so both rows can be sorted together.
            double [] doubles = (double [])(((Object [])unsortedData)[0]);
            elements = doubles.length;
            Object [][] objects = new Object[2][elements];
            DDQSortAlgorithm objectsSorter = new DDQSortAlgorithm();

            for (int i=0;i < elements; i++){
                objects[0][i] = new Double(doubles[i]);
            }
            objects[1] = (String[])((Object[])unsortedData)[1];
            objectsSorter.sort(objects, 1, 1);
            // The reordered numbers are copied back into the caller's double[], so the input array
            // itself is updated and returned.
            for (int i=0;i < elements; i++){
                doubles[i] = ((Double)objects[0][i]).doubleValue();
            }
            return unsortedData;
        }
        return unsortedData;
    }

    private void AsynchronousMatlabCall (String matlabFunction,Object []parameters, int numOfOutputs, CompletionObserver compObs)
    {

        // Each call gets its own wrapper, so the expected output count travels with that request.
        CompletionObserver observer = new SimulinkComplitionObserver(compObs);

        ((SimulinkComplitionObserver)observer).setNumObjectsReturned(numOfOutputs);

        if ( Matlab.isMatlabAvailable() ) {
            //Call asynchronous feval
            fNextRequestId++;
            // One expected output uses the feval form without a count; any other count, 0
            // included, is passed explicitly.
            if (numOfOutputs == 1)
                feval ( matlabFunction, parameters, observer);
            else 
                feval ( matlabFunction, parameters, numOfOutputs, observer);
        } else {
         // Nothing is sent, the counter stays put and the caller's observer is never called.
         java.lang.System.err.println("Matlab not available");
        }
    }

    // Wraps scalar results into arrays and maps empty arrays to null.

    private Object PostprocessMData (Object unprocessedData) 
    {
            // Only five types change. Example: Double 2.5 becomes double[]{2.5}, an empty String[]
            // becomes null, and an Object[] passes through as is.
            String type = unprocessedData.getClass().toString();
            if (type.indexOf(DoubleSignature) >= 0)
                unprocessedData = new double[] { ( ( Double ) unprocessedData).doubleValue()};
            else if (type.indexOf(CharacterSignature) >= 0)
                unprocessedData = new char[] { ( ( Character ) unprocessedData).charValue()};
            else if (type.indexOf(StringSignature) >= 0)
                unprocessedData = new String[] { ( ( String ) unprocessedData)};
            else if ( type.indexOf(doubleArraySignature) >= 0 ) {
                if ( ((double[])unprocessedData).length == 0 ) unprocessedData = null;
                }
            else if ( type.indexOf(StringArraySignature) >= 0 ) {
                if ( ((String[])unprocessedData).length == 0 ) unprocessedData = null;
                }
        return unprocessedData;
        }

    /** Splits a DELIMITER-separated string into its parts, skipping
      * delimiterSize extra characters after each delimiter. */
    public static String [] MString2Array( 
                                    String in, 
                                    int delimiterSize)
    {
        String [] toReturn = null;
        int counter=0;
        // Each item needs at least one delimiter, so input length over delimiter length bounds the
        // item count.
        char[][] b = new char[in.length()/Simulink.DELIMITER.length()][];

        int iStart=-1;
        int iEnd=0;

        // The closing delimiter of one item is the opening of the next. Example with delimiterSize
        // 0 and input D ab D cd D: items "ab" and "cd"; text before the first or after the last
        // delimiter is dropped, and input with fewer than two delimiters yields an empty array.
        while(iEnd!=-1)
        {
            iStart = in.indexOf(Simulink.DELIMITER,iStart+1);
            iEnd = in.indexOf(Simulink.DELIMITER,iStart+1);
            if(iEnd!=-1)
            {
                // Skips delimiterSize characters after the opening delimiter; an item shorter than
                // that gives a negative length and a NegativeArraySizeException.
                b[counter]=new char[iEnd - iStart-Simulink.DELIMITER.length()-delimiterSize];
                in.getChars(iStart+Simulink.DELIMITER.length()+delimiterSize,iEnd,b[counter],0);
                counter++;
            }
         }
         toReturn = new String[counter];
         for(int i=0;i<toReturn.length;i++)
            toReturn[i]=String.valueOf(b[i]);
         return toReturn;
    }
    public static String [] MString2Array( 
                                    String in, 
                                    String strDelimiter)
    {
        // Only the length of strDelimiter is used, as the count of characters to skip after each
        // DELIMITER.
        return MString2Array(in,strDelimiter.length());
    }

    public static String [] MString2Array( String in )
    {
        return MString2Array(in,0);
    }

    public boolean [] ConvertStrings2Booleans (String [] strings )
    {

        // Exact, case-sensitive matches only; one unmatched string makes the whole result null
        // after an error message.
        boolean [] booleans = new boolean[strings.length];

        for (int i = 0; i < booleans.length; i++)
            if (strings[i].equals("true") || strings[i].equals("on"))
                booleans[i] = true;
            else if (strings[i].equals("false") || strings[i].equals("off"))
                booleans[i] = false;
            else {
                System.err.println(" Wrong data in <ConvertStrings2Booleans> method of <Simulink> class");
                return null;
            }
        return booleans;
    }
                
    /** Post-processes the results of a call before passing them on to the chained observer. */
    private class SimulinkComplitionObserver implements CompletionObserver
    {  
        /**
         * May be null, in which case the processed result goes nowhere.
         */
        private CompletionObserver fCompObs_ChainedObserver = null;
        /**
         * Set by AsynchronousMatlabCall right after construction; it selects how the result is
         * unpacked.
         */
        private int fi_numObjectsReturned = 0;

        private SimulinkComplitionObserver()
        {
            super();
        }   

        public SimulinkComplitionObserver (CompletionObserver compObs)
        {
            super();
            fCompObs_ChainedObserver = compObs;
        }

        public void setNumObjectsReturned (int numObjects)
        {
            fi_numObjectsReturned = numObjects;
        }

        public synchronized void completed( int requestId,
                                            Object result )
        {
            // A non-zero status skips post-processing, but the raw result is still forwarded.
            if ( Matlab.getExecutionStatus( requestId ) == 0 )
            // Do something with the output args:
            {
                switch ( fi_numObjectsReturned )
                {
                    case 0 :
                        break;
                    case 1 :
                        if ( result != null ) result = PostprocessMData( result );
                        break;
                    // Several outputs arrive as an Object[] whose first fi_numObjectsReturned
                    // slots are processed in place. Example with 2 outputs: {Double 3.0,
                    // String[0]} becomes {double[]{3.0}, null} and is forwarded as an array; null
                    // is forwarded only when every slot was null.
                    default :
                        if ( result != null )
                        {
                            boolean noNonNullResults = true;
                            Object[] genericResultArray = ( Object[] )result;
                            for ( int i = 0; i < fi_numObjectsReturned; i++ )
                            {
                                if ( genericResultArray[i] != null )
                                {
                                    noNonNullResults = false;
                                    genericResultArray[i] = PostprocessMData( genericResultArray[i] );
                                }
                            }
                            if ( noNonNullResults ) result = null;
                            else result = genericResultArray;
                        }
                }
            }
            if (fCompObs_ChainedObserver != null) fCompObs_ChainedObserver.completed( requestId, result );
        }
     }
}

// local variables:
// java-continued-brace-offset: 0
// java-continued-statement-offset: 4
// java-brace-offset: 4
// java-brace-imaginary-offset: 0
// java-label-offset: -4
// java-offsets-indent: 55
// Local Variables:
// c-indent-level: 4
// c-brace-offset: 0
// c-continued-statement-offset: 4
// c-continued-brace-offset: 0
// indent-tabs-mode: nil
// tab-width: 4
// End:
