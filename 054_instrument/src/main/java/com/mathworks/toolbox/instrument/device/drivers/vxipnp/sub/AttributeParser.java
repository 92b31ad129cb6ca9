package com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub;

import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverModel;

/**
 * Turns the attributes that a SubFileParser read into properties of a driver model.
 */
public interface AttributeParser {
	void parseAttributes(SubFileParser sfp, DriverModel dm);
}
