package com.mathworks.toolbox.comm;

import java.util.ListResourceBundle;

/**
 * <code>DefaultParams</code> provides the default parameters for 
 * the Data Selector panels.
 *
 */

public class DefaultParams extends ListResourceBundle
{
	/**
	 * Used by the semi-analytic defaults as both transmitted and received signal, and by
	 * pskSemiDefault.
	 */
	private static final String pskSemiSignal = "rectpulse(pskmod(randint(16, 1, 2, 9973), 2), 16)";

	/**
	 * Keyed by panel name; each value is a positional String array in the order given by the
	 * trailing comments, holding MATLAB expressions as text. Simulation arrays have 6 entries,
	 * semiAnalytic 9, theoretical 18.
	 */
	private static final Object[][] contents = {
		{"simulinkSimulation", new String[] {
			"0:3:12", // EbN0
			"graycode.mdl", // model
			"graycode.mdl", // top level
			"grayBER", // Workspace variable name
			"100", // min number of errors
			"1e8" // max number of bits
		}},
		{"matlabSimulation", new String[] { 
			"1:.5:5", // EbN0
			"viterbisim.m", // model
			"viterbisim.m", // top-level
			"", // workspace
			"100", // min number of errors
			"1e8" // max number of bits
		}},
		{"semiAnalytic", new String[] {
			"0:18", // EbN0
			"PSK", // system
			"2", // modulation order
			"nondiff", // differential encoding
			"16", // number of samples per symbol
			pskSemiSignal, // transmitted signal
			pskSemiSignal, // received signal
			"ones(16, 1) / 16", // receive filter
			"1" // transmitted signal power
		}},
		{"theoretical", new String[] {
			"0:18", // EbN0
			"AWGN", // channel type
			"0", // number of taps
			"1", // combining method
			"PSK", // system
			"2", // modulation order
			"0.5", // raised cosine factor
			"nondiff", // differential encoding
			"coherent", // phase coherence 
			"none", // demodulation approach 
			"hard", // decision type 
			"poly2trellis(7, [171 133])", // coding polynomial 
			"7", // traceback depth length 
			"3", // number of quantizer bits 
			"5", // soft decision threshold 
			"perfect", // synchronization of code
			"0", // spillover
			"0"}}, // misalignment
		{"pskSemiDefault", new String[] {
			pskSemiSignal,
			"ones(16, 1) / 16"
		}},
		{"dpskSemiDefault", new String[] {
			"rectpulse(dpskmod(randint(16, 1, 2, 9973), 2), 16)",
			"ones(16, 1) / 16" 			
		}},
		{"oqpskSemiDefault", new String[] {
			"rectpulse(oqpskmod(randint(16, 1, 4, 9973)), 16)",
			"ones(32, 1) / 32"
		}},
		{"qamSemiDefault", new String[] {
			"rectpulse(qammod(randint(16, 1, 4, 9973), 4), 16)",
			"ones(16, 1) / 16" 			
		}},
		{"mskSemiDefault", new String[] {
			"mskmod(randint(16, 1, 2, 9973), 16)",
			"ones(32, 1) / 32"
		}}
	};
	
    /** 
     * Return the Data Selector parameters.
     * @return an <code>Object[][]</code> array.
     */
	public Object[][] getContents()
	{
		// The same array is returned on every call; ListResourceBundle builds its key lookup from
		// it.
		return contents;
	}
}
