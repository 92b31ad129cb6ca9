package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * Convert into the bit timing params needed by the Vector API 
 * given a set of bit timing settings that you can reason about.
 * <p><code>presc</code> = bit rate prescaler.</p>
 * <p><code>sjw</code> = Synchronization Jump Width.</p>
 * <p><code>tseg1</code> = the time segment between the Synchronization Segment and the Sample Point.</p>
 * <p><code>tseg2</code> = the time segment between the sample point and the end of the bit time.</p>
 * <p><code>sam</code> = specifies whether the bus is sampled once (<code>CAN_TIMING_SETUP_SAMPLE_1X</code>)
 * or 3 times (<code>CAN_TIMING_SETUP_SAMPLE_3X</code>).</p>
 */
public class BitTiming {
	
	private int presc;
	private int tseg1;
	private int tseg2;
	private int sjw;
	private int sam;
	
	/** Fixed Vector frequency. */
	private final double vectorFreq = 16000000;

	/**
	 * Use the given Vector bit timing parameters directly.
	 */
	public BitTiming(int presc, int tseg1, int tseg2, int sjw, int sam) {
		// The values are stored as given, with no range checks.
		this.presc = presc;
		this.sjw = sjw;
		this.tseg1 = tseg1;
		this.tseg2 = tseg2;
		this.sam = sam;
	}

	/**
	 * @param bitRate		The bit rate of the bus.
	 * @param nQuanta		The number of quanta in a bit time.
	 * @param samplePoint	The position of the sample point as a fraction of the bit time, in (0,1).
	 * @param sjw			Synchronization Jump Width.
	 * @param sam			Bus sampling mode.
	 */
	@SuppressWarnings("cast")
	public BitTiming(
			int bitRate, 
			int nQuanta, 
			double samplePoint, 
			int sjw, 
			int sam) throws BitTimingException {
		
		this.sjw = sjw;
		this.sam = sam;
		
		// Vector frequency / ( 2 * nQuanta * bitRate).
		double prescaler = vectorFreq / ((double) (2 * nQuanta) * bitRate);
		
		// Worked example with the 16 MHz clock: 16000000 / (2 * 16 * 500000) = 1, so presc is 1.
		// 100000 gives 5 and 250000 gives 2. With 1000000 and 16 quanta the result is 0.5, so this
		// throws.
		if (Math.floor(prescaler) != prescaler) {
			throw new BitTimingException("An error occurred while setting the CAN bit timing parameters.\n\n" +
					"CAN chip frequency / (2 * Number of quanta * Bit rate) must be a whole number.\n\n" +
					"The current settings for these values give: " + 
					vectorFreq + " / ( 2 * " + nQuanta + " * " + bitRate + " ) = " + prescaler + ".\n\n" +
					"You must change one or more of \"Bit rate\", and \"Number of quanta\" such that " + 
					"the result is a whole number.");
		}
		presc = (int) prescaler;
		
		// This runs only after presc has been accepted, so a bad prescaler is reported first.
		if (samplePoint <= 0 | samplePoint >= 1) {
			throw new BitTimingException("Sample point must be greater than 0 and less than 1, " +
					"but a sample point of " + samplePoint + " has been requested. " +
					"Please change sample point to be in the correct range.");
		}
	    // Closest sample point found so far. Starts outside the valid range so that the first
	    // candidate is always taken.
	    double minDiff = 1.5;
        // If nQuanta is below 4 the loop body never runs, leaving tseg1 at 0.
        int numQuanta = nQuanta;
	    
	    int tempTseg1 = 0; //best tseg1 value found so far

        // tseg1 candidates run from 2 to min(nQuanta - 2, 16). The comparison is strict, so on a
        // tie the smaller tseg1 is kept.
        for (int i = 2; i <= Math.min(nQuanta - 2, 16); i++){
        	// The 1 is the synchronization quantum. tseg2 is later set to the remainder, so 1 +
        	// tseg1 + tseg2 = nQuanta. Example: 16 quanta at 0.81 picks 13/16 = 0.8125, giving
        	// tseg1 12 and tseg2 3.
        	double tseg2Vals = 1 + i;
        	double percentVal = tseg2Vals / (double) numQuanta;
        	// Compute the difference of the current percentVal from the requested sample point.
        	double tempMinDiff = percentVal - samplePoint;
        	// If the current percentVal is closer to the requested sample point than minDiff,
        	// then keep it.
        	if (Math.abs(tempMinDiff) < Math.abs(minDiff - samplePoint)) {
        		// minDiff holds the best sample point itself, not a difference.
        		minDiff = percentVal;
        		// Find the tSegl of this case.
        		tempTseg1 = i;
        	}
        }
        
        // Now we have tempTseg1, which gives the best approximation to the requested sample point.
        tseg1 = tempTseg1;
        // We know the total number of quanta (nQuanta) and from this we can find tseg2
        // given the number of quanta and tseg1:
        tseg2 = nQuanta - 1 - tseg1;
        
	}
	
	public int getPresc() {
		return presc;
	}

	public int getTseg1() {
		return tseg1;
	}

	public int getTseg2() {
		return tseg2;
	}

	public int getSjw() {
		return sjw;
	}

	public int getSam() {
		return sam;
	}
	
	public String toString() {
		return "Bit Timing : " + 
				"presc = " + presc + 
				" tseg1 = " + tseg1 +
				" tseg2 = " + tseg2 +
				" sjw = " + sjw +
				" sam = " + sam;
	}

	/**
	 * Main for testing.
	 */
	public static void main(String[] args) {
		
		// In this try block, the last case (1000000, 16) throws, because its prescaler works out
		// to 0.5.
		try {
			BitTiming bt;
			bt = new BitTiming(500000, 16, .81, 4, 0);
			System.out.println("BT = " + bt);
			bt = new BitTiming(100000, 16, .81, 4, 0);
			System.out.println("BT = " + bt);
			bt = new BitTiming(250000, 16, .81, 4, 0);
			System.out.println("BT = " + bt);
			bt = new BitTiming(1000000, 8, .81, 4, 0);
			System.out.println("BT = " + bt);
			
			bt = new BitTiming(500000, 16, .5, 4, 0);
			System.out.println("BT = " + bt);
			bt = new BitTiming(100000, 16, .5, 4, 0);
			System.out.println("BT = " + bt);
			bt = new BitTiming(250000, 16, .5, 4, 0);
			System.out.println("BT = " + bt);
			bt = new BitTiming(1000000, 8, .5, 4, 0);
			System.out.println("BT = " + bt);
			
			bt = new BitTiming(1000000, 16, .5, 4, 0);
			System.out.println("BT = " + bt);
		} catch (BitTimingException e) {
			System.out.println(e);
		}
		
		try {
			// A sample point of 1.81 is outside (0,1), so this is expected to throw.
			BitTiming bt = new BitTiming(500000, 16, 1.81, 4, 0);
			System.out.println("BT = " + bt);
		} catch (BitTimingException e) {
			System.out.println(e);
		}
		
	}
	
}
