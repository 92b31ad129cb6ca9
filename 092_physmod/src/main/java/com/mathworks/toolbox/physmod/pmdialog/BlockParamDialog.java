/*
 * Wraps a BlockParamPanel in a scrollable frame with OK, Cancel, Help and Apply buttons, and
 * passes each button press on to that panel. The constructor lays out the frame and packs it,
 * limits it to 80% of the screen, fixes the panel's preferred size, and then lets the scroll bars
 * appear only when needed. OK and Apply call the panel's apply on the MATLAB thread, queuing it
 * when called from another thread. OK closes the dialog only when apply returns true, while Cancel
 * and the window's close box both revert and close.
 */
package com.mathworks.toolbox.physmod.pmdialog;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class BlockParamDialog extends MWFrame implements ActionListener
{
    /**
     * Each key's array index equals its OK/CANCEL/HELP/APPLY constant; actionPerformed relies on
     * this to turn a command string back into an index.
     */
    private static final String[] BTN_KEYS =
        { "OK", "Cancel", "Help", "Apply"};
    private static final int OK     = 0;
    private static final int CANCEL = 1;
    private static final int HELP   = 2;
    private static final int APPLY  = 3;
    private MWButton[] fButtons;

    /**
     * Starts as OK and is set by actionPerformed to the index of the pressed button.
     */
    private int fReply; // button reply has been pushed
    private int fDefaultButtonReply; // which reply is default

    private String[] fButtonText;

    /**
     * Every command in processCommand goes to this panel, so it must be non-null before any button
     * is pressed.
     */
    private BlockParamPanel fParamPanel = null;

    // One icon is shared by all dialogs.
    private static Image fIcon = null;

    /**
     * Construct a new ParamDialog around the given BlockParamPanel,
     * wrapped in a scroll pane, with OK, Cancel, Help and Apply buttons.
     */
    public BlockParamDialog(String blockName, BlockParamPanel bpp)
    {
        super("Block Parameters: "+blockName);

        // Moves the frame 25 pixels right and down from its starting location.
        Point myLoc = getLocation();
        myLoc.translate(25,25);
        setLocation(myLoc);

        // The first dialog loads the icon, and later dialogs reuse the static image.
        if (fIcon == null)
        {
            MWImageResource ir = new MWImageResource("/com/mathworks/toolbox/physmod/resources/SimulinkModelIcon.gif", this);
            fIcon = ir.getImage();
        }

        setIconImage(fIcon);

        // Values needed for Layout
        int gap = 5;

        // The labels are the command keys themselves, so the buttons read OK, Cancel, Help, Apply.
        fButtonText = getButtonText();
        fReply = OK;
        fDefaultButtonReply = OK;

        MWPanel fullPanel = new MWPanel();
        fullPanel.setLayout(new BorderLayout(0,gap));
        Insets insets = new Insets(gap, gap, gap, gap);
        fullPanel.setInsets(insets);

        // Add the parameter setting panel
        fParamPanel = bpp;

        // The panel is the viewport's view, so its getPreferredSize override sets how much the
        // scroll pane thinks it must show.
        MJScrollPane scrollPane = new MJScrollPane(bpp);

        // The scroll bars are forced on during pack, so the packed size already includes room for
        // them; they switch to as-needed after sizing.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // There is no top gap here because the outer panel's insets already put 5 pixels above the
        // scroll pane.
        scrollPane.setViewportBorder(new EmptyBorder( 0, // top
                                                      gap, // left
                                                      gap, // bottom
                                                      gap)); // right

        scrollPane.setBorder(new EmptyBorder( 0, // top
                                              gap, // left
                                              gap, // bottom
                                              gap)); // right

        fullPanel.add(scrollPane, BorderLayout.CENTER);

        // UIManager.put changes a global look-and-feel default, so it affects scroll bars created
        // afterwards in any window.
        if (PlatformInfo.isWindows())
        {
            // Set the scroll bar track background on Windows.
            UIManager.put("ScrollBar.track", new Color(238, 230, 230));
        }

        MWPanel btnPanel = new MWPanel( new FlowLayout(FlowLayout.RIGHT));

        // The array is sized from BTN_KEYS but filled by looping over fButtonText; the two have
        // the same length because getButtonText returns BTN_KEYS.
        fButtons = new MWButton[BTN_KEYS.length];

        for (int i = 0; i < fButtonText.length; i++)
        {
            MWButton button = new MWButton( fButtonText[i]);
            button.addActionListener(this);
            button.setActionCommand(BTN_KEYS[i]);
            button.setName(BTN_KEYS[i]);
            fButtons[i] = button;
            btnPanel.add(button);
        }

        fullPanel.add(btnPanel,BorderLayout.SOUTH);

        add(fullPanel,BorderLayout.CENTER);

        pack();

        Dimension frameSize = getSize();
        int frameHeight = frameSize.height;
        int frameWidth = frameSize.width;

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenHeight = screenSize.height;
        int screenWidth = screenSize.width;

        // For example, on a 1024x768 screen the limits are 819 by 614 pixels, so a packed frame
        // 900 pixels tall is cut to 614 while a 600-pixel width is kept.
        boolean bNeedNewSize = false;

        // Keep the frame within 80% of the screen height.
        if (frameHeight >= screenHeight*0.80) {
            frameHeight = (int) Math.round(screenHeight*0.80);
            bNeedNewSize = true;
        }

        // Keep the frame within 80% of the screen width.
        if (frameWidth >= screenWidth*0.80) {
            frameWidth = (int) Math.round(screenWidth*0.80);
            bNeedNewSize = true;
        }

        if (bNeedNewSize)
            setSize(frameWidth, frameHeight);

        // Freezes the panel's laid-out size as its preferred size; shrinking the window below it
        // then brings up scroll bars instead of squeezing the panel.
        bpp.setMyPreferredSize(bpp.getSize());

        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        scrollPane.revalidate();

        // This is measured after the scroll policy change, and half of each dimension is given to
        // the resizer.
        Dimension parent = fullPanel.getPreferredSize();

        // Set up window activation; closing the window cancels.
        addWindowListener(new MWWindowActivater( this ) {
            public void windowClosing(WindowEvent e)
            {
                // Closing the window follows the Cancel path, but fReply is left unchanged.
                processCommand( CANCEL);
            }
        });

        // Listener for resizing the 'DescriptionPanel
        MWWindowResizer resizer = new MWWindowResizer( (parent.width/2), (parent.height/2));

        this.addComponentListener( resizer );
    }

    public String[] getButtonText() {return BTN_KEYS;}

    /**
     * Only the word "locked", in any case, disables OK and Apply and appends the read-only tail;
     * any other value enables them and cuts the title at the first occurrence of the tail.
     */
    public void setLock(String lock) {

        String roTail = new String("  [Read only]");

        if (lock.equalsIgnoreCase("locked")) {
            fButtons[OK].setEnabled(false);
            fButtons[APPLY].setEnabled(false);
            setTitle(getTitle() + roTail);
        } else {
            fButtons[OK].setEnabled(true);
            fButtons[APPLY].setEnabled(true);
            // For example, "Block Parameters: X  [Read only]" is cut back to "Block Parameters:
            // X".
            int roTailLoc = getTitle().indexOf(roTail);
            if (roTailLoc != -1)
                setTitle(getTitle().substring(0,roTailLoc));
        }

    }

    public void actionPerformed(ActionEvent e) {
        String keyPressed = e.getActionCommand();
        // A command that matches no key leaves fReply unchanged and runs nothing.
        for (int i = 0; i < BTN_KEYS.length; i++) {
            if (BTN_KEYS[i].equals(keyPressed)) {
                fReply = i;
                processCommand(i);
                break;
            }
        }
    }

    final void processCommand(int cmd ) {

        // Closing depends on apply succeeding, so a failed apply leaves the dialog open for
        // correction.
        Runnable okCmd = new Runnable() {
                public void run() {
                    if (fParamPanel.apply()) {
                        fParamPanel.close();
                    }
                }
            };

        Runnable applyCmd = new Runnable() {
                public void run() {
                    fParamPanel.apply();
                }
            };

        switch (cmd) {
        case OK:
            // This runs at once when already on the MATLAB thread; otherwise whenMatlabReady
            // queues it, and this method returns before apply has run.
            if (NativeMatlab.nativeIsMatlabThread()) {
                okCmd.run();
            } else {
                Matlab.whenMatlabReady(okCmd);
            }
            break;
        case APPLY:
            if (NativeMatlab.nativeIsMatlabThread()) {
                applyCmd.run();
            } else {
                Matlab.whenMatlabReady(applyCmd);
            }
            break;
        // Help and Cancel call the panel directly on the current thread.
        case HELP:
            fParamPanel.help();
            break;
        case CANCEL:
            // The panel reverts its values before the close request is sent.
            fParamPanel.cancel();
            fParamPanel.close();
            break;
        // Indices outside the four constants are ignored.
        default :
            break;
        }
    }

    /**
     * Demonstrates usage of the BlockParamDialog
     */
    public static void main (String args[]){

        // Make a fake BlockParamPanel...
        DefaultBlockParamPanel bpp = new DefaultBlockParamPanel(
                "BlockParamDialog",
                "A BlockParamDialog only consists of the Frame "
                + "and the buttons at the bottom. This descrition "
                + "is actually part of the BlockParamPanel, which "
                + "consists of this desdrition and the content below ("
                + "currently Empty, I suspect).");

        // The demo panel has no block, so its parameter group box shows no editors.
        BlockParamDialog bpd =
            new BlockParamDialog("(No Block)", bpp);

        new MWWindowActivater( bpd );

    }

}
