package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.table.EnumWithState;

/** Version of MWChoice which is easy to set up */
public class PMQuickChoice extends MWChoice
{
	/**
	 * Items will be the items in newItems plus any additional item which
	 * is in the Enum control
	 */
	public PMQuickChoice(String newItems[], String additionalItem)
	{
		super();
		boolean found = false;
		
		// additionalItem is appended only when it is absent from newItems, so it appears once and
		// can always be selected.
		for (int i = 0; i < newItems.length; i++)
		{
			add(newItems[i]);
			if (newItems[i].equals(additionalItem))
				found = true;
		}
		
		if (!found)
			add(additionalItem);

		select(additionalItem);
	}
	
	/** Quick set up of a choice and current item from an enum */
	public PMQuickChoice(EnumWithState enumControl)
	{
		this(enumControl.getAllStrings(), enumControl.getCurrentString());
	}
}
