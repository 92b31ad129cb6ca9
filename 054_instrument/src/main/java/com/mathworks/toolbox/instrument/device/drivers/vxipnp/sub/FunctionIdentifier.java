package com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub;

/**
 * A function item of a VXIplug&play sub file: a line starting with 0, then the function's
 * quoted name and the rest of the item.
 */
public class FunctionIdentifier
{
	private String name = "";

	/**
	 * Creates the identifier from a whole item; returns null when the item holds no name.
	 */
	public static FunctionIdentifier initWithString( String item )
	{
		String[] tokens = SubFileParser.split( item );
		if ( tokens == null || tokens.length < 2 ) return null;

		FunctionIdentifier fi = new FunctionIdentifier();
		fi.name = tokens[1];
		return fi;
	}

	public String getName() { return this.name; }
}
