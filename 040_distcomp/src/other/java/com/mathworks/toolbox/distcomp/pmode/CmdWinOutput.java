package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

import java.util.Arrays;

/**
 * Message object holding the MATLAB command window output
 * to be sent from the lab as a partial return.
 *
 * This class intends to be immutable and thread safe.
 *
 */
public class CmdWinOutput extends DefaultReturnMessage {

    private static final long serialVersionUID = 6013298935513570594L;

    private final String[] fWinOutput;

    /**
     * Construct a new return command window output object.
     *
     * @param winOutput The actual command window output.
     */
    CmdWinOutput(final String[] winOutput, final long originalSequenceNumber) {
        super(originalSequenceNumber); // Copy input identifier to partial return
        // The array is copied here and again in getStrings, so callers cannot change the held
        // output. A null array throws.
        fWinOutput = Arrays.copyOf(winOutput, winOutput.length);
    }

    @Override
    public String toString() {
        final StringBuilder toReturn = new StringBuilder();

        toReturn.append("CmdWinOutput[")
                .append("fOriginalSequenceNumber = ").append(fOriginalSequenceNumber)
                .append(", data = \"");

        //output everything
        //if there content is too lengthy, truncate it and put ...
        final int MAX_ALLOWED_CHARS = 100;
        // Example with a 100-char limit: strings of 3 and 120 chars show 3 plus 97 chars and then
        // the truncation marker. The loop stops there, so total chars counts only strings reached,
        // 123 here.
        int numDisplayedChars = 0;
        long totalLength = 0L;
        boolean didPrintEnd = true;
        for (final String currentWinOutputString : fWinOutput) {
            totalLength += currentWinOutputString.length();
            // If exactly 100 characters end on a string boundary, later strings are counted but
            // not shown, and no truncation marker appears.
            if (numDisplayedChars < MAX_ALLOWED_CHARS) {
                final int numCharsToDisplay = Math.min(MAX_ALLOWED_CHARS - numDisplayedChars, currentWinOutputString.length());
                //replace the newline character with a character that looks like a newline
                //so the command/lab output is printed on a single line
                toReturn.append(currentWinOutputString.substring(0, numCharsToDisplay).replace('\n', '\u21B5'));

                numDisplayedChars += numCharsToDisplay;
                if (numCharsToDisplay < currentWinOutputString.length()) {
                    toReturn.append("...\" (truncated)");
                    didPrintEnd = false;
                    break;
                }
            }
        }
        // The closing quote is added only when the output was not truncated, because the
        // truncation marker already contains it.
        if (didPrintEnd) {
            toReturn.append("\"");
        }

        toReturn.append(", total chars = ").append(totalLength).append("]");
        return toReturn.toString();
    }

    /**
     * @return a copy of the command window output strings.
     */
    public String[] getStrings() {
        return Arrays.copyOf(fWinOutput, fWinOutput.length);
    }
}
