/*
 * Status values a project node can report, each converting to a localized label looked up from
 * SlProjectResources by a fixed key.
 */
package com.mathworks.toolbox.slproject.project.hierarchy;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public enum ProjectNodeStatus
{
    PROJECT_METADATA
    {
        // toString is overridden per constant, so name() still yields the constant's identifier
        // while string conversion yields the localized text.
        public String toString()
        {
            return SlProjectResources.getString("status.metadata");
        }
    },
    MISSING
    {
        public String toString()
        {
            return SlProjectResources.getString("status.missing");
        }
    },
    /**
     * Resource keys do not match constant names; for example NOT_IN_PROJECT reads status.unmanaged
     * and IN_PROJECT reads status.managed.
     */
    NOT_IN_PROJECT
    {
        public String toString()
        {
            return SlProjectResources.getString("status.unmanaged");
        }
    },
    IN_PROJECT
    {
        public String toString()
        {
            return SlProjectResources.getString("status.managed");
        }
    },
    ENTRY_POINT
    {
        public String toString()
        {
            return SlProjectResources.getString("status.entryPoint");
        }
    },
    ERROR
    {
        public String toString()
        {
            return SlProjectResources.getString("status.error");
        }
    },
    OUTSIDE_PROJECT_ROOT
    {
        public String toString()
        {
            return SlProjectResources.getString("status.outsideProjectRoot");
        }
    },
    REFERENCED_PROJECT
    {
        public String toString()
        {
           return SlProjectResources.getString("status.referencedProject");
        }
    }
}
