/*
 * Static helpers for a Swing UI: color shading in HSB space, numeric string checks, read-only
 * instruction text, scroll panes, platform-dependent titled borders, centered modal dialogs, temp
 * file names and error popups. The dialog path runs configureDialog, then pack, then
 * setDialogLocation, then setVisible. getFrame lets error find a parent frame from any component.
 * No state is kept between calls.
 */
package com.mathworks.bde.util;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.text.NumberFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class BDEUtil
{
	
	/**
	 * cleanupMessage uses these two constants to turn carriage returns into line feeds.
	 */
	public final static char CARRIAGE = '\r';
	public final static char LINEFEED = '\n';
	
	public static Color darkenRGB(Color color)
	{
		// Default darkening scales brightness by 0.89; for example, brightness 0.5 becomes 0.445.
		return darkenRGB(color,0.89);
	}	
		
	public static Color darkenRGB(Color color, double factor)
	{
		float hsb[] = new float[3];
		int rgb;
		
		// Converting to HSB lets brightness change while hue and saturation stay fixed; new
		// Color(int) builds an opaque color, so the input alpha is not carried over.
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
		rgb = Color.HSBtoRGB(hsb[0], hsb[1], (float) (hsb[2]*factor));
		return new Color(rgb);
	}
	
	public static Color lightenRGB(Color color)
	{
		// Default lightening scales brightness by 1.11, capped at 1.0 below; brightness 0.95 gives
		// 1.0545, which is clamped to 1.0.
		return lightenRGB(color,1.11);
	}
	
	public static Color lightenRGB(Color color, double factor)
	{
		float hsb[] = new float[3];
		int rgb;
		
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
		rgb = Color.HSBtoRGB(hsb[0], hsb[1], (float) Math.min(1.0, hsb[2]*factor));
		return new Color(rgb);
	}
	
	/**
	 * Scales hue, saturation and brightness each by its own factor, so factors above 1 can lighten
	 * or shift the color despite the name.
	 */
	public static Color darkenRGB(Color color, double hueScaling, double satScaling, double valScaling)
	{
		float[] hsb = new float[3];
		int rgb;
		
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
		rgb = Color.HSBtoRGB((float)(hsb[0]*hueScaling),(float)(hsb[1]*satScaling), (float)(hsb[2]*valScaling));
		return new Color(rgb);
	}
	
	/**
	 * True when the string parses as a double with no fractional part: 3.0 and 7 pass, 3.5 fails,
	 * and any parse failure, including null, gives false.
	 */
	public static boolean isint(String s)
	{
		try
		{
			double d = str2double(s);
			
			// NaN fails this test because NaN never equals itself.
			if (Math.floor(d) != d)
				return false;
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}		
	}
	
	public static boolean isdouble(String s) 
	{
		try
		{
			str2double(s);
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}	
  
	/**
	 * Uses Java double syntax, so text such as 1e3 parses; bad text throws NumberFormatException,
	 * which isint and isdouble catch.
	 */
	public static double str2double(String s)
	{	
		return Double.valueOf(s).doubleValue();
	}
	
	/**
	 * Builds a word-wrapped, read-only text area that looks like a label.
	 */
	public static MJTextArea createInstructions(String text)
	{
		MJTextArea instructions;
		MJLabel labeledElement;
		
		instructions = new MJTextArea();
		
		instructions.setWrapStyleWord(true);
		instructions.setLineWrap(true);
		
		instructions.setText(text);
		
		// The label only supplies the look-and-feel background and font; its text is never shown.
		labeledElement = new MJLabel("temp");
		
		instructions.setBackground(labeledElement.getBackground());
		// Matching the selection color to the background hides selection highlighting, while
		// selected text stays black.
		instructions.setSelectionColor(labeledElement.getBackground());
		instructions.setSelectedTextColor(Color.black);
		instructions.setFont(labeledElement.getFont());
		instructions.setEditable(false);
		
		return instructions;
	}
	
    public static MJScrollPane createScrollPane(Component view)
    {
        MJScrollPane scrollPane = new MJScrollPane(view);
        
        scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
        // Shows the current look-and-feel window color behind a view smaller than the viewport.
        scrollPane.getViewport().setBackground( UIManager.getColor( "window" ) );
        
        return scrollPane;
    }
    
    public static TitledBorder createTitledBorder(String title)
    {
        // The classic Windows look and Linux get an explicit lowered etched border; elsewhere the
        // default titled border is used.
        if ((PlatformInfo.isWindows() && !PlatformInfo.useWindowsXPAppearance()) ||
            PlatformInfo.isLinux())
        {
            return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),title);
        }
        
        return BorderFactory.createTitledBorder(title);
    }
    
    /**
     * Same branching and result as createTitledBorder.
     */
    public static TitledBorder createLoweredTitledBorder(String title)
    {
        if ((PlatformInfo.isWindows() && !PlatformInfo.useWindowsXPAppearance()) ||
            PlatformInfo.isLinux())
        {
            return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),title);
        }
        
        return BorderFactory.createTitledBorder(title);
    }
    
	public static MJDialog showAsDialog(MJFrame parentFrame, String title, JComponent dialogComponent)
	{
		return showAsDialog(parentFrame, title, dialogComponent, true);
	}

	
	/**
	 * The dialog is modal, so with show true setVisible blocks until the dialog is closed, and the
	 * returned dialog is no longer showing.
	 */
	public static MJDialog showAsDialog(MJFrame parentFrame, String title, JComponent dialogComponent, boolean show)
	{
		MJDialog dialog = configureDialog(parentFrame, title, dialogComponent);
		
		// pack must come before positioning, since setDialogLocation reads the dialog's width and
		// height, which are zero before packing.
		dialog.pack();		
		setDialogLocation(parentFrame, dialog);
		dialog.setVisible(show);
		
		return dialog;
	}

	public static void setDialogLocation(MJFrame parentFrame, MJDialog dialog)
	{
		Point location = parentFrame.getLocation();
		Dimension size = parentFrame.getSize();
				
		// Centers the dialog over the parent frame in screen coordinates; the offset is negative
		// when the dialog is larger than the frame.
		dialog.setLocation(location.x + calculateLocation(size.width, dialog.getWidth()), location.y + calculateLocation(size.height, dialog.getHeight()));
	}
	
	private static MJDialog configureDialog(MJFrame parentFrame, String title, JComponent dialogComponent)
	{
		MJDialog dialog = new MJDialog(parentFrame, title, true);
		MJPanel dialogPanel = new MJPanel(new BorderLayout(0, 0));
				
		dialogPanel.add(dialogComponent, BorderLayout.CENTER);		
		dialog.getContentPane().add(dialogPanel);
		
		// Closing the dialog frees its resources rather than only hiding it.
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		return dialog;
	}	
		
	public static int calculateLocation(int parentValue, int dialogValue)
	{
		// Each half uses integer division: parent 800 and dialog 301 give 400 - 150 = 250.
		return parentValue/2 - dialogValue/2;
	}
	
	
	public static MJFrame getFrame(JComponent c)
	{
		// A component inside a dialog resolves to the dialog's owner frame; otherwise its window
		// is cast straight to MJFrame, and a component in no window gives null.
		Window w = SwingUtilities.windowForComponent(c);
		
		if (w instanceof MJDialog)
		{
			return getFrame((MJDialog)w);
		}
		else
		{
			return (MJFrame)w;
		}
	}
	
	public static MJFrame getFrame(MJDialog dialog)
	{	
		return (MJFrame)dialog.getOwner();
	}
	
	public static String getTempDir()
	{
		String tempdir = System.getProperty("java.io.tmpdir");
		// A separator is appended when missing, so names can be concatenated directly.
		if (!tempdir.endsWith(File.separator))
			tempdir += File.separator;			
		return tempdir;
	}
	
	
	public static String getTempName()
	{
		String tempname;		
		Calendar calendarStart, calendarEnd;
		NumberFormat formatter= NumberFormat.getInstance();
		double startValue, endValue;		
		
		
		calendarStart = Calendar.getInstance();
		// Seconds and milliseconds become hundredths within the minute: second 12 with millisecond
		// 345 gives 1200 + 34 = 1234.
		startValue = Math.floor(calendarStart.get(Calendar.SECOND) * 100.0 + calendarStart.get(Calendar.MILLISECOND) / 10);
		
		// Wait for the clock to advance to the next hundredth of a second so successive names differ
		do
		    {
			calendarEnd = Calendar.getInstance();
			endValue = Math.floor(calendarEnd.get(Calendar.SECOND) * 100.0 + calendarEnd.get(Calendar.MILLISECOND) / 10);
		    }			
		while (startValue == endValue);
		
	
		// The name is the temp directory, a fixed prefix, the minute as two digits, then the
		// hundredth count padded to four digits, so minute 5 and count 1235 give the prefix
		// followed by 051235.
		tempname = getTempDir() + "sbiotp"; 
			
		// Grouping is off, so a count such as 5999 prints without a separator.
		formatter.setGroupingUsed(false); 
		formatter.setMinimumIntegerDigits(2);
		tempname += formatter.format(calendarEnd.get(Calendar.MINUTE));
		
		formatter.setMinimumIntegerDigits(4);							    
		// endValue is a whole-valued double, so it prints without a fraction.
		tempname += formatter.format(endValue);
				
		return tempname;
	}
	
    public static void error(JComponent component, String title, String message)
    {
        // The parent frame comes from the component's window, so the popup is tied to that frame.
        MJOptionPane.showMessageDialog(getFrame(component), 
                cleanupMessage(message),
                title,
                MJOptionPane.ERROR_MESSAGE);
    }	
    
    public static String cleanupMessage(String message)
    {
        // Every carriage return is replaced, so a CR LF pair becomes two line feeds.
        return message.replace(CARRIAGE, LINEFEED);
    }
}
