/*
 * Runs the same credential prompt as a console exchange through a
 * TextualCredentialConsumer.Prompt, printing word-wrapped text to that prompt's output and error
 * streams. showDialog builds a fresh model and prints either the title and blurb or the previous
 * problem. It then asks for each input in the order of the model's key set, stepping back to ask
 * again for a field that fails validation. A model with no inputs becomes a single yes/no question
 * whose answer sets approval. A missing reply to a text, password or yes/no prompt ends the
 * exchange with fApproved false and no commit.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.view;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.TextualCredentialConsumer;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModel;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.Choice;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.ChoiceInput;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.Input;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.InputField;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.PasswordInput;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.StringInput;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Textual representation of Authorization Credentials view. 
 *
 */
public class TextualView implements AuthorizationView {
    
    private static final ResourceBundleUtilities RESOURCE_BUNDLE_UTILITIES =
        ResourceBundleUtilities.getInstance(TextualView.class);
    
    /**
     * Column width used to wrap everything printed on either stream.
     */
    private static final int LINE_WIDTH = 80;
    
    /**
     * Source of all replies; it also supplies the output and error streams that the two printers
     * wrap.
     */
    private final TextualCredentialConsumer.Prompt fPrompt;
    private final AuthorizationModelFactory fFactory;
    private final AuthorizationModelFactory.ModelSpec fSpec;
    private final WordwrapPrinter fOut;
    private final WordwrapPrinter fErr;
    /**
     * Replaced by a fresh model on every showDialog call.
     */
    private AuthorizationModel fModel;
    
    /**
     * Set true only after every field passes validation, or when the yes/no question is answered
     * with the yes key.
     */
    private boolean fApproved = false;
    
    /**
     * Creates a Textual View.
     * @param prompt a non-null prompt for use in soliciting values.
     * @param modelFactory a non-null factory for use in creating the model of a
     *                     particular spec.
     * @param modelSpec a non-null spec of the model this view displays.
     */
    public TextualView(final TextualCredentialConsumer.Prompt prompt, final AuthorizationModelFactory modelFactory,
            final AuthorizationModelFactory.ModelSpec modelSpec) {
        assert modelFactory != null : "factory must not be null.";
        assert modelSpec != null : "spec must not be null.";
        fPrompt = prompt;
        fFactory = modelFactory;
        fSpec = modelSpec;
        // The printers are taken from fPrompt's streams here, so prompt must be non-null, even
        // though only the factory and spec are asserted.
        fOut = new WordwrapPrinter(fPrompt.getOutputStream(), LINE_WIDTH);
        fErr = new WordwrapPrinter(fPrompt.getErrorStream(), LINE_WIDTH);
    }
    
    /**
     * {@inheritDoc}
     */
    public AuthorizationModel getModel() {
        return fModel;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isApproved() {
        return fApproved;
    }
    
    /**
     * {@inheritDoc}
     */
    public void showDialog(final Throwable problem) {
        // Create a new model
        fModel = fFactory.createModel(fSpec);
        
        // A first attempt shows the title and blurb on the output stream; a retry shows only the
        // problem message and a try-again line on the error stream. The leading "\n" becomes a
        // blank line, because wrap keeps the empty piece before it.
        if (problem == null) {
            fOut.println("\n*** " + RESOURCE_BUNDLE_UTILITIES.getString("Dialog.Title." + fSpec) + " ***");
            fOut.println(RESOURCE_BUNDLE_UTILITIES.getString(fModel.getBlurbMessenger()));
            fOut.flush();
        } else {
            fErr.println(problem.getMessage());
            fErr.println(RESOURCE_BUNDLE_UTILITIES.getString("Message.TryAgain"));
            fErr.flush();
        }
                
        try {
            final Map<InputField, Input<?>> inputs = fModel.getInputs();
            // The keys are copied into a LinkedList so that the ListIterator can move backwards
            // after a validation failure.
            final ListIterator<InputField> fields = new LinkedList<InputField>(inputs.keySet()).listIterator();
            if (!fields.hasNext()) {
                // Only the first character of each key resource is used. The default reply is
                // noKey, so an empty answer means no; approval needs a reply exactly equal to
                // yesKey.
                final String yesKey = RESOURCE_BUNDLE_UTILITIES.getString("Remember.Textual.Key.YES").substring(0, 1);
                final String yesString  = RESOURCE_BUNDLE_UTILITIES.getString("Remember.Textual.Label.YES");
                final String noKey = RESOURCE_BUNDLE_UTILITIES.getString("Remember.Textual.Key.NO").substring(0, 1);
                final String noString  = RESOURCE_BUNDLE_UTILITIES.getString("Remember.Textual.Label.NO");
                final StringBuilder continueString = new StringBuilder();
                continueString.append(RESOURCE_BUNDLE_UTILITIES.getString("Message.Continue"));
                // Each option is shown as its label followed by its key in angle brackets, and the
                // two options are joined by "|" inside parentheses.
                continueString.append(" (").append(String.format("%s <%s>", yesString, yesKey));
                continueString.append("|").append(String.format("%s <%s>", noString, noKey)).append(")");
                fApproved = yesKey.equals(new String(prompt(continueString.toString(), noKey, false)));
            } else {
                while (fields.hasNext()) {
                    final InputField field = fields.next();
                    final Input<?> input = inputs.get(field);
                    // The reply is stored into the input before the field is validated, so
                    // validation sees the new value.
                    addInputComponent(input);
                    try {
                        getModel().validateInputField(field);
                    } catch (final AuthorizationModel.ValidationException e) {
                        // The error text comes from the exception's resource key. One previous()
                        // makes the next next() return the same field; a failed CONFIRM_NEW steps
                        // back once more, so the field before it is asked again too.
                        fErr.println(RESOURCE_BUNDLE_UTILITIES.getString(e.getResourceKey()));
                        fErr.println(RESOURCE_BUNDLE_UTILITIES.getString("Message.TryAgain"));
                        fErr.flush();
                        // Pull back the iterator, and get input field
                        fields.previous();
                        // A failed confirmation also steps back to the new password
                        if (field == InputField.CONFIRM_NEW) fields.previous();
                    }
                }
                fApproved = true;
            }
            // Commit runs on both paths, including when the yes/no answer was no.
            fModel.commit();
        }
        catch (NoCredentialsEnteredException e) {
            // A missing reply skips the commit.
            fApproved = false;
        }
    }
    
    /**
     * Prompts for one input and stores the reply. A text input offers its current value as the
     * default, and a password input is asked with no default shown. A choice input lists each
     * option as its label and key, and its default is the key of the current value. Text and
     * password prompts pass NoCredentialsEnteredException up to showDialog.
     */
    private void addInputComponent(final Input<?> input) throws NoCredentialsEnteredException {
        final String promptMessage = RESOURCE_BUNDLE_UTILITIES.getString(input.getLabelMessenger());
        if (input instanceof StringInput) {
            final StringInput stringInput = (StringInput)input;
            final String initialString = (stringInput.getValue() != null) ? stringInput.getValue() : "";
            // Because "" is the default for a null value, and prompt turns an empty reply into the
            // default, an empty reply stores "" instead of asking again.
            stringInput.setValue(new String(prompt(promptMessage, initialString, false)));
        } else if (input instanceof PasswordInput) {
            final PasswordInput passwordInput = (PasswordInput)input;
            final char[] initialPassword = new char[0];
            // The default is an empty string, so an empty reply stores a zero-length password
            // instead of asking again.
            passwordInput.setValue(prompt(promptMessage, new String(initialPassword), true));
        } else if (input instanceof ChoiceInput) {
            final ChoiceInput<Choice> choiceInput = castToChoiceInput(input);
            Character defaultKey = null;
            final Map<Character, RememberChoice> availableChoices = new HashMap<Character, RememberChoice>();
            final StringBuffer optionList = new StringBuffer();
            optionList.append(promptMessage).append(" (");
            for (final Iterator<Choice> i = choiceInput.getAvailableChoices().iterator(); i.hasNext();) {
                final Choice actionChoice = i.next();
                // Only the first character of the key resource is used; if two choices share that
                // character, the later one replaces the earlier one in the map.
                final Character key = RESOURCE_BUNDLE_UTILITIES
                        .getString("Remember.Textual.Key." + actionChoice.toString()).charAt(0);
                availableChoices.put(key, (RememberChoice)actionChoice);
                final String label = RESOURCE_BUNDLE_UTILITIES.getString("Remember.Textual.Label."
                        + actionChoice.toString());
                optionList.append(String.format("%s <%c>", label, key));
                // Options are separated by "|", and the last one closes the parenthesis.
                optionList.append(i.hasNext() ? "|" : ")");
                if (actionChoice.equals(choiceInput.getValue())) {
                    defaultKey = key;
                }
            }
            // rememberPrompt returns null when no reply is given, so the choice value can be set
            // to null.
            choiceInput.setValue(rememberPrompt(availableChoices, optionList.toString(), defaultKey));
        } else {
            assert false : "Input was of an unexpected type.";
        }
    }
    
    @SuppressWarnings("unchecked")
    private static ChoiceInput<Choice> castToChoiceInput(final Input<?> input) {
        // Callers have already checked the type with 'instanceof'.
        return (ChoiceInput<Choice>)input;
    }
    
    /**
     * Provide a 'remember' prompt.
     */
    private RememberChoice rememberPrompt(
            final Map<Character, RememberChoice> availableOptions,
            final String promptTitle, final Character defaultKey) {
        
        // Repeats the prompt until the first character of the reply is one of the option keys,
        // reporting each invalid reply on the error stream. An empty reply becomes defaultKey,
        // which is always one of the keys. When no reply is given at all, the method returns null
        // instead of throwing.
        try {
            for (;;) {
                final char[] response = prompt(promptTitle, defaultKey.toString(), false);
                // Only the first character counts, and keys are compared exactly; for example, the
                // reply "abc" selects the option keyed 'a'.
                if (availableOptions.containsKey(response[0])) {
                    return availableOptions.get(response[0]);
                }
                fErr.println(RESOURCE_BUNDLE_UTILITIES.getString("Message.InvalidOption", new String(response)));
                fErr.flush();
            }
        } catch (final NoCredentialsEnteredException e) {
            // Drop through for return null.
            return null;
        }
    }
    
    /**
     * Shows the message, then " [default]" when the default is non-empty, then ": ", and asks
     * fPrompt until it has a value. For example, "Name" with default "abc" is shown as "Name
     * [abc]: ". A non-empty reply is returned as typed. An empty reply returns the default
     * whenever one is given, even an empty one; with a null default it reports an empty reply and
     * asks again. A null reply from fPrompt means no input and throws
     * NoCredentialsEnteredException.
     */
    private char[] prompt(final String message, final String defaultVal, final boolean password)
            throws NoCredentialsEnteredException {
        String promptMessage = message;
        if ((defaultVal != null) && (defaultVal.length() > 0)) {
            promptMessage += (" [" + defaultVal + "]");
        }
        promptMessage += ": ";
        char[] value = null;
        while (value == null) {
            // Use the fPrompt to solicit a value.
            final char[] input = fPrompt.prompt(promptMessage, password);
            if (input == null) {
                // No value was entered at all.
                throw new NoCredentialsEnteredException(null);
            } else if (input.length > 0) {
                value = input;
            } else if (defaultVal != null) {
                value = defaultVal.toCharArray();
            } else {
                fErr.println(RESOURCE_BUNDLE_UTILITIES.getString("Message.EmptyReply"));
                fErr.flush();
            }
        }
        return value;
    }
    
    /**
     * Basic textual implementation of a word-wrapping printer for use with long text
     */
    private static final class WordwrapPrinter {
        
        /**
         * Every wrapped line goes to this stream; flush and close pass straight through to it.
         */
        private final PrintStream fPrintStream;
        private final int fLineWidth;
        
        public WordwrapPrinter(final PrintStream out, final int lineWidth) {
            this.fPrintStream = out;
            this.fLineWidth = lineWidth;
        }
        
        /**
         * Splits the text at newlines and wraps each piece, so an output line exceeds fLineWidth
         * only when it has no space to break at within the width.
         */
        public void println(final String str) {
            for (final String s : wrap(str, fLineWidth)) {
                fPrintStream.println(s);
            }
        }
        
        public void close() {
            fPrintStream.close();
        }
        
        public void flush() {
            fPrintStream.flush();
        }        
        
        /**
         * Each piece is broken at the last space at or before lineLength. For example, with width
         * 10, "aaaa bbbb cccc" breaks at the space at index 9 into "aaaa bbbb" and "cccc". A piece
         * without such a space is kept whole, and an empty piece yields one empty line.
         */
        private static List<String> wrap(final String str, final int lineLength) {
            final List<String> lines = new LinkedList<String>();
            for (String line : str.split("\n")) {
                do {
                    int index = line.length();
                    if (index >= lineLength) {
                        // See if we can wrap the line
                        index = line.lastIndexOf(" ", lineLength);
                        if (index < 0) {
                            // We can't, just send it all
                            index = line.length();
                        }
                    }
                    lines.add(line.substring(0, index));
                    // trim drops the space at the break and any spaces left at either end of the
                    // remainder; the loop ends when the remainder is empty.
                    line = line.substring(index).trim();
                } while (line.length() > 0);
            }
            return lines;
        }
    }

}
