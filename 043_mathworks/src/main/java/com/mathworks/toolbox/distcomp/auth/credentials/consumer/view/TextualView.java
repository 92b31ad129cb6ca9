package com.mathworks.toolbox.distcomp.auth.credentials.consumer.view;

import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.TextualCredentialConsumer;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModel;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.Choice;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.ChoiceInput;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.Input;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.InputField;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.PasswordInput;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.StringInput;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * <p>
 * Asks user for input and interprets it on a textual prompt.
 * </p>
 * <p>
 * The view and controller accept user input and request validation by way of
 * the prompt obtained from a consumer. When the model is requested for input
 * validation it may throw a {@link AuthorizationModel.ValidationException}. The controller then
 * informs the view to inform the user that the input was incorrect and should
 * be re-entered. The controller then asks the model to accept user input again
 * for the field causing the validation exception.
 * </p>
 * <p>
 * A controller accepts a few pieces of information on input information. The
 * given {@link AuthorizationModelFactory.ModelSpec} determines which
 * {@link AuthorizationModel} this view/controller is paired with. The
 * controller also requires a corresponding {@link AuthorizationModelFactory}
 * that is capable of creating a model based on the given spec from the
 * controller.
 * </p>
 */
public class TextualView implements AuthorizationView {

    private static final ResourceBundleUtilities sRes =
        ResourceBundleUtilities.getInstance(TextualView.class);

    private static final int LINE_WIDTH = 80;

    private final AuthorizationModelFactory fFactory;
    private final AuthorizationModelFactory.ModelSpec fSpec;

    /**
     * The {@link TextualCredentialConsumer.Prompt} to ask the users for input with.
     */
    private final TextualCredentialConsumer.Prompt fPrompt;

    private final WordwrapPrinter fOut;
    private final WordwrapPrinter fErr;

    private AuthorizationModel fModel;
    private boolean fApproved = false;

    /**
     * Creates a new controller that shows all the input of the given model
     * using the given {@link TextualCredentialConsumer.Prompt}. It then gets the
     * {@link AuthorizationModel} using the combination of given
     * {@link AuthorizationModelFactory} and {@link AuthorizationModelFactory.ModelSpec}.
     * 
     * @param prompt providing the text to show to the user and getting
     *            input from them.
     * @param factory must be able to create the {@link AuthorizationModel}
     *            from the given {@code spec}.
     * @param spec identifies the model this controller is paired with.
     */
    public TextualView(final TextualCredentialConsumer.Prompt prompt,
                              final AuthorizationModelFactory factory,
                              final AuthorizationModelFactory.ModelSpec spec) {

        assert factory != null : "factory must not be null.";
        assert spec != null : "spec must not be null.";

        fPrompt = prompt;
        fFactory = factory;
        fSpec = spec;

        fOut = new WordwrapPrinter(fPrompt.getOutputStream(), LINE_WIDTH);
        fErr = new WordwrapPrinter(fPrompt.getErrorStream(), LINE_WIDTH);
    }

    @Override
    public AuthorizationModel getModel() {
        return fModel;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isApproved() {
        return fApproved;
    }

    /** {@inheritDoc} */
    @Override
    public void showDialog(final Throwable validationError) {
        // If there is no error message to display then this is the first
        // time that this dialog has been shown.
        fModel = fFactory.createModel(fSpec);
        // The model is rebuilt from the spec on every call, retries included. A null error means
        // this is the first showing, so the title and blurb go to standard output; on a retry only
        // the error and the try-again message are shown, on the error stream.
        if (validationError == null) {
            // Show the initial blurb.
            fOut.println("\n*** " + sRes.getString("Dialog.Title." + fSpec)
                + " ***");
            fOut.println(sRes.getString(fModel.getBlurbMessenger()));
            fOut.flush();
        } else {
            fErr.println(validationError.getMessage());
            fErr.println(sRes.getString("Message.TryAgain"));
            fErr.flush();
        }

        try {
            /*
             * A model provides a collection of inputs that each represent a unit of information to
             * provide to the user.
             */
            final Map<InputField, Input<?>> inputs = fModel.getInputs();
            // Based on which inputs need to be gathered from the user via the
            // view, we construct a collection of these inputs.
            final ListIterator<InputField> inputIt =
                new LinkedList<InputField>(inputs.keySet()).listIterator();
            // Fields are asked in the key order of the model's map. The CONFIRM_NEW step-back
            // relies on the field it confirms coming directly before it in that order.
            if (inputIt.hasNext()) {
                // The iterator only moves past a field once it validates, so the loop ends only
                // when every field has passed validation in order.
                do {
                    final InputField inputField = inputIt.next();
                    final Input<?> input = inputs.get(inputField);
                    addInputComponent(input);
                    try {
                        fModel.validateInputField(inputField); // throws
                    } catch (AuthorizationModel.ValidationException e) {
                        fErr.println(sRes.getString(e.getResourceKey()));
                        fErr.println(sRes.getString("Message.TryAgain"));
                        fErr.flush();
                        // previous() right after next() returns the same field, so the next pass
                        // asks for it again.
                        inputIt.previous();
                        // If the confirmation fails, ask for the field before
                        // it again as well.
                        if (inputField == InputField.CONFIRM_NEW) {
                            // Steps back once more so the field being confirmed is re-entered too.
                            // CONFIRM_NEW must not be the first key, or this call throws
                            // NoSuchElementException.
                            inputIt.previous();
                        }
                    }
                } while (inputIt.hasNext());
                // Only reached once all fields have validated.
                fApproved = true;
            } else {
                // With no inputs, the user just confirms whether to continue. Only the first
                // character of each key resource is used.
                final String anyKey =
                    sRes.getString("Remember.Textual.Key.YES")
                        .substring(0, 1);
                final String yesLabel = sRes.getString("Remember.Textual.Label.YES");
                final String noKey =
                    sRes.getString("Remember.Textual.Key.NO").substring(0, 1);
                final String noLabel = sRes.getString("Remember.Textual.Label.NO");
                final StringBuilder label =
                    new StringBuilder().append(sRes.getString("Message.Continue"))
                        .append(" (")
                        .append(String.format("%s <%s>", yesLabel, anyKey))
                        .append("|")
                        .append(String.format("%s <%s>", noLabel, noKey))
                        .append(")");
                // The default is the no key, so an empty reply declines. Only a reply exactly
                // equal to the single yes character approves; the comparison is case-sensitive.
                final String userSelection = new String(prompt(label.toString(), noKey, false));
                fApproved = anyKey.equals(userSelection);
            }

            // Commit runs on both branches, including when the user declined to continue.
            fModel.commit();
        } catch (final NoCredentialsEnteredException e) {
            // A cancel at any prompt lands here. Commit is skipped and the dialog is not approved.
            fApproved = false;
        }
    }


    /**
     * <p>
     * Creates a new view component to gather the information required by the
     * model for the given {@link Input}.
     * </p>
     * 
     * @param input determines the type of the view component that should be
     *            created. If {@code input} extends {@link StringInput} then a
     *            plain text view component is created for the user to provide
     *            a string value through. If {@code input} extends
     *            {@link PasswordInput} then a view component is created to
     *            obtain a password string from the user. The
     *            {@link Input} passed to this method can optionally use
     *            {@link StringInput#getValue()} and
     *            {@link StringInput#setValue(String)} to pre-populate the
     *            view component and store the value entered by the user.
     * @throws NoCredentialsEnteredException if the user cancels this text input.
     */
    private void addInputComponent(final Input<?> input)
        throws NoCredentialsEnteredException {
        final String inputLabel = sRes.getString(input.getLabelMessenger());
        if (input instanceof StringInput) {
            final StringInput stringInput = (StringInput)input;
            // A null value becomes an empty default. Because the default is then non-null, an
            // empty reply is accepted and stores an empty string rather than re-prompting.
            final String defaultValue = (stringInput.getValue() != null) ? stringInput.getValue() : "";
            final String userValue = new String(prompt(inputLabel, defaultValue, false));
            stringInput.setValue(userValue);
        } else if (input instanceof PasswordInput) {
            final PasswordInput passwordInput = (PasswordInput)input;
            final char[] defaultValue = new char[0];
            // No default is ever shown for a password. The empty default still lets an empty reply
            // through as an empty array.
            final char[] userValue = prompt(inputLabel, new String(defaultValue), true);
            passwordInput.setValue(userValue);
        } else if (input instanceof ChoiceInput){
            final ChoiceInput<Choice> choiceInput = castToChoiceInput(input);
            Character defaultChoice = null;
            final Map<Character, RememberChoice> choiceMap = new HashMap<Character, RememberChoice>();

            // Build up the label for the prompt with the appropriate RememberChoices inserted.
            final StringBuffer choiceLabel = new StringBuffer();
            choiceLabel.append(inputLabel)
                       .append(" (");
            final Iterator<Choice> iter = choiceInput.getAvailableChoices().iterator();
            while (iter.hasNext()){
                final Choice nextChoice = iter.next();
                // Only the first character of each key resource is used, and keys must differ
                // between choices: a repeated key keeps the last choice in the map while both
                // still appear in the label. Every available choice must be a RememberChoice, or
                // the cast throws.
                final Character key = sRes.getString("Remember.Textual.Key." + nextChoice.toString()).charAt(0);
                choiceMap.put(key, (RememberChoice)nextChoice);
                final String optionDesc = sRes.getString("Remember.Textual.Label." + nextChoice.toString());
                choiceLabel.append(String.format("%s <%c>", optionDesc, key));
                // Options are separated by "|" and the last is closed with ")", giving "Label (A
                // <a>|B <b>)".
                choiceLabel.append(iter.hasNext() ? "|" : ")");

                // Make note of the currently selected choice to be the default
                if (nextChoice.equals(choiceInput.getValue())){
                    // Stays null if the current value is not among the available choices.
                    defaultChoice = key;
                }
            }
            // A cancel here does not abort the dialog; rememberPrompt returns null and that null
            // is stored as the value.
            final RememberChoice userChoice = rememberPrompt(choiceMap, choiceLabel.toString(), defaultChoice);
            choiceInput.setValue((Choice)userChoice);
        } else {
            // With assertions disabled, inputs of other types are silently skipped.
            assert false : "Input was of an unexpected type.";
        }
    }
    
    @SuppressWarnings("unchecked")
    private static ChoiceInput<Choice> castToChoiceInput(final Input<?> input){
        return (ChoiceInput<Choice>)input;
    }
    
    /**
     * Prompts the user with a list of options that indicates whether the credentials should 
     * be remembered.
     * 
     * @param choiceMap Map from the character to be pressed to the RememberChoice it represents.
     * @param label The label for the prompt to be displayed to the user.
     * @param defaultChoice the key for the option which will be selected if the user presses 
     *        enter without selecting an option.
     * 
     * @return the RememberChoice the user selected, or null if the user terminated the prompt.
     */
    private RememberChoice rememberPrompt(final Map<Character, RememberChoice> choiceMap,
                                          final String label,
                                          final Character defaultChoice){
        try {
            while (true){
                // defaultChoice must be non-null here. Only the first character of the reply is
                // matched, so "always" is read as its first letter; matching is case-sensitive.
                final char[] userInput = prompt(label, defaultChoice.toString(), false);
                if (choiceMap.containsKey(userInput[0])){
                    return choiceMap.get(userInput[0]);
                } else {
                    // An unknown key is reported and the question is asked again.
                    fErr.println(sRes.getString("Message.InvalidOption", new String(userInput)));
                    fErr.flush();
                }
            }
        } catch (NoCredentialsEnteredException e){
            return null; // User terminated the prompt.
        }
    }
    
    /**
     * Asks the user for an answer to the given question.
     * @param label The label for the prompt to be displayed to the user
     * @param defaultAnswer The answer which should be selected if the user does not make a choice.
     * @param isPassword whether to mask the user's input.
     * 
     * @return the user's answer as a character array, suitable for a password.
     * @throws NoCredentialsEnteredException if the user terminates the prompt.
     */
    private char[] prompt(final String label, final String defaultAnswer, final boolean isPassword) throws NoCredentialsEnteredException{
        // The default is shown in brackets only when non-empty: "User" with default "bob" gives
        // "User [bob]: ", while an empty default gives just "User: ".
        final String displayLabel = label +
                ((defaultAnswer != null && defaultAnswer.length() > 0) ? 
                        ( " [" + defaultAnswer + "]") : "");
        final String fullPrompt = displayLabel + ": ";
        
        /*
         * Keep prompting until the user either terminates the prompt, enters a non-empty
         * reply, or enters an empty reply while a default answer is available.
         */
        char[] userInput = null;
        // A null default makes an empty reply re-prompt. An empty-string default returns an empty
        // array instead.
        while (userInput == null) {
            final char[] input = fPrompt.prompt(fullPrompt, isPassword);
            if (input == null) {
                // A null reply from the Prompt means the user terminated input.
                throw new NoCredentialsEnteredException(null);
            } else if (input.length > 0) {
                userInput = input;
            } else if (defaultAnswer != null) {
                userInput = defaultAnswer.toCharArray();
            } else {
                fErr.println(sRes.getString("Message.EmptyReply"));
                fErr.flush();
            }
        }
        return userInput;
    }

    /**
     * A wrapper around a {@link PrintStream} that wordwraps lines that 
     * exceed a given maximum width.
     */
    private static final class WordwrapPrinter {

        private final PrintStream fPrintStream;
        private final int fLineWidth;

        public WordwrapPrinter(final OutputStream outputStream, final int lineWidth) {
            // Closing this printer closes the Prompt's underlying stream.
            fPrintStream = new PrintStream(outputStream);
            fLineWidth = lineWidth;
        }

        public void println(final String string) {
            final List<String> lines = wrap(string, fLineWidth);
            for (final String line : lines) {
                fPrintStream.println(line);
            }
        }

        public void close() {
            fPrintStream.close();
        }

        public void flush() {
            fPrintStream.flush();
        }
        
        /**
         * 
         * @param str The string to be wrapped
         * @param width the maximum width allowed.
         * @return the lines that compose the wrapped string.
         */
        private static List<String> wrap(final String str, final int width) {

            // The resulting list of lines after wrapping.
            final List<String> lines = new LinkedList<String>();

            // split drops trailing empty strings but keeps leading ones: "\nTitle" prints a blank
            // line and then the title. An empty string still yields one empty line.
            final String[] initialLines = str.split("\n");
            for (final String initialLine : initialLines) {
                // The remnant of the initial line that we haven't wrapped yet.
                String remainingLine = initialLine;
                do {
                    // The length of the substring from the start of
                    // remainingLine to the last word boundary that
                    // doesn't exceed width.
                    int firstWordLength = remainingLine.length();

                    // A line of exactly width characters is still split at its last space.
                    // lastIndexOf searches back from index width, so a space just past the limit
                    // still gives a full-width line: for width 80, a space at index 80 yields an
                    // 80-character line.
                    if (firstWordLength >= width) {
                        // (Otherwise we can just use the length of the whole
                        // string.)
                        final int lastSpace =
                            remainingLine.lastIndexOf(" ", width);
                        // With no space in range, the whole remainder is kept as one overlong
                        // line. Words are never broken.
                        if (lastSpace >= 0) {
                            // We found a space at or before index width
                            // of remainingLine.
                            firstWordLength = lastSpace;
                        }
                    }

                    final String currentLine =
                        remainingLine.substring(0, firstWordLength);
                    lines.add(currentLine);
                    
                    // Since we took some of the words in remainingLine, remove them.
                    remainingLine = remainingLine.substring(firstWordLength).trim();
                    
                } while (remainingLine.length() > 0);
            }
            return lines;
        }
    }
}
