/*
 * Offers to switch on a boolean preference supplied by the caller. Nothing is shown when it is
 * already true, and a Yes answer sets it to true on the comparisons executor rather than on the
 * calling thread.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.gui.dialogs.resources.DialogResources;
import com.mathworks.comparisons.util.ComparisonsExecutor;
import com.mathworks.comparisons.util.ResourceManager;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiffLinkPrefSuggestionDialog {

    /**
     * Lets callers pass any boolean store, so this dialog does not depend on a particular
     * preference class.
     */
    public interface BooleanGetterSetter {
        boolean get();
        void set(boolean value);
    }
    public enum Option { YES, NO }

    private DiffLinkPrefSuggestionDialog() {}

    public static void show(final Component parent, final BooleanGetterSetter autostartPref) {
        if (autostartPref.get()) {
            return;
        }
        final Option result = showDialogGetResult(parent);
        // A null result leaves the preference unchanged, as No does.
        if (result != null && result.equals(Option.YES)) {
            ComparisonsExecutor.getInstance().submit(new Runnable() {@Override public void run() {autostartPref.set(true);}});
        }
    }

    private static Option showDialogGetResult(Component parent) {
        // LinkedHashMap keeps the labels in insertion order, Yes before No, and No is passed as
        // the default option.
        final Map<String,Option> options = new LinkedHashMap<String,Option>();
        options.put(DialogResources.getString("option.yes"), Option.YES);
        options.put(DialogResources.getString("option.no"), Option.NO);

        final HTMLMessageDialog dialog = new HTMLMessageDialog(
                ResourceManager.getString("link.dialog.title"),
                ResourceManager.getString("link.prefsuggestion.text"),
                HTMLMessageDialog.Type.INFO, options, Option.NO, parent);
        dialog.setName("DiffLinkPrefDialog");
        dialog.setWrapping(true);
        dialog.show();
        return (Option) dialog.getResult();
    }
}
