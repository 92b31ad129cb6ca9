/*
 * Kinds of entry point, each with a name that getFromName matches and a resource key for its
 * display string. getDisplayString(File) asks the command definition provider for a more specific
 * description.
 */
package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.MasterEntryPointCommandDefinitionProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public enum EntryPointType
{
    STARTUP
        {
            @Override
            public String getName()
            {
                return "StartUp";
            }
            
            @Override
            protected String getWhenToRunKey()
            {
                return "entryPoint.key.startUp";
            }
            
        },
    SHUTDOWN
        {
            @Override
            public String getName()
            {
                return "Shutdown";
            }

            @Override
            protected String getWhenToRunKey()
            {
                return "entryPoint.key.shutDown";
            }

        },
    BATCH_JOB
        {
            @Override
            public String getName()
            {
                return "Batch Job";
            }
            
            @Override
            protected String getWhenToRunKey()
            {
                return "entryPoint.key.batchJob";
            }
        },
    BASIC
        {
            @Override
            public String getName()
            {
                return "Basic";
            }
            
            @Override
            protected String getWhenToRunKey()
            {
                return "entryPoint.key.basic";
            }
        };
    
    public abstract String getName();
    
    /**
     * Key that getDisplayString() looks up in SlProjectResources.
     */
    protected abstract String getWhenToRunKey();
    
    public String getDisplayString(){
        return SlProjectResources.getString(getWhenToRunKey());
    }
    
    /**
     * BASIC always yields an empty string. Other types use the definition chosen for the file and
     * type, and fall back to the generic resource string when the provider returns none.
     */
    public String getDisplayString(File entryPointFile){
        if(equals(BASIC)){
            return "";
        }
        
        EntryPointCommandDefinition
        		definition = MasterEntryPointCommandDefinitionProvider.getInstance().getDefinition(entryPointFile, this);
        return definition == null ? getDisplayString() : definition.getActionDescription(this);
    }

    /**
     * Matches getName() values exactly and case-sensitively, not constant names: "Batch Job" gives
     * BATCH_JOB, while "BATCH_JOB" throws CoreProjectException carrying the resource key and the
     * unmatched name.
     */
    public static EntryPointType getFromName(String name) throws ProjectException
    {
        EntryPointType[] values = values();
        for (EntryPointType type : values) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        
        //Legacy case
        if (name.equals("Startup")) {
            return STARTUP;
        }
        
        final String message = "entryPoint.exception.notFound";
        throw new CoreProjectException(message, name);
    }
}
