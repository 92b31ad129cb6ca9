/*
 * Lets the command-line framework create mdce shell commands. It declares the command type "mdce"
 * and one optional parameter, MATLAB_ROOT. createCommand resolves that value through
 * PathUtils.findMatlabRoot and builds an MdceShellCommand with the given arguments for the
 * configured platform. The platform is the local one unless setRemotePlatform replaces it. A root
 * that cannot be resolved becomes a CommandCreationException.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.cli.CommandCreationException;
import com.mathworks.toolbox.distcomp.remote.cli.CommandFactory;
import com.mathworks.toolbox.distcomp.remote.util.MatlabRootUnknownException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Factory class for creating MdceShellCommand instances.
 */
public class MdceShellCommandFactory implements CommandFactory<MdceShellCommand>
{
    private static final String MDCE_COMMAND_TYPE = "mdce";
     
    private static class MdceParameter<V> extends ParameterImpl<V>
    {
        private static enum Key implements Parameter.PersistentKey { MATLAB_ROOT }
        
        /**
         * The false argument marks this parameter as not required, so a parameter map may lack it.
         */
        public static final Parameter<String> MATLAB_ROOT =
            new MdceParameter<String>( Key.MATLAB_ROOT, false, String.class );
        
        private MdceParameter( Parameter.PersistentKey persistentKey,
                               boolean isRequired,
                               Class<V> parameterClass ) {
            super( persistentKey, isRequired, parameterClass );
        }
    }
    
    private static final Set<Parameter<?>> COMMAND_PARAMETERS;
    static {
        // A LinkedHashSet keeps insertion order, and the unmodifiable wrapper stops callers of
        // getParameters from changing the shared static set.
        Set<Parameter<?>> mdceParams = new LinkedHashSet<Parameter<?>>();
        mdceParams.add( MdceParameter.MATLAB_ROOT );
        COMMAND_PARAMETERS = Collections.unmodifiableSet( mdceParams );
    }
    
    private PathUtils.Platform fRemotePlatform;
    
    public MdceShellCommandFactory()
    {
        fRemotePlatform = PathUtils.Platform.getLocal();
    }
    
    public Set<Parameter<?>> getParameters()
    {
        return COMMAND_PARAMETERS;
    }
    
    public String getCommandType()
    {
        return MDCE_COMMAND_TYPE;
    }
    
    public Class<MdceShellCommand> getCommandClass()
    {
        return MdceShellCommand.class;
    }

    public void setRemotePlatform( PathUtils.Platform remotePlatform )
    {
        // Affects only commands created after this call, because each MdceShellCommand fixes its
        // binary path when it is constructed.
        fRemotePlatform = remotePlatform;
    }

    public MdceShellCommand createCommand( ParameterMap parameters,
                                           List<String> args ) throws CommandCreationException
    {
        try {
            // A MatlabRootUnknownException from findMatlabRoot is wrapped, so callers of
            // createCommand only need to handle CommandCreationException.
            String matlabRoot =
                PathUtils.findMatlabRoot( parameters.get( MdceParameter.MATLAB_ROOT ) );
            return new MdceShellCommand( matlabRoot, args, fRemotePlatform );
        } catch ( MatlabRootUnknownException cause ) {
            throw new CommandCreationException( cause );
        }
    }
}
