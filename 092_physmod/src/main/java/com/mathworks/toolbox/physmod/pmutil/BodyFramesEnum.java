package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.toolbox.physmod.pmsimulink.MechanicalBodyBlock;

import java.util.Hashtable;
import java.util.Vector;

/**
 *	This class is used as a method of storing frame names for working frames in
 *	the mechanics RBE.  It makes implementing and sharing the lists easier.
 */
public class BodyFramesEnum extends DynamicEnumWithState
{
	/**
	 * Frame lists are shared by every enum built with an equal key and are never removed from this
	 * table.
	 */
	private static Hashtable kFrameLists = new Hashtable(5, 5.0f);
	private static final String kOtherKey = "Choice.Other";
	// Name of frames; identification used by this class and by hashtable
	protected Object fFramesKey = "none";
	private String fMyFrame = null;
	private String fCurrentString = null;
	
	private MechanicalBodyBlock fBodyBlock = null;
	
	private BodyFramesEnum fSlave = null;
	
	public BodyFramesEnum(Object key) { this(key, null); }
	public BodyFramesEnum(Object key, String currFrame)
	{
		fFramesKey = key;
		
		if (key instanceof MechanicalBodyBlock)
			fBodyBlock = (MechanicalBodyBlock) key;
		
		setFrameName(currFrame);
	}
	
	public void setStringSlave(BodyFramesEnum slave)
	{
		fSlave = slave;
	}
	
	public BodyFramesEnum getStringSlave() { return fSlave; }
	
	/**
	 * The slave follows only while both show the same string. The check has to run before this
	 * enum changes, or they would no longer match.
	 */
	public void setCurrentValue(int currentValue) 
	{ 
		if (fSlave != null && getCurrentString() != null && getCurrentString().equals(fSlave.getCurrentString()))
			fSlave.setCurrentValue(currentValue);
	
		super.setCurrentValue(currentValue); 
	}
	
	public void setCurrentString(String currentString)
	{
		if (fSlave != null && currentString != null)
		{
			String mineCurrent = getCurrentString();
			if (mineCurrent != null && mineCurrent.equals(fSlave.getCurrentString()))
				fSlave.setCurrentString(currentString);
		}
		
		// The string is kept here because getCurrentString is overridden to return this field.
		fCurrentString = currentString;
		super.setCurrentString(currentString);
	}
	
	public String getCurrentString() { return fCurrentString; }
	
	/**
		Set the name of the frame which this wf is linked to.  If the name is
		not yet in the shared list, it is added.
		
		@param name		Name of frame/body to remember
	 */
	public void setFrameName(String name)
	{
		// The name is added to the shared list for this key, so every enum with the same key sees
		// it.
		fMyFrame = name;
		if (name != null)
		{
			// Add name to list if it isn't in yet
			if (getValue(name) == -1)
				addString(name);
		}
	}
	
	public String[] getAllStrings()
	{
		// The enum's own frame is left out. With list WORLD, ADJOINING, CG, B1 and own frame B1,
		// the result is WORLD, ADJOINING, CG. If the own frame is not in the list, the size check
		// drops the last entry.
		int nSize = fMyFrame == null ? 0 : -1;
		int p = 0;
		Vector units = getStorageVector();
		String[] retVal = null;
		String name = null;		
		
		retVal = new String[units.size() + nSize];
		
		for (int i = 0; i < units.size() && p < retVal.length; i++)
		{
			name = (String) units.elementAt(i);
			if (!name.equals(fMyFrame))
				retVal[p++] = name;
		}
		
		return retVal;
	}	
	
	/**
		Return worldframe as first entry, adjoining and CG as next.
	 */
	protected Vector getStorageVector()
	{
		return getStorageVector(fFramesKey);
	}
	
	/**
	 * A new list always starts with WORLD, ADJOINING and CG in that order. Lookup and creation
	 * happen under one lock, so each key gets a single list.
	 */
	protected static Vector getStorageVector(Object forThisKey)
	{
		Vector result = null;
		
		synchronized (kFrameLists)
		{
			result = (Vector) kFrameLists.get(forThisKey);
			if (result == null)
			{
				result = new Vector(20, 10);
				result.addElement("WORLD");
				result.addElement("ADJOINING");
				result.addElement("CG");
				kFrameLists.put(forThisKey, result);
			}
		}
		
		return result;
	}
}
