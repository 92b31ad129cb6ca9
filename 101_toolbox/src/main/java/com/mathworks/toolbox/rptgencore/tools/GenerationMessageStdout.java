package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.toolbox.rptgencore.GenerationMessageClient;

/**
 * Writes generation messages to standard output, filtered by priority.
 */
public class GenerationMessageStdout
    implements GenerationMessageClient {

    private int fFilterLevel;

    /**
     * Creates the message client with the default priority filter.
     */
    public GenerationMessageStdout(
    ) {
      fFilterLevel = 3;  // default shows warnings and more severe messages
    }

    /**
     * Clears all previously logged messages.  Does nothing.
     */
    public void clearMessages() {
    
    }

    /**
     * Prints a message to standard output if its priority passes the filter.
     * 
     * @param message Message to be printed
     * @param priority Message priority level:
     *    1 = fatal error
     *    2 = error
     *    3 = warning
     *    4 = information
     *    5 = lower level information
     *    6 = extraneous information
     */
     public void addMessage(String message, int priority) {
         
        // A message prints when its priority is at or below the filter. For example, filter 3
        // prints priorities 1 to 3 and drops 4 to 6.
        if(priority <= fFilterLevel) {
            System.out.println( GenerationDisplayClient.indentString(message, priority) );
        }
     }

    
    /**
     * Sets the priority filter to the specified level.
     */
    public void setPriorityFilter(int priorityLevel) {
        // There is no range check. A value of 0 or less suppresses everything, and 6 or more
        // prints everything.
        fFilterLevel = priorityLevel;
    }

    /**
     * Returns the priority filter level
     */
    public int getPriorityFilter() {
         return fFilterLevel;
    }


}
