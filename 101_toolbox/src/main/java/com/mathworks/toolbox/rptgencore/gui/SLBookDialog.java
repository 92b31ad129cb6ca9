package com.mathworks.toolbox.rptgencore.gui;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This file defines a Swing dialog that hosts system loop-specific
 * generation controls.
 */
public class SLBookDialog extends MJPanel implements CompletionObserver
{
	// Bundle for handling language differences
	private static ResourceBundle sRes = ResourceBundle.getBundle(
		"com.mathworks.toolbox.rptgencore.gui.resources.RES_SLBook");

	/**
	 * One Matlab instance is shared by all dialogs.
	 */
	private static Matlab fMatlab = new Matlab();

	private MJPanel fPanelCard = new MJPanel( new CardLayout(0,0) );

	private static final String MODE_SETUP = "Book Options";
	private static final String MODE_RUN = "Creating Book";

	private static final int BMODE_GENERATE = 0;
	private static final int BMODE_OPTIONS = 1;
	private static final int BMODE_STOP = 2;

	//The current system or chart
	private String fCurrSys = "";
	private int fStateflowID = 0;

	private static final transient int DIALOG_OFFSET = 50;

	//--------- UI COMPONENTS, OPTIONS CARD ----------

	//A check-box for overwrite/increment options for fileIO m
	private MJCheckBox fIsIncrementFilename = new MJCheckBox(sRes.getString("rptgen.coutline.isIncrement"));   // Overwrite or Increment

	//a Button grouping for specific Directory vs. Current Directory
	private ButtonGroup fDirectoryName = new ButtonGroup();

	//Radio buttons for Current Directory or Specific Directory
	private MJRadioButton fDirCurrent = new MJRadioButton(sRes.getString("rptgen.coutline.dir.pwd"));  //Generate to current Dir
	private MJRadioButton fDirTempdir = new MJRadioButton(sRes.getString("rptgen.coutline.dir.tempdir"));  //Generate to temp directory
	private MJRadioButton fDirOther = new MJRadioButton(sRes.getString("rptgen.coutline.dir.manual")); //Generate to specific Dir
	private MJTextField fDirOtherString; //Textfield for specific Dir

	//Check-boxes for masked subsystems and the system library
	private MJCheckBox fIsMask = new MJCheckBox(sRes.getString("slbook.isMask"));
	private MJCheckBox fIsLibrary = new MJCheckBox(sRes.getString("slbook.isLibrary"));

	//A button group for system loop type
	private ButtonGroup fSysLoopType = new ButtonGroup();

	//Radio buttons for system loop type
	private MJRadioButton fSysLoopCurrent = new MJRadioButton(
		sRes.getString("rptgen_sl.csl_mdl_loop.current"));
	private MJRadioButton fSysLoopCurrentAbove = new MJRadioButton(
		sRes.getString("rptgen_sl.csl_mdl_loop.currentAbove"));
	private MJRadioButton fSysLoopCurrentBelow = new MJRadioButton(
		sRes.getString("rptgen_sl.csl_mdl_loop.currentBelow"));
	private MJRadioButton fSysLoopAll = new MJRadioButton(
		sRes.getString("rptgen_sl.csl_mdl_loop.all"));

	//Buttons at the bottom
	private GenerateButton fButtonGenerate = new GenerateButton();
	private MJButton fButtonCancel = new MJButton(sRes.getString("rptgen.cancel"));
	private MJButton fButtonHelp = new MJButton(sRes.getString("rptgen.help"));

	//--------- RUN CARD ------------------------------------------------
	private GenerationMessageList fMessageList =
		new GenerationMessageList()
		{
			protected String useFilterPersistenceKey()
			{
				// Keeps this list's filter setting separate from other message lists.
				return "slbook.messagelist.filter";
			}
		};

	/**
	 * The constructor creates all the necessary components,
	 * to be populated later for a specific chart.
	 */
	public SLBookDialog()
	{
		super(new BorderLayout(5,5));

		add(fPanelCard, BorderLayout.CENTER);

		//Buttons
		JPanel buttonPanel = new MJPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
		add(buttonPanel, BorderLayout.SOUTH);

		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(fButtonGenerate);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(fButtonCancel);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(fButtonHelp);

		fButtonCancel.setMnemonic(KeyEvent.VK_C);
		fButtonCancel.setToolTipText(sRes.getString("rptgen.cancel.prompt"));
		fButtonCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					doClose();
				}
			});

		fButtonHelp.setMnemonic(KeyEvent.VK_H);
		fButtonHelp.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					viewHelp();
				}
			});

		// The run card is added first, so CardLayout would show it by default; the constructor
		// ends by switching to the setup card.
		fPanelCard.add(MODE_RUN, fMessageList);

		/************ MODE_SETUP: Options Card ******************************************************/
		MJPanel setupPanel = new MJPanel(new BorderLayout(5, 5));
		fPanelCard.add(MODE_SETUP, setupPanel);

		//Filename Panel
		MJPanel fullFilePanel = new MJPanel(new BorderLayout(5, 5));
		fullFilePanel.setBorder(BorderFactory.createTitledBorder(
								BorderFactory.createEtchedBorder(),
								sRes.getString("rptgen.filename")));
		setupPanel.add(fullFilePanel, BorderLayout.NORTH);

		MJPanel filePanel = new MJPanel(new BorderLayout(5, 5));
		fullFilePanel.add(filePanel, BorderLayout.NORTH);

//		Generate directory options
		MJPanel labelDirPanel = new MJPanel(new GridLayout(3, 1));
		filePanel.add(labelDirPanel, BorderLayout.WEST);

		final MJLabel dirLbl = new MJLabel(sRes.getString("rptgen.directory"));
		dirLbl.setVerticalAlignment(SwingConstants.CENTER);
		labelDirPanel.add(dirLbl);
		// Empty panels fill the 3-row grid, so the label sits in the first row next to the first
		// radio button.
		labelDirPanel.add(new MJPanel());
		labelDirPanel.add(new MJPanel());

		MJPanel optionDirPanel = new MJPanel(new GridLayout(3, 1));
		filePanel.add(optionDirPanel, BorderLayout.CENTER);

		optionDirPanel.add(fDirCurrent);
		optionDirPanel.add(fDirTempdir);

		MJPanel dirPanel2 = new MJPanel(new BorderLayout());
		optionDirPanel.add(dirPanel2);
		dirPanel2.add(fDirOther, BorderLayout.WEST);

		fDirOtherString = new MJTextField(System.getProperty("user.dir"));
		// Any typing or deletion in the field selects the "other" radio button. The initial text
		// is set before this listener is added, so it does not change the selection.
		fDirOtherString.getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e)
				{
					fDirOther.setSelected(true);
				}

				public void removeUpdate(DocumentEvent e)
				{
					fDirOther.setSelected(true);
				}

				public void changedUpdate(DocumentEvent e)
				{
				}
			});

		dirPanel2.add(fDirOtherString, BorderLayout.CENTER);

		fDirectoryName.add(fDirCurrent);
		fDirectoryName.add(fDirTempdir);
		fDirectoryName.add(fDirOther);
		// The temp directory is the default, and it is chosen after the listener so the default
		// stays in effect.
		fDirTempdir.setSelected(true);

		//CheckBox for overwrite or increment file
		fullFilePanel.add(fIsIncrementFilename, BorderLayout.SOUTH);

		//System loop type
		MJPanel loopPanel = new MJPanel(new BorderLayout());
		loopPanel.setBorder(BorderFactory.createTitledBorder(
								BorderFactory.createEtchedBorder(),
								sRes.getString("rptgen_sl.csl_mdl_loop.prompt")));
		setupPanel.add(loopPanel, BorderLayout.CENTER);

		// This grid and the icon grid below are both 1x4, so each icon lines up under its radio
		// button; the add order must match.
		MJPanel loopRadioPanel = new MJPanel(new GridLayout(1, 4, 5, 5));
		loopPanel.add(loopRadioPanel, BorderLayout.NORTH);

		loopRadioPanel.add(fSysLoopCurrent);
		loopRadioPanel.add(fSysLoopCurrentAbove);
		loopRadioPanel.add(fSysLoopCurrentBelow);
		loopRadioPanel.add(fSysLoopAll);

		fSysLoopCurrent.addActionListener(new LibraryMaskEnabler());
		fSysLoopCurrentAbove.addActionListener(new LibraryMaskEnabler());
		fSysLoopCurrentBelow.addActionListener(new LibraryMaskEnabler());
		fSysLoopAll.addActionListener(new LibraryMaskEnabler());

		fSysLoopType.add(fSysLoopCurrent);
		fSysLoopType.add(fSysLoopCurrentAbove);
		fSysLoopType.add(fSysLoopCurrentBelow);
		fSysLoopType.add(fSysLoopAll);
		fSysLoopCurrent.setSelected(true);
		// Matches the default "current" selection, under which mask and library do not apply.
		enableLibraryMask(false);

		MJPanel loopIconPanel = new MJPanel(new GridLayout(1, 4, 5, 5));
		loopPanel.add(loopIconPanel, BorderLayout.CENTER);

		//Icons
		loopIconPanel.add(makeIcon("resources/IconCurrent.gif"));
		// Icons are added in the same order as the radio buttons above.
		loopIconPanel.add(makeIcon("resources/IconCurrentAbove.gif"));
		loopIconPanel.add(makeIcon("resources/IconCurrentBelow.gif"));
		loopIconPanel.add(makeIcon("resources/IconAll.gif"));

		//CheckBoxes for masks and library
		MJPanel maskPanel = new MJPanel(new GridLayout(1,2));
		loopPanel.add(maskPanel, BorderLayout.SOUTH);

		//Check if Masked, Library or Both
		maskPanel.add(fIsMask);
		maskPanel.add(fIsLibrary);

		//Show Current Card
		etShowCard(MODE_SETUP);
	}//end constructor SLBookDialog()

	/** Return the value of the fCurrSys property. */
	public String getCurrentSystem()
	{
		return fCurrSys;
	}

	/**
	* Specify the system from which this dialog will generate.
	* Causes dialog to be populated and made visible.
	*/
	public void setCurrentSystem(final String newSys, final int xpos, final int ypos)
	{
		// A chart ID of 0 means a system, not a chart.
		setCurrentChart(newSys, 0, xpos, ypos);
	}

	/**
	* Specify the chart from which this dialog will generate.
	* Causes dialog to be populated and made visible.
	*/
	public void setCurrentChart(final String newSys, final int newCID, final int xpos, final int ypos)
	{
		fCurrSys = newSys;
		fStateflowID = newCID;

		if (SwingUtilities.isEventDispatchThread())
		{
			etSetCurrentChart(xpos, ypos);
		}
		else
		{
			// The system and chart fields are set on the calling thread before this is queued;
			// only the position travels with the runnable.
			SwingUtilities.invokeLater(new SetCurrentChartRunnable(xpos, ypos));
		}
	}

	//Event thread wrapper for setCurrentChart().
	private class SetCurrentChartRunnable implements Runnable
	{
		private int fXPos = 0, fYPos = 0;

		public SetCurrentChartRunnable(int xpos, int ypos)
		{
			fXPos = xpos;
			fYPos = ypos;
		}

		public void run()
		{
			etSetCurrentChart(fXPos, fYPos);
		}
	}

	/**
	* Helper method to run from Swing event thread
	*/
	private void etSetCurrentChart(int xpos, int ypos)
	{
		//if generating for a stateflow chart
		if (fStateflowID>0)
		{
			// Charts cannot use "current and above", so a selection of it falls back to "current".
			fSysLoopCurrentAbove.setEnabled(false);
			if (fSysLoopCurrentAbove.isSelected())
			{
				fSysLoopCurrent.setSelected(true);
			}
		}
		else
		{
			fSysLoopCurrentAbove.setEnabled(true);
		}

		// Calling setSelected on a radio button fires no action event, so the mask and library
		// checkboxes are re-evaluated here after the selection may have changed.
		enableLibraryMask();

		etShowCard(MODE_SETUP);

		Window owner = SwingUtilities.windowForComponent(this);

		if (owner != null)
		{
			// The window opens 50 pixels right of and below the given position.
			owner.setLocation(xpos + DIALOG_OFFSET, ypos + DIALOG_OFFSET);
			if (owner instanceof JFrame)
			{
				etPopulateFrameTitle((JFrame)owner);
			}

			owner.setVisible(true);
			owner.toFront();
		}
	}//end etSetCurrentChart

	private void etPopulateFrameTitle(JFrame frame)
	{
		String title = sRes.getString("slbook.title");
		String name = "slbook";
		if ( (fCurrSys!=null) && (fCurrSys.length()>0) )
		{
			// Newlines in a system name become spaces, e.g. "a\nb" gives the name "slbook.a b".
			String tmpSys = fCurrSys.replace('\n', ' ');
			title = title + " - " + tmpSys;
			name = name + "." + tmpSys;
		}
		frame.setTitle(title);
		frame.setName(name);
	}

	/**
	* Disposes the window containing this dialog.
	*/
	public void doClose()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.windowForComponent(this).dispose();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Calls itself again from the event thread.
						doClose();
					}
				});
		}
	}

	/**
	* Which card to show, and set corresponding button operation.
	* @param mode one of the String constants MODE_SETUP, MODE_RUN
	*/
	private void etShowCard(String mode)
	{
		((CardLayout)fPanelCard.getLayout()).show(fPanelCard, mode);

		// Any mode other than MODE_RUN shows the Generate button.
		if (mode.equals(MODE_RUN))
		{
			fButtonGenerate.setMode(BMODE_STOP);
		}
		else
		{
			fButtonGenerate.setMode(BMODE_GENERATE);
		}
	}//end etShowCard()

	/**
	* Stuff this dialog box inside a new Swing frame.
	* Does NOT make frame or dialog box visible.
	*/
	public void frameify()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			MJFrame frame = new MJFrame();
			etPopulateFrameTitle(frame);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(this,"Center");
			frame.pack();
			// Resizing is turned off only after pack has set the size.
			frame.setResizable(false);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						frameify();
					}
				});
		}
	}//end frameify

	/**
	* Safe method to make this dialog visible from a different thread,
	*/
	public void setVisible()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			// This makes the panel visible, not its window.
			setVisible(true);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						setVisible(true);
					}
				});
		}
	}

	/**
	* Return an array of flags and arguments for slbook,
	* based on setties in this dialog box.
	*/
	private Object[] getFlagArguments()
	{
		String fromWhereFlag;
		Object fromWhereArg;

		// Any positive chart ID makes slbook use the chart; otherwise it uses the system name,
		// which may be empty.
		if (fStateflowID>0)
		{
			fromWhereFlag = "-UseChart";
			fromWhereArg = new Integer(fStateflowID);
		}
		else
		{
			fromWhereFlag = "-UseSystem";
			fromWhereArg = fCurrSys;
		}

		// Flag and value alternate in pairs, and the source flag comes last. The dialog passes
		// itself under -Dialog.
		return new Object[] {
			   "-SysLoopType", getSysLoopType(),
			   "-isMask", getIsMask(),
			   "-isLibrary", getIsLibrary(),
			   "-DirectoryName", getDirectoryName(),
			   "-isIncrementFilename", new Boolean(getIsIncrementFilename()),
			   "-Dialog", this,
			   fromWhereFlag, fromWhereArg
			   };
	}//end getFlagArguments

	/**
	* Return the String value for system loop type widgets
	*/
	private String getSysLoopType()
	{
		if ( fSysLoopAll.isSelected() )
		{
			return "all";
		}
		else if ( fSysLoopCurrent.isSelected() )
		{
			return "current";
		}
		else
		{
			if ( fSysLoopCurrentBelow.isSelected() )
			{
				return "currentBelow";
			}
			else
			{
				// Used when none of the other three is selected, and this includes the case where
				// none at all is selected.
				return "currentAbove";
			}
		}
	}

	/**
	* Make an icon label, aligned vertically
	* at the bottom so that page icons line up.
	*/
	private Component makeIcon(String file)
	{
		MJLabel widget = new MJLabel(findIcon(file));
		widget.setVerticalAlignment(SwingConstants.BOTTOM);
		return widget;
	}

	/**
	* Load an icon from a class resource.
	*/
	private Icon findIcon(String file)
	{
		return new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource(file)));
	}

	/** Return the String value for isMask widget */
	private String getIsMask()
	{
		if ( fIsMask.isSelected() )
		{
			return "all";
		}
		else
		{
			return "graphical";
		}
	}

	/** Return the String value for isLibrary widget */
	private String getIsLibrary()
	{
		if ( fIsLibrary.isSelected() )
		{
			return "unique";
		}
		else
		{
			return "off";
		}
	}

	/** Return the String value for directory name widget */
	private String getDirectoryName()
	{
		if (fDirCurrent.isSelected())
		{
			// These tokens are passed as literal text; the "other" choice passes the field text
			// unchanged, even if it is empty.
			return "%<pwd>";
		}
		else if ( fDirTempdir.isSelected() )
		{
			return "%<tempdir>";
		}
		else
		{
			return fDirOtherString.getText();
		}
	}

	/** Return the boolean value for isIncrement widget */
	private boolean getIsIncrementFilename()
	{
		return fIsIncrementFilename.isSelected();
	}

	/** Invoke model generation. */
	public void doCreate()
	{
		GenerationDisplayClient.setMessageClient(fMessageList);
		GenerationDisplayClient.staticClearMessages();

		GenerationDisplayClient.staticAddMessage(sRes.getString("rptgen.msg.loading"),
			2);

		// Cancel stays disabled for the whole run and is enabled again only in reportEnd.
		fButtonCancel.setEnabled(false);
		etShowCard(MODE_RUN);

		//		Make sure this act happens right away.
		paint(getGraphics());

		try
		{
			// The call returns without waiting for the book; this dialog is passed as the
			// completion observer, but completed() does nothing. If the call throws, reportEnd
			// restores the buttons and an error line is added to the message list.
			fMatlab.feval("rptgen_sl.slbook", getFlagArguments(), 1, this);
		}
		catch (Exception ex)
		{
			reportEnd();
			fMessageList.addMessage(sRes.getString("rptgen.create.error"),
				1);
		}
	}//end doCreate()

	/** Implements the CompletionObserver interface. This dialog is opened, returns immediately, therefore
	the completed function is not used. */
	public void completed(int msg, Object data)
	{
		//nothing to do.
	}

	// Inner class for implementing stop request.
	private class mtStopReport implements Runnable
	{
		public void run()
		{
			try
			{
				// No arguments and no outputs are requested.
				Matlab.mtFeval("rptgen.haltGenerate", new Object[]{}, 0);
			}
			catch (Exception ex)
			{
				fMessageList.addMessage(sRes.getString("rptgen.halt.error"),
					1);
			}
		}
	}//end inner class mtStopReport

	/**
	* Special draw and state machine for the "options / halt" button.
	*/
	private class GenerateButton extends JButton implements ActionListener
	{
		private int fMode = 0;

		public GenerateButton()
		{
			// The placeholder text is replaced by setMode when the constructor calls etShowCard,
			// before frameify packs the frame.
			super("XXXXXXXX");
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent evt)
		{
			if (fMode == BMODE_GENERATE)
			{
				doCreate();
			}
			else if (fMode == BMODE_OPTIONS)
			{
				etShowCard(MODE_SETUP);
			}
			else // if (fMode==BMODE_STOP)
			{
				fButtonGenerate.setEnabled(false);
				// Forces a repaint right away so the disabled Stop button shows before the halt
				// request is queued.
				fButtonGenerate.update(fButtonGenerate.getGraphics());
				GenerationDisplayClient.staticAddMessage(
					sRes.getString("rptgen.halt.tooltip"),
					1);

				// The halt call runs later, when MATLAB is ready, not on the event thread.
				Matlab.whenMatlabReady(new mtStopReport());
			}
		}//end actionPerformed()

		public void setMode(int mode)
		{
			fMode = mode;
			if ( fMode==BMODE_GENERATE )
			{
				setText(sRes.getString("rptgen.create"));
				setMnemonic(KeyEvent.VK_R);
				setToolTipText(sRes.getString("slbook.create.tooltip"));
			}
			else if ( fMode==BMODE_OPTIONS )
			{
				setText(sRes.getString("rptgen.options"));
				setMnemonic(KeyEvent.VK_O);
				setToolTipText(sRes.getString("rptgen.options.tooltip"));
			}
			else // if (fMode == BMODE_STOP)
			{
				setText(sRes.getString("rptgen.halt"));
				setMnemonic(KeyEvent.VK_S);
				setToolTipText(sRes.getString("rptgen.halt.tooltip"));
			}
			// Every mode change enables the button again, which undoes the disable done by the
			// Stop branch.
			setEnabled(true);
		}//end setMode
	}//end inner class GenerateButton

	/**
	Repaints the dialog when generation starts.
	*/
	public void reportStart()
	{
		// Paints at once instead of waiting for a queued repaint.
		if ( SwingUtilities.isEventDispatchThread() )
		{
			paint(getGraphics());
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						reportStart();
					}
				});
		}
	}//end reportStart()

	/**
	Restores the buttons and brings the window to front when generation ends.
	*/
	public void reportEnd()
	{
		if ( SwingUtilities.isEventDispatchThread() )
		{
			// After a run the button becomes Options, which goes back to the setup card; it does
			// not start another run directly.
			fButtonGenerate.setMode(BMODE_OPTIONS);
			fButtonCancel.setEnabled(true);

			Window w = SwingUtilities.windowForComponent(this);
			w.toFront();

			// Reset happens only after the buttons are restored and the window is raised.
			GenerationDisplayClient.reset();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						reportEnd();
					}
				});
		}
	}//end reportEnd

	private void enableLibraryMask(boolean b)
	{
		fIsLibrary.setEnabled(b);
		fIsMask.setEnabled(b);
	}

	private void enableLibraryMask()
	{
		if (fSysLoopAll.isSelected())
		{
			enableLibraryMask(true);
		}
		else if (fSysLoopCurrent.isSelected())
		{
			enableLibraryMask(false);
		}
		else if (fSysLoopCurrentBelow.isSelected())
		{
			//only enabled when not generating for a chart
			enableLibraryMask(fStateflowID==0);
		}
		else // current above
		{
			enableLibraryMask(false);
		}
	}

	private class LibraryMaskEnabler implements ActionListener
	{
		/**
		 * Shared by all four loop-type radio buttons to keep the checkboxes in step.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			enableLibraryMask();
		}
	}

	/**
	* Displays the help for Book
	*/
	private void viewHelp()
	{
		MLHelpServices.displayTopic(HelpPrefs.getDocRoot()
									+ "/mapfiles/simulink.map",
									"printdetails");
	}
}//end class SLBookDialog
