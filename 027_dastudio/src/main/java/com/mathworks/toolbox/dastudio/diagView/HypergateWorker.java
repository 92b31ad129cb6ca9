/*
 * Worker whose construct step calls hypergate on the viewer object reached through the text
 * handler's window.
 */
package com.mathworks.toolbox.dastudio.diagView;

class HypergateWorker extends MatlabWorker
{
	private final TextHandler handler;

	HypergateWorker(TextHandler handler) 
	{
		this.handler = handler;
	}

	public Object construct() 
	{
		handler.window.viewerUDD.hypergate();
		return new Boolean(true);
	}
}
