package com.mathworks.mwt.text;

/**
 * An event that a MWText object sends out to listeners to notify them that
 * the text has changed in some way.
 * Event ID/Commands: Changed
 */
class TextChangedEvent extends MWTextEvent
{
	/**
	 * Carries only the source. Every accessor below throws, since a plain change event has no
	 * position, text, line or command.
	 */
	public TextChangedEvent(Object source)					{super(source, 6);}
	public String getCommandID()								{throw new IllegalArgumentException("Can't call getCommandID() for changed event");}
	public String getText()											{throw new IllegalArgumentException("Can't call getText() for changed event");}
	public int getMinPos()											{throw new IllegalArgumentException("Can't call getMinPos() for changed event");}
	public int getMaxPos()											{throw new IllegalArgumentException("Can't call getMaxPos() for changed event");}
	public int getLength()											{throw new IllegalArgumentException("Can't call getLength() for changed event");}
	public int getMinLine()											{throw new IllegalArgumentException("Can't call getMinLine() for changed event");}
	public int getMaxLine()											{throw new IllegalArgumentException("Can't call getMaxLine() for changed event");}
	public boolean isLeftToRight()							{throw new IllegalArgumentException("Can't call isLeftToRight() for changed event");}
}
