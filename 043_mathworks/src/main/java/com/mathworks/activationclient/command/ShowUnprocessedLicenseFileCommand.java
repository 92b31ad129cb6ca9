/*
 * Reads a title and a message from the model's resource bundle and sends them back to the model
 * wrapped in an error message.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ErrorMessage;
import com.mathworks.instutil.InstUtilResourceBundle;

/** Show an explanatory error message that the user
 *  has provided an unprocessed license file.
 */
public class ShowUnprocessedLicenseFileCommand implements ControllerCommand {
    
    public void execute(final ApplicationController controller) {
        final ActivationModel model = controller.getModel();
        final InstUtilResourceBundle res = model.getResources();
        // Both strings come from resource keys, so the wording is changed in the bundle, not in
        // this code.
        final String title = res.getString("network.unprocessedfile.title");
        final String msg   = res.getString("network.unprocessedfile.msg");
        model.sendMessage(new ErrorMessage(title, msg));
    }
}
