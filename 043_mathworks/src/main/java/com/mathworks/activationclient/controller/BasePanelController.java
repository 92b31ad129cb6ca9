/*
 * Shared base for the panel controllers. Each one attaches to the model on construction, so model
 * messages may arrive before the view hands over its panel; those are queued and replayed in
 * arrival order once setPanel is called. After that, messages go straight to the subclass's
 * dispatch overloads through DoubleDispatch. The base also owns the Next command, whose presence
 * enables or disables the Next button, and it forwards Back and Help to the application
 * controller.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.DoubleDispatch;
import com.mathworks.activationclient.UnknownMethodHandler;
import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.ActivationModelObserver;
import com.mathworks.activationclient.model.message.ActivationMessage;
import com.mathworks.activationclient.view.PanelControllerInterface;
import com.mathworks.activationclient.view.PanelInterface;

import java.util.LinkedList;
import java.util.List;

abstract public class BasePanelController implements ActivationModelObserver, PanelControllerInterface {

    final ActivationModel model;
    final ControllerCommandFactory commandFactory;
    private final ApplicationController controller;
    private final List<ActivationMessage> initMessageQueue = new LinkedList<ActivationMessage>();
    private PanelInterface basePanel;
    private ControllerCommand nextButtonCommand;

    public BasePanelController(ApplicationController controller, ActivationModel model, ControllerCommandFactory commandFactory) {
        super();
        this.model = model;
        this.controller = controller;
        this.commandFactory = commandFactory;
        this.model.attach(this);
    }

    /**
     * Every subclass here sets its own typed panel field before calling this, because the replayed
     * messages run dispatch methods that use that field. Messages are removed from the front,
     * which keeps their arrival order.
     */
    final void setPanel(final PanelInterface basePanel) {
        this.basePanel = basePanel;
        while (!initMessageQueue.isEmpty()) {
            sendMessage(initMessageQueue.remove(0));
        }
    }

    public final void backButton() {
        controller.backPanel();
    }

    public final void nextButton() {
        // Next must only be pressed while a command is set. setNextButtonCommand disables the
        // button whenever the command is null.
        assert nextButtonCommand != null;
        nextButtonCommand.execute(controller);
    }

    public final void sendMessage(final ActivationMessage message) {
        if (null == basePanel) {
            initMessageQueue.add(message);
        } else {
            DoubleDispatch.execute(this, message, new UnknownMethodHandler() {
                public void execute(final Object target, final NoSuchMethodException nsme) {
                    // Messages without a matching dispatch method are ignored.
                }
            });
        }
    }

    ControllerCommand getNextButtonCommand() {
        return nextButtonCommand;
    }

    /**
     * Returns the live queue, not a copy.
     */
    List<ActivationMessage> getMessageQueue() {
        return initMessageQueue;
    }

    final void setNextButtonCommand(final ControllerCommand nextButtonCommand) {
        this.nextButtonCommand = nextButtonCommand;
        // Before a panel is attached, only the command is stored and the button state is left
        // untouched.
        if (null != basePanel) {
            basePanel.setNextButtonEnabled(nextButtonCommand != null);
        }
    }

    public final void helpButton() {
        String helpPath = getHelpPath();
        controller.helpButton(helpPath);
    }

    public final String getRootDir() {
        return model.getRootDir();
    }

    abstract String getHelpPath();
}
