package com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring;

/**
 * Model the number of matching nodes counted at the current level of recursion,
 * and the set that the particular instance is a subset of.
 *
 */
public interface CountPair {
    /**
     * Update the score for a specific containing set.
     * 
     * @param matches partial measure of the match between LHS and RHS
     * @param scope partial measure of the size of this set
     */
    public void add(final double matches, final double scope);
    
    /**
     * Obtain an aggregate measure of the overall score for this entry.
     * 
     * @return overall score
     */
    public double getScore();
}
