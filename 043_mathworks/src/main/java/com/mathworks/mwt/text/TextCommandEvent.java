/*
 * Delivers a text command's identifier to listeners. The constructor picks one of two event codes
 * from whether the command is primary and stores the identifier. Only getCommandID returns data;
 * every text, position, line and direction accessor throws IllegalArgumentException.
 */
package com.mathworks.mwt.text;

/**
 * An event sent to user-registered listeners for MWTextCommands.
 * Event ID/Commands: Command, AltCommand
 */
class TextCommandEvent extends MWTextEvent
{
	public TextCommandEvent(Object source, String id, boolean primaryCommand)
	{
		// A true flag passes code 4 to the superclass and false passes 5; the identifier is stored
		// the same way in both cases.
		super(source, primaryCommand ? 4 : 5);
		fText = id;
	}
//--------------------------------------------------------------------------------------------

	@Override
	public String getCommandID()			{return fText;}
	@Override
	public String getText()					{throw new IllegalArgumentException("Can't call getText() for command event");}
	@Override
	public int getMinPos()					{throw new IllegalArgumentException("Can't call getMinPos() for command event");}
	@Override
	public int getMaxPos()					{throw new IllegalArgumentException("Can't call getMaxPos() for command event");}
	@Override
	public int getLength()					{throw new IllegalArgumentException("Can't call getLength() for command event");}
	@Override
	public int getMinLine()					{throw new IllegalArgumentException("Can't call getMinLine() for command event");}
	@Override
	public int getMaxLine()					{throw new IllegalArgumentException("Can't call getMaxLine() for command event");}
	@Override
	public boolean isLeftToRight()			{throw new IllegalArgumentException("Can't call isLeftToRight() for command event");}

	private String fText;
}
