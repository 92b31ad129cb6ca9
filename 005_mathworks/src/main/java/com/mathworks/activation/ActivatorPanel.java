package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base class for the wizard cards. The static fields copy StudentActivator's frame and resources
 * when this class is initialized. Those must exist before any card class loads, or fDialog stays
 * null for good.
 */
public abstract class ActivatorPanel
    extends JPanel {
    // -----------------------------------------------------
    // The Frame in which the card panel lives.
    // -----------------------------------------------------
    static final JFrame fDialog = StudentActivator.theFrame;

    private static final Font FONT = ActivatorFont.getFont();
    static final Font BOLD_FONT = FONT.deriveFont(Font.BOLD);
    static final ResourceBundle myRes = StudentActivator.getResources();
    /**
     * This is the 10-unit gap passed through the font scaling. Every card uses it for insets and
     * for its width arithmetic.
     */
    static final int SPACE = ActivatorFont.getSize(10);

    // -----------------------------------------------------
    // Insets used for TextFields.
    // -----------------------------------------------------
    static final Insets TEXTFIELD_INSETS = new Insets(2, 5, 2, 5);

    private MJButton fDefault;
    private Component fFocus;
    private String fTitle;

    /**
     * Zero means the image has not been measured yet. Only createImage sets a non-zero value: the
     * scaled width.
     */
    private static int IMAGE_WIDTH = 0;

    /**
     * Each subclass of ActivatorPanel is a card that can be displayed in 
     * StudentActivator's CardLayout panel. They are positioned centrally
     * in the frame. StudentActivator displays one at a time as the user
     * uses the wizard. Each card is organized somewhat like the others:
     * 
     * picture      big bold label with username
     * text         paragraph of text in HTML format
     * text         text fields (username, serial number, etc)
     * buttons      previous, next, cancel, 
     */

    protected ActivatorPanel(String panelName, LayoutManager lm) {
        super(lm);
        this.setName(panelName);
        // Each card is its own focus cycle root, so Tab stays inside the visible card. Subclasses
        // may install a more specific policy afterwards.
        setFocusTraversalPolicy(new ActivatorFocus());
        this.setFocusCycleRoot(true);
    }

    // createImage() - Reads the image named by the "image" resource,
    // sets the scaled image into a label and returns it.
    // IMAGE_WIDTH is also set.
    static JLabel createImage() {

        // Find the class loader and resource from the name of this class.

        Class cl = activatorPanelClass;
        // The Class is looked up once and cached. A repeated lookup would return the same Class.
        if (cl == null)
            cl = activatorPanelClass = classForName("com.mathworks.activation.ActivatorPanel");

        ClassLoader cLoader = cl.getClassLoader();
        String s = myRes.getString("image");
        // The path comes from the "image" resource key and is resolved through this class's
        // loader. The picture must therefore be on the same classpath.
        URL url = cLoader.getResource(s);
        Image img = (new ImageIcon(url)).getImage();

        // -----------------------------------------------------
        // Scale the image to the font size.
        // -----------------------------------------------------
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        // Both dimensions pass through ActivatorFont.getSize, the same conversion used for SPACE,
        // so the picture tracks the font size.
        w = ActivatorFont.getSize(w);
        h = ActivatorFont.getSize(h);
        img = img.getScaledInstance(w, h, Image.SCALE_SMOOTH);

        // set width in case any caller is checking it.
        IMAGE_WIDTH = w;

        ImageIcon icon = new ImageIcon(img);
        return new JLabel(icon);
    }

    /**
     * Returns the width left for the text column: frame width minus insets, image width and three
     * SPACE gaps. For example, a 600-wide frame with 4/4 insets, a 150-wide image and SPACE 10
     * gives 600 - 150 - 8 - 30 = 412. Call it after the frame has its final size.
     */
    static int getDisplayableWidth() {
        if (IMAGE_WIDTH == 0) {
            // make sure image has been measured
            createImage();
        }
        Insets i = fDialog.getInsets();
        int w = fDialog.getWidth();
        w = w - IMAGE_WIDTH - i.left - i.right;
        w -= 3 * SPACE;
        return w;
    }

    // getImageLinkPanel() -- 
    // these are used on several panels.
    static JPanel getImageLinkPanel() {
        // The left side has an image with a link below it.
        JLabel imageLabel = ActivatorPanel.createImage();
        JPanel panel = new JPanel(new GridBagLayout());
        String link1, link2;
        // Online, the links come from resources. Offline, both point into the local FAQ file, and
        // the second one targets its activation anchor.
        if (StudentActivationServiceWrapper.hasNetworkAccess()) {
            link1 = myRes.getString("privacypolicy.link");
            link2 = myRes.getString("WhatIsActivation.link");
        } else {
            // No net access - link to the local FAQ instead.
            String p = StudentActivator.getFaqLocation();
            File f1 = new File(p);
            File f2 = new File(p + "#activation");
            // If conversion throws, the exception is shown, any link not yet converted stays
            // empty, and the panel is still built.
            link1 = link2 = "";
            try {
                link1 = f1.toURL().toString();
                link2 = f2.toURL().toString();
            } catch (MalformedURLException mue) {
                StudentActivator.showException(mue);
            }
        }

        String linkText = myRes.getString("privacypolicy.text");
        // The resource text and the URL are inserted into the HTML as they are, so neither may
        // contain quotes or markup.
        String link = "<a HREF=\"" + link1 + "\">" + linkText + "</a>";
        ActivatorEditorPane privacyPolicyLabel = new ActivatorEditorPane(link);

        linkText = myRes.getString("WhatIsActivation.text");
        link = "<a HREF=\"" + link2 + "\">" + linkText + "</a>";
        ActivatorEditorPane whatIsActivationLabel = new ActivatorEditorPane(link);

        GridBagConstraints gbc = new GridBagConstraints();
        // The image goes in row 0. Both links sit below it, anchored to the lower left.
        panel.add(imageLabel, gbc);
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        panel.add(privacyPolicyLabel, gbc);
        gbc.gridy = 2;
        panel.add(whatIsActivationLabel, gbc);
        return panel;
    }

    /**
     * Call this when the card is shown; it applies what setDefaults recorded. A null button or
     * focus component leaves the frame's current one in place.
     */
    final void activate() {
        if (fDefault != null)
            fDialog.getRootPane().setDefaultButton(fDefault);

        if (fFocus != null)
            fFocus.requestFocus();

        fDialog.setTitle(fTitle);
    }

    /**
     * Subclasses call this from their constructor. The values take effect on the next activate().
     */
    final void setDefaults(MJButton def, Component foc, String title) {
        fDefault = def;
        fFocus = foc;
        fTitle = title;
    }

    // -------------------------------------------------------
    // layoutButtons() -
    // Creates the panel holding buttons and LayoutManager.
    // The panel holds from 3 to 5 buttons.
    // Buttons are given equal widths.
    // -------------------------------------------------------
    final JPanel layoutButtons(MJButton[] buttons) {
        // All buttons are widened to the largest preferred width, and their heights are kept. At
        // least three buttons are required because indices 0-2 are always read. Entries beyond the
        // fifth are ignored.
        int len = buttons.length;
        int maxWidth = 0;

        // make all the buttons the same width as the widest one.
        for (int p = 0; p < len; p++) {
            int width = buttons[p].getPreferredSize().width;
            if (width > maxWidth)
                maxWidth = width;
        }
        for (int p = 0; p < len; p++) {
            MJButton b = buttons[p];
            Dimension dim = b.getPreferredSize();
            int height = dim.height;
            b.setPreferredSize(new Dimension(maxWidth, height));
        }

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        int dim = SPACE;
        int indent = ActivatorFont.getSize(225);
        gbc.weighty = 1.0; // keep buttons at the bottom
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        // The first button is indented by a scaled 225. The buttons after it are spaced SPACE
        // apart.
        gbc.insets = new Insets(dim, indent, dim, dim);
        panel.add(buttons[0], gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(dim, 0, dim, dim);
        panel.add(buttons[1], gbc);
        gbc.gridx = 2;
        // gbc is reused, so column 2 and any later columns share the spare width and anchor to the
        // right.
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        panel.add(buttons[2], gbc);

        if (len > 3) {
            // add fourth button if there is one.
            gbc.gridx = 3;
            panel.add(buttons[3], gbc);
        }

        if (len == 5) {
            // add fifth button if there is one.
            gbc.gridx = 4;
            panel.add(buttons[4], gbc);
        }
        return panel;
    }

    // doQuit() - called from the cancel buttons of several panels.
    // messages in the resource file depend on if there is a trial
    // license or not.
    static void doQuit() {

        String title = myRes.getString("cancel.title");
        String message;

        if (StudentActivator.getActivationInfo().getTempLicense()) {
            int days = StudentActivator.getDaysLeft();
            // The day count is shown only for a temporary license with a non-negative count that
            // is not 3650000. Every other case gets cancel.message1.
            if (days > -1 && days != 3650000) {
                message = myRes.getString("cancel.message2");
                MessageFormat format = new MessageFormat(message);
                // Days are passed as a string so MessageFormat adds no grouping: 1200 stays
                // "1200", not "1,200".
                message = format.format(new Object[] { Integer.toString(days) });
            } else {
                message = myRes.getString("cancel.message1");
            }
        } else {
            message = myRes.getString("cancel.message1");
        }

        int opt = ActivatorOptionPane.show(fDialog, message, title, 3, 0);
        // Only option 0 quits. Any other answer leaves the wizard open on the current card.
        if (opt == 0) {
            // exit application (NOT just this panel).
            String msg = myRes.getString("log.quit");
            ActivatorLog.getInstance().log(Level.INFO, msg);
            StudentActivator.cancel();
        }
    }

    static Class activatorPanelClass;

    /**
     * A missing class is turned into an Error, so callers handle no checked exception.
     */
    static Class classForName(String sClass) {
        try {
            Class cl = Class.forName(sClass);
            return cl;
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        } 
    }
}
