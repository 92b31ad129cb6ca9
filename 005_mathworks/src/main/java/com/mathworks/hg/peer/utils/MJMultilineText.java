/*
 * Text pane that shows centered, optionally wrapped text, using its own styled document and one
 * named style. On Windows, setFont and addNotify both adjust that style's space below each line so
 * the line height follows the native text metric. When the pane is disabled, its foreground
 * switches to the disabled color, and fFgColor holds the enabled-state color until it is enabled
 * again.
 */
package com.mathworks.hg.peer.utils;

import com.mathworks.hg.peer.WindowsTextMetric;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class MJMultilineText extends MJTextPane
{
    Style fTextStyle = null;
    DefaultStyledDocument doc = null;
    /**
     * The color restored when the pane is enabled again; setForeground updates it while the pane
     * is disabled.
     */
    Color fFgColor;
    
    public MJMultilineText(String text, boolean wrap)
    {
	assert(SwingUtilities.isEventDispatchThread());

	StyleContext sc = new StyleContext();
	doc = new DefaultStyledDocument(sc);
	setDocument(doc);
    
	// Each instance has its own StyleContext, so changing this style affects only this pane.
	fTextStyle = sc.addStyle("MultilineLabelStyle", sc.getStyle("default"));
	StyleConstants.setAlignment(fTextStyle, StyleConstants.ALIGN_CENTER);
	doc.setLogicalStyle(0, fTextStyle);
    
	setText(text);
	setWrapping(wrap);
    
	fFgColor = getForeground();
    }
    
    public void setFont(Font f)
    {
	super.setFont(f);
	makeLeadingMatchNative(f);
    }
    
	/**
	 * fTextStyle is null if setFont runs before the constructor assigns it, for example from the
	 * superclass constructor; the adjustment is then skipped.
	 */
	private void makeLeadingMatchNative(Font f)
	{
		// Java spaces lines by max ascent + max descent + leading, which can
		// differ from the native Windows text height. A negative space below
		// each line makes up the difference.
		if (PlatformInfo.isWindows() && (fTextStyle != null) && (f != null))
		{
			// If an IllegalStateException is thrown, the line spacing is left unchanged.
			try	{
				// Make a metric for the current font of the label
				WindowsTextMetric wtm = new WindowsTextMetric(NativeJava.hWndFromComponent(this), f);
				FontMetrics fm = getFontMetrics(f);
				// For example, ascent 12 + descent 4 + leading 1 = 17, against a native height of
				// 15, gives extra 2 and a space below of -2.
				int extra = fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading() - wtm.tmHeight();
				StyleConstants.setSpaceBelow(fTextStyle, -extra);
			} catch (IllegalStateException e) {}
		}
	}
	
	public void addNotify()
	{
		super.addNotify();
		// Runs the adjustment again once the pane is attached, using its current font.
		makeLeadingMatchNative(getFont());
	}

	
	public MJMultilineText(String text)
	{
	    this(text, true);
	}
	
	public MJMultilineText(boolean wrap)
	{
	    this("", wrap);
	}
	
	public MJMultilineText()
	{
	    this("", true);
	}

	public void setHorizontalAlignment(int align)
	{
	    // The value goes straight to StyleConstants, so it must be one of its alignment constants.
	    StyleConstants.setAlignment(fTextStyle, align);
	    doc.setLogicalStyle(0, fTextStyle);
	}
	
	public void setEnabled(boolean enabled)
	{
		// only swap colours on an actual state change
		if (enabled != isEnabled())
		{
			if (enabled)
			{
				super.setForeground(fFgColor);
			}
			else
			{
				// The color is saved before it is replaced, so a later enable can restore it.
				fFgColor = getForeground();
				super.setForeground(getDisabledTextColor());
			}
		}
		
		// This call comes after the swap so that isEnabled() above still reports the old state.
		super.setEnabled(enabled);
	}
	
	/**
	 * While the pane is disabled, only the stored color changes. For example, setForeground(red)
	 * followed by setEnabled(true) shows red.
	 */
	public void setForeground(Color fg)
	{
		if (isEnabled())
			super.setForeground(fg);
		else
			fFgColor = fg;
	}
}
