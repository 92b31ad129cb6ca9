package com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub;

/**
 * A class item of a VXIplug&play sub file: its level (1 to 7), its quoted name and help, and
 * the name of the class it is nested in.
 */
public class ClassIdentifier
{
	private int level;
	private String name = "";
	private String parentClassName = "";

	/**
	 * Creates the identifier from the item's tokens; returns null when the level is no number
	 * from 1 to 7.
	 */
	public static ClassIdentifier initWithStringArray( String[] tokens )
	{
		ClassIdentifier cl = new ClassIdentifier();
		try {
			cl.level = Integer.parseInt( tokens[0] );
		} catch (NumberFormatException e) {
			return null;
		}
		if ( cl.level < 1 || cl.level > 7 ) return null;
		cl.name = tokens[1];
		return cl;
	}

	public int getLevel() { return this.level; }
	public String getName() { return this.name; }

	public String getParentClassName() { return this.parentClassName; }
	public void setParentClassName(String name) { this.parentClassName = name; }
}
