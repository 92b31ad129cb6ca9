/*
 * Shows a crash window that displays the text of a crash file, lets the user quit or, optionally,
 * continue with a different exit code, and offers to send the crash file with an email address and
 * reproduction steps through ReportSegv. main parses the arguments on the event thread and runs
 * the static setup: platform detection, resource strings, look and feel and assistive
 * technologies. That setup fills the static string fields the constructor reads, after which main
 * builds and shows one frame. The Details button toggles a hidden scroll pane holding the file's
 * text. Every way out (Close, Attempt to Continue, Escape, closing the window) goes through exit,
 * which records the code in static state and ends the JVM unless TESTING is set, in which case a
 * caller drives the frame through LAST_FRAME and clickButton.
 */
package com.mathworks.fatalexit;

import com.mathworks.mlwebservices.segv.V1.ws.ReportSegv;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.services.Prefs;

import java.awt.AWTError;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

/**
 * The FatalExitFrame class provides the frame which is shown when
 * MATLAB (the C engine) dies. The frame provides information
 * regarding the cause of the death (in the form of the crash file),
 * takes the user input as to sending the crash report (with repro
 * steps, if available), the never send preference
 * setting,... The user quits MATLAB by clicking the Close button,
 * or, if enabled, may click the "Attempt to Continue" button.
 */
public class FatalExitFrame extends JFrame
{
    // =========================================================================

    public enum ComponentName
    {
        /**
         * Each constant's toString becomes, through setName, the Swing component name of one
         * widget in the frame or in the send dialog.
         */
        FATAL_EXIT_FRAME,
        END_NOW_BUTTON,
        DETAILS_BUTTON,
        SEND_BUTTON,
        ATTEMPT_TO_CONTINUE,
        DETAILS_TEXT_AREA,
        PROMPT_EMAIL_ADDRESS,
        REPRO_STEPS,
        NEVER_SEND_CHECKBOX,
        EMAIL_ADDRESS_TEXT_FIELD,
        REPRO_STEPS_TEXT_AREA,
    }

    /**
     * Preference key for the never-send flag; it is read once into fNeverSendEmail when a frame is
     * built and is written by the never-send checkbox on every toggle.
     */
    private static final String MATLAB_ERROR_LOG_NEVER_REPORT_PREF = "MatlabErrorLogNeverReportWSVO";
    /**
     * Preference key for the email address; it prefills the send dialog's email field and is
     * rewritten on each confirmed send.
     */
    private static final String INTERNET_E_MAIL_PREF = "InternetE_mail";

    // =========================================================================

    private final String  fFileName;
    /**
     * Decides whether the Attempt to Continue button and its explanatory label are added; fixed
     * for the frame's life.
     */
    private final boolean fShowAttemptToContinueButton;

    private JButton fSendButton;
    private JSeparator fSeparator;
    private JButton fCloseButton;
    private JButton fDetailsButton;
    /**
     * True while the details pane is hidden; it starts true, and each Details click flips it and
     * picks the button caption from it.
     */
    private boolean fDetailsButtonClosed;
    /**
     * Stays null when fShowAttemptToContinueButton is false, so clickButton then throws for
     * "Attempt".
     */
    private JButton fAttemptToContinueButton;
    private JComponent fDetailsComponent;
    /**
     * Created only when fNeverSendEmail is false; otherwise it stays null, as does fSendButton.
     */
    private Checkbox fNeverSendButton;
    /**
     * Starts from the stored preference, or an empty string if there is none, and is replaced by
     * the field text on each confirmed send, so a reopened dialog shows the last address used.
     */
    private String fUserEmailAddress = Prefs.getStringPref(INTERNET_E_MAIL_PREF, "");
    /**
     * Read once per frame, so checking the box later stores the preference but does not change
     * which labels and buttons this frame already built.
     */
    private final boolean fNeverSendEmail = Prefs.getBooleanPref(MATLAB_ERROR_LOG_NEVER_REPORT_PREF, false);

    // -------------------------------------------------------------------------

    private static int CONTINUE_EXIT_CODE = 199;
    /**
     * Sentinel meaning no exit has happened yet; the window listener calls exit only while the
     * code still equals this.
     */
    public static final int LAST_EXIT_CODE_NOT_SET = -999;
    /**
     * Static, so all frames in the JVM share it: once one frame exits, a later frame's
     * window-closed handler finds a set code and does not call exit unless setLastExitCode resets
     * it first.
     */
    private static int LAST_EXIT_CODE = LAST_EXIT_CODE_NOT_SET;

    /**
     * Recorded by setVisible only in TESTING mode, or set directly through setLastFrame;
     * clickButton requires it to be non-null.
     */
    private static FatalExitFrame LAST_FRAME;
    /**
     * Taken from the third command-line argument; when true, exit disposes the frame without
     * ending the JVM.
     */
    private static boolean TESTING = false;

    /**
     * One border instance shared by the content box and the icons-and-labels panel, 10 pixels on
     * every side.
     */
    private static Border EMPTY_BORDER = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    private static final String EOL = System.getProperty("line.separator");

    // Translationizable constants are static non-final
    private static String ATTEMPT_TO_CONTINUE;
    /**
     * All these strings stay null until i18nSetup assigns them from the resource bundle, so it
     * must run before any frame is built, because the constructor, the labels and readCrashFile
     * read them.
     */
    private static String CLICK_CLOSE_TO_QUIT_MATLAB;
    private static String CLICK_DETAILS_FOR_ERROR_INFORMATION;
    private static String CLICK_ATTEMPT_TO_CONTINUE;
    private static String CLOSE;
    private static String COULD_NOT_FIND_DETAILS_FILE;
    private static String COULD_NOT_READ_DETAILS_FILE;
    private static String DETAILS_WHEN_CLOSED;
    private static String DETAILS_WHEN_OPEN;
    private static String ERROR_SETTING_SYSTEM_LOOK_AND_FEEL;
    private static String MATLAB_CRASH_FILE;
    private static String MATLAB_HAS_ENCOUNTERED_A_FATAL_ERROR;
    private static String WINDOW_TITLE;
    private static String YOUR_DATA_MAY_HAVE_BEEN_LOST;
    private static String CHECK_BOX_TO_NEVER_SEND;
    private static String CLICK_TO_SEND;
    private static String INVALID_EMAIL_ADDRESS;                
    private static String EMPTY_EMAIL_ADDRESS;
    private static String PROMPT_EMAIL_ADDRESS;
    private static String SEND;
    private static String NEVER_SEND;
    private static String EMAIL_ADDRESS;
    private static String ENTER_REPRODUCTION_STEPS_HERE;
    
    /**
     * Ends up true only for a Japanese default locale on Windows, since i18nSetup clears it
     * elsewhere; configureLookAndFeel uses it to choose the font.
     */
    private static boolean IS_JAPANESE;
    
    private enum Platform
    {
        WINDOWS, UNIX, MACINTOSH
    }

    /**
     * Null until determinePlatform runs; exciseMnemonic, i18nSetup, configureLookAndFeel and
     * loadAssistiveTechnologies all branch on it.
     */
    private static Platform PLATFORM;

    /**
     * Width in pixels (480) given to the separator and to the details scroll pane.
     */
    private static final int PREFERRED_WIDTH = (int) (480 * 1.00);
    private static final int SPACING_STANDARD = (int) (10 * 1.00);
    /**
     * Null unless main receives -segvURL followed by a value; it is handed unchanged to
     * ReportSegv.reportFile on each send.
     */
    private static String segvWSOverrideURL = null;

    // =========================================================================

    public FatalExitFrame(String fileName,
                          boolean showAttemptToContinueButton)
    {
        // WINDOW_TITLE comes from the resource bundle, so the title is only filled if the static
        // setup ran before this call.
        super(WINDOW_TITLE);
        setName(ComponentName.FATAL_EXIT_FRAME.toString());

        fFileName                     = fileName;
        fShowAttemptToContinueButton = showAttemptToContinueButton;

        // The window icon is loaded from the classpath with no fallback, unlike the error icon in
        // createErrorIconLabel.
        URL url = FatalExitFrame.class
                .getResource("/com/mathworks/fatalexit/resources/membrane_48.png");
        ImageIcon icon = new ImageIcon(url);
        setIconImage(icon.getImage());

        // Disposing on a title-bar close, rather than exiting, lets the windowClosed handler below
        // route that close through exit.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event)
            {
                // exit sets LAST_EXIT_CODE before it disposes, so a close started by a button or
                // by Escape arrives here with the code already set and is not handled twice; only
                // a close from the window frame itself finds the sentinel and exits with 0.
                if (LAST_EXIT_CODE == LAST_EXIT_CODE_NOT_SET)
                {
                    exit(0);
                }
            }
        });
        // Has to come before setDefaultButton, because fCloseButton is created inside
        // initComponents by way of createButtonBar.
        initComponents();

        configureKeyStrokes();  // escape closes the frame

        // Enter then activates Close through the root pane's default-button handling, quitting
        // with code 0.
        getRootPane().setDefaultButton(fCloseButton);

        // pack sizes the frame to the visible content, which is why the Details handler packs
        // again after showing or hiding the pane; centering comes after so it uses the packed
        // size.
        pack();
        setLocationRelativeTo(null);
    }

    // =========================================================================

    private void exit(int code)
    {
        // The code is stored before dispose because dispose fires windowClosed, whose handler
        // exits only when no code has been recorded yet.
        LAST_EXIT_CODE = code;
        dispose();
        // In TESTING mode the JVM keeps running, so a caller can read getLastExitCode afterwards.
        if (!TESTING)
        {
            System.exit(code);
        }
    }

    // =========================================================================

    public static int getLastExitCode()
    {
        return LAST_EXIT_CODE;
    }

    /**
     * Lets a caller restore LAST_EXIT_CODE_NOT_SET between frames; otherwise the value left by an
     * earlier exit stops a later title-bar close from calling exit.
     */
    public static void setLastExitCode(int lastExitCode)
    {
        LAST_EXIT_CODE = lastExitCode;
    }

    public static FatalExitFrame getLastFrame()
    {
        return LAST_FRAME;
    }

    public static void setLastFrame(FatalExitFrame lastFrame)
    {
        LAST_FRAME = lastFrame;
    }

    /**
     * Clicks a button of LAST_FRAME chosen by a fixed English key rather than its translated
     * caption. Any key other than "Close", "Details" or "Attempt", or "Attempt" on a frame built
     * without that button, leaves button null and throws. The click runs on the event thread and
     * this call waits for its handlers to return, so after a Close click the exit code is already
     * recorded.
     */
    public static void clickButton(String buttonLabel) throws Exception
    {
        if (LAST_FRAME == null)
            throw new Exception("You must pass true for the third arg for TESTING.");

        JButton button = null;

        if ("Close".equals(buttonLabel))
        {
            button = LAST_FRAME.fCloseButton;
        }
        else if ("Details".equals(buttonLabel))
        {
            button = LAST_FRAME.fDetailsButton;
        }
        else if ("Attempt".equals(buttonLabel))
        {
            button = LAST_FRAME.fAttemptToContinueButton;
        }

        final JButton finalButton = button;

        if (finalButton == null)
            throw new Exception("Must send on of Close, Details or Attempt");

        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                finalButton.doClick();
            }
        });
    }

    // =========================================================================

    public void setVisible(boolean b)
    {
        // toFront is queued with invokeLater, so it runs on a later event-queue turn than the show
        // itself; in TESTING mode the same task records this frame as LAST_FRAME, so clickButton
        // works only after that task has run.
        super.setVisible(b);

        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                toFront();
                if (TESTING)
                {
                    LAST_FRAME = FatalExitFrame.this;
                }
            }
        });
    }

    // =========================================================================

    private void initComponents()
    {
        // The details pane is built before the content panel because createContentPanel and the
        // Details handler both read fDetailsComponent.
        fSeparator        = createSeparator();
        fDetailsComponent = createDetailsComponent();

        getContentPane().add(createContentPanel());

        setResizable(false);
    }

    private JComponent createContentPanel()
    {
        // Stacks the icons-and-labels panel above the details pane, which starts hidden, so the
        // first pack gives the short form of the window.
        Box content = Box.createVerticalBox();

        content.add(createIconsAndLabelComponent());
        content.add(fDetailsComponent);

        content.setBorder(EMPTY_BORDER);

        return content;
    }

    private JPanel createIconsAndLabelComponent()
    {
        GridBagLayout topLayout = new GridBagLayout();
        JPanel component = new JPanel(topLayout);

        component.setBorder(EMPTY_BORDER);

        // One constraints object is reused for all three cells, so values set for an earlier cell
        // carry over unless reassigned; the button bar keeps the label panel's insets of 10 on
        // top, left and right and 0 at the bottom.
        GridBagConstraints con = new GridBagConstraints();

        con.gridx    = 0;
        con.gridy    = 0;
        con.anchor   = GridBagConstraints.NORTHWEST;
        con.insets   = new Insets(SPACING_STANDARD, SPACING_STANDARD, 0, 0);
        // The icon takes column 0 of row 0, the label panel sits to its right, and the button bar
        // goes below the label panel, so the buttons line up under the text rather than under the
        // icon.
        component.add(createErrorIconLabel(), con);

        con.gridx    = 1;
        con.gridy    = 0;
        con.anchor   = GridBagConstraints.WEST;
        con.insets   = new Insets(SPACING_STANDARD, SPACING_STANDARD, 0,
                                  SPACING_STANDARD);
        component.add(createLabelPanel(), con);

        con.gridx    = 1;
        con.gridy    = 1;
        con.anchor   = GridBagConstraints.SOUTHEAST;
        component.add(createButtonBar(), con);

        return component;
    }

    private Box createLabelPanel()
    {
        Box label = Box.createVerticalBox();
        
        addLabelToBox(label, MATLAB_HAS_ENCOUNTERED_A_FATAL_ERROR);
        addLabelToBox(label, YOUR_DATA_MAY_HAVE_BEEN_LOST);
        // The never-send and send instructions appear only when the stored flag was false at
        // construction, matching the checkbox and Send button that createButtonBar adds under the
        // same test; the continue instruction likewise follows fShowAttemptToContinueButton.
        if (false == fNeverSendEmail)
        {
            addLabelToBox(label, CHECK_BOX_TO_NEVER_SEND);
            addLabelToBox(label, CLICK_TO_SEND);
        }
        addLabelToBox(label, CLICK_CLOSE_TO_QUIT_MATLAB);
        if (fShowAttemptToContinueButton)
        {
            addLabelToBox(label, CLICK_ATTEMPT_TO_CONTINUE);
        }
        addLabelToBox(label,CLICK_DETAILS_FOR_ERROR_INFORMATION);

        label.setBackground(Color.BLUE);

        return label;
    }

    /**
     * Each label gets a plain-style version of its default font and is followed by a 10-pixel
     * vertical gap, so the last line also has a trailing gap.
     */
    private void addLabelToBox(Box aBox, String aLabelText)
    {
        JLabel aLabel = new JLabel(aLabelText);
        aLabel.setFont(aLabel.getFont().deriveFont(Font.PLAIN));
        aBox.add(aLabel);
        aBox.add(Box.createVerticalStrut(SPACING_STANDARD));
    }

    // =========================================================================

    private Box createButtonBar()
    {
        // Close and Attempt to Continue differ only in the code passed to exit, 0 versus
        // CONTINUE_EXIT_CODE, so the process exit status tells the two choices apart.
        AbstractAction closeAction, continueAction;

        closeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                exit(0);
            }
        };

        continueAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                exit(CONTINUE_EXIT_CODE);
            }
        };

        fCloseButton = new JButton(closeAction);
        setTextAndMnemonicAndName(CLOSE, fCloseButton, ComponentName.END_NOW_BUTTON);

        fDetailsButton = new JButton();
        // The Details caption is set at the end of this method, after the other buttons; the
        // button starts in the closed state.
        fDetailsButtonClosed = true;
        fDetailsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Each click flips the state, then the caption switches between the closed and
                // open texts and the details pane is shown exactly when the state is open; pack
                // then resizes the frame to fit.
                fDetailsButtonClosed = !fDetailsButtonClosed;

                setTextAndMnemonicAndName(fDetailsButtonClosed ? DETAILS_WHEN_CLOSED
                                                               : DETAILS_WHEN_OPEN, fDetailsButton, 
                                          ComponentName.DETAILS_BUTTON);

                fDetailsComponent.setVisible(!fDetailsButtonClosed);
                fSeparator.setVisible(fDetailsButtonClosed);

                pack();
            }
        });

        // Leading glue pushes all buttons to the right; from left to right come the optional
        // checkbox and Send button, Close, the optional Attempt to Continue button and then
        // Details, with 10-pixel struts between them.
        Box box = Box.createHorizontalBox();
        box.setAlignmentX(Component.RIGHT_ALIGNMENT);

        box.add(Box.createGlue());
        if (false == fNeverSendEmail)
        {
            // This branch runs only when the flag is false, so the checkbox always starts
            // unchecked.
            fNeverSendButton = new Checkbox(NEVER_SEND, fNeverSendEmail);
            fNeverSendButton.setName(ComponentName.NEVER_SEND_CHECKBOX.toString());
            fNeverSendButton.setMaximumSize(new Dimension(10,20));
            fNeverSendButton.addItemListener(new ItemListener(){
                public void itemStateChanged(ItemEvent e)
                {
                    // Each toggle stores the new state in the preference at once and enables Send
                    // exactly when the box is unchecked, which also re-enables Send after a
                    // completed send if the box is checked and then unchecked. fSendButton is
                    // assigned a few lines below, before the frame can be shown and clicked.
                    boolean state = fNeverSendButton.getState();
                    Prefs.setBooleanPref(MATLAB_ERROR_LOG_NEVER_REPORT_PREF, state);
                    fSendButton.setEnabled(!state);
                }
            });
            box.add(fNeverSendButton);
            box.add(Box.createHorizontalStrut(SPACING_STANDARD));
            fSendButton = new JButton();
            fSendButton.addActionListener(new ActionListener() {

                // Belongs to the listener instance, so steps from a confirmed send are offered
                // again on the next Send click; it is null before the first confirmed send, which
                // gives an empty text area.
                private String fReproductionSteps;
                
                public void actionPerformed(ActionEvent e)
                {
                    int response = 0;
                    // The dialog body is rebuilt on each click: the prompt label in the first row,
                    // the email field in row 1, a blank spacer label in row 2, the steps prompt in
                    // row 3 and the scrolling steps area in row 4. Only that last row gets
                    // vertical weight and fills both ways, so it takes the spare height of the 600
                    // by 400 panel.
                    JPanel dialogComponent = new JPanel(new GridBagLayout());
                    GridBagConstraints con = new GridBagConstraints();
                    dialogComponent.setPreferredSize(new Dimension(600, 400));
                    con.fill = GridBagConstraints.HORIZONTAL;
                    con.weightx = 1.0;
                    addMultilineLabelToPanel(dialogComponent, con, PROMPT_EMAIL_ADDRESS, ComponentName.PROMPT_EMAIL_ADDRESS);
                    con.gridy = 1;
                    JTextField emailTextField = new JTextField(fUserEmailAddress);
                    emailTextField.setName(ComponentName.EMAIL_ADDRESS_TEXT_FIELD.toString());
                    dialogComponent.add(emailTextField, con);
                    con.gridy = 2;
                    dialogComponent.add(new JLabel(" "), con);
                    con.gridy = 3;
                    addMultilineLabelToPanel(dialogComponent, con, ENTER_REPRODUCTION_STEPS_HERE, ComponentName.REPRO_STEPS);
                    con.gridy = 4;
                    con.fill = GridBagConstraints.BOTH;
                    con.weighty=1;
                    final JTextArea reproTextArea = new JTextArea(fReproductionSteps);
                    reproTextArea.setName(ComponentName.REPRO_STEPS_TEXT_AREA.toString());
                    dialogComponent.add(new JScrollPane(reproTextArea), con);

                    // Focus the email field while no address is known,
                    // otherwise the reproduction steps
                    if (null == fUserEmailAddress || fUserEmailAddress.length() == 0)
                    {
                        emailTextField.requestFocusInWindow();
                    }
                    else
                    {
                        reproTextArea.requestFocusInWindow();
                    }

                    // The same panel is shown again after each failed check, so the typed text
                    // stays in the fields. The loop ends on Cancel, on closing the dialog, or on
                    // OK with an address that passes validateUserEmailAddress, which shows its own
                    // error dialog before each repeat.
                    do
                    {
                        response = JOptionPane.showConfirmDialog(null, dialogComponent, EMAIL_ADDRESS, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                    }
                    while (response == JOptionPane.OK_OPTION && 
                           false == validateUserEmailAddress(emailTextField.getText()));
                    
                    // Nothing is stored or sent unless the user confirmed. On OK the address and
                    // steps are kept for the next dialog, the address is saved as a preference,
                    // the crash file named by fFileName is passed to ReportSegv.reportFile with
                    // the override URL, and Send is disabled.
                    if (JOptionPane.OK_OPTION == response)
                    {
                        fUserEmailAddress = emailTextField.getText();
                        fReproductionSteps = reproTextArea.getText();
                        Prefs.setStringPref(INTERNET_E_MAIL_PREF, fUserEmailAddress);
                        ReportSegv.reportFile(fFileName, fUserEmailAddress, fReproductionSteps, segvWSOverrideURL);
                        fSendButton.setEnabled(false);
                    }
                }

                /**
                 * Checks the given string against a simple email pattern
                 * and shows an error dialog if it is empty or does not match.
                 * 
                 * @param userEmailAddress
                 * @return true if the given string 'looks'
                 *         like a valid email address.
                 */
                private boolean validateUserEmailAddress(String userEmailAddress)
                {
                    boolean valid = false;

                    if (null != userEmailAddress && userEmailAddress.length() != 0)
                    {
                        Pattern emailPattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");                         
                        valid = emailPattern.matcher(userEmailAddress).matches();
                        // The rejected text is inserted as argument {0} into the translated
                        // INVALID_EMAIL_ADDRESS pattern; the dialog titles are fixed English.
                        if (false == valid)
                        {
                            JOptionPane.showMessageDialog(null, 
                                                       MessageFormat.format(INVALID_EMAIL_ADDRESS, 
                                                       userEmailAddress), "Invalid Email Address", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    else
                    {
                        // Null or empty input gets its own message and returns false without
                        // compiling the pattern.
                        JOptionPane.showMessageDialog(null, 
                                                      EMPTY_EMAIL_ADDRESS,
                                                      "Empty Email Address", JOptionPane.ERROR_MESSAGE);
                    }
                    return valid;
                }
            });
            setTextAndMnemonicAndName(SEND, fSendButton, ComponentName.SEND_BUTTON);
            box.add(fSendButton);
            box.add(Box.createHorizontalStrut(SPACING_STANDARD));
        }
        // Close is added whatever the flags are.
        box.add(fCloseButton);
        box.add(Box.createHorizontalStrut(SPACING_STANDARD));

        if (fShowAttemptToContinueButton)
        {
            fAttemptToContinueButton = new JButton(continueAction);
            setTextAndMnemonicAndName(ATTEMPT_TO_CONTINUE, fAttemptToContinueButton, ComponentName.ATTEMPT_TO_CONTINUE);

            box.add(fAttemptToContinueButton);
            box.add(Box.createHorizontalStrut(SPACING_STANDARD));
        }

        // Set here to the closed-state text, matching the initial true of fDetailsButtonClosed.
        setTextAndMnemonicAndName(DETAILS_WHEN_CLOSED, fDetailsButton, ComponentName.DETAILS_BUTTON);
        box.add(fDetailsButton);

        return box;
    }

    private JSeparator createSeparator()
    {
        JSeparator separator = new JSeparator();
        // Zero preferred height with PREFERRED_WIDTH width, so the separator asks only for
        // horizontal extent.
        separator.setPreferredSize(new Dimension(PREFERRED_WIDTH, 0));
        return separator;
    }

    private void configureKeyStrokes()
    {
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        AbstractAction escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                exit(0);
            }
        };

        // Bound in the root pane's WHEN_IN_FOCUSED_WINDOW map, so Escape works whichever child
        // holds focus; like Close, it exits with 0.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeStroke, "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", escapeAction);
    }

    private JComponent createDetailsComponent()
    {
        // The whole crash file is read once, at construction, and never refreshed.
        String details = readCrashFile(fFileName);
        // 20 rows by 80 columns set the area's preferred size; the scroll pane's width is then
        // overridden while its height is kept.
        final JTextArea textArea = new JTextArea(details, 20, 80);
        
        textArea.setName(ComponentName.DETAILS_TEXT_AREA.toString());
        textArea.setEditable(false);

        JScrollPane scrollPane = new JScrollPane(textArea);
        // Hidden until the first Details click.
        scrollPane.setVisible(false);
        scrollPane.setPreferredSize(new Dimension(
                                                  PREFERRED_WIDTH,
                                                  scrollPane.getPreferredSize().height));
        // A 10-pixel empty gap above a lowered bevel sets the pane apart from the panel above it.
        scrollPane.setBorder(BorderFactory
            .createCompoundBorder(BorderFactory.createEmptyBorder(SPACING_STANDARD, 0, 0, 0), BorderFactory
                .createLoweredBevelBorder()));

        return scrollPane;
    }

    private JLabel createErrorIconLabel()
    {
        Icon icon;

        try
        {
            URL url = FatalExitFrame.class
                    .getResource("/com/mathworks/fatalexit/resources/dialog_error_48.png");
            icon = new ImageIcon(url);
        }
        catch (Throwable e)
        {
            // Any Throwable while loading the bundled image falls back to the look and feel's icon
            // under the key "error_icon".
            icon = UIManager.getIcon("error_icon");
        }

        return new JLabel(icon);
    }

    /**
     * Gives the button its caption with the marker removed, its component name, and a mnemonic
     * taken from the unmodified text; setMnemonicFromText needs the '&' still present, which is
     * why the raw text goes there.
     */
    private void setTextAndMnemonicAndName(String text, JButton button, ComponentName name)
    {
        button.setText(exciseMnemonic(text));
        button.setName(name.toString());
        setMnemonicFromText(button, text);
    }

    private String exciseMnemonic(String text)
    {
        if (text != null)
        {
            boolean foundMnemonic = false;
            char mnemonicChar = 0;

            // Removes only the first '&' that is followed by a non-whitespace character, then
            // stops; an '&' in the last position or followed by whitespace is left in place. For
            // "& &Send" the first '&' is skipped because a space follows it, and the result is "&
            // Send" with mnemonic 'S'.
            int i = text.indexOf('&');
            while (i >= 0 && i < text.length() - 1)
            {
                mnemonicChar = text.charAt(i + 1);
                if (!Character.isWhitespace(mnemonicChar))
                {
                    text = text.substring(0, i) + text.substring(i + 1);
                    foundMnemonic = true;
                    break;
                }
                i = text.indexOf('&', i + 1);
            }

            if (foundMnemonic && PLATFORM == Platform.MACINTOSH)
            {
                // On the Mac, drop a trailing mnemonic in parentheses,
                // as in "Some Label (c)"
                text = removeMnemonicText(text, mnemonicChar);
            }
        }

        return text;
    }

    private static String removeMnemonicText(String text, int mnemonicChar)
    {
        
        // Strips a "(c)" group at the very end, or just before a trailing "...", when c equals the
        // mnemonic, compared case-sensitively. For "Save (&S)...", exciseMnemonic yields "Save
        // (S)...", the closing parenthesis is at 7, the opening one at 5 and the character at 6 is
        // 'S', so the result is "Save ...", keeping the space before the group.
        if (text != null && text.length() >= 3)
        {
            if (text.endsWith(")") || text.endsWith(")..."))
            {
                int indexClosingParen = text.lastIndexOf(")");
                int indexOpeningParen = text.lastIndexOf("(");
                if (indexOpeningParen == indexClosingParen - 2 &&
                        text.charAt(indexClosingParen - 1) == mnemonicChar)
                {
                    text = text.substring(0, indexClosingParen-2) 
                        + text.substring(indexClosingParen + 1);                        
                }
            }
        }

        return text;
    }

    private static void setMnemonicFromText(AbstractButton button, String text)
    {
        // With no usable '&' the index is -1, and setting character 0 clears any mnemonic.
        int index = indexOfMnemonic(text);
        if (index == -1)
        {
            button.setMnemonic((char) 0);
        }
        else
        {
            button.setMnemonic(text.charAt(index));
            // indexOfMnemonic works on the raw text, where the mnemonic sits one place after the
            // '&'. The displayed text has that '&' removed, so the underline goes one place
            // earlier. For "Cl&ose", index 3 is 'o', and the underline goes at 2 in "Close".
            // When the displayed text was shortened, the index set by setMnemonic is kept.
            String shown = button.getText();
            if (shown != null && index - 1 < shown.length()
                    && shown.charAt(index - 1) == text.charAt(index))
            {
                button.setDisplayedMnemonicIndex(index - 1);
            }
        }
    }

    private static int indexOfMnemonic(String text)
    {
        if (text != null)
        {
            // Uses the same scan as exciseMnemonic, so it finds the character that exciseMnemonic
            // shifted one place left; for "& &Send" it returns 3, the index of 'S'.
            int idx = text.indexOf('&');
            while (idx >= 0 && idx < text.length() - 1)
            {
                char mnemonicChar = text.charAt(idx + 1);
                if (!Character.isWhitespace(mnemonicChar))
                {
                    return (idx + 1);
                }
                idx = text.indexOf('&', idx + 1);
            }
        }
        return (-1);
    }


    private static String readCrashFile(String fileName)
    {
        String details = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        // The text starts with the translated header pattern filled with the file name as {0},
        // then a colon and a blank line; each file line follows with the system line separator,
        // since readLine strips the original terminators.
        details += MessageFormat.format(MATLAB_CRASH_FILE, fileName);
        details += ":";
        details += EOL;
        details += EOL;

        try
        {
            String line;
            fileReader = new FileReader(fileName);
            bufferedReader = new BufferedReader(fileReader);

            while ((line = bufferedReader.readLine()) != null)
            {
                details += (line + EOL);
            }
        }
        catch (FileNotFoundException e)
        {
            // On failure the header and any lines already read are dropped: a missing file yields
            // only the not-found message with the name as {0}, and any other read error yields the
            // read-error message with the name as {0} and the exception text as {1}.
            details = MessageFormat.format(COULD_NOT_FIND_DETAILS_FILE, fileName);
        }
        catch (IOException e)
        {
            details = MessageFormat.format(COULD_NOT_READ_DETAILS_FILE, fileName, e.toString());
        }
        finally
        {
            // Closing the BufferedReader also closes the FileReader it wraps; a close failure is
            // only printed, and the text built so far is still returned.
            if (bufferedReader != null)
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }

        return details;
    }
    
    /**
     * Adds a plain-font label that renders multiline text to the panel.
     */
    private void addMultilineLabelToPanel(JPanel aPanel,
                                          GridBagConstraints aConstraint,
                                          String aTextToRender,
                                          ComponentName name)
    {
        MJMultilineLabel promptLabel = new MJMultilineLabel(aTextToRender, true);
        promptLabel.setName(name.toString());
        promptLabel.setFont(promptLabel.getFont().deriveFont(Font.PLAIN));
        // The label lands in whatever cell the caller's shared GridBagConstraints describes,
        // because the caller keeps changing gridy, fill and weights between calls.
        aPanel.add(promptLabel, aConstraint);
    }

    private static void determinePlatform()
    {
        // Only the prefixes "Mac OS" and "Windows" are recognized; every other os.name, Linux
        // included, counts as UNIX.
        String osname = System.getProperty("os.name");
        if (osname.startsWith("Mac OS"))
        {
            PLATFORM = Platform.MACINTOSH;
        }
        else if (osname.startsWith("Windows"))
        {
            PLATFORM = Platform.WINDOWS;
        }
        else
        {
            PLATFORM = Platform.UNIX;
        }
    }

    private static void i18nSetup()
    {
        // Has to run after determinePlatform, because the check below reads PLATFORM.
        IS_JAPANESE = Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());

        if (IS_JAPANESE)
        {
            // A Japanese locale is kept only on Windows; elsewhere the default locale becomes
            // English before the bundle is loaded, so getBundle looks up English resources, and
            // IS_JAPANESE is cleared so the Japanese font is not chosen.
            if (PLATFORM != Platform.WINDOWS)
            {
                Locale.setDefault(Locale.ENGLISH);
                IS_JAPANESE = false;
            }
        }

        // The bundle is looked up for the default locale. If it or any key is missing, the error
        // is printed and the strings from the failing key on stay null.
        try
        {
            ResourceBundle res = ResourceBundle
                .getBundle("com.mathworks.fatalexit.resources.RES_FatalExitFrame");

            ATTEMPT_TO_CONTINUE                         = res.getString("button.AttemptToContinue");
            DETAILS_WHEN_CLOSED                         = res.getString("button.DetailsWhenClosed");
            DETAILS_WHEN_OPEN                           = res.getString("button.DetailsWhenOpen");
            CLOSE                                       = res.getString("button.Close");
            CLICK_ATTEMPT_TO_CONTINUE                   = res.getString("label.ClickAttemptToContinue");
            CLICK_CLOSE_TO_QUIT_MATLAB                  = res.getString("label.ClickCloseToQuitMATLAB");
            CLICK_DETAILS_FOR_ERROR_INFORMATION         = res.getString("label.ClickDetailsForErrorInformation");
            MATLAB_CRASH_FILE                           = res.getString("label.MATLABCrashFile");
            MATLAB_HAS_ENCOUNTERED_A_FATAL_ERROR        = res.getString("label.MATLABHasEncounteredAFatalError");
            WINDOW_TITLE                                = res.getString("window.title");
            COULD_NOT_FIND_DETAILS_FILE                 = res.getString("error.CouldNotFindDetailsFile");
            COULD_NOT_READ_DETAILS_FILE                 = res.getString("error.CouldNotReadDetailsFile");
            ERROR_SETTING_SYSTEM_LOOK_AND_FEEL          = res.getString("error.SettingSystemLookAndFeel");
            YOUR_DATA_MAY_HAVE_BEEN_LOST                = res.getString("label.YourDataMayHaveBeenLost");
            CLICK_TO_SEND                               = res.getString("label.ClickToSend");
            CHECK_BOX_TO_NEVER_SEND                     = res.getString("label.CheckBoxToNeverSend");
            INVALID_EMAIL_ADDRESS                       = res.getString("error.InvalidEmailAddress");
            EMPTY_EMAIL_ADDRESS                         = res.getString("error.EmptyEmailAddress");
            PROMPT_EMAIL_ADDRESS                        = res.getString("prompt.EmailAddress");
            SEND                                        = res.getString("button.SendButton");
            NEVER_SEND                                  = res.getString("button.NeverSend");
            EMAIL_ADDRESS                               = res.getString("label.EmailAddress");
            ENTER_REPRODUCTION_STEPS_HERE               = res.getString("label.enterReproductionSteps");            
        }
        catch (Throwable e)
        {
            System.err.println("Error getting internationalized resources:" + e);
        }
    }

    private static void configureLookAndFeel()
    {
        try
        {
            // The system look and feel is applied on Windows and Mac only, and UNIX keeps the
            // default. A failure prints the translated message with the exception as {0}, which is
            // why i18nSetup must run first.
            if (PLATFORM != Platform.UNIX)
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable e)
        {
            System.err.println(MessageFormat.format(ERROR_SETTING_SYSTEM_LOOK_AND_FEEL, e.toString()));
        }

        FontUIResource font;
        
        if (IS_JAPANESE)
        {
            FontUIResource menuFont = (FontUIResource) UIManager.get("Menu.font");
            int fontSize = menuFont.getSize(); 
            // The Japanese font takes the menu font's style and size, except that size 11 is
            // raised to 12; any other size is kept as it is.
            if (fontSize == 11)
            {
                fontSize = 12;
            }
            font = new FontUIResource("MS UI Gothic", menuFont.getStyle(), fontSize);
        }
        else
        {
            font = (FontUIResource) UIManager.getFont("OptionPane.font");
        }

        // Putting the same font under these four keys gives buttons, labels, panels and text panes
        // one font; since components take their defaults when created, this has to run before the
        // frame is built.
        UIManager.getDefaults().put("Button.font", font);
        UIManager.getDefaults().put("Label.font", font);
        UIManager.getDefaults().put("Panel.font", font);
        UIManager.getDefaults().put("TextPane.font", font);
    }

    
    private static void loadAssistiveTechnologies() 
    {
        try
        {
            // Only do this for windows
            if (PLATFORM != Platform.WINDOWS)
            {
                return;
            }
            
            final Properties properties = new Properties();
            AccessController.doPrivileged(new PrivilegedAction<Object>()    {
                @Override
                public Object run()    {
                    try {
                        File file = new File("accessibility.properties");
                        FileInputStream in = new FileInputStream(file);
                        properties.load(in);
                        in.close();
                    } catch (Exception e) {
                    }
                    // An existing javax.accessibility.screen_magnifier_present system property
                    // wins; the file's value is copied only when the property is unset.
                    if (System.getProperty("javax.accessibility.screen_magnifier_present") == null) {
                        String magPresent = properties.getProperty("screen_magnifier_present", null);
                        if (magPresent != null) {
                            System.setProperty("javax.accessibility.screen_magnifier_present", magPresent);
                        }
                    }
                    return null;
                }
            });

            // get the names of the ATs, assume properties are loaded at this point
            String assistiveTechnologyNames =
                properties.getProperty("assistive_technologies", null);
    
            final ClassLoader loader = ClassLoader.getSystemClassLoader();
            // Create the Assistive technology class instances
            if (assistiveTechnologyNames != null) {
                // Names may be separated by spaces or commas, so "a.B, c.D" gives two classes;
                // each is loaded with the system class loader, or Class.forName if that is null,
                // and instantiated through its no-argument constructor.
                StringTokenizer parser = new StringTokenizer(assistiveTechnologyNames, " ,");
                while (parser.hasMoreTokens()) {
                    String assistiveTechnologyName = parser.nextToken();
                    try {
                        Class atClass;
                        if (loader != null) {
                            atClass = loader.loadClass(assistiveTechnologyName);
                        } else {
                            atClass = Class.forName(assistiveTechnologyName);
                        }
                        atClass.newInstance();
                    } catch(java.lang.ClassNotFoundException e) {
                        // Every failure becomes an AWTError naming the class; the outer catch
                        // prints it, and any names after the failing one are not loaded.
                        throw new AWTError("Assistive Technology not found: " + assistiveTechnologyName);
                    } catch(InstantiationException e) {
                        throw new AWTError("Could not instantiate Assistive" +
                                " Technology: " + assistiveTechnologyName);
                    } catch(IllegalAccessException e) {
                        throw new AWTError("Could not access Assistive Technology: " +
                                assistiveTechnologyName);
                    } catch (Exception e) {
                        throw new AWTError("Error trying to install Assistive" +
                                " Technology: " + assistiveTechnologyName + " " + e);
                    }
                }
            }
        }
        catch(Throwable e)
        {
            System.out.println("Exception loading assistive technologies:" + e);
        }
    }

    
    private static void doMatlabLikeSetup()
    {
        // Order matters: PLATFORM must be set before the others read it, and the strings from
        // i18nSetup are needed by configureLookAndFeel's error message and by the frame.
        determinePlatform();
        i18nSetup();
        configureLookAndFeel();
        loadAssistiveTechnologies();
    }
    

    public static void main(String[] args)
    {
        // All argument handling, setup and frame construction run on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                boolean showAttemptToContinue = false;

                // With no crash file path the usage text is printed and no frame is shown.
                if (args.length < 1)
                {
                    System.out.println("Usage: com.mathworks.fatalexit.FatalExitFrame crashFilePath <true|false> <true|false> <-segvURL url>");
                    System.out.println("\tThe second argument adds/removes the Attempt to Continue button.\n" +
                    		            "\tThe third is whether the JVM exits when clicking Close or AttemptToContinue (for TESTING).\n" +
                    		            "\t-segvURL: provide an override URL for the segv service. Used for testing.\n");
                    return;
                }

                String fileName = args[0];

                // Boolean.valueOf yields true only for "true" in any letter case; any other value,
                // or a missing argument, leaves false.
                if (args.length >= 2)
                {
                    showAttemptToContinue = Boolean.valueOf(args[1]).booleanValue();
                }
                if (args.length >= 3)
                {
                    TESTING = Boolean.valueOf(args[2]).booleanValue();
                }
                // Options are scanned from the fourth argument on. "-segvURL", in any case,
                // consumes the next argument as the override URL; if it is the last argument
                // nothing is set, and unrecognized arguments are skipped.
                for (int i = 3; i < args.length; i++)
                {
                    if ("-segvURL".equalsIgnoreCase(args[i]))
                    {
                        i++;
                        if (i < args.length)
                        {
                            segvWSOverrideURL = args[i];
                        }
                    }
                }

                // Setup has to precede construction, since the constructor and its components read
                // the strings, fonts and platform that it fills.
                doMatlabLikeSetup();

                new FatalExitFrame(fileName, showAttemptToContinue).setVisible(true);
            }
        });
    }
}
