package com.mathworks.toolbox.slproject.Exceptions;

/**
 * CoreProjectException similar to ParseException but wraps number conversion exceptions instead
 */
public class NumberParsingException extends CoreProjectException
{
    public NumberParsingException(String inputString, String typeName, NumberFormatException cause)
    {
        // The type name is the first format argument and the input string is the second.
        super("number.conversion.exception", typeName, inputString, cause);
    }
}
