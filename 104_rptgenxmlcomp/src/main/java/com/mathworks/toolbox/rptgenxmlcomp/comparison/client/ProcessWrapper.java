/*
 * Tracks whether a child process is running by blocking a daemon thread on waitFor and recording
 * the exit value when it ends.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

public final class ProcessWrapper
{
	private final Process fProcess;
	
	private volatile boolean fAlive;
	
	/**
	 * Stays 999 until the process ends; volatile so readers see the watcher thread's write.
	 */
	private volatile int fExitValue = 999;
	
	public ProcessWrapper(Process process)
	{
		fProcess = process;
		fAlive = true;
		
		final Thread processWrapperThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					fExitValue = fProcess.waitFor();
					fAlive = false;
				}
				catch (InterruptedException e)
				{
					// An interrupt leaves fAlive true and the exit value at 999.
					System.out.println("Exception while waiting for process: " + e);
				}
			}
		}, "RPTGEN Wrapper");
		
		processWrapperThread.setDaemon(true);
		processWrapperThread.start();
	}
	
	public boolean isAlive()
	{
		return fAlive;
	}
	
	public Process getProcess()
	{
		return fProcess;
	}
	
	public int getExitValue()
	{
		return fExitValue;
	}
}
