/*
 * Maps each modulation type key to the orders offered for it, as strings. The editor reads one
 * array with getStringArray whenever the type changes, and uses PSK's array for its starting list.
 */
package com.mathworks.toolbox.comm;

import java.util.ListResourceBundle;

public class SemiAnalyticResources extends ListResourceBundle {
    
    private static final Object[][] contents = {
        {"PSK", new String[] {"2", "4", "8", "16", "32" }},
        {"DPSK", new String[] {"2", "4" }},
        {"OQPSK", new String[] {"4" }},
        {"PAM", new String[] {"2", "4", "8", "16", "32" }},
        {"QAM", new String[] {"4", "8", "16", "32", "64", "128", "256", "512", "1024" }},
        {"MSK", new String[] {"2" }}
    };
    
    public Object[][] getContents() {
        return contents;
    }
  
}
