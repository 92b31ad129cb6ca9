/*
 * Read-only, opaque variant of MJMultilineText that never takes focus. Constructors given no text
 * or no wrap flag use empty text and wrapping on.
 */
package com.mathworks.hg.peer.utils;

public class MJMultilineLabel extends MJMultilineText
{
	public MJMultilineLabel(String text, boolean wrap)
	{
	    super(text, wrap);
	    
	    setEditable(false);
	    setOpaque(true);
	}
	
    public MJMultilineLabel(boolean wrap)
    {
	this("", wrap);
    }
    
	public MJMultilineLabel(String text)
	{
	    this(text, true);
	}
	
	public MJMultilineLabel()
	{
	    this("", true);
	}
	
	public boolean isFocusable()
	{
	    return false;
	}
}
