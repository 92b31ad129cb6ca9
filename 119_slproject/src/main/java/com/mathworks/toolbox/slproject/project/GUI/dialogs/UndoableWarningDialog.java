package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBox;

public class UndoableWarningDialog {
    /**
     * Component name of the "always continue" checkbox, so it can be found by name.
     */
    public static String NAME = "AlwaysContinueControl";

    /**
     * ALWAYS is never a button. It is derived from CONTINUE when the checkbox is ticked.
     */
    private enum Option {
        CONTINUE,
        CANCEL,
        ALWAYS
    }

    private UndoableWarningDialog(){}

    /**
     * Helper method for all the undoable actions to determine if the user has confirmed the execution of the action.
     * If the preference value is false (i.e. don't warn user), then the warning dialog won't
     * be shown to the user, hence operation executed automatically. Otherwise, user will need to explicitly confirm the action
     * and if the user also check the "Always Continue" in the dialog box, the userpref will also set to false.
     *
     * @param userPrompt the prompt to the user if the dialog is shown.
     * @param context the view context used to find the top level frame.
     * @param pref The preference item for the all the undoable warnings.
     * @return true if the operation should keep going.
     */

    public static boolean confirmWithUser(final String userPrompt, final ViewContext context, PreferenceItem<Boolean> pref) {
        // A false preference means the user chose not to be warned, so the action proceeds without
        // a prompt.
        if(!pref.getValue()) return true;
        Option choice = confirmWithUser(userPrompt, context);
        switch(choice){
            case CONTINUE: return true;
            // Turns the warning off for later calls and still continues this time.
            case ALWAYS: pref.setValue(false); return true;
            // CANCEL, and any other result, stops the action.
            default: return false;
        }
    }

    public static String getTitle(){return SlProjectResources.getString("undo.ui.warningDialog.title");}

    public static String getContinue(){return SlProjectResources.getString("ui.button.ok");}

    public static String getCancel(){return SlProjectResources.getString("undo.ui.warningDialog.cancel");}

    /**
     * A plain confirmation with no checkbox and no preference. LinkedHashMap keeps the button
     * order as Continue, then Cancel.
     */
    public static boolean confirmWithUserNoPref(String prompt, final ViewContext context){
        Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
        options.put(getContinue(), true);
        options.put(getCancel(), false);
        return HTMLMessageDialog.showDialog(getTitle(), prompt,
                HTMLMessageDialog.Type.WARNING, options, false, ProjectRootComponentFinder.locateParent(context.getComponent()));
    }

    private static Option confirmWithUser(final String userPrompt, final ViewContext viewContext){
        // The insertion order sets the button order.
        final Map<String, Option> options = new LinkedHashMap<String, Option>();
        options.put(getContinue(), Option.CONTINUE);
        options.put(getCancel(), Option.CANCEL);
        try {
            // The checkbox and dialog are created and shown on the EDT. The result comes back to
            // the calling thread.
            return ThreadUtils.callOnEDT(new Callable<Option>() {
                @Override
                public Option call() throws Exception {
                    JCheckBox cb = new MJCheckBox(SlProjectResources.getString("undo.ui.warningDialog.always"));
                    cb.setName(UndoableWarningDialog.NAME);
                    cb.setSelected(false);
                    HTMLMessageDialog htmlDialog =  new HTMLMessageDialog(getTitle(), userPrompt, HTMLMessageDialog.Type.WARNING.getIcon(),
                            options, Option.CONTINUE, Option.CANCEL,
                            ProjectRootComponentFinder.locateParent(viewContext.getComponent()), cb);
                    htmlDialog.show();
                    Option choice = (Option) htmlDialog.getResult();
                    // The checkbox counts only together with Continue. Ticking it and cancelling
                    // leaves the preference unchanged.
                    if(cb.isSelected() && choice == Option.CONTINUE){
                        return Option.ALWAYS;
                    }
                    return choice;
                }
            });
        } catch (InterruptedException e) {
            return Option.CANCEL;
        } catch (ExecutionException e) {
            return Option.CANCEL;
        }
    }
}
