/*
 * Declares the string-valued property pairs of a working frame tree object. WorkingFrame copies
 * its fields in through the setters and back out through the getters, so each getter needs a
 * matching setter; even the show-port flag travels as a string, written by WorkingFrame as "true"
 * or "false".
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.TreeObject;

public interface WorkingFrameInterface extends TreeObject
{
	public String getPort();
	public void setPort(String newVal);

	public String getName();
	public void setName(String newVal);

	public String getPosition();
	public void setPosition(String newVal);

	public String getPositionOrigin();
	public void setPositionOrigin(String newVal);
	
	public String getPositionReference();
	public void setPositionReference(String newVal);
	
	public String getPositionUnits();
	public void setPositionUnits(String newVal);
	
	public String getOrientation();
	public void setOrientation(String newVal);
	
	public String getOrientationType();
	public void setOrientationType(String newVal);
	
	public String getOrientationUnits();
	public void setOrientationUnits(String  newVal);
	
	public String getOrientationFrame();
	public void setOrientationFrame(String newVal);
	
	public String getShowPort();
	public void setShowPort(String newVal);
}
