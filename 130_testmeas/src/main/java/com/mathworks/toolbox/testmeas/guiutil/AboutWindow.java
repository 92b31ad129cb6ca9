package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.testmeas.browser.Browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//class AboutWindow -----------------------------------------------------------------------------

/** Displays information about the TestMeas toobox in a modal dialog box. */
public class AboutWindow extends JPanel implements ActionListener, Runnable
{
    /**
     * These values index VER_STR, NAMES and FIRST_YEAR, so the order of the arrays must match. Any
     * other type throws ArrayIndexOutOfBoundsException in the constructor.
     */
    public static final int DATA_ACQUISITION = 0;
    public static final int INSTRUMENT_CONTROL = 1;
    public static final int IMAGE_ACQUISITION = 2;
    public static final int OPC = 3;

    /**
     * Static icons are loaded once when the class loads, using absolute paths resolved through
     * Browser's class loader.
     */
    private static ImageIcon defaultImage =
        new ImageIcon( Browser.class.getResource("/com/mathworks/toolbox/testmeas/resources/tm.gif") );
    private static ImageIcon daqImage =
        new ImageIcon( Browser.class.getResource("/com/mathworks/toolbox/testmeas/resources/data_acquisition.gif") );
    private static ImageIcon instrImage =
        new ImageIcon( Browser.class.getResource("/com/mathworks/toolbox/testmeas/resources/instrument_control.gif") );
    private static ImageIcon imaqImage =
        new ImageIcon( Browser.class.getResource("/com/mathworks/toolbox/testmeas/resources/image_acquisition.gif") );
    private static ImageIcon opcImage =
        new ImageIcon( Browser.class.getResource("/com/mathworks/toolbox/testmeas/resources/opc.gif") );
    private static final String[] VER_STR =
        {"daq", "instrument", "imaq", "opc"};
    private static final String[] NAMES =
        {"Data Acquisition Toolbox", "Instrument Control Toolbox", "Image Acquisition Toolbox", "OPC Toolbox"};
    private static final String[] FIRST_YEAR =
        {"1998", "1999", "2001", "2001"};

    /**
     * Used both to size the dialog and to center it over the parent.
     */
    private int frameWidth = 311;
    private int frameHeight = 300;
    
    private MJDialog dialog;
    private MJFrame dialogFrame;
    private int type;
    private JLabel versionLabel;
    private String releaseInfo;

    /*
     *  Constructor. Takes an argument indicating which toolbox information is to be displayed,
     *  and the frame over which the dialog should be centered.
     */
    public AboutWindow( int type, MJFrame dialogFrame )
    {
        this.type = type;
        this.dialogFrame = dialogFrame;

        int year = Calendar.getInstance().get( Calendar.YEAR );
        String copyright;
        // Shows a range from the first year to the current year, collapsed to a single year when
        // the two are equal.
        copyright = "Copyright " + FIRST_YEAR[this.type] + "-" + year + ", Example Software, Inc.";
        if( FIRST_YEAR[this.type].equals(String.valueOf(year))){
        	copyright = "Copyright " + FIRST_YEAR[this.type] + ", Example Software, Inc.";
        }

        // The dialog is not shown here. It appears only after run has fetched the version, so if
        // ver fails the window never opens.
        layoutPanel( copyright );
        //mtFeval in run will not run until the matlab is ready
        Matlab.whenMatlabReady( this );
    }

    /*
     *  Layout the top-level panel which contains version information and a button to dismiss the dialog.
     */
    private void layoutPanel( String copyright )
    {
        setBackground( Color.white );
        setLayout( new BorderLayout( 0, 0 ) );
        setBorder( BorderFactory.createEmptyBorder( 4, 0, 4, 0 ) );

        // Top panel contains toobox name, version information, and copyright information.
        JPanel top = new JPanel( new GridLayout( 2, 1, 0, 0 ) );
        top.setBackground( Color.white );
        add( top, "North" );
        // Top-most label is the name of the toolbox.
        JPanel panel1 = new JPanel( new GridLayout( 1, 1, 0, 0 ) );
        panel1.setBackground( Color.white );
        panel1.add( new JLabel( getToolboxNameLabel(), JLabel.CENTER ) );
        top.add( panel1 );
        // Second-up label is the version label (to be filled) and copyright.
        JPanel panel2 = new JPanel( new GridLayout( 2, 1, 0, 0 ) );
        panel2.setBackground( Color.white );
        // A single space keeps the label's row height until the version text arrives.
        versionLabel = new JLabel( " ", JLabel.CENTER );
        panel2.add( versionLabel );
        panel2.add( new JLabel( copyright, JLabel.CENTER ) );
        top.add( panel2 );

        add( new JLabel( defaultImage, JLabel.LEFT ), "Center" );
        add( createButtonPanel(), "South" );
    }

    /*
     * Return the toolbox label whose image depends on which toolbox is displaying this info window.
     */
    private ImageIcon getToolboxNameLabel()
    {
        switch( type )
        {
            case DATA_ACQUISITION:
                return daqImage;
            case INSTRUMENT_CONTROL:
                return instrImage;
            case IMAGE_ACQUISITION:
                return imaqImage;
            case OPC:
                return opcImage;
        }
        // Not reached for a constructed instance, because the constructor has already indexed the
        // arrays with type.
        return null;
    }

    /*
     * Create a panel containing a single button which is centered at the bottom of the panel.
     */
    private JPanel createButtonPanel()
    {
        JPanel main = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 5 ) );
        JPanel holder = new JPanel( new GridLayout( 1, 1, 5, 0 ) );
        main.setBackground( Color.white );
        holder.setBackground( Color.white );
        JButton okButton = new JButton( "OK" );
        okButton.addActionListener( this );
        holder.add( okButton );
        main.add( holder );
        return main;
    }

    /*
     * Show this frame as a MJDialog which is centered over the given parent frame.
     */
    private void showAsDialog( MJFrame parent )
    {
        // The dialog is modal, so showing it blocks input to the parent until OK disposes it.
        dialog = new MJDialog( parent, "About " + NAMES[this.type], true );
        dialog.getContentPane().add( this );
        dialog.setSize( frameWidth, frameHeight );
        dialog.setResizable( false );
        Rectangle r = parent.getBounds();
        int centerX = r.x + (r.width / 2);
        int centerY = r.y + (r.height / 2);
        // Worked example: parent x=100 and width=800 give centerX=500, and newX = 500 - 311/2 =
        // 500 - 155 = 345.
        int newX = centerX - (frameWidth / 2);
        // Clamped so the dialog cannot start left of or above the screen origin. The right and
        // bottom edges are not clamped.
        if( newX < 0 ) newX = 0;
        int newY = centerY - (frameHeight / 2);
        if( newY < 0 ) newY = 0;
        dialog.setLocation( newX, newY );
        dialog.show();
    }

    /*
     * Run method - Set the version from the MATLAB ver function.
     */
    public void run()
    {
        try
        {
            Object[] ans = null;
            // A single input argument (the toolbox name) is passed, and one output is requested.
            Object tempIndex = new Object[1];
            ((Object[])tempIndex)[0] = VER_STR[this.type];
            ans = (Object[]) Matlab.mtFeval( "ver", (Object[])tempIndex, 1 );
            // The result is unpacked as nested Object arrays. Any other shape throws here and only
            // the message is printed, so the dialog is not shown.
            ans = (Object[]) ans[1];
            ans = (Object[]) ans[0];

            releaseInfo = "Version " + ans[1] + " " + ans[2];

            // Queue the label update and the dialog display on the Swing event queue.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
            	   versionLabel.setText( releaseInfo );
            	    showAsDialog( dialogFrame );
               }
            });
        }
        catch( Exception e )
        { System.out.println( "Exception: " + e.getMessage() ); }
    }

    /*
     * Close the window under any circumstances.
     */
    public void actionPerformed( ActionEvent eventObj )
    { dialog.dispose(); }
}
