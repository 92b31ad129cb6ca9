package com.mathworks.toolbox.rptgencore;

import com.mathworks.toolbox.rptgencore.tools.GenerationMessageStdout;

import java.util.StringTokenizer;

/**  ***Class Documentation***
  *
  * A base class with convenience methods for logging messages.
  * @see     com.mathworks.toolbox.rptgencore.GenerationMessageClient
  * @see     com.mathworks.toolbox.rptgencore.tools.GenerationMessageStdout
  */
public class GenerationDisplayClient implements GenerationMessageClient{

    static GenerationMessageClient sMessageClient;
    static GenerationMessageClient sDefaultClient;

    /**
      * Resets the object.  Only stdout will be used.
      */
    public static void reset(){
        if (sDefaultClient == null)
            sDefaultClient = new GenerationMessageStdout();
        sDefaultClient.setPriorityFilter(3);
        sMessageClient = sDefaultClient;
    }
    /**
      * Get the default message client.
      *
      * Returns stdout by default or the most recently set message 
      * client.
      */
    public static GenerationMessageClient getMessageClient(){
        if (sMessageClient == null) reset();
        return sMessageClient;
    }
    /**
      * Sets the default message client.
      */
    public static void setMessageClient(GenerationMessageClient client){
        sMessageClient = client;
    }
    /**
      * Clears all the messages from the default message client.
      */
    public static void staticClearMessages(){
        getMessageClient().clearMessages();
    }
    /**
      * Clears all the messages from this message client.
      */
    public void clearMessages(){
        staticClearMessages();
    }
    /**
      * Adds a message to this message viewer.
      */
    public void addMessage(String str, int priority){
        staticAddMessage(str,priority);
    }
    /**
      * Adds a message to the default message client.
      * If there are new lines in the message, they are split to multiple
      * lines in the output.
      */
    public static void staticAddMessageMultiLine(String str, int priority){
        if (str != null){
            StringTokenizer t = new StringTokenizer(str,"\n");
            while (t.hasMoreTokens()){
                 getMessageClient().addMessage(t.nextToken(),priority);
            }
        }
    }
    /**
      * Adds a message to the default message client.
      * New lines are converted to spaces.
      */
    public static void staticAddMessage(String str, int priority){
        if (str != null){
            str = str.replace('\n',' ');
            getMessageClient().addMessage(str,priority);
        }
    }
    /**
      * Sets the filter -- a message must have a level
      * greater than 'priority' to be displayed.
      */
    public void setPriorityFilter(int priority){
        staticSetPriorityFilter(priority);
    }
    /**
      * Sets the filter -- a message must have a level
      * greater than 'priority' to be displayed.
      */
    public static void staticSetPriorityFilter(int priority){
        getMessageClient().setPriorityFilter(priority);
    }
    /**
      * Gets the filter -- a message must have a level
      * greater than 'priority' to be displayed.
      */
    public int getPriorityFilter(){
        return staticGetPriorityFilter();
    }
    /**
      * Gets the filter -- a message must have a level
      * greater than 'priority' to be displayed.
      */
    public static int staticGetPriorityFilter(){
        return getMessageClient().getPriorityFilter();
    }
    
    /**
     * Convenience method for getting output that is indented one or
     * more levels. The <B>level</B> parameter must be an [arbitrary]
     * integer value >= 1.  That is, it is not an index into the level
     * hierarchy starting at zero.  Typically, the level would be a 
     * value like "this._traverse_level + 1" for a generator that
     * has a notion of "traverse level" for indentation.
     */
    public static String indentString(String message, int level) {
        for (int i = 0; i < level - 1; i++) {
            message = "  " + message;
        }
        return message;
    }
} // end GenerationDisplayClient
