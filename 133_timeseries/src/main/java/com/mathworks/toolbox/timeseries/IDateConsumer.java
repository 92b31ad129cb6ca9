/*
 * Receiver for the date picked in a Calendar dialog.
 */
package com.mathworks.toolbox.timeseries;

import java.util.Date;

interface IDateConsumer{
	public void setDate(final Date val);
}
