/*
 * Search callbacks a find bar drives: count matches, step onward, clear.
 */
package com.mathworks.toolbox.coder.fixedpoint;

public interface FindAdapter
{
    public int find(String text);
    public void findNext();
    public void clearSearch();
}
