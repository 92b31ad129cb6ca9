package com.mathworks.mwswing;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsTreeUI;

import java.awt.AWTError;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.PopupMenuUI;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * One-time operations which should be performed before the various MathWorks Swing classes are used.  MathWorks Swing
 * code uses these features of the Java Swing libraries which can be set globally and are most conveniently set once at
 * startup time.
 */
public class MJStartup
{
	/**
	 * The single instance of the MathWorks Swing startup class.
	 */
	private static MJStartup sInstance = null;

	/**
	 * Performs the one-time setup, unless it has been done already.
	 */
	public static void init()
	{
		new MJStartup();
	}

	/**
	 * Only the first construction performs setup. Later constructions return at once and sInstance
	 * keeps referring to the first one.
	 */
	public MJStartup()
	{
		// Already have an instance
		if( sInstance != null )
		{
			return;
		}
		// Set the single instance
		sInstance = this;

		// Assistive technologies and mouse wheel redirection are set up only on Windows.
		if( PlatformInfo.isWindows() )
		{
			// Load any assistive technologies listed in accessibility.properties.
			loadAssistiveTechnologies();

			MouseWheelRedirector.setEnabled( true );
		}

		System.setProperty( "sun.awt.noerasebackground", "true" );

		// mathworks.WarnIfWrongThread property defaults to null (i.e., off). Set this to "true" to turn checking on.
		String warnIfWrongThread = System.getProperty( "mathworks.WarnIfWrongThread" );
		// If the property is absent, the threading-check setting is not touched. Any value other
		// than "true" (case ignored) turns checks off explicitly.
		if( warnIfWrongThread != null )
		{
			MJUtilities.setThreadingChecksEnabled( warnIfWrongThread.equalsIgnoreCase( "true" ) );
		}

		setLookAndFeel();

        // This must follow setLookAndFeel so that the popup created later gets that look and
        // feel's PopupMenuUI. The flag is set only if that UI is a BasicPopupMenuUI.
        doKeyHelperWorkaround();

        // Initialize our bare swing detection code.
        BareSwingDetector.init();
        
        // Ensure that the MKeyEventDispatcher is added to the keyboard focus
        // manager before anything else does.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addKeyEventDispatcher( new MKeyEventDispatcher() );

		// Use heavyweight popup menus by default.
		JPopupMenu.setDefaultLightWeightPopupEnabled( false );

		// Disable lightweight tool tips, except on the Macintosh.
		if( !PlatformInfo.isMacintosh() )
		{
			// The Macintosh keeps lightweight tool tips.
			ToolTipManager.sharedInstance().setLightWeightPopupEnabled( false );
		}

        // The delay is 10000 ms, so a tool tip stays for 10 seconds.
        ToolTipManager.sharedInstance().setDismissDelay( 10000 );
	}

	/**
	 * Set the desktop look and feel as the platform specific one for Windows and Macintosh, and MOTIF for X-Windows.
	 */
	private void setLookAndFeel()
	{
		// Only these four exceptions are caught. On any of them a message is printed, the previous
		// look and feel stays, and the tweaks below still run against it.
		try
		{
			// Install the look and feel
			if( PlatformInfo.isXWindows() )
			{
				setUnixLookAndFeel();
			}
			else
			{
				// Outside X Windows, the platform's own look and feel is used.
				UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
			}
		}
		catch( javax.swing.UnsupportedLookAndFeelException ue )
		{
			System.out.println( "Platform specific Look & Feel not supported." );
		}
		catch( IllegalAccessException ia )
		{
			System.out.println( "Platform Specific Look & Feel could not be accessed." );
		}
		catch( ClassNotFoundException cnf )
		{
			System.out.println( "Platform Specific Look & Feel could not be found." );
		}
		catch( InstantiationException ie )
		{
			System.out.println( "Platform Specific Look & Feel could not be instantiated." );
		}

		// Specific look and feel tweaks/workarounds.
		if( PlatformInfo.isMacintosh() )
		{
			// Place of pull down menubar specified here for MAC
			if( PlatformInfo.isVersion13() )
			{
				// The screen menu bar property is set only for this version; other versions get
				// the grow box instead.
				System.setProperty( "com.apple.macos.useScreenMenuBar", "true" );
			}
			else
			{
				// Show the grow box for indicating resize on frames.
				System.setProperty( "apple.awt.showGrowBox", "true" );
			}
		}

		// Startup code to handle look and feels for Windows systems running Look and Feels.
		if( PlatformInfo.isWindows() )
		{
			if( PlatformInfo.isVersion14() )
			{
				doPopupWorkaround();
			}

			if( PlatformInfo.isVersion13() )
			{
				// Change the sizes on the menu fonts to make it more pretty.
				FontUIResource menuFont = (FontUIResource)UIManager.get( "Menu.font" );
				// This assumes the "Menu.font" default is a FontUIResource.
				int menuFontSize = menuFont.getSize();

				// Only exactly 12 becomes 11, keeping the style; other sizes stay.
				if( menuFontSize == 12 )
				{
					menuFontSize = 11;
				}

				FontUIResource newMenuFont = new FontUIResource( "SansSerif", menuFont.getStyle(), menuFontSize );

				// The same font object is shared by all four menu keys.
				UIManager.put( "Menu.font", newMenuFont );
				UIManager.put( "MenuItem.font", newMenuFont );
				UIManager.put( "CheckBoxMenuItem.font", newMenuFont );
				UIManager.put( "RadioButtonMenuItem.font", newMenuFont );
			}

			// Avoid creating fonts that are not SansSerif
			if( PlatformInfo.isVersion15() )
			{
				// find all those defaults that might be 'Microsoft Sans Serif'
				Enumeration iter = UIManager.getDefaults().keys();

				// iterate over all keys
				while( iter.hasMoreElements() )
				{
					// Only FontUIResource values named exactly "Microsoft Sans Serif" are
					// replaced, keeping style and size; for example, bold 11 becomes SansSerif
					// bold 11. Other values are left as they are.
					Object key = iter.nextElement();
					Object defaultValue = UIManager.getDefaults().get(key);
					
					if (defaultValue instanceof FontUIResource)
					{
						Font fontToTest = (Font)defaultValue;
						
						// check for the problem font name
						// make a new one based on the key...
						if ("Microsoft Sans Serif".equals(fontToTest.getName()))
						{
							FontUIResource fontUIResource = new FontUIResource("SansSerif", fontToTest.getStyle(), fontToTest.getSize());
							UIManager.getDefaults().put(key, fontUIResource);
						}
					}
				}
			}

			// This runs after the 1.3 and 1.5 font steps and overrides their menu fonts. With a 12
			// point menu font, the 1.3 step gives 11, and this step turns it back to 12 in "MS UI
			// Gothic". Only size 11 is changed; other sizes are kept.
			if( Locale.getDefault().getLanguage().equals( Locale.JAPANESE.getLanguage() ) )
			{
				// Change the sizes on the menu fonts to make it more pretty.
				FontUIResource menuFont = (FontUIResource)UIManager.get( "Menu.font" );
				int menuFontSize = menuFont.getSize();

				if( menuFontSize == 11 )
				{
					menuFontSize = 12;
				}

				FontUIResource newMenuFont = new FontUIResource( "MS UI Gothic", menuFont.getStyle(), menuFontSize );

				UIManager.put( "Menu.font", newMenuFont );
				UIManager.put( "MenuItem.font", newMenuFont );
				UIManager.put( "CheckBoxMenuItem.font", newMenuFont );
				UIManager.put( "RadioButtonMenuItem.font", newMenuFont );
			}

			// Initialize the color tracker.
			trackSystemColors();

			// Updates all of the tree icons.
			updateTreeIcons();

			// Correct the borders on Windows XP. This is necessary as the LAF uses
			// the system color controlshadow which on XP can be the same color
			// as the menu background. This does however work on older Windows versions.
			if( PlatformInfo.useWindowsXPAppearance() )
			{
                // The matte border takes the controlShadow color as it is now. A later change
                // stored by SystemColorTracker does not reach this border.
                correctXPMenuBorders();
			}
			// In high contrast, the table scroll pane gets a 1 pixel border in the "windowBorder"
			// color, which must be a Color.
			if( MJUtilities.isHighContrast() )
			{
				UIManager.put( "Table.scrollPaneBorder", BorderFactory.createLineBorder( (Color)UIManager.get(
					"windowBorder" ), 1 ) );
			}
		}
		else if( UIManager.getLookAndFeel().getClass().getName().equals( "com.sun.java.swing.plaf.motif.MotifLookAndFeel" ) )
		{
			// Set several of the UI defaults for the Motif look and feel.
			Color controlColor;

			// && binds tighter than ||, so the X toolkit alone selects the gray. Otherwise the
			// control color must be red 110..120, green 155..165 and blue exactly 255; for example
			// (115, 160, 255) matches but (115, 160, 254) does not.
			if( ( SystemColor.control.getRed() >= 110 )
				&& ( SystemColor.control.getRed() <= 120 )
				&& ( SystemColor.control.getGreen() >= 155 )
				&& ( SystemColor.control.getGreen() <= 165 )
				&& ( SystemColor.control.getBlue() == 255 ) // New blue
				|| ( "sun.awt.X11.XToolkit".equals( Toolkit.getDefaultToolkit().getClass().getName() ) ) )
			{
				// A neutral gray replaces the blue control color or is used under the X toolkit.
				controlColor = new Color( 220, 220, 220 );
			}
			else
			{
				// Use the system control color if it is not the new MATLAB blue.
				controlColor = SystemColor.control;
			}

			Color controlShadowColor = new Color( 111, 111, 111 );

			Color controlHighlightColor = Color.white;
			Color controlDkShadowColor = Color.black;
			Color controlLtHighlightColor = Color.white;
			Color textColor = Color.white;

			Color textInactiveTextColor = SystemColor.textInactiveText;
			Color activeCaptionTextColor = SystemColor.activeCaptionText;
			Color activeCaptionBorderColor = SystemColor.activeCaption;

			Color inactiveCaptionTextColor = SystemColor.inactiveCaptionText;

			Color desktopColor = Color.white;
			// desktopColor, infoTextBackground and textBackgroundColor all end up white.
			Color infoTextBackground = desktopColor;
			Color listBackgroundColor = Color.white;

			Color textBackgroundColor = infoTextBackground;
			Color listItemSelectedBackgroundColor = Color.black;

			Color gridColor = Color.gray;
			Color controlLightShadowColor = new Color( 159, 159, 159 );

			UIManager.put( "Button.border",
				new BorderUIResource.CompoundBorderUIResource( new BasicBorders.ButtonBorder(
					controlShadowColor, controlHighlightColor, controlDkShadowColor, activeCaptionBorderColor ),
					new BasicBorders.MarginBorder() ) );
			UIManager.put( "ToggleButton.border",
				new BorderUIResource.CompoundBorderUIResource( new BasicBorders.ToggleButtonBorder(
					controlShadowColor, controlHighlightColor, controlDkShadowColor, activeCaptionBorderColor ),
					new BasicBorders.MarginBorder() ) );

			// Set the three button colors.
			UIManager.put( "Button.background", controlColor );
			UIManager.put( "Button.highlight", controlHighlightColor );
			// Button.shadow and controlShadow take the black dark-shadow color. The 111 gray is
			// used only for the borders and the tab and tree shadows.
			UIManager.put( "Button.shadow", controlDkShadowColor );

			// The remaining UIManager items are in alphabetical order.
			UIManager.put( "Button.select", controlLightShadowColor );
			UIManager.put( "CheckBox.background", controlColor );
			UIManager.put( "CheckBoxMenuItem.background", controlColor );
			UIManager.put( "CheckBoxMenuItem.selectionBackground", controlLightShadowColor );
			UIManager.put( "ColorChooser.background", controlColor );
			UIManager.put( "ComboBox.background", controlColor );
			UIManager.put( "ComboBox.control", controlColor );
			UIManager.put( "ComboBox.disabledBackground", controlColor );
			UIManager.put( "InternalFrame.activeTitleBackground", new Color( 25, 100, 140 ) );
			UIManager.put( "InternalFrame.inactiveTitleBackground", Color.lightGray );
			UIManager.put( "InternalFrame.activeTitleForeground", Color.white );
			UIManager.put( "InternalFrame.inactiveTitleForeground", Color.gray );
			// A JLabel lies directly on top of the background, therefore use that color.
			UIManager.put( "Label.background", controlColor );
			UIManager.put( "List.background", listBackgroundColor );
			UIManager.put( "List.selectionBackground", listItemSelectedBackgroundColor );
			UIManager.put( "List.selectionForeground", textColor );
			UIManager.put( "Menu.background", controlColor );
			UIManager.put( "Menu.selectionBackground", controlLightShadowColor );
			UIManager.put( "MenuBar.background", controlColor );
			UIManager.put( "MenuItem.background", controlColor );
			UIManager.put( "MenuItem.selectionBackground", controlLightShadowColor );
			UIManager.put( "OptionPane.background", controlColor );
			UIManager.put( "Panel.background", controlColor );
			UIManager.put( "PasswordField.background", textBackgroundColor );
			UIManager.put( "PopupMenu.background", controlColor );
			UIManager.put( "ProgressBar.background", controlColor );
			UIManager.put( "RadioButton.background", controlColor );
			UIManager.put( "RadioButtonMenuItem.background", controlColor );
			UIManager.put( "RadioButtonMenuItem.selectionBackground", controlLightShadowColor );
			UIManager.put( "ScrollBar.background", controlLightShadowColor );
			UIManager.put( "ScrollBar.foreground", controlColor );
			UIManager.put( "ScrollBar.thumb", controlColor );
			UIManager.put( "ScrollBar.thumbHighlight", controlHighlightColor );
			UIManager.put( "ScrollBar.thumbLightShadow", controlDkShadowColor );
			UIManager.put( "ScrollBar.track", controlLightShadowColor );
			UIManager.put( "ScrollPane.background", controlColor );
			UIManager.put( "Slider.background", controlLightShadowColor );
			UIManager.put( "Slider.foreground", controlColor );
			UIManager.put( "Slider.highlight", controlHighlightColor );
			UIManager.put( "Slider.shadow", controlDkShadowColor );
			UIManager.put( "SplitPane.background", controlColor );
			UIManager.put( "SplitPane.highlight", controlHighlightColor );
			UIManager.put( "SplitPane.shadow", controlDkShadowColor );
			UIManager.put( "SplitPane.darkShadow", controlDkShadowColor );
			UIManager.put( "TabbedPane.background", controlColor );
			UIManager.put( "TabbedPane.darkShadow", controlDkShadowColor );
			UIManager.put( "TabbedPane.highlight", controlHighlightColor );
			UIManager.put( "TabbedPane.lightHighlight", controlHighlightColor );
			UIManager.put( "TabbedPane.shadow", controlShadowColor );
			UIManager.put( "TabbedPane.unselectedTabBackground", controlColor );
			UIManager.put( "TabbedPane.unselectedTabHighlight", controlHighlightColor );
			UIManager.put( "TabbedPane.unselectedTabShadow", controlShadowColor );
			UIManager.put( "Table.background", listBackgroundColor );
			UIManager.put( "Table.focusCellBackground", listBackgroundColor );
			UIManager.put( "Table.gridColor", gridColor );
			UIManager.put( "Table.selectionBackground", listItemSelectedBackgroundColor );
			UIManager.put( "Table.selectionForeground", textColor );
			UIManager.put( "TableHeader.background", controlColor );
			UIManager.put( "TextArea.background", textBackgroundColor );
			UIManager.put( "TextField.background", textBackgroundColor );
			UIManager.put( "ToggleButton.background", controlColor );
			UIManager.put( "ToggleButton.select", controlLightShadowColor );
			UIManager.put( "ToolBar.background", controlColor );
			UIManager.put( "ToolBar.dockingBackground", controlColor );
			UIManager.put( "ToolBar.floatingBackground", controlColor );
			UIManager.put( "Tree.background", listBackgroundColor );
			UIManager.put( "Tree.iconBackground", controlColor );
			UIManager.put( "Tree.iconHighlight", controlHighlightColor );
			UIManager.put( "Tree.iconShadow", controlShadowColor );
			UIManager.put( "Tree.selectionBackground", listItemSelectedBackgroundColor );
			UIManager.put( "Tree.selectionForeground", textColor );
			UIManager.put( "Tree.textBackground", controlColor );
			UIManager.put( "Viewport.background", controlColor );
			UIManager.put( "activeCaption", activeCaptionBorderColor );
			UIManager.put( "activeCaptionBorder", activeCaptionBorderColor );
			UIManager.put( "activeCaptionText", activeCaptionTextColor );
			UIManager.put( "control", controlColor );
			UIManager.put( "controlHighlight", controlHighlightColor );
			UIManager.put( "controlLightShadow", controlLightShadowColor );
			UIManager.put( "controlLtHighlight", controlLtHighlightColor );
			UIManager.put( "controlShadow", controlDkShadowColor );
			// No "controlDkShadow".
			UIManager.put( "inactiveCaption", inactiveCaptionTextColor );
			UIManager.put( "inactiveCaptionBorder", inactiveCaptionTextColor );
			UIManager.put( "menu", controlColor );
			UIManager.put( "scrollbar", controlColor );
			UIManager.put( "text", textColor );
			UIManager.put( "textInactiveText", textInactiveTextColor );
			UIManager.put( "window", textBackgroundColor );
			UIManager.put( "windowBorder", infoTextBackground );

			// Put in the Windows 95 cursor keys method of navigating tree controls.
			InputMap inputMap = (InputMap)UIManager.get( "Tree.focusInputMap" );
			// This changes the shared Tree.focusInputMap, so every tree under this look and feel
			// gets these bindings. The default must be an InputMap.
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0 ), "selectChild" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_KP_RIGHT, 0 ), "selectChild" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0 ), "selectParent" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_KP_LEFT, 0 ), "selectParent" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), "selectPrevious" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_KP_UP, 0 ), "selectPrevious" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "selectNext" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_KP_DOWN, 0 ), "selectNext" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, 0 ), "scrollUpChangeSelection" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_DOWN, 0 ), "scrollDownChangeSelection" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_HOME, 0 ), "selectFirst" );
			inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_END, 0 ), "selectLast" );

			// Put in the windows style split pane.
			UIManager.put( "SplitPaneUI", "com.sun.java.swing.plaf.windows.WindowsSplitPaneUI" );
			// The divider is 6 pixels wide.
			UIManager.put( "SplitPane.dividerSize", new Integer( 6 ) );
			UIManager.put( "SplitPane.border", BasicBorders.getSplitPaneBorder() );
			UIManager.put( "SplitPaneDivider.border", BasicBorders.getSplitPaneDividerBorder() );

			// Put in our own file chooser UI for the Motif look and feel.
			UIManager.put( "FileChooserUI", "com.mathworks.mwswing.MMotifFileChooserUI" );
		}
	}

	/**
	 * Installs the JGoodies look and feel if enabled by a system property, otherwise Motif.
	 *
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UnsupportedLookAndFeelException
	 */
	private void setUnixLookAndFeel() throws ClassNotFoundException,
                                             InstantiationException,
                                             IllegalAccessException,
                                             UnsupportedLookAndFeelException
	{
		// Only the presence of the property is checked, so any value, even "false", enables
		// JGoodies.
		if( System.getProperty( "mathworks.jgoodies.enable" ) != null )
		{
			try
			{
				// Any Throwable from loading the theme or the look and feel falls back to Motif.
				// If Motif then fails, the exception goes to the caller's catches.
				PlasticTheme  theme = (PlasticTheme)Class.forName( 
					"com.mathworks.mwswing.JGoodiesTheme" ).newInstance();
				// The theme must be set before the look and feel is installed so that installation
				// uses it.
				Plastic3DLookAndFeel.setMyCurrentTheme(theme);

				UIManager.setLookAndFeel( "com.jgoodies.looks.plastic.Plastic3DLookAndFeel" );
			}
			catch(Throwable e)
			{
				System.out.println("Couldn't load Look and Feel: " + e.toString());
				UIManager.setLookAndFeel( "com.sun.java.swing.plaf.motif.MotifLookAndFeel" );
			}
		}
		else
		{
			UIManager.setLookAndFeel( "com.sun.java.swing.plaf.motif.MotifLookAndFeel" );
		}
	}
    
    private void correctXPMenuBorders()
    {
        UIManager.put( "PopupMenu.border", BorderFactory.createCompoundBorder( 
            BorderFactory.createMatteBorder( 1, 1, 1, 1, UIManager.getColor( "controlShadow" ) ), 
            BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) ) );
    }

	/**
	 * Read a properties file which contains any assistive technologies
	 * and instantiate them.
	 * <pre>
	 * For example:
	 * assistive_technologies=org.GNOME.Accessibility.AtkWrapper
	 * screen_magnifier_present=true
	 * </pre>
	 *
	 * If there is no 'accessibility.properties' file
	 *   then we don't do anything.
	 *
	 * If the Java system property 'javax.accessibility.screen_magnifier_present'
	 *  is set, then it overrides.
	 *
	 * @see javax.accessibility.Accessibility
	 */
	private static void loadAssistiveTechnologies()
	{
		final String separator = File.separator;
		final Properties properties = new Properties();

		// The file is read relative to the working directory. Any failure, including a missing
		// file, is ignored and leaves properties empty.
		AccessController.doPrivileged(
			new PrivilegedAction()
			{
				public Object run()
				{
					FileInputStream in = null;
					try
					{
						// Try to read from the properties file
						File file = new File( "accessibility.properties" );
						in = new FileInputStream( file );
						properties.load( in );
					}
					catch( Exception e )
					{
					}
					finally
					{
						if( in != null )
						{
							try
							{
								in.close();
							}
							catch( Exception e )
							{
							}
						}
					}
                    
					// If the system screen magnifier property is not set
					//   give it the value from the properties file.
					if( System.getProperty( "javax.accessibility.screen_magnifier_present" ) == null )
					{
						String magPresent = properties.getProperty( "screen_magnifier_present",
							null );
						if( magPresent != null )
						{
							System.setProperty( "javax.accessibility.screen_magnifier_present",
								magPresent );
						}
					}

					return null;
				} // run
			} ); // AccessController.doPrivileged

		// doPrivileged runs synchronously, so properties is already filled here.
		String at = properties.getProperty( "assistive_technologies", null );

		ClassLoader classLoader = ClassLoader.getSystemClassLoader();

		if( at != null )
		{
			// Names are split on spaces and commas, and empty tokens are skipped; for example,
			// "a.B, c.D" yields two classes.
			StringTokenizer parser = new StringTokenizer( at, " ," );
			while( parser.hasMoreTokens() )
			{
				final String atName = parser.nextToken();
				try
				{
					// Assistive technology will be either installed into the
					// package hierarchy of the user's current directory, or
					// into a directory specified in the CLASSPATH.
					Class atClass;
					// If there is no system class loader, the name is resolved with Class.forName
					// instead.
					if( classLoader != null )
					{
						atClass = classLoader.loadClass( atName );
					}
					else
					{
						atClass = Class.forName( atName );
					}
					// Only the side effects of construction matter; the instance is not kept.
					atClass.newInstance();
				}
				catch( ClassNotFoundException cnfe )
				{
					// Any failure for any listed name throws AWTError out of the constructor. The
					// remaining names, the look and feel and all later setup are then skipped, and
					// since sInstance is already set, constructing again will not retry.
					throw new AWTError( "Assistive Technology not found: " + atName );
				}
				catch( InstantiationException ie )
				{
					throw new AWTError( "Could not instantiate Assistive Technology: " + atName );
				}
				catch( IllegalAccessException iae )
				{
					throw new AWTError( "Could not access Assistive Technology: " + atName );
				}
				catch( Exception e )
				{
					throw new AWTError( "Error trying to install Assistive Technology: " + atName
						+ " " + e );
				}
			}
		}
	}

	/**
	 * Resets the shared popup factory to a new instance.
	 */
	private void doPopupWorkaround()
	{
		// This replaces the shared PopupFactory with a fresh default instance.
		PopupFactory.setSharedInstance( new PopupFactory() );
	}

	/**
	 * Marks the BasicPopupMenuUI menu keyboard helper as already installed, via reflection
	 * on its private static field "menuKeyboardHelperInstalled".
	 */
	private void doKeyHelperWorkaround()
	{
		// This runs on the event dispatch thread after the constructor has returned.
		SwingUtilities.invokeLater( new Runnable()
		{
            // Creating a JPopupMenu installs its UI, at which point the private
            //  flag can be set; any failure is ignored.
            public void run()
            {
                // The popup is created only so that setUI runs with the installed look and feel's
                // UI; the instance itself is discarded.
                new JPopupMenu()
                {
                    public void setUI( PopupMenuUI ui )
                    {
                        super.setUI( ui );
                        if( ui instanceof BasicPopupMenuUI )
                        {
                            Field helperInstalledField;
                            try
                            {
                                // The field is static, so the null target in setBoolean sets it
                                // for the whole class. Any failure, such as the field being
                                // absent, is swallowed and leaves the flag unchanged.
                                helperInstalledField = Class.forName( "javax.swing.plaf.basic.BasicPopupMenuUI" )
                                    .getDeclaredField( "menuKeyboardHelperInstalled" );
                                helperInstalledField.setAccessible( true );
                                helperInstalledField.setBoolean( null, true );
                            }
                            catch( Exception e ) {}
                        }
                    }
                };
            }
		} );
	}

	/**
	 *  Updates the expanded / collapsed icons to ones which contrast
	 *  with the background color of the tree. 
	 */
	private static void updateTreeIcons()
	{
		UIManager.put( "Tree.expandedIcon",
			new ContrastingExpandedIcon() );
		UIManager.put( "Tree.collapsedIcon",
			new ContrastingCollapsedIcon() );
	}
    
    /**
     * Add property listeners for the Windows 3D system color changes, so that
     *  the corresponding colors in UIManager are replaced when the system
     *  colors change.
     */
	private void trackSystemColors()
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		// One tracker serves all four properties and dispatches on the property name.
		SystemColorTracker sct = new SystemColorTracker();
		tk.addPropertyChangeListener( "win.3d.backgroundColor", sct );
		tk.addPropertyChangeListener( "win.3d.highlightColor", sct );
		tk.addPropertyChangeListener( "win.3d.lightColor", sct );
		tk.addPropertyChangeListener( "win.3d.shadowColor", sct );
	}


	/**
	 * Copies changed system colors into the UIManager defaults.
	 */
	static class SystemColorTracker implements PropertyChangeListener
	{
		/**
		 * A color is replaced only when its RGB, including alpha, differs. Each key read here must
		 * have a Color default in UIManager. A background change also refreshes textText and
		 * textInactiveText.
		 */
		public void propertyChange( PropertyChangeEvent pce )
		{
			String propName = pce.getPropertyName();

			if( propName.equals( "win.3d.backgroundColor" ) )
			{
				Color currentColor = UIManager.getColor( "control" );
				Color newColor = SystemColor.control;

				// Replace if not the same.
				if( currentColor.getRGB() != newColor.getRGB() )
				{
					UIManager.put( "control", newColor );
				}

				currentColor = UIManager.getColor( "textText" );
				newColor = SystemColor.textText;

				// Replace if not the same.
				if( currentColor.getRGB() != newColor.getRGB() )
				{
					UIManager.put( "textText", newColor );
				}

				currentColor = UIManager.getColor( "textInactiveText" );
				newColor = SystemColor.textInactiveText;

				// Replace if not the same.
				if( currentColor.getRGB() != newColor.getRGB() )
				{
					UIManager.put( "textInactiveText", newColor );
				}
			}
			else if( propName.equals( "win.3d.highlightColor" ) )
			{
				Color currentColor = UIManager.getColor( "controlLtHighlight" );
				Color newColor = SystemColor.controlLtHighlight;

				// Replace if not the same.
				if( currentColor.getRGB() != newColor.getRGB() )
				{
					UIManager.put( "controlLtHighlight", newColor );
				}
			}
			else if( propName.equals( "win.3d.lightColor" ) )
			{
				Color currentColor = UIManager.getColor( "controlHighlight" );
				Color newColor = SystemColor.controlHighlight;

				// Replace if not the same.
				if( currentColor.getRGB() != newColor.getRGB() )
				{
					UIManager.put( "controlHighlight", newColor );
				}
			}
			else if( propName.equals( "win.3d.shadowColor" ) )
			{
				Color currentColor = UIManager.getColor( "controlShadow" );
				Color newColor = SystemColor.controlShadow;

				// Replace if not the same.
				if( currentColor.getRGB() != newColor.getRGB() )
				{
					UIManager.put( "controlShadow", newColor );
				}

				currentColor = UIManager.getColor( "controlDkShadow" );
				newColor = SystemColor.controlDkShadow;

				// Replace if not the same.
				if( currentColor.getRGB() != newColor.getRGB() )
				{
					UIManager.put( "controlDkShadow", newColor );
				}
			}
		}
	}
	
    /**
     * Expanded icon which is drawn using contrasting colors on dark backgrounds
     *  when the Windows XP appearance is not in effect. 
     */
    private static class ContrastingExpandedIcon extends WindowsTreeUI.ExpandedIcon
    {
        public void paintIcon( Component c, Graphics g, int x, int y )
        {
            // The Windows XP appearance keeps the default icon.
            if( PlatformInfo.useWindowsXPAppearance() || !isDark( c.getBackground() ) )
            {
                super.paintIcon( c, g, x, y );
            }
            else
            {
                g.setColor( c.getBackground() );
                // The fill covers 8x8 pixels, inside the 9x9 outline drawn by drawRect with width
                // SIZE - 1 = 8.
                g.fillRect( x, y, SIZE - 1, SIZE - 1 );
                g.setColor( Color.gray );
                g.drawRect( x, y, SIZE - 1, SIZE - 1 );
                g.setColor( Color.white );
                // With SIZE 9, this horizontal bar runs from x+2 to x+6 at y+4.
                g.drawLine( x + 2, y + HALF_SIZE, x
                    + SIZE - 3, y + HALF_SIZE );
            }
        }
    }
    
    /**
     * Collapsed icon which is drawn using contrasting colors on dark backgrounds
     *  when the Windows XP appearance is not in effect.
     */
    private static class ContrastingCollapsedIcon extends WindowsTreeUI.CollapsedIcon
    {
        public void paintIcon( Component c, Graphics g, int x, int y )
        {
            // The Windows XP appearance keeps the default icon.
            if( PlatformInfo.useWindowsXPAppearance() || !isDark( c.getBackground() ) )
            {
                super.paintIcon( c, g, x, y );
            }
            else
            {
                g.setColor( c.getBackground() );
                g.fillRect( x, y, SIZE - 1, SIZE - 1 );
                g.setColor( Color.gray );
                g.drawRect( x, y, SIZE - 1, SIZE - 1 );
                g.setColor( Color.white );
                g.drawLine( x + 2, y + HALF_SIZE, x
                    + SIZE - 3, y + HALF_SIZE );
                // This vertical bar runs from y+2 to y+6 at x+4 and crosses the horizontal one to
                // form a plus.
                g.drawLine( x + HALF_SIZE, y + 2, x
                    + HALF_SIZE, y + SIZE - 3 );
            }
        }      
    }

    /**
     * Returns true if the color parameter passed in can be considered to
     *  be dark. 
     *
     * @param color the Color which needs testing.
     * @return true if not bright.
     */
    private static boolean isDark( Color color )
    {           
        // All three channels must be below 128; for example, (100, 100, 200) is not dark.
        return ( ( color.getRed() < 128 )
                 && ( color.getGreen() < 128 )
                 && ( color.getBlue() < 128 ) );
    }
    
    /** Dimensions of the icons */
    private static final int SIZE = 9;
    /**
     * Integer division gives 9 / 2 = 4, the center pixel of a 9 pixel icon.
     */
    private static final int HALF_SIZE = SIZE / 2;
}
