/*
 * Wraps the outcome of a cluster log command as output text plus a localized post-run description.
 * One static factory takes an integer level and outputs its decimal text. The other takes a log
 * location string and outputs it unchanged. getWarnings always returns null.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * Displayable results from {@link ClusterLogsCommand} 
 */
final class ClusterLogsResults implements DisplayableResults
{
    private static final long serialVersionUID = 1L;

    private final String fOutput;
    private       String fPostDescription;
    
    // Methods to implement DisplayableResults
    @Override
    public String getOutputForDisplay()
    {
        return fOutput;
    }
    
    @Override
    public WarningAndNoteInfo getWarnings()
    {
        // Null here means these results never carry warning or note info.
        return null;
    }

    @Override
    public String getPostRunDescription()
    {
        return fPostDescription;
    }
    
    // Factory methods
    // Create instance from factory. The output is the level represented as a string 
    public static MDCSCommandResults create( int level )
    {
        // For example, level 3 gives the output "3" and a CurrentLogLevel description built from
        // the same "3".
        final String stringLevel     = String.valueOf( level );
        final String descriptionMsg  = new CurrentLogLevelMessage( level ).getLocalizedMessage();
        
        return new ClusterLogsResults( stringLevel, descriptionMsg ); 
    }
    
    // Create instance from factory. The output is the log location
    public static MDCSCommandResults create( String stringLocation )
    {
        // The location may be null when the log directory property is unset; it is passed as it is
        // to both the output and the message.
        final String descriptionMsg  = new CurrentLogLocationMessage( stringLocation ).getLocalizedMessage();
        
        return new ClusterLogsResults( stringLocation, descriptionMsg ); 
    }
    
    // Constructor
    private ClusterLogsResults( String output, String descriptMsg )
    {
        fOutput          = output;
        fPostDescription = descriptMsg; 
    }

    private static final class CurrentLogLevelMessage extends ControlMessage {
        CurrentLogLevelMessage( int level )
        {
            super( new mjs.CurrentLogLevel( Integer.toString( level ) ) );
        }
    };

    private static final class CurrentLogLocationMessage extends ControlMessage {
        CurrentLogLocationMessage( String stringLocation )
        {
            super( new mjs.CurrentLogLocation( stringLocation ) );
        }
    };
    
}
