package com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.impl;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.CountPair;

/**
 * Model the number of matching nodes counted at the current level of recursion,
 * and the set that the particular instance is a subset of.
 * 
 */
public class CountPairImpl implements CountPair {
    /**
     * Measure the quality of matches for this set. 
     */
    private double fScore = 0d;
    
    /**
     * Measure the overall number of possible comparisons.
     */
    private double fTotal = 0d;
    
    @Override
    public void add(double score, double total) {
        fScore += score;
        fTotal += total;
    }
    
    @Override
    public double getScore() {
        // With nothing counted the score is 1, a perfect match, rather than a division by zero.
        // Calling add(3, 4) then add(1, 4) scores 4 / 8 = 0.5.
        return (fTotal == 0d) ? 1d : (fScore / fTotal);
    }
}
