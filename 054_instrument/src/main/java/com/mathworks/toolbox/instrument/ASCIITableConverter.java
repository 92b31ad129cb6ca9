package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

/** The character code of an end-of-string character given as LF, CR or a code from 0 to 255. */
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
}
