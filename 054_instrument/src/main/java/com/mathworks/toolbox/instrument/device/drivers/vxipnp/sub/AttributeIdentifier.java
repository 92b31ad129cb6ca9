package com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub;

/**
 * An attribute item of a VXIplug&play sub file:
 * <pre>level "Name" MACRO_NAME DataType Access [ValueSet] "help" ...</pre>
 * where Access holds R when the attribute can be read and W when it can be set, and the value
 * set is named only when the token after Access is not quoted.
 */
public class AttributeIdentifier
{
	private int level;
	private String name = "";
	private String macroName = "";
	private String dataType = "";
	private boolean settable;
	String valueSetName = "";
	private String help = "";

	private String parentClassName = "";
	private String flattenedClassName = "";
	private long attributeID;

	/**
	 * Creates the identifier from the item's tokens; returns null when there are fewer than five
	 * or the level is no number from 1 to 7.
	 */
	public static AttributeIdentifier initWithStringArray( String[] tokens )
	{
		if ( tokens.length < 5 ) return null;

		AttributeIdentifier attr = new AttributeIdentifier();
		try {
			attr.level = Integer.parseInt( tokens[0] );
		} catch (NumberFormatException e) {
			return null;
		}
		if ( attr.level < 1 || attr.level > 7 ) return null;

		attr.name = tokens[1];
		attr.macroName = tokens[2];
		attr.dataType = tokens[3];
		attr.settable = tokens[4].toUpperCase().indexOf('W') >= 0;

		int pos = 5;
		if ( tokens.length > pos && !tokens[pos].startsWith("\"") )
			// Value sets are keyed by their lowercase name.
			attr.valueSetName = tokens[pos++].toLowerCase();

		String help = "";
		while ( pos < tokens.length )
			help += tokens[pos++] + ' ';
		attr.help = SubFileParser.formatHelpString( help ).replaceAll("^\"|\"$", "");
		return attr;
	}

	public int getLevel() { return this.level; }
	public String getName() { return this.name; }
	public String getMacroName() { return this.macroName; }
	public String getDataType() { return this.dataType; }
	public boolean isSettable() { return this.settable; }
	public String getHelp() { return this.help; }

	public void setParentClassName(String name) { this.parentClassName = name; }

	public String getFlattenedClassName() { return this.flattenedClassName; }
	public void setFlattenedClassName(String name) { this.flattenedClassName = name; }

	public long getAttributeID() { return this.attributeID; }
	public void setAttributeID(long id) { this.attributeID = id; }
}
