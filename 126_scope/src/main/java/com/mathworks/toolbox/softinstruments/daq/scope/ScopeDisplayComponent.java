/*
 * Declares what each component placed in a ScopeDisplay must provide: taking its owning display,
 * painting from geometry passed in by the caller, answering over, hit and move requests at pixel
 * coordinates, autoscaling, and building label strings from double arrays of hit data. Selection,
 * hit and difference state are pushed in through setSelected, isHit and drawDifference.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

// ScopeDisplayComponent.java: defines the interface for a component that goes
// into a ScopeDisplay

public interface ScopeDisplayComponent
{
	public void setDisplay(ScopeDisplay display);
	public void paint(Graphics graphics, Insets insets, Dimension displaySize, int verticalPixelOffset, int displayToDataTipOffset, int labelMoveableX, int labelHeight, int dataWidth);
	public boolean over(int x, int y);
	public void move(int x, int y);
	public boolean isMoveable();
	public void setSelected(boolean selected);
	public JLabel getLabelForDisplay();
	public void autoscale(int labelHeight);
	public boolean autoscaleable();
	public void intervalChanged(Interval interval);
	public boolean hit(int mouseX, int mouseY, double[] hitData, int labelHeight);
	public String getHitLabel(double[] hitData, String hitLabelString);
	public void isHit(boolean hitState, double[] hitData);
	public void drawDifference(boolean on, double[] hitData);
	public String getDifLabel(double[] hitData1, double[] hitData2, String difLabelString);
	public void setShowTriggerInfo(int labelHeight, int yMoveableLabelPos);
	public void reset();
}
