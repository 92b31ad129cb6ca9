/*
 * Toolstrip section holding one Close button for the test tab. Clicking it cleans up the
 * TestController and then turns off test mode on the client. Disposing the section also cleans up
 * the controller before the flow section's own disposal.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.testmode.TestController;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CloseTestTabSection extends FlowToolstripSection implements TestToolstripSection {

    private final TSButton fCloseButton;
    private final TestController fController;
    
    public CloseTestTabSection(final DeploytoolToolstripClient client, final TestController controller){
        // Mnemonic markers are stripped from the resource title before it is used as the section
        // title.
        super("devserver_close", MJUtilities.exciseMnemonic(CompilerResourceUtils.getString("toolstrip.closesection")));
        fController = controller;
        fCloseButton = new TSButton(CompilerResourceUtils.getString("toolstrip.closetab"),
                CompilerResourceUtils.CLOSE);

        fCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The controller is cleaned up before test mode is turned off on the client.
            	cleanUp();
            	client.toggleOffTestMode();
            }
        });
        fCloseButton.setName("ts.close.button");
        add(fCloseButton);

    }

    /**
     * The section keeps no mode-dependent state, so the mode change is ignored.
     */
    public void setTestingMode(boolean mode){
        //do nothing
    }
    
    public void dispose(){
    	// The controller is cleaned up before the superclass disposes the section.
    	cleanUp();
    	super.dispose();
    }
    
    public void cleanUp(){
    	fController.cleanUp();
    	
    }

}
