package com.mathworks.toolbox.instrument.device.drivers.vxipnp;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads the #define lines of a VXIplug&play driver's C header, so that an attribute's ID can be
 * found by its macro name. A value is a number (decimal or hex, with an optional L or U suffix),
 * a name defined earlier in the header, or a sum of these, in parentheses or not.
 */
public class VXIPnPHeaderParser
{
	private String fileName;
	private Hashtable<String, Long> defines = new Hashtable<String, Long>();

	public VXIPnPHeaderParser(String aFileName)
	{
		this.fileName = aFileName;
	}

	public void parse() throws TMException
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ( (line = reader.readLine()) != null ) {
				String[] parts = line.trim().split("\\s+", 3);
				if (parts.length < 3 || !parts[0].equals("#define")) continue;
				Long value = evaluate(parts[2].replaceAll("/\\*.*?\\*/|//.*", ""));
				if (value != null) defines.put(parts[1], value);
			}
		} catch (IOException e) {
			throw new TMException("Header file " + fileName + " could not be read.");
		}
	}

	private Long evaluate(String expression)
	{
		long sum = 0;
		for (String term : expression.replaceAll("[()\\s]", "").split("\\+")) {
			if (term.length() == 0) return null;
			Long value = defines.get(term);
			if (value == null) {
				String number = term.replaceAll("[uUlL]+$", "");
				try {
					value = number.toLowerCase().startsWith("0x")
						? Long.parseLong(number.substring(2), 16) : Long.parseLong(number);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			sum += value;
		}
		return sum;
	}

	/**
	 * Returns the value that the header defines for the macro, or -1 when it defines none.
	 */
	public long getAtttributeID(String macroName)
	{
		Long value = defines.get(macroName);
		return value == null ? -1 : value;
	}
}
