/*
 * Named entry point group whose UUID is either copied from another group or left null until
 * generateUUIDIfNotSet assigns a random one; compareAndSet keeps a UUID, once set, from being
 * replaced by a racing call.
 */
package com.mathworks.toolbox.slproject.project.entrypoint;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class EntryPointGroupDefinition implements EntryPointGroup
{
	private final String fName;
	private final AtomicReference<String> fUUID = new AtomicReference<>();
	
	public EntryPointGroupDefinition(String name)
	{
		fName = name;
	}
	
	public EntryPointGroupDefinition(EntryPointGroup epg)
	{
		fName = epg.getName();
		fUUID.set(epg.getUUID());
	}
	
	@Override
	public String getName()
	{
		return fName;
	}
	
	@Override
	public String getUUID()
	{
		return fUUID.get();
	}
	
	public void generateUUIDIfNotSet()
	{
		if(fUUID.get() == null){
			fUUID.compareAndSet(null, UUID.randomUUID().toString());
		}
	}
}
