/*
 * Evaluates its label text as MATLAB code through one MatlabMCR shared by all instances.
 */
package com.mathworks.bde.actions;

import com.mathworks.jmi.MatlabMCR;

import java.awt.event.ActionEvent;

public class MAction extends BDEAbstractAction {
	private static MatlabMCR mcr = new MatlabMCR();
	/**
	 * Shared busy flag; a call that arrives while any instance is evaluating is dropped, not
	 * queued.
	 */
	private static boolean alreadyBusy = false;
	private final String mCode;

	public MAction(String mCode) {
		super(mCode, "playback_play.gif", null);
		this.mCode = mCode;
	}

	public void actionPerformed(ActionEvent e) {		
		if (!alreadyBusy) {
			alreadyBusy = true;
			try {
				mcr.eval(mCode);
			} catch (Exception exp) {
                                exp.printStackTrace();
			}
			alreadyBusy = false;
		}
	}
}
