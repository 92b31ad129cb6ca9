package com.mathworks.toolbox.distcomp.util;

/**
 * A Runnable which will execute a command through a given executor a given
 * number of times. If the number of repetitions is 0 or less then it will repeat
 * indefinitely.
 * 
 */
public class LoopingCommand implements Runnable {
    
    final Runnable fCmd;
    final int fNumLoops;
    final Executor fExec;
    /**
     * Count of completed runs of the command.
     */
    int fItr;
    
    /**
     * 
     * @param exec the executor to use
     * @param cmd the runnable to execute, can not be null
     * @param numIter the number of iterations desired, or 0 for an indefinite number
     */
    public LoopingCommand(Executor exec, Runnable cmd, int numIter) {
        assert (exec != null) : "Executor must not be null.";
        assert (cmd != null) : "Runnable must not be null.";
        fCmd = cmd;
        fNumLoops = numIter;
        fExec = exec;
        fItr = 0;
        try {
            // The object is handed to the executor before construction finishes, so the first run
            // can start before the constructor returns.
            fExec.execute(this);
        } catch (Executor.ExecutorDestroyedException ede) {
            //If the Executor has been destroyed then don't bother executing anything
        }
    }
    
    public void run() {
        //Execute the command, restart this if there are more iterations to execute
        fCmd.run();
        // Reached only if the command returned normally. An exception ends the loop without
        // resubmitting.
        fItr++;
        // With numIter 3, the command runs three times; after the third run fItr is 3 and nothing
        // is resubmitted. With zero or a negative value it repeats until the executor is
        // destroyed.
        if ( (fNumLoops <= 0) || fItr < fNumLoops ) {
            try {
                fExec.execute(this);
            } catch (Executor.ExecutorDestroyedException ede) {
                //If the Executor has been destroyed then don't bother executing anything
            }
        }
    }
    
    public String toString() {
        return "Number of loops " + fNumLoops + "\nIteration " + fItr;
    }

}
