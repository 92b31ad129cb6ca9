package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ArraySerializer;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * This is a way for the worker to force MATLAB to call feval on the
 * argument command. In addition, it has tailored logging.
 */
public class FevalGateway {
    
    /**
     * Only the static entry point is used, so no instances are created.
     */
    private FevalGateway() {
        
    }
    
    /**
     * This gateway is used by the Worker to call feval(x,y,z,...)
     */
    public static void feval( final byte[] serializedFevalArgs ) throws Exception {
        
        // The array is copied into a LinkedList because the list from Arrays.asList is fixed-size,
        // and remove(0) on it would throw UnsupportedOperationException. For example, {"plus", 1,
        // 2} calls plus with {1, 2}. The first element must be a String. An empty array makes
        // remove(0) throw IndexOutOfBoundsException.
        LinkedList<Object> argsArray = createLinkedList(ArraySerializer.deserialize( serializedFevalArgs ));

        //Get the function (first element)
        String functionToEvaluate = (String)argsArray.remove(0);

        //Call feval which uses console output:
        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "FevalGateway: Calling "
                + functionToEvaluate );
        MatlabMCR.mtFevalConsoleOutput( functionToEvaluate,
                argsArray.toArray(), 0 );
        
    }
    
    private static <T> LinkedList<T> createLinkedList( T [] elements){
        LinkedList<T> newList = new LinkedList<T>(Arrays.asList(elements));
        return newList;
    }

}
