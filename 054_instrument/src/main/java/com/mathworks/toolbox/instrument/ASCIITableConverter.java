package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.testmeas.util.TMException;

/**
 * The character code of an end-of-string character given as LF, CR or a code from 0 to 255, and
 * the codes of a terminator given as the engine hands it (LF, CR, CR/LF or an ASCII value).
 */
public class ASCIITableConverter {

    public static int convertEOSObjectToInt(Object value) throws TMException {
        int code = -1;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.floor(d))
                code = (int) d;
        } else if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("LF"))
                code = 10;
            else if (s.equalsIgnoreCase("CR"))
                code = 13;
            else if (s.length() == 1)
                code = s.charAt(0);
        }
        if (code < 0 || code > 255)
            throw new TMException("EOSCharCode must be LF, CR or an integer ranging from 0 to 255.");
        return code;
    }

    /** The terminator's codes: one, or two for CR/LF (where two are allowed). */
    public static int[] convertTerminatorObjectToInt(MLArrayRef terminator, boolean twoAllowed) throws TMException {
        Object value = terminator.getData();
        if (value instanceof String && ((String) value).trim().equalsIgnoreCase("CR/LF")) {
            if (!twoAllowed)
                throw new TMException("The terminator must be a single character.");
            return new int[] {13, 10};
        }
        int code = convertEOSObjectToInt(value);
        if (code > 127)
            throw new TMException("Terminator must be LF, CR, CR/LF or an ASCII value ranging from 0 to 127.");
        return new int[] {code};
    }
}
