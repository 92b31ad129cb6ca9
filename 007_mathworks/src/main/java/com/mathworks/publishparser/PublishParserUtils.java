package com.mathworks.publishparser;

import com.mathworks.services.SystemServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class PublishParserUtils {

    private static final Pattern COPYRIGHT_PATTERN = Pattern.compile("%[\\s\\t]*(Copyright\\s*[\\d-]+[^\\n]*The MathWorks, Inc\\.)");
    private static final String DISPLAY_END_OF_DEMO_REGEX = "[\\s\\t]*displayEndOfDemoMessage\\(mfilename\\)";
    private static final Pattern COMMENTS_MARKUP_REGEX = Pattern.compile("(^(\\s+)?(%|%%))");
    private static final Pattern DOUBLE_PERCENT_MARKUP_REGEX = Pattern.compile("(^(\\s+)?%%)");
    /**
     * The negative lookahead keeps a %% line from also counting as single-percent markup;
     * COMMENTS_MARKUP_REGEX accepts either form.
     */
    private static final Pattern SINGLE_PERCENT_MARKUP_REGEX = Pattern.compile("(^(\\s+)?%(?!%))");
    private static final String LINE_FEED_ENTITY = "&#10;";
    private static final String CARRAIGE_RETURN_ENTITY = "&#13;";
    private static final String REPLACEMENT_CHARACTER = Character.toString((char) 0xFFFD);
    private static final String REGISTERED_SIGN = "\u00AE";
    private static final String DOUBLE_PERCENT_MARKUP = "%%";
    private static final char WHITESPACE_CHARACTER = ' ';

    private PublishParserUtils() {
    }

    /**
     * With the end-of-input delimiter the scanner normally yields the whole text as one token; an
     * empty file yields an empty string.
     */
    static String readFile(File inputFile) throws FileNotFoundException {
        StringBuilder stringBuilder = new StringBuilder();
        String charset = SystemServices.detectCharset(inputFile);
        Scanner scan = new Scanner(inputFile, charset).useDelimiter("\\Z");
        while (scan.hasNext()) {
            stringBuilder.append(scan.next());
        }
        scan.close();
        return stringBuilder.toString();
    }

    public static String preProcessForLiveFunctionsConversion(String functionName, String contentToModify) {

        ArrayList<String> comments = new ArrayList<String>();
        ArrayList<String> codeStatements = new ArrayList<String>();
        String[] lines = contentToModify.split("\n");
        String firstLine = lines[0];

        // When the content already starts with a comment there is no declaration line to keep
        // apart, so only the first line is reformatted and the lines are rejoined.
        if (hasCommentsMarkup(firstLine)) {
            firstLine = preFormatFirstLine(functionName, firstLine);
            lines[0] = firstLine;
            StringBuilder contentBuilder = new StringBuilder(StringUtils.join(lines, "\n"));

            // Put "%%" on its own line before the first help line and separate that line from the following help lines
            if (hasCommentsMarkup(lines[1]) && !hasDoublePercentMarkup(firstLine)) {
                contentBuilder.insert(0, "%%\n");
                // Offset 3 is the length of the inserted "%%\n", so "\n%" lands right after the
                // first line: "% Adds two\n% more" becomes "%%\n% Adds two\n%\n% more".
                contentBuilder.insert(3 + firstLine.length(), "\n%");
            }

            return contentBuilder.toString();
        }

        // Once set, this flag sends every later line to the code, so only the unbroken comment
        // block after the first line is treated as help text.
        boolean euclidFlag = false;
        // The first line, normally the function declaration, is kept as code and is not scanned
        // for comments.
        String[] newLines = Arrays.copyOfRange(lines, 1, lines.length);
        codeStatements.add(firstLine);
        int i = 0;
        boolean isFirstLineFormatted = false;
        //Collects the leading comment lines; everything from the first non-comment line on is kept as code
        for (String line : newLines) {
            if (isValidComment(line) && !euclidFlag) {
                // The first help line becomes a section: a %% line is added before it unless it
                // already has %% markup.
                if (i == 0 && !hasDoublePercentMarkup(line)) {
                    comments.add(DOUBLE_PERCENT_MARKUP);
                    comments.add("\n");
                }
                // A bare "%" line is added before the second help line, unless that line is
                // already a bare "%", to separate it from the first.
                if (i == 1 && !line.equals("%")) {
                    comments.add("%\n");
                }

                // Make sure formatting is not applied to the second line
                // of the help text (or any line other than the 1st)
                if (line.length() >= functionName.length() && !isFirstLineFormatted) {
                    line = preFormatFirstLine(functionName, line);
                    isFirstLineFormatted = true;
                }
                comments.add(preFormatComments(line));
                comments.add("\n");
            } else if (line.length() > 0 || euclidFlag || line.isEmpty()) {
                euclidFlag = true;
                codeStatements.add("\n");
                codeStatements.add(line);
            }
            i++;
        }
        // For name "f" and "function y = f(x)\n% F adds\ny=x;" the result is "%%\n%
        // adds\n\nfunction y = f(x)\ny=x;".
        return insertCommentsBeforeFunction(comments, codeStatements);
    }

    private static boolean hasCommentsMarkup(String line) {
        return hasSinglePercentMarkup(line) || hasDoublePercentMarkup(line);
    }

    private static String preFormatComments(String line) {
        //adds a space after the comment markup when missing, then trims and collapses the first run of spaces
        if (line.length() > 1 && hasSinglePercentMarkup(line) && line.charAt(1) != WHITESPACE_CHARACTER) {
            line = line.replaceFirst("%", "% ");
        } else if (line.length() > 2 && hasDoublePercentMarkup(line) && line.charAt(2) != WHITESPACE_CHARACTER) {
            line = line.replaceFirst("%%", "%% ");
        }
        // Only the first run of spaces is collapsed; later runs inside the text stay as they are.
        return line.trim().replaceFirst(" +", " ");
    }

    private static String preFormatFirstLine(String functionName, String line) {
        // The name must follow the markup directly, with optional whitespace between, compared
        // without regard to case.
        Matcher firstLineMatcher = Pattern.compile("(^(\\s+)?(%|%%))(\\s+)?" + functionName, Pattern.CASE_INSENSITIVE).matcher(line);
        if (firstLineMatcher.find()) {
            // This removes the first case-insensitive occurrence of the name in the line, which on
            // a matching line is the one right after the markup.
            line = line.replaceFirst("(?i)" + functionName, "");
        }
        return line.trim().replaceFirst(" +", " ");
    }

    private static boolean hasDoublePercentMarkup(String line) {
        return DOUBLE_PERCENT_MARKUP_REGEX.matcher(line).find();
    }

    private static boolean hasSinglePercentMarkup(String line) {
        return SINGLE_PERCENT_MARKUP_REGEX.matcher(line).find();
    }

    private static String insertCommentsBeforeFunction(ArrayList<String> commentsList, ArrayList<String> codeStatementList) {
        return convertArrayListToString(commentsList) + "\n" + convertArrayListToString(codeStatementList);
    }

    private static String convertArrayListToString(ArrayList<String> arrayList) {
        StringBuilder strBuilder = new StringBuilder();
        for (String s : arrayList) {
            strBuilder.append(s);
        }
        return strBuilder.toString();
    }

    private static boolean isValidComment(String checkString) {
        Matcher comments = COMMENTS_MARKUP_REGEX.matcher(checkString);
        return comments.find();
    }

    public static String preProcessForRichScriptConversion(String fileContents) {
        // CRLF is replaced before lone CR so each Windows line ending becomes one newline, not
        // two.
        String modifiedFileContents, string = fileContents.replaceAll("\\r\\n", "\n").replaceAll("\\r", "\n");
        // Only the call text and its leading whitespace are removed; the line break stays.
        modifiedFileContents = string.replaceAll(DISPLAY_END_OF_DEMO_REGEX, "");

        // move the copyright statement to the end, in italics
        Matcher m = COPYRIGHT_PATTERN.matcher(modifiedFileContents);
        StringBuffer sb = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb, "");
            m.appendTail(sb);
            sb.append("\n%% \n% _").append(m.group(1)).append("_\n");
            modifiedFileContents = sb.toString();
        }
        return modifiedFileContents;
    }

    public static String getDocumentAsString(Document document) throws Exception {
        // The document's implementation must also implement DOMImplementationLS, or the cast
        // throws ClassCastException.
        DOMImplementationLS ls = (DOMImplementationLS) document.getImplementation();
        LSSerializer serializer = ls.createLSSerializer();
        LSOutput lso = ls.createLSOutput();
        // Output goes to a character stream, so the encoding only sets what the XML declaration
        // states.
        lso.setEncoding("UTF-8");
        StringWriter stringWriter = new StringWriter();
        lso.setCharacterStream(stringWriter);
        serializer.write(document, lso);
        return stringWriter.toString();
    }

    /**
     * Every ISO control character except newline, carriage return and tab is replaced by '?', one
     * for one, so the length is unchanged.
     */
    public static String encodeControlCharacters(String string) {
        StringBuilder sb = new StringBuilder();
        char ch;
        for (int i = 0; i < string.length(); i++) {
            ch = string.charAt(i);
            if (isCharacterNotVisible(ch)) {
                sb.append('?');
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static boolean isCharacterNotVisible(char ch) {
        return Character.isISOControl(ch) && !((ch == '\n') || (ch == '\r') || (ch == '\t'));
    }

    /**
     * URLs are bracketed first, then e-mail addresses, and finally all newlines become spaces. An
     * address inside a mailto URL follows ':' rather than whitespace or '(', so the second pass
     * leaves it alone.
     */
    static String findUrl(String text) {
        //Patterns to identify hyperlinks and e-mail addresses
        String urlPattern = "(?<=^|\\s|\\()((http|https|file|ftp|mailto):[^\\s\\<\\>\\|\\<\\{\\}\\|\\\\\\^\\[\\]\\`]+)";
        String mailTo = "(?<=^|\\s|\\()([a-zA-Z0-9\\_\\-\\.]+\\@[a-zA-Z0-9\\_\\-\\.]+\\.[a-zA-Z]+)";
        Matcher m = Pattern.compile(urlPattern).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int trailing = 0;
            int last = m.end() - 1;
            // Trailing punctuation is stepped back over so it stays outside the brackets: a match
            // ending in ")." is bracketed without those two characters, which follow it.
            while ((text.charAt(last) == '.')  // eat common punctuation at the end of url
                    || (text.charAt(last) == ',')
                    || (text.charAt(last) == '?')
                    || (text.charAt(last) == ':')
                    || (text.charAt(last) == ';')
                    || (text.charAt(last) == '!')
                    || (text.charAt(last) == '"')
                    || (text.charAt(last) == ')')
                    || (text.charAt(last) == '\'')) {
                last--;
                trailing++;
            }
            // quoteReplacement keeps any '$' or '\' in the URL from being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement("<"
                    + text.substring(m.start(), m.end() - trailing)
                    + ">"
                    + text.substring(m.end() - trailing, m.end())));
        }
        m.appendTail(sb);

        Matcher m1 = Pattern.compile(mailTo).matcher(sb.toString());
        StringBuffer sb1 = new StringBuffer();

        while (m1.find()) {
            // Each address becomes "<mailto:addr addr>", the target followed by the same address
            // as display text.
            m1.appendReplacement(sb1, "<mailto:" + m1.group() + " " + m1.group() + ">");
        }
        m1.appendTail(sb1);

        return sb1.toString().replace("\n", " ");
    }

    static String findSpecialSymbols(String text) {
        // Text that is only a single entity, ignoring surrounding whitespace, collapses to just
        // the replacement character.
        if (text.trim().equals(LINE_FEED_ENTITY) || text.trim().equals(CARRAIGE_RETURN_ENTITY)) {
            return REPLACEMENT_CHARACTER;
        }

        // The lookbehind needs a word character or "++" before the mark, so "Foo(TM)" and
        // "C++(TM)" are converted but a standalone "(TM)" is not.
        Matcher tradeMark = Pattern.compile("(?<=(?:\\w|\\+\\+))(\\(TM\\))(?=\\W|$)").matcher(text);
        StringBuffer tradeMarkBuffer = new StringBuffer();
        while (tradeMark.find()) {
            tradeMark.appendReplacement(tradeMarkBuffer, "\u2122");
        }
        tradeMark.appendTail(tradeMarkBuffer);

        Matcher registeredMark = Pattern.compile("(?<=(?:\\w|\\+\\+))(\\(R\\))(?=$|\\W)").matcher(tradeMarkBuffer.toString());
        StringBuffer registeredMarkBuffer = new StringBuffer();
        while (registeredMark.find()) {
            registeredMark.appendReplacement(registeredMarkBuffer, REGISTERED_SIGN);
        }
        registeredMark.appendTail(registeredMarkBuffer);

        // Entities anywhere else in the text are each replaced in place.
        return registeredMarkBuffer.toString().replaceAll(LINE_FEED_ENTITY, REPLACEMENT_CHARACTER)
                .replaceAll(CARRAIGE_RETURN_ENTITY, REPLACEMENT_CHARACTER);
    }
}
