/*
 * Shows an About dialog with a fixed-size banner image above a single OK button. The OK button and
 * the title-bar close button both dispose the dialog, and main uses that disposal to end the
 * process. showTheDialog builds and shows a new dialog on each call, while main builds one and
 * adds its own listener so the program exits once the dialog closes. The title and button label
 * come from a resource bundle, and the image comes from a class resource.
 */
package com.mathworks.toolbox.simulink.aboutdlg;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/*
 * About Simulink dialog.
 */
public class AboutSimulinkDialog extends MWDialog {

    /** Resource handler. */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.aboutdlg.resources.RES_AboutDialog");
    
    /** Dialog image. */
    private Image banner = Toolkit.getDefaultToolkit().getImage(
            this.getClass().getResource("resources/aboutsimulink.gif"));
  
    // Banner dimensions
    private static final int bannerWidth = 420;
    /**
     * Both banner constants set the banner panel's preferred size, the dialog's starting size and
     * its position on screen.
     */
    private static final int bannerHeight = 420;
    
    /**
     * Create main panel.
     */
    class MainPanel extends MWPanel {
        public MainPanel() {
            super(new BorderLayout());
            
            // The banner panel takes the north area, and the OK panel is added to the south area
            // below it.
            add(new BannerPanel(), BorderLayout.NORTH);
            
            MWPanel okPanel = new MWPanel();
            MWButton okButton = new MWButton(sRes.getString("button.ok"));
            okButton.setDefault(true);
            okPanel.add(okButton);
            okPanel.setBackground(Color.white);
            add(okPanel, BorderLayout.SOUTH);
            
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Disposing the window fires windowClosed, which is the event main waits for
                    // before exiting.
                    dispose();
                }
            });
        }
        
        /**
         * Banner panel.
         */
        class BannerPanel extends MWPanel {
            
            /**
             * Paints the about image.
             * @param g The Graphics object.
             */
            public void paint(Graphics g) {
                // The image from Toolkit.getImage may still be loading, so the panel passes itself
                // as the observer to be repainted as more of the image arrives.
                g.drawImage(banner, 0, 0, this);
            }
            
            /**
             * Return banner preferred size.
             */
            public Dimension getPreferredSize() {
                // The size is fixed, so pack gets the same answer whether or not the image has
                // loaded yet.
                return new Dimension(bannerWidth, bannerHeight);
            }
        }
    }

    public AboutSimulinkDialog() {
        super(sRes.getString("string.title"), false);

        // The extra 10 pixels of height only last until pack() at the end of the constructor
        // resizes the dialog.
        setSize(bannerWidth, bannerHeight+10);
        setLayout(new BorderLayout());
        add(new MainPanel(), BorderLayout.CENTER);
        
        // Center the dialog horizontally, place it in the upper third vertically
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1280x1024 screen, x = (1280-420)/2 = 430 and y = 1024/3 - 210 = 341 - 210 = 131. On
        // screens shorter than about 630 pixels, y becomes negative.
        setLocation(new Point((d.width - bannerWidth) / 2,
                    d.height / 3 - bannerHeight / 2));
        // pack() resizes the dialog to its preferred layout but keeps the location just set.
        pack();
                
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing from the title bar disposes the dialog, as the OK button does.
                AboutSimulinkDialog.this.dispose();
            }
        });
    }

    /**
     * Show the dialog.
     */
    public static void showTheDialog() {
        // Each call makes a separate new dialog, so repeated calls can show several dialogs at
        // once.
        new AboutSimulinkDialog().setVisible(true);
    }
    
    /**
     * Display dialog and exit the application.
     * @param args The command-line arguments.
     */
    public static void main(String[] args) {
        AboutSimulinkDialog dlg = new AboutSimulinkDialog();
        dlg.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // Both ways of closing end in dispose, so either one reaches this listener and
                // ends the program.
                System.exit(0);
            }
        });
        dlg.setVisible(true);
    }
}
