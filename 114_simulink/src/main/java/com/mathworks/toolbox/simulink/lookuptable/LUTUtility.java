/*
 * Static helpers for the lookup-table dialog. They place components in a GridBagLayout container
 * with constraints filled in field by field, split a string into tokens, and run MATLAB commands
 * through one shared Matlab connection.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;
import java.util.Vector;

class LUTUtility
{
  /**
   * Shared by every call to runMatlabCommand.
   */
  public static Matlab fMatlab = new Matlab();
	private LUTUtility()
	{
	}

	public static void addComponent(Container container, Component c,
		int x, int y, double weightx, double weighty, int width, int height,
		int fill, Insets insets, int anchor)
	{
		// The cast throws ClassCastException when the container's layout is not a GridBagLayout,
		// so the container must already have one.
		GridBagLayout gbag = (GridBagLayout)container.getLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.fill = fill;
		gbc.insets = insets;
		gbc.anchor = anchor;
		container.add(c, gbc);
	}

	//Overloaded function to add component with padding
	public static void addComponent(Container container, Component c,
		int x, int y, double weightx, double weighty, int width, int height,
		int ipadx, int ipady, int fill, Insets insets, int anchor)
	{
		GridBagLayout gbag = (GridBagLayout)container.getLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		// ipadx and ipady grow the component's minimum size, while insets add space outside it.
		gbc.ipadx = ipadx;
		gbc.ipady = ipady;
		gbc.fill = fill;
		gbc.insets = insets;
		gbc.anchor = anchor;
		container.add(c, gbc);
	}

    /**
     * Delimiters are dropped and runs of them collapse. For example, tokenize("a,,b", ",") gives
     * {"a", "b"}, and an empty string gives an empty array.
     */
    public static String[] tokenize(String strTotal, String delims)
    {
        Vector vecTokens = new Vector();
        StringTokenizer stok = new StringTokenizer(strTotal, delims);

        while(stok.hasMoreTokens())
          vecTokens.addElement(stok.nextToken());

        String[] strRlDir = new String[vecTokens.size()];
        vecTokens.copyInto(strRlDir);
        return strRlDir;
    }

    public static void runMatlabCommand(final String command, final Object[] objs, final int flag, 
		final CompletionObserver ob) 
	{
		// With arguments, the command is called as a function with objs and flag. With null objs,
		// the command string is evaluated as is and flag is ignored.
		if (objs != null)
			fMatlab.fevalConsoleOutput(command, objs, flag, ob);
		else
			fMatlab.evalConsoleOutput(command, ob);
	}
}
