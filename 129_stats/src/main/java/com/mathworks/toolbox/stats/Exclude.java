package com.mathworks.toolbox.stats;

import java.awt.BorderLayout;
import java.awt.Container;

public class Exclude extends DFFrame {

	/**
	 * Null whenever no Exclude window is open. dispose resets it.
	 */
	private static Exclude sExclude = null;
	/**
	 * the exclude panel.
	 */
	private static ExcludePanel sExcludePanel = null;
	/**
	 * The DistributionFitting object.
	 */
	private DistributionFitting df;

	/*
	 * Starts the exclude tool for Distribution Fitting.
	 * <br><code>Exclude.showExclude();</code><br>
	 */
	public static void showExclude() {
		// An existing window is reused and only brought to the front.
		if (sExclude == null) {
			sExclude = new Exclude();
		}
		sExclude.show();
		sExclude.toFront();
	}

	/*
	 * @description Returns an instance of the exclude dialog.
	 */
	public static Exclude getExclude() { 
		return sExclude; 
	}

	/*
	 * @description Returns an instance of the exclude panel.
	 */
	public static ExcludePanel getExcludePanel() { 
		return sExcludePanel; 
	}

	/**
	 * Exclude dialog, main functionality here will be select the values for exclusion.
	 */
	private Exclude() {
		// Replaced on each construction and not cleared by dispose, so getExcludePanel can return
		// the panel of a closed window.
		sExcludePanel = new ExcludePanel();
		df = DistributionFitting.getDistributionFitting();

		setTitle(df.getString("title.exclude"));
		setName("Exclude");

		Container dialogContent = getContentPane();
		dialogContent.add(sExcludePanel, BorderLayout.CENTER);

		pack();
		center();
	}

	public void dispose() {
		super.dispose();
		// Clearing the static makes the next showExclude build a new window.
		sExclude = null;
	}
}
