package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.jmi.tabcompletion.TabCompletionImpl;
import com.mathworks.jmi.tabcompletion.TabCompletionResults;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.textfield.AutoCompleter;
import com.mathworks.toolbox.coder.proj.textfield.FormatTokenizer;
import com.mathworks.toolbox.coder.proj.textfield.FormattedTextField;
import com.mathworks.toolbox.coder.proj.textfield.Token;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestQueue;
import com.mathworks.util.ReturnRunnable;

import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * {@code FunctionNamePrompt} is a placeholder field that prompts the user
 * to select a function/entry point.
 *
 */
public class FunctionNamePrompt extends FormattedTextField {

    /**
     * Token type ids separate the typed text from the suggested completion suffix.
     */
    private static final int DEFAULT_TOKEN = 0;
    private static final int COMPLETION_TOKEN = 500;

    private final ParameterRunnable<String> fEnterHandler;
    private final Runnable fEscapeRunnable;
    private final RequestQueue fCompletionQueue;
    private HintPopupFrame fMessagePopUp;

    public FunctionNamePrompt(ParameterRunnable<String> enterHandler) {
        this(enterHandler, null);
    }

    public FunctionNamePrompt(ParameterRunnable<String> enterHandler,
                              @Nullable Runnable escapeRunnable) {
        fEscapeRunnable = escapeRunnable;
        setPrompt(CoderResources.getString("wfa.entrypoint.prompt"));
        // Disabling traversal keys delivers Tab to the field instead of moving focus. type() then
        // drops the tab character.
        getTextComponent().setFocusTraversalKeysEnabled(false);
        getTextComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                hideMessage();
            }
        });

        getTextComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                hideMessage();
            }
        });

        // Completion requests run on this named queue, off the calling thread.
        fCompletionQueue = new RequestQueue("MATLAB Coder function name autocompletion");
        fEnterHandler = enterHandler;

        // Basic tokenization: just wrap the source string in a single token.
        setTokenizer(new FormatTokenizer() {
            @Override
            public List<Token> tokenize(String text) {
                return Arrays.asList(new Token(DEFAULT_TOKEN, text));
            }
        });

        // Try to query MATLAB tab completion features to get a completion.
        // Callback when the completion has been resolved.
        setCompleter(new AutoCompleter() {
            @Override
            public void getSuggestedCompletion(List<Token> tokens,
                                               final ParameterRunnable<List<Token>> continuation) {
                // Origin is captured when the request is made, and the suggested suffix is cut
                // relative to it.
                final String origin = getText();
                if (!tokens.isEmpty()) {
                    fCompletionQueue.request(new Runnable() {
                        @Override
                        public void run() {
                            doTabCompletion(origin, continuation);
                        }
                    });
                }
            }
        });
    }

    /**
     * This method requests tab completion information from MATLAB, and executes the provided
     * continuation block with the information.
     *
     * @param origin the initial text string
     * @param continuation the block to run with a list of tokens, which update the appearance of the text string.
     */
    private void doTabCompletion(final String origin, final ParameterRunnable<List<Token>> continuation) {
        // The text is re-read when the request runs. If it is empty, the suggestion is cleared
        // instead.
        if (getText().isEmpty()) {
            continuation.run(Collections.<Token>emptyList());
            return;
        }

        // The folder is listed on the queue thread before the waiting thread starts.
        final Set<String> namesInCurrentFolder = getNamesInCurrentFolder();

        // Resolve the tab-completion. If this doesn't work, silently return.
        final Future<TabCompletionResults> results = new TabCompletionImpl().getCompletions(origin);
        // results.get() blocks, so the wait happens on a fresh thread. The continuation therefore
        // also runs on that thread.
        Thread tabCompletionGUIInfoThread = new Thread(new Runnable() {
            public void run() {
                final List<Token> tokens = new ArrayList<Token>();
                // Any failure while waiting or filtering is discarded, and no suggestion is shown.
                try {
                    TabCompletionResults completionResults = results.get();
                    if (!completionResults.getStrings().isEmpty()) {
                        // The double cast views the raw result as a list of strings.
                        for (String completion : (List<String>) (List) completionResults.getStrings()) {
                            // If the function being autocompleted does not live in the current folder, it's not a useful suggestion.
                            if (!namesInCurrentFolder.contains(completion)) continue;
                            // For example, origin "myF" and completion "myFunc" give the suffix
                            // token "unc". A completion equal to the origin gives no token.
                            if (completion.length() > origin.length()) {
                                tokens.add(new Token(COMPLETION_TOKEN, completion.substring(origin.length())));
                            }
                            // Stops at the first completion found in the current folder, whether
                            // or not it produced a token.
                            break;
                        }

                        // When no token is produced, the continuation is not called at all.
                        if (!tokens.isEmpty()) continuation.run(tokens); // If we have a token to display, do it!
                    }
                } catch (Exception ignored) {
                }
            }
        });
        tabCompletionGUIInfoThread.start();
    }

    /**
     * This function generates a set of the filenames in the current MATLAB folder. Files that are not
     * MATLAB source files are ignored.
     *
     * @return The {@link Set} of function names in the current folder, excluding the extension.
     */
    private static Set<String> getNamesInCurrentFolder() {
        Set<String> names = new HashSet<String>();

        File folder = MatlabPathModel.getInstance().getCurrentFolder().toFile();
        File[] files = folder.listFiles();

        // listFiles returns null when the folder cannot be listed. The empty set then filters out
        // every completion.
        if (files == null) return names;

        for (File matchingFile : files) {
            FileLocation fileLocation = new FileLocation(matchingFile);
            if (!CoderFileSupport.isMatlabSourceFile(fileLocation)) continue;
            else names.add(fileLocation.getNameBeforeDot());
        }

        return names;
    }

    /**
     * This method is run every time the enter key is pressed in this prompt.
     */
    @Override
    public final void doEnter() {
        // Surrounding whitespace is trimmed before the handler sees the name.
        fEnterHandler.run(getText().trim());
    }

    /**
     * This method is run every time the escape key is pressed in this prompt.
     */
    @Override
    public final void doEscape() {
        // Without an escape runnable, Escape does nothing.
        if (fEscapeRunnable != null) fEscapeRunnable.run();
    }

    /**
     * Tab characters are not typed into the prompt.
     *
     * @param character to type
     */
    @Override
    public final void type(char character) {
        // Tab is swallowed so it never enters the name.
        if (character != '\t') super.type(character);
    }

    public void hideMessage() {
        if (fMessagePopUp != null) {
            fMessagePopUp.close();
            // Clearing the reference makes repeated calls harmless.
            fMessagePopUp = null;
        }
    }

    public void showMessage(String message) {
        // On Linux a modal dialog is shown instead of a popup. It blocks until dismissed and
        // leaves fMessagePopUp unset.
        if (PlatformInfo.isLinux()) {
            MJOptionPane.showMessageDialog(getTextComponent(),
                    message,
                    CoderResources.getString("wfa.entryPoints.title"),
                    MJOptionPane.ERROR_MESSAGE);
        } else {
            fMessagePopUp = new HintPopupFrame(SwingUtilities.windowForComponent(getComponent()),
                    getComponent(), StringUtils.stripLinks(message),
                    BuildErrorSeverity.ERROR.getIcon(),
                    false, false, new ReturnRunnable<Point>() {
                @Override
                public Point run() {
                    // Anchors the popup at the field's bottom center in screen coordinates, e.g. a
                    // 200x24 field gives (100, 24) before conversion.
                    Point origin = new Point(getComponent().getWidth()/2, getComponent().getHeight());
                    SwingUtilities.convertPointToScreen(origin, getComponent());
                    return origin;
                }
            });
        }
    }

}
