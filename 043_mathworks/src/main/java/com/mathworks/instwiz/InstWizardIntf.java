package com.mathworks.instwiz;

import com.mathworks.instutil.FontHandler;
import com.mathworks.instutil.InstUtilExceptionHandler;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.services.ServiceThreadFactory;
import com.mathworks.instutil.services.ServiceThreadView;
import com.mathworks.instwiz.arch.ArchGui;

import java.awt.Graphics;

import javax.accessibility.AccessibleContext;
import javax.swing.JFrame;

/**
 * The install wizard window as its pages, actions and service calls see it: its texts, component
 * factories, message boxes, error handling and web-service settings.
 */
public interface InstWizardIntf extends ServiceThreadView, InstUtilExceptionHandler {

    InstUtilResourceBundle getResources();

    SwingComponentFactory getSwingComponentFactory();

    ButtonFactory getButtonFactory();

    ArchGui getArchGui();

    JFrame getFrame();

    AccessibleContext getAccessibleContext();

    Graphics getGraphics();

    /**
     * Shows a message box: messageType as JOptionPane's, optionType -1 for an OK box, else
     * JOptionPane's option type. Returns the chosen option.
     */
    int showPanel(String message, String title, int messageType, int optionType);

    int showPanel(String message, String title, int messageType, int optionType, int initialOption);

    void exception(Throwable t, boolean fatal);

    void cancel();

    void done();

    void showGUI();

    ServiceThreadFactory getServiceThreadFactory();

    int getServiceTimeout();

    void logFiner(String msg);

    boolean isInteractive();

    FontHandler getFontHandler();
}
