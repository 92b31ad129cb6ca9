package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

//
//	Notified with the result of a test once it has completed.
//
public interface TestCompletionObserver<TResult extends Result>
{
	/**
	 * Called once per TestCommandAdaptor.call with the result it returns, which may be a failure
	 * result.
	 */
	public void onTestComplete(TResult result);
}
