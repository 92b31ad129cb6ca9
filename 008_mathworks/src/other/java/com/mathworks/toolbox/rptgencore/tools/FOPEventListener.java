/*
 * Relays FOP processing events to the report generation display as text messages. Each message
 * carries a severity prefix and an integer level, where lower numbers mean more severe.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import org.apache.fop.events.Event;
import org.apache.fop.events.EventFormatter;
import org.apache.fop.events.EventListener;
import org.apache.fop.events.model.EventSeverity;

public class FOPEventListener implements EventListener {
	private static final int FATAL_ERROR = 1;
	private static final int ERROR = 2;
	private static final int WARNING = 3;
	private static final int INFO = 4;
	private static final int LOW_LEVEL = 5;
	private static final int ALL = 6;

	/**
	 * EventFormatter turns the event's parameters into readable text.
	 */
	public void processEvent(Event event) {
		String msg =
			EventFormatter.format(event);

		EventSeverity sev = event.getSeverity();

		if (sev == EventSeverity.INFO){
			GenerationDisplayClient.staticAddMessage(
				"INFO: " + msg, ALL);
		}else if (sev == EventSeverity.WARN){
			// Warnings go out at LOW_LEVEL (5) and info at ALL (6).
			GenerationDisplayClient.staticAddMessage(
				"WARN: " + msg, LOW_LEVEL);
		}else if (sev == EventSeverity.ERROR){
			GenerationDisplayClient.staticAddMessage(
				"ERROR: " + msg, ERROR);
		}else if (sev == EventSeverity.FATAL){
			GenerationDisplayClient.staticAddMessage(
				"FATAL: " + msg, FATAL_ERROR);
		}else{
			// Any other severity fails the assertion when assertions are enabled; otherwise the
			// event posts nothing.
			assert (false);
		}

	}
}
