package com.mathworks.toolbox.distcomp.util;

import com.mathworks.util.NativeUtil;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to locate the number of processors on the host.
 */
public class NativeProcessorUtil {
    
    /**
     * Write the number of processors to standard output.
     * 
     * @param args unused
     */
    public static void main(String ... args) {
        //Using DataOutputStream writeInt() to send the value through a pipe
        //rather than through a command line arg.
        DataOutputStream outStream = new DataOutputStream(System.out);
        int numProcessors = NativeUtil.getNumberOfProcessors();
        try{
            // The int goes first as four big-endian bytes, so a reader can take it before the
            // trailing text.
            outStream.writeInt(numProcessors);
            // Written after the int at two bytes per char. A reader that wants only the count
            // stops after four bytes.
            outStream.writeChars("Trying to send back " + numProcessors);
            outStream.flush();
            if (System.out.checkError()) {
                System.exit(1);
            }
        }  catch(IOException ex) {
            //If something went wrong writing to pipe, exit with a code different from 0
            System.exit(1);
        }
        
        // Reached only after the write and flush succeeded, so status 0 means the count was sent.
        System.exit(0);
    }

}
