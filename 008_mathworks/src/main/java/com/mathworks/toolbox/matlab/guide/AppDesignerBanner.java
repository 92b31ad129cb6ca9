/*
 * Builds a warning banner for the layout editor in one of two forms. The expanded form has a video
 * thumbnail, a title, a message with an inline learn-more link and a button that asks the
 * LayoutEditor to open its app maintenance page. The collapsed form is a single line with the
 * title and message. getComponent returns a transparent outer panel whose SOUTH slot holds
 * whichever form is current. The constructor builds only the requested form; toggleExpandedState
 * builds the other one on its first switch, swaps it in and records the new state in the
 * "LayoutIsBannerExpanded" layout preference.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.hg.peer.TransparentPanel;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class AppDesignerBanner implements ComponentBuilder {


    /**
     * Outer container handed out by getComponent; this object stays the same while the content
     * inside it is swapped.
     */
    private JComponent fBanner;
    /**
     * The form now on screen; it is always the same object as fExpandedBannerContent or
     * fCollapsedBannerContent, which lets toggleExpandedState tell the state by identity.
     */
    private JComponent fBannerContent;
    /**
     * Built either in the constructor or on the first toggle to the expanded form, then reused so
     * its listeners are attached only once.
     */
    private JComponent fExpandedBannerContent;
    /**
     * Null until the collapsed form is first needed; after that the same panel is reused on every
     * toggle.
     */
    private JComponent fCollapsedBannerContent;
    private final LayoutEditor fLayoutEditor;


    /**
     * Supplies the title, message, learn-more and button strings; getString throws
     * MissingResourceException if a key is absent, and that would abort building the form.
     */
    private final ResourceBundle sAppDesignerBannerBundle = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout");
    private static final Color sBackgroundColor = new Color(255, 244, 218);
    private static final Color sImageBackgroundColor = new Color(252, 179, 0);
    private static final Color sBorderColor = new Color(252, 179, 0);
    private static final Color sFontColor = new Color(52, 52, 52);

    private static final Font sTitleFont = new Font("SansSerif", Font.BOLD, 14);
    private static final Font sTitleCollapsedFont = new Font("SansSerif", Font.BOLD, 12);
    private static final Font sMessageFont = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * Normal and hover images for the video thumbnail; they are resolved relative to this class's
     * package and loaded once for all banners.
     */
    private static ImageIcon sVideoIcon = new ImageIcon(AppDesignerBanner.class.getResource("resources/appdesignervideo.jpg"));
    private static ImageIcon sVideoIconHover = new ImageIcon(AppDesignerBanner.class.getResource("resources/appdesignervideo-hover.jpg"));

    /**
     * Warning icons: the expanded form uses the 24-pixel icon and the collapsed form uses the
     * 16-pixel icon.
     */
    private static ImageIcon sWarningIcon16 = new ImageIcon(AppDesignerBanner.class.getResource("resources/warning_16.png"));
    private static ImageIcon sWarningIcon24 = new ImageIcon(AppDesignerBanner.class.getResource("resources/warning_24.png"));

    private static final String sVideoUrl = "https://www.vendor.example/pi_app_designer_R2019b_guide_banner_video";
    private static final String sLearnMoreUrl = "https://www.vendor.example/pi_app_designer_R2019b_guide_banner";


    /**
     * isExpanded chooses which form is built now; the other form stays null until the user
     * toggles.
     */
    public AppDesignerBanner(LayoutEditor layoutEditor, boolean isExpanded) {

        fLayoutEditor = layoutEditor;

        if (isExpanded){
            fExpandedBannerContent = createExpandedBanner();
            fBannerContent = fExpandedBannerContent;
        } else {
            fCollapsedBannerContent = createCollapsedBanner();
            fBannerContent = fCollapsedBannerContent;
        }

        // Content goes in SOUTH of a BorderLayout, so the banner stays at the bottom edge of
        // whatever height the outer panel is given.
        fBanner = new TransparentPanel();
        fBanner.setLayout(new BorderLayout());
        fBanner.setOpaque(false);
        fBanner.add(fBannerContent, BorderLayout.SOUTH);
    }

    @Override
    public JComponent getComponent() {
        return fBanner;
    }

    /**
     * Lays out the video at WEST, the warning icon plus title, message and button at CENTER, and
     * the collapse icon at EAST, all inside a 1-pixel border.
     */
    private MJPanel createExpandedBanner() {

        MJPanel bannerPanel = new MJPanel();
        bannerPanel.setLayout(new BorderLayout());
        bannerPanel.setBorder(BorderFactory.createLineBorder(sBorderColor, 1));
        bannerPanel.setBackground(sBackgroundColor);
        bannerPanel.setOpaque(true);

        final MJLabel videoImage =  new MJLabel(sVideoIcon);
        videoImage.setOpaque(true);
        videoImage.setCursor(new Cursor(Cursor.HAND_CURSOR));
        videoImage.setBackground(sImageBackgroundColor);
        // Hover swaps between the two thumbnail images; a click opens the video, and any failure
        // is logged instead of propagating out of the event handler.
        videoImage.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                videoImage.setIcon(sVideoIconHover);
            }

            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                videoImage.setIcon(sVideoIcon);
            }

            public void mouseClicked(MouseEvent e) {
                try {
                    // Evaluates a web command with the -browser option through MvmContext, so the
                    // link opens in the system browser instead of inside the application.
                    MvmContext.get().eval("web('" + sVideoUrl + "', '-browser')");
                } catch (Exception e1) {
                    Log.log(e1.toString());
                }
            }
        });

        bannerPanel.add(videoImage, BorderLayout.WEST);

        MJPanel bannerMessage = new MJPanel();
        bannerMessage.setLayout(new BorderLayout());
        bannerMessage.setBackground(sBackgroundColor);


        MJLabel warningIcon = new MJLabel(sWarningIcon24);
        warningIcon.setOpaque(true);
        warningIcon.setBackground(sBackgroundColor);
        warningIcon.setVerticalAlignment(SwingConstants.TOP);
        warningIcon.setHorizontalAlignment(SwingConstants.CENTER);
        // The 15-pixel top padding puts the icon close to the level of the title, which has a
        // 14-pixel top border.
        warningIcon.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 0));

        bannerMessage.add(warningIcon, BorderLayout.WEST);

        MJPanel messageAndLink = new MJPanel();
        messageAndLink.setLayout(new BorderLayout());
        messageAndLink.setBorder(BorderFactory.createEmptyBorder(0, 14,0,0));
        messageAndLink.setOpaque(false);
        messageAndLink.setBackground(sBackgroundColor);

        MJLabel bannerTitle = new MJLabel("<html>" + sAppDesignerBannerBundle.getString("banner.title") + "</html>");
        bannerTitle.setOpaque(false);
        bannerTitle.setForeground(sFontColor);
        bannerTitle.setBackground(sBackgroundColor);
        bannerTitle.setFont(sTitleFont);
        bannerTitle.setBorder(BorderFactory.createEmptyBorder(14,0,7,0));
        bannerTitle.setAlignmentX((float) 0.0);
        messageAndLink.add(bannerTitle, BorderLayout.NORTH);

        // The link is an anchor with href "#", so the label does nothing with it by itself;
        // attachLearnMoreMouseListeners detects hovers and clicks on it by character position
        // instead.
        String bannerMessagePlusLink = "<html>"
            + sAppDesignerBannerBundle.getString("banner.message")
            + " <a href=# style='color:rgb(52,52,52)'>"
            + sAppDesignerBannerBundle.getString("banner.learnMore")
            + "</a></p></html>";

        // Character range of the link within the label's rendered text, where the +1 skips the
        // space before the anchor; for example, a 20-character message and a 10-character link
        // text give a start of 21 and an end of 31.
        int linkStartIndex = sAppDesignerBannerBundle.getString("banner.message").length() + 1;
        int linkEndIndex = linkStartIndex + sAppDesignerBannerBundle.getString("banner.learnMore").length();

        MJLabel bannerMessageLabel = new MJLabel(bannerMessagePlusLink);
        bannerMessageLabel.setOpaque(false);
        bannerMessageLabel.setFont(sMessageFont);
        bannerMessageLabel.setForeground(sFontColor);
        bannerMessageLabel.setFocusable(false);

        attachLearnMoreMouseListeners(bannerMessageLabel, linkStartIndex, linkEndIndex);

        messageAndLink.add(bannerMessageLabel, BorderLayout.CENTER);

        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,3));
        buttonPanel.setOpaque(false);
        buttonPanel.setBackground(sBackgroundColor);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(7,0,21,0));

        MJButton openAppMaintenanceButton = new MJButton(sAppDesignerBannerBundle.getString("banner.openAppMaintenancePage"));

        openAppMaintenanceButton.setFont(sMessageFont);

        // Migration is delegated to the LayoutEditor; exceptions are logged so a failure leaves
        // the banner usable.
        openAppMaintenanceButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    fLayoutEditor.doOpenAppMaintenancePageToMigrate();
                } catch (Exception e1) {
                    Log.log(e1.toString());
                }
            }
        });

        buttonPanel.add(openAppMaintenanceButton);
        messageAndLink.add(buttonPanel, BorderLayout.SOUTH);

        bannerPanel.add(bannerMessage, BorderLayout.CENTER);
        bannerMessage.add(messageAndLink, BorderLayout.CENTER);

        // Collapse icon; clicking it switches to the collapsed form.
        Component miniCon =  createExpando("resources/miniconBlack.png");
        bannerPanel.add(miniCon, BorderLayout.EAST);

        // Clicks that land on the panel itself, outside children that have their own listeners,
        // also toggle the form.
        bannerPanel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                toggleExpandedState();
            }
        });

        return bannerPanel;
    }

    /**
     * Single-line form: the 16-pixel warning icon at WEST, then the title followed by " - " and
     * the message, and the expand icon at EAST; it has no video, link or button.
     */
    private MJPanel createCollapsedBanner() {

        MJPanel collapsedBannerPanel = new MJPanel();
        collapsedBannerPanel.setLayout(new BorderLayout());
        collapsedBannerPanel.setBorder(BorderFactory.createLineBorder(sBorderColor, 1));
        collapsedBannerPanel.setOpaque(true);
        collapsedBannerPanel.setBackground(sBackgroundColor);

        MJLabel collapsedWarningIcon = new MJLabel(sWarningIcon16);
        collapsedWarningIcon.setOpaque(true);
        collapsedWarningIcon.setBackground(sBackgroundColor);
        collapsedWarningIcon.setBorder(BorderFactory.createEmptyBorder(0, 10,0 , 10));
        collapsedBannerPanel.add(collapsedWarningIcon, BorderLayout.WEST);

        MJLabel titleText = new MJLabel(sAppDesignerBannerBundle.getString("banner.title"));
        titleText.setOpaque(false);
        titleText.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
        titleText.setFont(sTitleCollapsedFont);
        titleText.setForeground(sFontColor);
        titleText.setFocusable(false);

        MJLabel collapsedMessageText = new MJLabel(" - " + sAppDesignerBannerBundle.getString("banner.message"));
        collapsedMessageText.setOpaque(false);
        collapsedMessageText.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
        collapsedMessageText.setFont(sMessageFont);
        collapsedMessageText.setForeground(sFontColor);
        collapsedMessageText.setFocusable(false);

        MJPanel panel = new MJPanel(new BorderLayout());
        panel.setOpaque(true);
        panel.setBackground(sBackgroundColor);
        panel.add(titleText, BorderLayout.WEST);
        panel.add(collapsedMessageText, BorderLayout.CENTER);

        collapsedBannerPanel.add(panel, BorderLayout.CENTER);
        collapsedBannerPanel.add(createExpando("resources/maxiconBlack.png"), BorderLayout.EAST);

        // Clicking anywhere on the collapsed panel expands it again.
        collapsedBannerPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
               toggleExpandedState();
            }
        });

        return collapsedBannerPanel;
    }


    /**
     * Builds the small icon label used as the collapse or expand control; resourcePath must name
     * an image next to this class, and a click toggles the form.
     */
    private java.awt.Component createExpando(String resourcePath) {

        MJLabel miniCon = new MJLabel(new ImageIcon(AppDesignerBanner.class.getResource(resourcePath)));
        miniCon.setOpaque(false);
        miniCon.setBackground(sBackgroundColor);
        miniCon.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        miniCon.setVerticalAlignment(SwingConstants.TOP);

        miniCon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                toggleExpandedState();
            }
        });

        return miniCon;
    }

    /**
     * Removes the current form, picks the other one (creating it if it is still null), saves the
     * new state, adds that form back and re-lays out the panel.
     */
    private void toggleExpandedState() {

        fBanner.remove(fBannerContent);

        // Identity test; any state other than expanded is treated as collapsed and switches to
        // expanded.
        if (fBannerContent == fExpandedBannerContent) {
            if (fCollapsedBannerContent == null){
                fCollapsedBannerContent = createCollapsedBanner();
            }

            fBannerContent = fCollapsedBannerContent;
            // Persists the choice so the state can be read back as a layout preference.
            LayoutPrefs.setLayoutBooleanPref("LayoutIsBannerExpanded",false);
        }
        else {
            if (fExpandedBannerContent == null){
                fExpandedBannerContent = createExpandedBanner();
            }

            fBannerContent = fExpandedBannerContent;
            LayoutPrefs.setLayoutBooleanPref("LayoutIsBannerExpanded",true);

        }

        fBanner.add(fBannerContent, BorderLayout.SOUTH);
        // validate recomputes the layout after the remove and add, and repaint clears the pixels
        // of the form that was removed.
        fBanner.validate();
        fBanner.repaint();

    }

    /**
     * Turns part of an HTML label into a clickable link by mapping the pointer to a character
     * index with AccessibleText.getIndexAtPoint and testing it against the inclusive range
     * [linkStartIndex, linkEndIndex].
     */
    private void attachLearnMoreMouseListeners(final MJLabel messagePlusLinkText, final int linkStartIndex, final int linkEndIndex) {

        messagePlusLinkText.addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // getIndexAtPoint gives -1 when the point is not over any character, which falls
                // below the range and yields the default cursor.
                int hoverIdx = messagePlusLinkText.getAccessibleContext().getAccessibleText().getIndexAtPoint(e.getPoint());
                if (hoverIdx >= linkStartIndex && hoverIdx <= linkEndIndex){
                    // The cursor is set on the outer banner, so it has to be reset explicitly when
                    // the pointer leaves the link or the label.
                    fBanner.setCursor(new Cursor(Cursor.HAND_CURSOR));
                } else {
                    fBanner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        messagePlusLinkText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Without this reset, the hand cursor would stay after the pointer leaves the
                // label while it is over the link.
                fBanner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks outside the link still toggle the form, matching clicks on the rest of
                // the banner, because this listener keeps the label's clicks from reaching
                // bannerPanel.
                int clickIdx = messagePlusLinkText.getAccessibleContext().getAccessibleText().getIndexAtPoint(e.getPoint());
                if (clickIdx >= linkStartIndex && clickIdx <= linkEndIndex) {

                    MvmContext.get().eval("web('" + sLearnMoreUrl + "', '-browser')");
                }
                else {
                    toggleExpandedState();
                }
        }

        });
    }

}
