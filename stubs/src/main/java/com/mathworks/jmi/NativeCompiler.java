package com.mathworks.jmi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's "mcc" command, as the older deployment
 * project's Build evaluates it ("mcc -F 'project file'"). The engine hands the words on to the
 * installation's compiler program, <host root>/bin/mcc (the compiler stand-in stubs/bin/mcc, which the
 * compiler's project build runs too), in the engine's current folder; the program's lines are the
 * command's output, and a program that fails, or is not there, fails the command.
 */
final class NativeCompiler {

    private NativeCompiler() {
    }

    /** The output of an evaluated "mcc ..." (null for any other command); throws where the compiler fails. */
    static Object answer(String command, Object[] args) {
        String text = command == null ? "" : command.trim();
        if ((args != null && args.length > 0) || !(text.equals("mcc") || text.startsWith("mcc "))) {
            return null;
        }
        List<String> line = new ArrayList<String>();
        line.add(new File(System.getProperty("host.root", System.getProperty("user.dir")), "bin/mcc").getPath());
        line.addAll(words(text.substring(3)));
        try {
            Process mcc = new ProcessBuilder(line).directory(new File(System.getProperty("user.dir")))
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = mcc.getInputStream()) {
                in.transferTo(output);
            }
            if (mcc.waitFor() != 0) {
                throw new IllegalArgumentException(output.toString());
            }
            return output.toString();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** The command's words: blanks part them, a '...' word keeps its blanks, and '' in it is one quote. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                    word.append(c);
                    i++;
                } else {
                    quoted = !quoted;
                    word = word == null ? new StringBuilder() : word;
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
            } else {
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
