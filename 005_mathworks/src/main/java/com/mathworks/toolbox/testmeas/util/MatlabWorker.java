package com.mathworks.toolbox.testmeas.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;

import javax.swing.SwingUtilities;

/**
 * Worker that runs work on the MATLAB thread and then
 * informs another thread (the GUI thread or a new thread) when work is finished.
 *
 */
public abstract class MatlabWorker {
	/**
	 * Pass USE_NEW_THREAD (false) to run finished() on a new thread instead of the AWT event
	 * thread.
	 */
	public static final boolean USE_AWT_THREAD = true;
	public static final boolean USE_NEW_THREAD = !USE_AWT_THREAD;
	
	private Runnable doConstruct;

	/**
	 * Performs the work. Called on the MATLAB thread.
	 */
	public abstract void construct ();	

	/**
	 * Called on the awt-event-dispatching thread (or in its own thread)
	 * AFTER the <code>construct</code> method has returned (is finished).
	 */
	public void finished() {}

	public MatlabWorker() {
		this (USE_AWT_THREAD);
	}

	/**
	 * Prepares the work. Once <code>start</code> is called, <code>construct</code>
	 * runs on the MATLAB thread. When <code>construct ()</code> returns,
	 * <code>finished()</code> is called on the AWT event thread if
	 * <code>useAWTThread</code> is true, otherwise on a new thread.
	 */
	public MatlabWorker (final boolean useAWTThread) {
		// Exceptions from finished() are printed and not propagated to the event queue or the
		// thread.
		final Runnable doFinished = new Runnable() {
			public void run () {
			try{
					finished();
				}catch (Exception e) {
					e.printStackTrace ();
				}
			}
		};

		doConstruct = new Runnable() {
			public void run () {
				// finished() is scheduled only after construct() returns normally. If construct()
				// throws, finished() never runs.
				construct();
				if (useAWTThread)
					SwingUtilities.invokeLater (doFinished);
				else {
					Thread t = new Thread (doFinished);
					t.setPriority(Thread.NORM_PRIORITY);
					t.start();
				}
			}
		};
	}

	public void start () {
		// On the MATLAB thread this runs synchronously, so construct() completes before start()
		// returns.
		if (NativeMatlab.nativeIsMatlabThread ())
			doConstruct.run();
		else
			Matlab.whenMatlabReady (doConstruct);
	}
}
