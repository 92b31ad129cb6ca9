package com.mathworks.toolbox.rptgencore.ooxwriter;

/**
 * An interface for character formatting properties. This interface is
 * implemented by CharacterStyle.
 * 
 * 
 */
public interface CharacterFormat {

	void setColor(String colorSpec);

	String getColor();

	/**
	 * In CharacterStyle, null means no bold setting along the whole base-style chain.
	 */
	String getBoldSpec();
}
