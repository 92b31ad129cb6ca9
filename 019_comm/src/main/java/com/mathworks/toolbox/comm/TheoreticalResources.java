/*
 * Supplies a fixed lookup table as a list resource bundle, mapping each channel model to its
 * modulation names and each modulation name to its allowed orders as strings.
 */
package com.mathworks.toolbox.comm;

import java.util.ListResourceBundle;

public class TheoreticalResources extends ListResourceBundle {

    /**
     * Lookups chain across two levels: each name under AWGN or Rayleigh is itself a key, so
     * Rayleigh gives FSK, whose entry gives 2, 4, 8 and 16.
     */
    private static final Object[][] contents = {
      {"AWGN", new String[] {"PSK", "DPSK", "PAM", "QAM", "FSK", "MSK",
                             "CPFSK"}},
      {"Rayleigh", new String[] {"PSK", "DPSK", "FSK"}},
      {"PSK", new String[] {"2", "4", "8", "16", "32"}},
      {"DPSK", new String[] {"2", "4", "8", "16", "32"}},
      {"PAM", new String[] {"2", "4", "8", "16", "32"}},
      {"QAM", new String[] {"4", "8", "16", "32", "64", "128", "256", "512",
                            "1024"}},
      {"FSK", new String[] {"2", "4", "8", "16"}},
      {"MSK", new String[] {"2"}},
      {"CPFSK", new String[] {"2", "4", "8", "16"}}
    };

    public Object[][] getContents() {
        return contents;
    }
}
