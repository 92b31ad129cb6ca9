/*
 * Makes an entry point facade read-only. The six methods that create, remove or modify shortcuts
 * throw ReferencedProjectIsReadOnlyException without reaching the wrapped facade. The three query
 * methods are inherited and still delegate.
 */
package com.mathworks.toolbox.slproject.project.matlab.api.entrypoint;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIException;
import com.mathworks.toolbox.slproject.project.matlab.api.ReferencedProjectIsReadOnlyException;

public class ReferencedProjectEntryPointManagerFacadeDecorator extends EntryPointManagerFacadeDecorator {

	/**
	 * f still answers the queries, but none of its write methods is ever reached through this
	 * wrapper.
	 */
	public ReferencedProjectEntryPointManagerFacadeDecorator(EntryPointManagerFacade f) {
		super(f);
	}

	@Override
	public EntryPoint createShortcut(final char[] abProjectRootPath,final char[] abFileOrFolderPath) throws MatlabAPIException {
		throw new ReferencedProjectIsReadOnlyException();
	}

	/**
	 * The narrower EntryPointDefinition return type is a covariant override. Because the body
	 * always throws, callers never receive a value.
	 */
	@Override
	public EntryPointDefinition createShortcut(char[] abProjectRootPath,char[] abFileOrFolderPath, char[] eType) throws MatlabAPIException {
		throw new ReferencedProjectIsReadOnlyException();
	}

	/**
	 * The throw comes before any path resolution or type lookup, so an invalid type name or path
	 * also yields the read-only exception.
	 */
	@Override
	public void removeShortcut(char[] abProjectRootPath,char[] abFileOrFolderPath,char[] eType)throws MatlabAPIException {
		throw new ReferencedProjectIsReadOnlyException();		
	}

	

    @Override
    public void setName(final char[] abFileOrFolderPath, final char[] abName) throws MatlabAPIException {
    	throw new ReferencedProjectIsReadOnlyException();
    }
    
    @Override
	public void setGroup(final char[] abFileOrFolderPath, final char[] abGroupName) throws MatlabAPIException {
    	throw new ReferencedProjectIsReadOnlyException();
    }

    @Override
	public void setType(final char[] abFileOrFolderPath, final EntryPointType ePointType) throws MatlabAPIException {
    	throw new ReferencedProjectIsReadOnlyException();
    }
}
