/*
 * Wraps the part of a result string after its first colon in ANSI color escapes, chosen by status
 * words such as SUCCESS or ERROR. Coloring is on when the TERM variable is exactly xterm, and
 * setColorOn overrides that.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Colors test result output with ANSI escape codes.
 */
class Dyer {
    
    private static boolean sColorOn = false;
    private static HashMap<String, String> sColors = null;
    
    static {

        // Does our terminal support color?
        Map<String,String> env = System.getenv();
        sColorOn = "xterm".equals(env.get("TERM"));
    }
    
    public static void init() {
        
        // Built lazily on the first dye call made with color on; each value is an ANSI
        // select-graphic-rendition code.
        sColors = new HashMap<String, String>();
        
        final String green = "32";
        final String cyan = "36";
        final String yellow = "33";
        final String red = "31";
        final String blue = "34";
        final String clear = "0";
        
        Dyer.sColors.put("SUCCESS", green);
        Dyer.sColors.put("INFO", cyan);
        Dyer.sColors.put("WARNING", yellow);
        Dyer.sColors.put("ERROR", red);
        Dyer.sColors.put("SKIPPED", blue);
        Dyer.sColors.put("DEFAULT", clear);
    }

    public static void setColorOn(boolean b) { Dyer.sColorOn = b; }
    
    public static String dye(String str) {

        if( !sColorOn ) { return str; }
        
        if (sColors == null) {
            Dyer.init();
        }
        
        // A limit of 2 keeps any later colons in the second part, and a string with no colon is
        // returned unchanged. For example, "Ping: SUCCESS" becomes "Ping:" followed by ESC[32m, "
        // SUCCESS" and ESC[0m.
        String[] array = str.split(":", 2);
        if (array.length != 2) {
            return str;
        }
        
        Set<String> set = sColors.keySet();
        // Each key found wraps the text again, so a part holding both INFO and ERROR gets two
        // nested codes, applied in HashMap iteration order.
        for (String key : set) {
            if (array[1].contains(key)) {

                String color = sColors.get(key);
                array[1] = "\u001b[" + color + "m" + array[1] + (char)27 +
                           "[0m";
            }
        }
        
        return array[0] + ":" + array[1];
    }
}
