package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.util.StringUtils;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * This formatter provides a generic template for formatting
 * log records. This is very similar to the java.util.logging.SimpleFormatter
 * but splits long messages over several lines.<br>
 * A record will be formatted into a string as follows:
 * DATE and time | LEVEL | MESSAGE text |
 * MESSAGE text(wrapped over multiline as appropriate)
 *
 */
public class DistcompSimpleFormatter extends Formatter {

    /**
     * Format the given log record and return the formatted string.
     * A formatted string is of the form:
     * <br>
     * Date | level | message info
     * @return format the formatted string.
     * @see DistcompSimpleFormatter for more details.
     */
    @Override
    public String format(LogRecord record) {
                
        // put the date together
        long millis = record.getMillis();
        Date date = new Date(millis);
        String dateTimeString = date.toString();
        
        // put the level together
        int levelAsInt = DistcompLevel.getValueFromLevel(record.getLevel());
        // The level is printed as its DistcompLevel number, so a record at an unmatched level
        // prints -1.
        String levelString = levelAsInt + "";
        
        // put the beginning of the line together
        String lineBegginning = dateTimeString + " | "  
                                + levelString + " | ";
        
        // break the message into lines that are 120 characters or less;
        // this makes the message more readable
        String message = record.getMessage() == null ? "" : record.getMessage();
        String[] brokenUpLines = splitIntoMultipleLines(message);
        // Every output line, wrapped continuations included, repeats the same date and level
        // prefix.
        String formattedString = "";
        for(int i = 0; i < brokenUpLines.length; i++){
            formattedString = formattedString + lineBegginning
                              + brokenUpLines[i] + "\n";
        }
        
        // if there is a thrown object, then include it as well
        Throwable thrownObject = record.getThrown();
        while (thrownObject != null) {
            formattedString = formattedString + lineBegginning + "Exception: "
                              + thrownObject.toString() + "\n";
            
            StackTraceElement[] stackTrace = 
                                        thrownObject.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                formattedString += lineBegginning + "[" + i + "] " + 
                stackTrace[i].getClassName() + "." + 
                stackTrace[i].getMethodName() + "(): ";
                // Line numbers of 0 or less are omitted, so such a frame's line ends in "(): ".
                if (stackTrace[i].getLineNumber() > 0) {
                    formattedString += stackTrace[i].getLineNumber();
                }
                formattedString += "\n";
            }
            thrownObject = thrownObject.getCause();
            if (thrownObject != null) {
                // "Caused by" goes on its own prefixed line, before the next exception line.
                formattedString += lineBegginning + "Caused by " + "\n";
            }
        }
        
       return formattedString;
    }
    
    /**
     * Split the passed in string into several lines
     * of less than 120 characters.
     *
     * @param message the message to split
     * @return an array of sub strings
     */
    private String[] splitIntoMultipleLines (String message) {
        // StringUtils.LINE_SEPARATOR is used as a regex pattern, and String.split drops trailing
        // empty pieces.
        String[] arrayOfStrings = message.split(StringUtils.LINE_SEPARATOR);
        String tempFormattedStringReplacement = "";
        for (int i = 0; i < arrayOfStrings.length; i++){
            // Each original line is wrapped at 120 characters and everything is rejoined, then
            // split again so each wrapped piece becomes its own entry.
            tempFormattedStringReplacement
                = tempFormattedStringReplacement 
                  + StringUtils.insertLineBreaks(arrayOfStrings[i], 120) 
                  + StringUtils.LINE_SEPARATOR;
        }
        String[] brokenUpLines 
            = tempFormattedStringReplacement.split(StringUtils.LINE_SEPARATOR);
        return brokenUpLines;
    }
    
}
