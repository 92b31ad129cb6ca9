package com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub;

import com.mathworks.toolbox.instrument.device.drivers.vxipnp.VXIPnPHeaderParser;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads a VXIplug&play sub file into value sets and function, class and attribute identifiers
 * keyed by name. A later item with the same key replaces the earlier one.
 */
public class SubFileParser
{
	protected String		fileName;
	protected FileReader	fr = null;
	protected BufferedReader reader = null;
	protected String		subType = "";
	protected String		subVersion = "";

	protected Hashtable<String, ValueSet>	valueSets;
	
	protected Hashtable<String, FunctionIdentifier>		functionIdentifiers;
	protected Hashtable<String, ClassIdentifier>			classIdentifiers;
	protected Hashtable<String, AttributeIdentifier>			attributeIdentifiers;

	public SubFileParser(String aFileName)
	{
		this.fileName = aFileName;

		valueSets = new Hashtable<String, ValueSet>();
	
		functionIdentifiers = new Hashtable<String, FunctionIdentifier>();
		classIdentifiers = new Hashtable<String, ClassIdentifier>();
		attributeIdentifiers = new Hashtable<String, AttributeIdentifier>();
	}
	
	/** Derives the header file name from the path of the sub file.
	 */
	private String calculateHeaderFileName(String subFileName) {
	    
	    String headerFileName = "", prefix;
	    
	    // The pattern is a regular expression in which \D matches any non-digit, so the first
	    // non-digit followed by "rivers" is replaced. The backslash in the replacement only
	    // escapes the I. Example: "C:\x\Drivers\mydrv\mydrv.sub" ends as "C:\x\Include\mydrv.h".
	    prefix = subFileName.replaceFirst("\\Drivers", "\\Include");
	    // Paths split at backslashes or slashes and must have at least two parts, because the
	    // directory holding the sub file names the header. The prefix ends where that directory
	    // name begins.
	    String parts[] = prefix.split("[\\\\/]");
	    headerFileName = parts[parts.length - 2];
	    prefix = prefix.substring(0, prefix.length() - parts[parts.length - 1].length() - 1 - headerFileName.length());
	    headerFileName = prefix+headerFileName+".h";
	    return headerFileName;
	}
	
	/**
	 * @return String
	 */
	public String getSubType()
	{
		return subType;
	}

	/**
	 * @return String
	 */
	public String getSubVersion()
	{
		return subVersion;
	}

	/**
	 * @return Hashtable<String, ValueSet>
	 */
	public Hashtable<String, ValueSet> getValueSets()
	{
		return valueSets;
	}
	
	/**
	 * @return Hashtable<String, FunctionIdentifier>
	 */
	public Hashtable<String, FunctionIdentifier> getFunctionIdentifiers()
	{
		return functionIdentifiers;
	}

	/**
	 * @return Hashtable<String, ClassIdentifier>
	 */
	public Hashtable<String, ClassIdentifier> getClassIdentifiers()
	{
		return classIdentifiers;
	}
	
	/**
	 * @return Hashtable<String, AttributeIdentifier>
	 */
	public Hashtable<String, AttributeIdentifier> getAttributeIdentifiers()
	{
		return attributeIdentifiers;
	}
	
	public void parse() throws TMException
	{
		String tLine = null;
		String item = null;
		char	token;
		int	classLevel;
		/** prepare the header file parser */
		String helpFileName = calculateHeaderFileName(fileName);
		// The header parser supplies attribute IDs by macro name, so it must be parsed before any
		// item is processed.
		hp = new VXIPnPHeaderParser(helpFileName);
		hp.parse();
		// Holds the most recent class at each level; class levels 1 to 7 map to indexes 0 to 6.
		currentClassIdentifier = new ClassIdentifier[7];
		currentClassLevel = 0;
		
		try
		{
			fr = new FileReader(fileName);
		}
		catch ( FileNotFoundException e)
		{
			throw new TMException("File not found.");	
		}
		reader = new BufferedReader(fr);

		try
		{		
			readHeader();	

			// A line starting with whitespace continues the current item and is joined with a
			// newline. A 'v' or digit line starts a new item and flushes the previous one.
			// Continuation lines before the first item are dropped.
			while ( (tLine = reader.readLine()) != null) {

			    //Skip empty lines
				if ( tLine.length() == 0) continue;

				token = tLine.charAt(0);
				
			    //If the first character is a space the line continues the current item
				if ( Character.isWhitespace( token ) ) {
				    //Join the line with the current item
					if ( item != null ) {
						item += '\n';
						item += tLine;
					} 
				    //Process the item if we hit a new item.
				} else if ( token == 'v' ) {

					if ( item != null )
						this.processItem(item);
					item = tLine;
				    //Process the item if we hit a new item.
				} else if ( Character.isDigit(token) ) {

					if ( item != null )
						this.processItem(item);

					// Only the first character gives the level, so the check below rejects only 8
					// and 9.
					classLevel = Integer.parseInt( tLine.substring(0, 1) ); 
				    //If class level is higher than 7 do not enter since this would lead to
				    //an array out of bound exception. 
					if ( classLevel <= 7 )
						item = tLine;
				    //Otherwise throw exception
					else
					    throw new TMException(
					    "File does not comply with the VXIplug&play sub file format."
					);    
				    //If first letter is none of the above throw Exception
				} else {
				    throw new TMException(
					"File does not comply with the VXIplug&play sub file format."
				);
				}
			} // End of While

			//process last item
			if ( item != null )
				this.processItem(item);

		}
		catch(IOException e)
		{
			throw new TMException(e.getMessage());
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch(IOException e)
			{
			}
		}
	}
	
	public void readHeader() throws IOException, TMException
	{
		/* check for file format identifier */
		if ( !  "FPAttributeValueFile".equals(getNextLine()) )
		{
			throw new TMException("File does not comply with the VXIplug&play sub file format.");	
		}

		/* check for sub type */
		String tString[] = String.valueOf(getNextLine()).split("[\\s=]+");

		if (    tString.length < 3 
			 || ! tString[0].equals("n") 
			 || ! tString[1].equals("SubType")
			 || ! tString[2].equals("\"IVI\"") )
		{
			throw new TMException("File does not comply with the VXIplug&play sub file format.");	
		}
		// Always IVI after the check above.
		this.subType = tString[2].replaceAll("\"","");

		/* check for sub version */
		tString = String.valueOf(getNextLine()).split("[\\s=]+");

		if (    tString.length < 3 
			 || ! tString[0].equals("n")
			 || ! tString[1].equals("SubVersion") )
		{
			throw new TMException("File does not comply with the VXIplug&play sub file format.");	
		}
		this.subVersion = tString[2].replaceAll("\"","");
	}

	protected ClassIdentifier[] currentClassIdentifier;
	protected int currentClassLevel;
	protected VXIPnPHeaderParser hp = null;

	protected void processItem(String item) throws TMException
	{
		// Clear Escapes
		item = removeEscapes(item);
		
		// Initialize the item

		if ( item.charAt(0) == '0' )
		{
			FunctionIdentifier fi = FunctionIdentifier.initWithString( item );
			if (fi == null) return;

			functionIdentifiers.put( fi.getName(), fi );
		}
		else
		{
			String[] itemTokens = split(item);
			
			
			if ( item.charAt(0) == 'v' )
			{
				ValueSet vs = ValueSet.initWithStringArray( itemTokens );
				if (vs == null) return;

				// Keys are lowercased, so lookups must use the lowercase name.
				valueSets.put( vs.getName().toLowerCase(), vs );
			}
			else
			{
				if (itemTokens.length < 3) return;
				
				// Class or attribute if not class
				if ( itemTokens.length != 3 && itemTokens[3].charAt(0) != '\"' )
				{
					// Attribute
					AttributeIdentifier attr;
					
					if ( ( attr = AttributeIdentifier.initWithStringArray( itemTokens ) ) == null ) return;
					// The attribute's level picks its parent class. The flattened name below
					// follows the current class path instead.
					if (currentClassIdentifier[ attr.getLevel()-1] != null ) attr.setParentClassName( currentClassIdentifier[ attr.getLevel()-1].getName() );
					/* add attribute id */
				    attr.setAttributeID(hp.getAtttributeID(attr.getMacroName()));
					/* add flattened class name */
					attr.setFlattenedClassName(calculateFlattenedClassName());
					attributeIdentifiers.put( attr.getName(), attr );
				}
				else
				{
					// Class
					ClassIdentifier cl;

					if ( ( cl = ClassIdentifier.initWithStringArray( itemTokens ) ) == null ) return;

					classIdentifiers.put( cl.getName(), cl );
					int classLevel = cl.getLevel()-1;

					// Check to see if the class is at the same level as the last one
					if ( classLevel == currentClassLevel )	{
						if (currentClassIdentifier[currentClassLevel] != null)
							cl.setParentClassName( currentClassIdentifier[currentClassLevel].getParentClassName() );
					} else if ( classLevel > currentClassLevel ) {
					    if (currentClassIdentifier[currentClassLevel] != null) {
						// Class is nested in the last one
						cl.setParentClassName( currentClassIdentifier[currentClassLevel].getName() );
						}
					} else {
					    if (classLevel > 0 )
					        if (currentClassIdentifier[classLevel-1] != null)
						/* there is something wrong with the input file but we give her a try anyway */					    
					    cl.setParentClassName( currentClassIdentifier[classLevel-1].getName() );
					}
					// add the class to the identifiers
					currentClassIdentifier[classLevel] = cl;
					currentClassLevel = classLevel;
					
				} // End of [ if ( itemTokens[3].charAt(0) != '\"' ) .. else ]

			} // End of [ if ( item.charAt(0) == 'v' ) .. else ]

		} // End of [ if ( item.charAt(0) == '0' ) .. else ]
		
	}
	
	/**
	 * Joins the names on the current class path after dropping their spaces and their first and
	 * last characters. Example: "Trigger" then "Slope Mode", each in quotes, give
	 * TriggerSlopeMode. Every index up to currentClassLevel must hold a class.
	 */
	private String calculateFlattenedClassName() {
	    String flattenedClassName = "";
	    for (int i = 0; i <= currentClassLevel; i++) {
	        String curClass = currentClassIdentifier[i].getName().replaceAll(" ","");
	        curClass = curClass.substring(1, curClass.length()-1);
	        flattenedClassName += curClass ;
	    }
	    return flattenedClassName;
	}

	/**
	 * Skips empty lines and returns null at end of file.
	 */
	public String getNextLine() throws IOException
	{
		String line;

		while ( (line = reader.readLine()) != null ) {

			if (line.length() == 0) continue;
			return line;
		}

		return line;
	}

	public static String formatHelpString(String s)
	{
		return removeEscapes(formatMultilineString(s.trim()));
	}

	public static String formatMultilineString(String s)
	{
		// Joins adjacent quoted pieces, so "ab" "cd" becomes "abcd" with the outer quotes kept.
		return s.replaceAll("\"([\\s]*)\"", "");
	}
	
	/**
	 * Turns \n into a newline, \\ into one backslash and \" into a single quote. Any other
	 * backslash is kept with the character after it, so a\tb stays unchanged.
	 */
	public static String removeEscapes(String s)
	{
		int curIndex = 0, nextIndex = 0, lastIndex = 0;
		String retVal = "", tString = "";
		
		/* loop while we have escape characters */
		while( ( (nextIndex = s.indexOf('\\', curIndex)) >= 0 ) )
		{
			/* copy the non-escaped part of the string */
			tString = s.substring(curIndex, nextIndex);
			retVal = retVal + tString;
			
			curIndex = nextIndex+1;
			
			/* this is to prevent an index out of bounds exception */
			if (nextIndex == (s.length()-1) )
			{
			    retVal += "\\";
			    continue;
			    
			}
			
			/* check the escape sequence */
			switch( s.charAt(nextIndex+1) )
			{
				case 'n':
					retVal += "\n";
					curIndex++;
					break;
				case '\\':
					retVal += "\\";
					curIndex++;
					break;
				case '"':
					retVal += "'";
					curIndex++;
					break;
				default:
					/*  if we do not find the sequence then we add the backslash */
					retVal += "\\";
					break;
			}
		}
		
		if ( curIndex < s.length() )
		{
			/* no escape characters left but we have still chars left */
			tString = s.substring(curIndex, s.length());
			retVal = retVal + tString;		
		}
		
		return retVal;
	}
	
	/**
	 * Splits on whitespace outside quotes and keeps each quoted string, quotes included, as one
	 * token. Returns null when no token is found. Example: 1 "Trig" x followed by a space gives 1,
	 * "Trig" and x.
	 */
	public static String[] split(String line)
	{
		boolean inQuotes	= false;
		boolean lastIsQuote = false;
		int		index		= 0;
		int		substrBegin = 0;
		
		String[] tokens = new String[20];
		char[] chars = new char[line.length()];
		line.getChars(0, line.length(), chars, 0);

		for(int i = 0; i < chars.length; i++)
		{
			if( chars[i] == '"' )
			{
				if ( inQuotes )
				{
					tokens[index++] = line.substring(substrBegin, i+1).trim();
					substrBegin = i+1;
					lastIsQuote = true;
				}
				else
				{
					if ( ! lastIsQuote )
					{
						tokens[index++] = line.substring(substrBegin, i);
					}
					
					substrBegin = i;
				}
				
				inQuotes = ! inQuotes;
			}
			else if( Character.isWhitespace(chars[i]) )
			{
				if ( ! inQuotes )
				{
					if ( ! lastIsQuote )
					{
						tokens[index++] = line.substring(substrBegin, i);
						substrBegin = i + 1;
						// lastIsQuote also records that a split just happened, so a run of
						// whitespace yields only one token.
						lastIsQuote = true;
					}
					
					else
					{	
						substrBegin++;
					}
				}
			}
			else {
			    lastIsQuote = false;
			}
			
			// The array grows by 20 whenever it fills.
			if ( index == tokens.length )
			{
				String[] tArray = new String[index+20];
				System.arraycopy(tokens, 0, tArray, 0, index);
				tokens = tArray;
			}
		}
		
		if (index > 0)
		{
			String[] tArray = new String[index];
			System.arraycopy(tokens, 0, tArray, 0, index);
			tokens = tArray;
			
			return tokens;
		}
		else
			return null;
	}
}
