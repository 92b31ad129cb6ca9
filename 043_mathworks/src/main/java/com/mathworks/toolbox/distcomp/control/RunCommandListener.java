package com.mathworks.toolbox.distcomp.control;

/**
 * Run the command listener on the remote host.
 * 
 * {@link com.mathworks.toolbox.distcomp.control.CommandListener}
 * {@link com.mathworks.toolbox.distcomp.control.CommandSender}
 * 
 */

public class RunCommandListener
{
    public static void main(String[] args)
    {  
        // Constructing the listener is all main does; the reference is not kept.
        new CommandListener(args, null);
    }
}
