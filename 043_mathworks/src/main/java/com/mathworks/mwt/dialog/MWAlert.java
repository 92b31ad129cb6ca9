package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * MWAlert is a subclass of MWDialog and it provides a
 * convenient way to automatically create a dialog laid out the
 * way an Alert (or Message) box traditionally looks. When an
 * Alert is created you can specify one or more lines of text to
 * be displayed and also what buttons you want on the alert box.
 *
 */
public class MWAlert extends MWDialog implements ActionListener {

    /** Convenience constant for returning which button user pushed. */
    public static final int OK			=	1;
    /** Convenience constant for returning which button user pushed. */
    public static final int CANCEL		=	2;
    /** Convenience constant for returning which button user pushed. */
    public static final int YES			=	3;
    /** Convenience constant for returning which button user pushed. */
    public static final int NO			=	4;
	/** Convenience constant for returning which button user pushed. */
	public static final int YESTOALL	= 	5;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_OK					=	1;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_OKCANCEL			=	2;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_YESNO				=	3;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_YESNOCANCEL			=	4;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_SAVECANCELDONTSAVE	=	5;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_SAVEASOVERWRITECANCEL=	6;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_YESNOYESALL			=	7;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_HELP				=	8;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_PREFSCANCEL			=   9;
    /** Convenience constant to specify button combination in constructor. */
    public static final int BUTTONS_YESNOYESALLCANCEL	=	10;

	/** Resource path of an icon usable with MWAlert. */
	public static final String ALERT_ICON				=   "/com/mathworks/mwt/dialog/resources/alerticon.gif";
    /** Resource path of an icon usable with MWAlert. */
    public static final String ERROR_ICON				=   "/com/mathworks/mwt/dialog/resources/erroricon.gif";
	/** Resource path of an icon usable with MWAlert. */
    public static final String INFO_ICON				=   "/com/mathworks/mwt/dialog/resources/infoicon.gif";
	/** Resource path of an icon usable with MWAlert. */
    public static final String QUESTION_ICON			=   "/com/mathworks/mwt/dialog/resources/questionicon.gif";
    /** Resource path of an icon usable with MWAlert. */
    public static final String WARNING_ICON				=   "/com/mathworks/mwt/dialog/resources/alerticon.gif";

    private int fReply;
    private MWButton fDefaultButton;

	static final String RESDIR = "com.mathworks.mwt.dialog.resources.";
    /**
     * Loaded once at class initialisation. A missing bundle or key throws
     * MissingResourceException.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle (RESDIR+"RES_MWTDialog");

    /**
     * A null parent is replaced by a DummyFrame, which the constructor treats as no owner. The
     * alert is returned after being shown so the caller can read getReply.
     */
    public static MWAlert errorAlert(Frame parent, String title, String text, int buttons) {
        if (parent==null)
            parent = new DummyFrame(title);
        MWAlert alert = new MWAlert(parent, title, text, buttons, null, ERROR_ICON);
        alert.setVisible(true);
        return alert;
    }

    public static MWAlert infoAlert(Frame parent, String title, String text, int buttons) {
        if (parent==null)
            parent = new DummyFrame(title);
        MWAlert alert = new MWAlert(parent, title, text, buttons, null, INFO_ICON);
        alert.setVisible(true);
        return alert;
    }

    public static MWAlert questionAlert(Frame parent, String title, String text, int buttons) {
        if (parent==null)
            parent = new DummyFrame(title);
        MWAlert alert = new MWAlert(parent, title, text, buttons, null, QUESTION_ICON);
        alert.setVisible(true);
        return alert;
    }

    public static MWAlert warningAlert(Frame parent, String title, String text, int buttons) {
        if (parent==null)
            parent = new DummyFrame(title);
        MWAlert alert = new MWAlert(parent, title, text, buttons, null, WARNING_ICON);
        alert.setVisible(true);
        return alert;
    }

    /**
	 * Constructs a MWAlert Dialog with the text specified.
	 * @param parent	parent frame for this dialog
	 * @param title	title of the dialog
	 * @param text	text to be displayed in the dialog
	 * @param buttons integer indicating which buttons to display,
	 * 			one of the BUTTONS_* constants
	 */
    public MWAlert(Frame parent, String title, String text, int buttons) {
	this(parent, title, text, buttons, null); // Use decoration default font
    }

	public MWAlert(Frame parent, String title, String text, int buttons, Font font) {
	this(parent, title, text, buttons, font, ALERT_ICON, null);
	// This constructor and the four-argument one show the dialog before returning. The six- and
	// seven-argument ones leave that to the caller, as the static factory methods do.
	setVisible(true);
    }

	/**
	 * Constructs a MWAlert Dialog with the text in the font
	 * specified.
	 * @param parent	parent frame for this dialog
	 * @param title	title of the dialog
	 * @param text	text to be displayed in the dialog
	 * @param buttons integer indicating which buttons to display,
	 * 			one of the BUTTONS_* constants
	 * @param font	font used for text
	 * @param iconPath	path to the icon
	 */

    public MWAlert(Frame parent, String title, String text, int buttons, Font font, String iconPath) {
        this(parent, title, text, buttons, font, iconPath, null/*no msgPanel*/);
	}

	/**
	 * Constructs a MWAlert Dialog with the text in the font
	 * specified.
	 * @param parent	parent frame for this dialog
	 * @param title	title of the dialog
	 * @param text	text to be displayed in the dialog
	 * @param buttons integer indicating which buttons to display,
	 * 			one of the BUTTONS_* constants
	 * @param font	font used for text
	 * @param iconPath	path to the icon
	 * @param msgPanel	panel placed under the message text
	 */

    public MWAlert(Frame parent, String title, String text, int buttons, Font font, String iconPath, MWPanel msgPanel) {
    	super(parent, title, true);
		// The dialog was built with the DummyFrame as owner. Clearing parent makes the placement
		// below centre the dialog on the screen.
		if (parent instanceof DummyFrame)
			parent = null;
		MWButton noButton = null;
    	MWButton cancelButton = null;
		MWButton yesToAllButton = null;
    	MWLabel label;
    	MWPanel panel;
		if (text==null)
			text = "";

    	setLayout(new BorderLayout());

		IconPanel ipanel = new IconPanel(iconPath);

		int platform = PlatformInfo.getPlatform();
		// platform 0 is Windows
		boolean isWindows = platform == 0;
		int LTRBInset, buttonLRInset;
		int LRBotInset, buttonRightInset;
		if (isWindows) {
			// A dialog holding only msgPanel, with no text and no icon, gets tighter margins.
			if (text.length()==0 && iconPath==null && msgPanel!=null) {
				LTRBInset = 13;
				buttonLRInset = 13;
			}
			else {
				LTRBInset = 23;
				buttonLRInset = 13;
			}
			// On Windows the left button inset lines up with the text. With a 32-pixel icon this
			// is 23 - 13 + 32 = 42.
			LRBotInset = LTRBInset - buttonLRInset + ipanel.getPreferredSize().width;
			buttonRightInset = 0;
		}
		else {
			if (text.length()==0 && iconPath==null && msgPanel!=null) {
				LTRBInset = 10;
				buttonLRInset = 8;
			}
			else {
				LTRBInset = 20;
				buttonLRInset = 15;
			}
			LRBotInset = 7;
			// This is 15 - 8 = 7, or 0 in the tighter case.
			buttonRightInset = buttonLRInset - 8;
		}

		MWPanel buttonPanel = new MWPanel();
		// Buttons are centred only outside Windows and when there is no msgPanel. Otherwise they
		// are right-aligned, 13 pixels apart on Windows and 8 elsewhere.
		if (msgPanel==null && !isWindows)
			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 0));
		else {
			int buttonSpace = isWindows?13:8;
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, buttonSpace, 0));
		}
		buttonPanel.setInsets(new Insets(buttonLRInset, LRBotInset, buttonLRInset, buttonRightInset));
		add("South", buttonPanel);

		String defaultButtonLabel, defaultButtonActionCommand;

		switch (buttons) {
		case BUTTONS_OK:
		case BUTTONS_OKCANCEL:
		case BUTTONS_SAVECANCELDONTSAVE:
		case BUTTONS_SAVEASOVERWRITECANCEL:
		case BUTTONS_HELP:
		case BUTTONS_PREFSCANCEL:
			// The reply comes from the action command, not the label. The BUTTONS_HELP default
			// button uses the retry label but replies OK. The BUTTONS_SAVECANCELDONTSAVE save
			// button replies YES, and its dont-save button replies NO.
			if (buttons==BUTTONS_SAVECANCELDONTSAVE)
				defaultButtonLabel = sRes.getString("alert.save");
			else if (buttons==BUTTONS_SAVEASOVERWRITECANCEL)
				defaultButtonLabel = sRes.getString("alert.saveas");
			else if (buttons==BUTTONS_HELP)
				defaultButtonLabel = sRes.getString("alert.retry");
			else if (buttons==BUTTONS_PREFSCANCEL)
				defaultButtonLabel = sRes.getString("alert.prefs");
			else
				defaultButtonLabel = sRes.getString("alert.ok");

			if (buttons==BUTTONS_SAVECANCELDONTSAVE)
				defaultButtonActionCommand = "Yes";
			else
				defaultButtonActionCommand = "OK";
			break;
		// This covers the yes/no combinations and any value not listed above. An unlisted value
		// gets a single Yes button.
		default:
			defaultButtonLabel = sRes.getString("alert.yes");
			defaultButtonActionCommand = "Yes";
			break;
		}

		MWButton defaultButton = new MWButton(defaultButtonLabel);
		defaultButton.addActionListener(this);
		defaultButton.setActionCommand(defaultButtonActionCommand);
		defaultButton.setDefault(true);

		if (buttons==BUTTONS_YESNO || buttons==BUTTONS_YESNOCANCEL
			|| buttons==BUTTONS_YESNOYESALL
			|| buttons==BUTTONS_SAVECANCELDONTSAVE
			|| buttons==BUTTONS_SAVEASOVERWRITECANCEL
			|| buttons==BUTTONS_HELP
			|| buttons==BUTTONS_PREFSCANCEL
			|| buttons==BUTTONS_YESNOYESALLCANCEL) {
			// For BUTTONS_PREFSCANCEL this button shows the cancel label but sends "No", so it
			// replies NO, not CANCEL.
			String noButtonLabel;
			if (buttons==BUTTONS_SAVECANCELDONTSAVE)
				noButtonLabel = sRes.getString("alert.dontsave");
			else if (buttons==BUTTONS_SAVEASOVERWRITECANCEL)
				noButtonLabel = sRes.getString("alert.overwrite");
			else if (buttons==BUTTONS_HELP)
				noButtonLabel = sRes.getString("alert.prefs");
			else if (buttons==BUTTONS_PREFSCANCEL)
				noButtonLabel = sRes.getString("alert.cancel");
			else
				noButtonLabel = sRes.getString("alert.no");
			noButton = new MWButton( noButtonLabel );
			noButton.addActionListener(this);
			noButton.setActionCommand("No");
		}
		// BUTTONS_YESNOYESALL is in this list but gets a yes-to-all button instead of Cancel.
		// BUTTONS_YESNOYESALLCANCEL gets both, with its Cancel button built just below.
		if (buttons==BUTTONS_YESNOCANCEL || buttons==BUTTONS_OKCANCEL
			|| buttons==BUTTONS_SAVEASOVERWRITECANCEL
			|| buttons==BUTTONS_SAVECANCELDONTSAVE
			|| buttons==BUTTONS_YESNOYESALL
			|| buttons==BUTTONS_HELP
			|| buttons==BUTTONS_YESNOYESALLCANCEL) {
			if (buttons==BUTTONS_YESNOYESALL || buttons==BUTTONS_YESNOYESALLCANCEL){
				String yesToAllButtonLabel = sRes.getString("alert.yestoall");
				yesToAllButton = new MWButton(yesToAllButtonLabel);
				yesToAllButton.addActionListener(this);
				yesToAllButton.setActionCommand("YesAll");
			} else {
				String cancelButtonLabel = sRes.getString("alert.cancel");
				cancelButton = new MWButton(cancelButtonLabel);
				cancelButton.addActionListener(this);
				cancelButton.setActionCommand("Cancel");
			}
		}
		if (buttons==BUTTONS_YESNOYESALLCANCEL) {
			String cancelButtonLabel = sRes.getString("alert.cancel");
			cancelButton = new MWButton(cancelButtonLabel);
			cancelButton.addActionListener(this);
			cancelButton.setActionCommand("Cancel");
		}


		// BUTTONS_SAVECANCELDONTSAVE uses this split layout on every platform. The other listed
		// combinations use it only on Windows.
		if ( buttons == BUTTONS_SAVECANCELDONTSAVE ||
			(isWindows &&
			( buttons == BUTTONS_YESNOCANCEL   ||
			buttons == BUTTONS_YESNOYESALL ||
			buttons == BUTTONS_SAVEASOVERWRITECANCEL ||
			buttons == BUTTONS_HELP ) ) ) {
			// spread out the buttons with no on the left, cancel and default on the right
			buttonPanel.setLayout(new BorderLayout());
			MWPanel leftPart = new MWPanel(new FlowLayout(FlowLayout.LEFT, isWindows?13:8, 0));
			buttonPanel.add(leftPart,"West");
			MWPanel rightPart = new MWPanel(new FlowLayout(FlowLayout.RIGHT, isWindows?13:8, 0));
			buttonPanel.add(rightPart,"East");
			leftPart.add(noButton);
			if (cancelButton!=null)
				rightPart.add(cancelButton);
			if (yesToAllButton != null)
				rightPart.add(yesToAllButton);
			rightPart.add(defaultButton);
		}
		else if (!isWindows) {
			buttonPanel.add(defaultButton);
			if (yesToAllButton != null)
				buttonPanel.add(yesToAllButton);
			if (noButton!=null)
				buttonPanel.add(noButton);
			if (cancelButton!=null)
				buttonPanel.add(cancelButton);
		}
		else {
			if (noButton!=null)
				buttonPanel.add(noButton);
			if (cancelButton!=null)
				buttonPanel.add(cancelButton);
			if (yesToAllButton != null)
				buttonPanel.add(yesToAllButton);
			buttonPanel.add(defaultButton);
		}

		if (defaultButton!=null && defaultButton.isDefault())
			fDefaultButton = defaultButton;

		// If the dialog is closed without a button, getReply returns this value, because
		// windowClosing only hides the dialog. It is OK for a lone OK button, NO for yes/no, and
		// CANCEL otherwise.
		if (buttons==BUTTONS_OK) {
			fReply = OK;
		} else if (buttons==BUTTONS_YESNO) {
			fReply = NO;
		} else {
			fReply = CANCEL; // default canceled
		}

		// split text into lines, ignoring trailing line breaks
		int textLen;
		// Trailing CR and LF characters are dropped, so "a\r\nb\n\n" gives textLen 4 and the two
		// lines "a" and "b". Empty text still gives one empty line and so one empty label.
		for( textLen = text.length(); textLen>0; --textLen )
		    if( text.charAt( textLen-1 ) != '\n' && text.charAt( textLen-1 ) != '\r' )
			break;
		// The counting loop and the splitting loop below must treat line breaks the same way, or s
		// is sized wrong. CR+LF counts as one break, and a lone CR or LF counts as one each.
		int numLines = 1;
		for( int i=0; i<textLen; i++ ) {
		    if( text.charAt( i ) == '\n' )
			numLines++;
		    else if( text.charAt( i ) == '\r' ) {
			numLines++;
			if( i < textLen-1 && text.charAt( i+1 ) == '\n' )
			    i++;
		    }
		}
		String[] s = new String[ numLines ];
		int firstCharPos = 0;
		int lineNum = 0;
		int charPos;
		for( charPos=0; charPos<textLen; charPos++ ) {
		    if( text.charAt( charPos ) == '\n' || text.charAt( charPos ) == '\r' ) {
				s[lineNum++] = new String(text.substring(firstCharPos, charPos));
				firstCharPos = charPos+1;
				// A CR followed by LF is skipped as a single break, matching the count above.
				if( text.charAt( charPos ) == '\r' && firstCharPos<textLen && text.charAt( firstCharPos ) == '\n' ) {
					firstCharPos++;
					charPos++;
				}
		    }
		}
		// After the loop charPos equals textLen, so this stores the text after the last break.
		s[lineNum] = text.substring(firstCharPos, charPos);


		panel = new MWPanel();
		panel.setLayout(new GridLayout(0,1));
		panel.setInsets(new Insets(buttonLRInset, LTRBInset, 0, buttonLRInset));
		if (font == null) { // if no font supplied, use decoration default font
		    setFont(Decorations.getFont(0));
		} else {
		    setFont(font); // inherited from Component
		}

		int textWidth = 0;
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		for( int i=0; i<=numLines-1; i++ ) {
		    label = new MWLabel(s[i], 0);
            label.setFont(getFont());
		    if (fm.stringWidth(s[i])>textWidth)
		    	textWidth = fm.stringWidth(s[i]);
		    panel.add(label);
		}

		MWPanel icon = new MWPanel(new BorderLayout());
		icon.add(ipanel, "West");
		icon.add(panel, "Center");
		// With several lines this is 13 / 2 - 2 = 4 on Windows, 15 / 2 - 2 = 5 or 8 / 2 - 2 = 2
		// elsewhere. A single line always gets 3.
		int LReeneterInset = (numLines>1)?(buttonLRInset>>1)-2:3;
		icon.setInsets(new Insets(0, 0, LReeneterInset,0));

		MWPanel bothPanels = new MWPanel(new BorderLayout());
		bothPanels.add(icon, "North");
		add("Center",bothPanels);

		if (msgPanel!=null) {
			MWPanel southPanel = new MWPanel(new BorderLayout());
			// msgPanel is indented past the icon and the text inset so it lines up with the
			// message text.
			int leftRightInset = ipanel.getPreferredSize().width + LTRBInset;
			southPanel.setInsets(new Insets(0, leftRightInset, 0, buttonLRInset));
			southPanel.add(msgPanel, "South");
			bothPanels.add(southPanel, "South");
		}
		pack();
		Rectangle rect;
		if (parent == null) {
			// with no owner, put at center of screen
			Dimension myScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
			rect = new Rectangle(0, 0, myScreenSize.width, myScreenSize.height);
		} else {
			rect = parent.getBounds();
		}
		Dimension myDim = getSize();
		// A 300 x 150 dialog over parent bounds (500, 500, 500, 500) lands at x = 500 + 250 - 150
		// = 600 and y = 500 + 166 - 75 = 591. Both are clamped at 0 so the dialog never starts
		// above or left of the screen origin.
		rect.x = Math.max(0, rect.x + rect.width/2 - myDim.width/2);
		// don't put quite so low as in exact center, looks nicer that way
		rect.y = Math.max(0, rect.y + rect.height/3 - myDim.height/2);
		setBounds(rect.x,rect.y,myDim.width,myDim.height);
		// The resizer is given the packed size for all four sizes. Every other platform makes the
		// dialog non-resizable.
		if (PlatformInfo.getPlatform()==2)
			addComponentListener(new MWWindowResizer(myDim.width, myDim.height, myDim.width, myDim.height, false));
		else setResizable(false);
    }

    //
    // Respond to opened event
    //
    public void windowOpened(WindowEvent e){
		// Focus goes to the default button each time the window opens.
		if (fDefaultButton!=null)
	   		fDefaultButton.requestFocus();
    }

    public void windowClosing(WindowEvent e) {
    	setVisible(false);
    }

    /**
     * Only unmodified, unconsumed key presses are rewritten in place before the event is passed
     * on. Right and Down act as Tab, Left and Up as Shift+Tab.
     */
    public void processKeyEvent(KeyEvent e){
		// map keyPressed arrow keys to focus traversal
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getModifiers()==0 && !e.isConsumed())
			switch (e.getKeyCode()) {
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DOWN:
				e.setKeyCode(KeyEvent.VK_TAB);
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP:
				e.setKeyCode(KeyEvent.VK_TAB);
				e.setModifiers(KeyEvent.SHIFT_MASK);
				break;
			}
		super.processKeyEvent(e);
	}

    /**
	 * ActionListener for the alert buttons
	 */
    public void actionPerformed(ActionEvent ev) {
		// An unknown action command leaves the dialog open and the reply unchanged.
		String action = ev.getActionCommand();
		if (action.equals("Yes")) {
			fReply = YES;
			setVisible(false);
		} else if (action.equals("No")) {
			fReply = NO;
			setVisible(false);
		} else if (action.equals("OK")) {
			fReply = OK;
			setVisible(false);
		} else if (action.equals("Cancel")) {
			fReply = CANCEL;
			setVisible(false);
		}else if (action.equals("YesAll")) {
			fReply = YESTOALL;
			setVisible(false);
		}
    }

    /**
	 * Find out what button the user pushed, will be one of:
	 * 			OK, CANCEL, YES, NO, YESTOALL
	 */
    public int getReply() {
		return fReply;
    }

    /**
	 * Shows a sample alert
	 */
    public static void main(String argv[]) {
		Frame y = new Frame("MATLAB Editor/Debugger");
		y.setVisible(true);
		y.setBounds(500,500,500,500);
		new MWAlert(y, "MATLAB Editor", "Save /home/alex/v5/toolbox/matlab/general/ls.m?", BUTTONS_YESNOCANCEL);
    }
}
