/*
 * Holds one named set of constants read from a sub file item. initWithStringArray reads the name
 * and an optional data type from the item's tokens, then passes each key, value and quoted help
 * text to addConstantValue, which converts the value by the set's current data type. Because of
 * that conversion, the data type must be set before any value is added. keys keeps the order in
 * which keys were added, and values and help are looked up by key.
 */
package com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub;

import java.util.Hashtable;
import java.util.Vector;

public class ValueSet
{
	public static final int INTEGER = 0;
	public static final int REAL	= 1;
	public static final int STRING	= 2;
	
	private String name	= "";
	private int    dataType	= 0; /* 0 is for integer, 1 is for real, 2 is for string */
	private boolean isHex   = false;

	Vector<String>	keys = new Vector<String>();
	Hashtable<String, Comparable<?>>	values = new Hashtable<String, Comparable<?>>();
	Hashtable<String, String>  help = new Hashtable<String, String>();

	public static ValueSet initWithStringArray( String[] tokens )
	{
		int pos = 0;
		
		if ( tokens.length < 4 ) return null;

		ValueSet vs = new ValueSet();

		vs.setName( tokens[1] );
		if( tokens[1].toLowerCase().startsWith("x_") ){
			vs.setIsHex( true );
		}

		if ( tokens[2].startsWith("DataType") )
		{
			// Reads the second character of the type token, so a one-character token throws. Any
			// other letter keeps the default INTEGER.
			switch( tokens[3].charAt(1) )
			{
				case 'i':
					vs.setDataType( INTEGER );
					break;
				case 'd':
					vs.setDataType( REAL );
					break;
				case 's':
					vs.setDataType( STRING );
					break;
			}

			pos = 4;
		}
		else pos = 2;

		while ( pos < tokens.length )
		{
			// A key left without a following value is dropped.
			if ( tokens.length <= pos+1 ) return vs;

			String key = tokens[pos];
			String value = tokens[pos+1];
			String help = "";

			if ( tokens.length > pos+2 )
			{
				int i=2;

				// Joins consecutive quoted tokens into the help text. For key, value, "a", "b" the
				// loop ends at i = 4, so pos moves past all four tokens.
				while ( tokens.length > pos+i && tokens[pos+i].startsWith("\"") )
				{
					help = help + tokens[pos+i++] + ' ';
				}
					
				pos += i;
			}
			else
				pos += 2;

			vs.addConstantValue( key, value, SubFileParser.formatHelpString(help) );
		}

		return vs;
	}

	public ValueSet() {}

	public ValueSet(String aName, int aDataType )
	{
		this();

		this.name = aName;
		this.dataType = aDataType;
	}
	
	public String	getName() { return this.name; }
	public void		setName(String name)	{ this.name = name; }

	public int	getDataType() { return this.dataType; }
	public void		setDataType(int dataType)	{ this.dataType = dataType; }
	
	public boolean	isHex() { return this.isHex; }
	public void	setIsHex(boolean isHex)	{ this.isHex = isHex; }

	public void addConstantValue( String key, String value, String helpString)
	{
		keys.add(key);

		help.put(key, helpString );

		// Strips parentheses, so "(5)" becomes "5".
		value = value.replaceAll("[()]", "");
		
		switch ( this.dataType )
		{
			case INTEGER:
			    try {
			        // Parses as a double and truncates, so "3.7" is stored as 3. An unparsable
			        // value is printed and left out of values, while its key stays in keys and
			        // help.
			        Double integerValue = Double.valueOf( value );
					values.put(key, new Integer( integerValue.intValue() ) );
			    } catch (NumberFormatException nfe) {
			        System.out.println(value);
			    }
				break;
			case REAL:
				values.put(key, Double.valueOf( value ) );
				break;
			case STRING:
				values.put(key, value  );
				break;
		}
	}
}
