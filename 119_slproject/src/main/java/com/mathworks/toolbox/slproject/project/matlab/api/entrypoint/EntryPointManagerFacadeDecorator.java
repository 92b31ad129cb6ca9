/*
 * Forwards every EntryPointManagerFacade call unchanged to a wrapped facade, returning its result
 * and letting any MatlabAPIException it throws propagate to the caller. Subclasses override only
 * the methods whose behaviour must differ and inherit plain delegation for the rest, so several
 * decorators can be stacked over one real facade.
 */
package com.mathworks.toolbox.slproject.project.matlab.api.entrypoint;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIException;

import java.util.Collection;

public class EntryPointManagerFacadeDecorator implements EntryPointManagerFacade {

    /**
     * Set once in the constructor and never reassigned. Every method routes through it, so with a
     * null delegate each call would end in a NullPointerException.
     */
    private final EntryPointManagerFacade fDelegate;

    /**
     * Because f is typed by the interface, another decorator can be passed here, which allows
     * wrappers to be nested.
     */
    public EntryPointManagerFacadeDecorator(EntryPointManagerFacade  f) {
        fDelegate = f;
    }
    
	@Override
	public void setGroup(final char[] abShortcutPath,final char[] abGroupName)throws MatlabAPIException {
		fDelegate.setGroup(abShortcutPath,abGroupName);		
	}

	@Override
	public void setName(final char[] abShortcutPath, final char[] abName) throws MatlabAPIException {
		fDelegate.setName(abShortcutPath,abName);		
	}

	@Override
	public void setType(final char[] abShortcutPath,final EntryPointType eType) throws MatlabAPIException {
		fDelegate.setType(abShortcutPath,eType);		
	}

	@Override
	public EntryPoint getEntryPoint(final char[] abFileOrFolderPath) throws MatlabAPIException {
		return fDelegate.getEntryPoint(abFileOrFolderPath);	
	}

	@Override
	public Collection<EntryPoint> getEntryPoints() throws MatlabAPIException {
		return fDelegate.getEntryPoints();
	}

	@Override
	public Collection<EntryPoint> getEntryPoints(final char[] eType) throws MatlabAPIException {
		return fDelegate.getEntryPoints(eType);
	}

	@Override
	public EntryPoint createShortcut(final char[] abProjectRootPath,final char[] abFileOrFolderPath) throws MatlabAPIException {
		return fDelegate.createShortcut(abProjectRootPath,abFileOrFolderPath);
	}

	/**
	 * The type name is handed on as raw characters. Parsing it and rejecting unknown names is left
	 * to the delegate.
	 */
	@Override
	public EntryPoint createShortcut(final char[] abProjectRootPath, final char[] abFileOrFolderPath,	final char[] eType) throws MatlabAPIException {
		return fDelegate.createShortcut(abProjectRootPath,abFileOrFolderPath,eType);
	}

	@Override
	public void removeShortcut(final char[] abProjectRootPath, final char[] abFileOrFolderPath, final char[] eType) throws MatlabAPIException {
		fDelegate.removeShortcut(abProjectRootPath,abFileOrFolderPath, eType);
	}    
}
