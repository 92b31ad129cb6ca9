/*
 * Severity of an entry point run; EntryPointRunner ranks FAILURE over WARNING over SUCCESS.
 */
package com.mathworks.toolbox.slproject.project.entrypoint;

public enum EntryPointResultType
{
    SUCCESS
        {
            @Override
            public String getName()
            {
                return "Success";
            }
        },
    WARNING
        {
            @Override
            public String getName()
            {
                return "Warning";
            }
        },
    FAILURE
        {
            @Override
            public String getName()
            {
                return "Failure";
            }
        };

    /**
     * Display label, which differs from the constant name.
     */
    public abstract String getName();
}
