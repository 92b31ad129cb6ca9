/*
 * Bundles a trace's horizontal and vertical scale and offset, its samples, start time and sample
 * rate into public fields; the constructor stores each argument as given, keeping the caller's
 * data array rather than a copy.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.jmi.MatlabStructure;

public class TraceExportStructure implements MatlabStructure, AutoConvertStringToMatlabChar {
	public double horizontalScale;
	public double horizontalOffset;
	public double verticalScale;
	public double verticalOffset;
	public double[] data;
	public double t0;
	public double samplerate;
	
	public TraceExportStructure(double hScale, double hOffset, double vScale, double vOffset, double[] data, double t0, double samplerate)
	{
		this.horizontalScale=hScale;
		this.horizontalOffset=hOffset;
		this.verticalScale=vScale;
		this.verticalOffset=vOffset;
		this.data=data;
		this.t0=t0;
		this.samplerate=samplerate;
	}

}
