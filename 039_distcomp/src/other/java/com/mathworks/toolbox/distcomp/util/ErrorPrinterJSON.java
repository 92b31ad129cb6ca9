/*
 * Formats each error as text through an ErrorPrinterImpl that writes into an in-memory buffer,
 * then wraps that text in a one-field JSON object and prints it as a single line. Each public
 * print method builds an anonymous JSONErrorPrinter whose callback forwards the call to that
 * buffer-backed printer. All four methods take their target stream from one shared
 * SingleUsePrintStream, which hands the stream out once and null after that. As a result, only the
 * first call across all threads produces output; later calls still format the error but write
 * nothing.
 */
package com.mathworks.toolbox.distcomp.util;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Thread safe error printer that prints JSON to a PrintStream. Only the first
 * printed error reaches the stream.
 */
public final class ErrorPrinterJSON implements ErrorPrinter {

    /**
     * Shared by every print method; its atomic getAndSet means only the first caller wins, even
     * when threads race.
     */
    private final SingleUsePrintStream fSingleOutStream;

    /**
     * Constructs an error printer that prints to System.out
     */
    public ErrorPrinterJSON() {
        this(System.out);
    }

    /**
     * Constructs an error printer that prints to the given print stream
     *
     * @param printStream the print stream
     */
    public ErrorPrinterJSON(PrintStream printStream) {
        fSingleOutStream = new SingleUsePrintStream(printStream);
    }

    /*
    * Implements {@link ErrorPrinter#printError(String,Exception)}
    */
    @Override
    public void printError(final String doingWhat, final Exception e) {
        // The stream is claimed here, before any formatting, so this call either takes it or gets
        // null because an earlier call already used it.
        new JSONErrorPrinter(fSingleOutStream.getOutStream()) {
            @Override
            public void printErrorToStream(ErrorPrinter errPrinter) {
                errPrinter.printError(doingWhat, e);
            }
        }.printErrorJSON();
    }

    /*
     * Implements {@link ErrorPrinter#printError(Throwable)}
     */
    @Override
    public void printError(final Throwable t) {
        new JSONErrorPrinter(fSingleOutStream.getOutStream()) {
            @Override
            public void printErrorToStream(ErrorPrinter errPrinter) {
                errPrinter.printError(t);
            }
        }.printErrorJSON();
    }

    /*
     * Implements {@link ErrorPrinter#printThrowable(Throwable,boolean)}
     */
    @Override
    public void printThrowable(final Throwable t, final boolean printStack) {
        new JSONErrorPrinter(fSingleOutStream.getOutStream()) {
            @Override
            public void printErrorToStream(ErrorPrinter errPrinter) {
                errPrinter.printThrowable(t, printStack);
            }
        }.printErrorJSON();
    }

    /**
     * Implements {@link ErrorPrinter#printError(String,String)}
     */
    @Override
    public void printError(final String titleMessage, final String cause) {
        new JSONErrorPrinter(fSingleOutStream.getOutStream()) {
            @Override
            public void printErrorToStream(ErrorPrinter errPrinter) {
                errPrinter.printError(titleMessage, cause);
            }
        }.printErrorJSON();
    }

    private static abstract class JSONErrorPrinter {
        private final PrintStream iOutStream;

        private JSONErrorPrinter(PrintStream outStream) {
            iOutStream = outStream;
        }

        public abstract void printErrorToStream(ErrorPrinter printer);

        /**
         * Each call formats into its own fresh buffer, so concurrent calls never mix their text;
         * the buffer's contents become the JSON error string.
         */
        public void printErrorJSON() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            printErrorToStream(new ErrorPrinterImpl(ps));
            outputToStream(iOutStream, baos.toString());
        }
    }

    /**
     * A null stream means another call already used up the single-use stream, so the message is
     * dropped. Otherwise Gson writes an object such as {"error":"..."} and println ends the line.
     */
    private static void outputToStream(PrintStream stream, final String error) {
        if (stream != null) {
            String jsonOutput = new Gson().toJson(new ErrorJSONData(error));
            stream.println(jsonOutput);
        }
    }

    private static final String ERROR = "error";
    private static final class ErrorJSONData {
        @SerializedName(ERROR)
        private final String fErrorString;

        private ErrorJSONData(String error) {
            fErrorString = error;
        }
    }

    /**
     * Holds the stream in an AtomicReference; getOutStream swaps in null, so no more than one
     * caller ever receives the non-null stream.
     */
    private static class SingleUsePrintStream {
        private AtomicReference<PrintStream> fOutStreamRef = new AtomicReference<PrintStream>();

        private SingleUsePrintStream(PrintStream outStream) {
            fOutStreamRef.set(outStream);
        }

        private PrintStream getOutStream() {
            return fOutStreamRef.getAndSet(null);
        }
    }
}
