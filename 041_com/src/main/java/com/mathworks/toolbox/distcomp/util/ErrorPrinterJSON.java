package com.mathworks.toolbox.distcomp.util;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ErrorPrinter implementation for printing JSON-format localized text
 */
public final class ErrorPrinterJSON implements ErrorPrinter {
    
    /**
     * One claimable stream per instance: only the first print call writes JSON; later calls still
     * render the error into a buffer and then drop it.
     */
    private final SingleUsePrintStream fSingleOutStream;
    
    // The name used internally to reference the error in the JSON object
    private static final String ERROR = "error";
    
    /** Constructs object with a PrintStream for writes that defaults to System.out. */
    public ErrorPrinterJSON() {
        this(System.out);
    }

    public ErrorPrinterJSON(final PrintStream stream) {
        fSingleOutStream = new SingleUsePrintStream(stream);
    }
    
    @Override
    public void printError(final String errorMessage, final Exception cause) {
        // Each call claims the stream; after the first, the claim returns null and outputToStream
        // writes nothing.
        new JSONErrorPrinter(fSingleOutStream.getOutStream()) {
            @Override
            public void printErrorToStream(ErrorPrinter delegate) {
                delegate.printError(errorMessage, cause);
            }
        } .printErrorJSON();
    }

    @Override
    public void printError(final Throwable throwable) {
        new JSONErrorPrinter(fSingleOutStream.getOutStream()) {
            @Override
            public void printErrorToStream(ErrorPrinter delegate) {
                delegate.printError(throwable);
            }
        } .printErrorJSON();
    }

    @Override
    public void printThrowable(final Throwable throwable, final boolean trace) {
        new JSONErrorPrinter(fSingleOutStream.getOutStream()) {
            @Override
            public void printErrorToStream(ErrorPrinter delegate) {
                delegate.printThrowable(throwable, trace);
            }
        } .printErrorJSON();
    }
    
    @Override
    public void printError(final String title, final String cause) {
        new JSONErrorPrinter(fSingleOutStream.getOutStream()) {
            @Override
            public void printErrorToStream(ErrorPrinter delegate) {
                delegate.printError(title, cause);
            }
        } .printErrorJSON();
    }

    private static abstract class JSONErrorPrinter {
        private final PrintStream iOutStream;
        
        private JSONErrorPrinter(final PrintStream stream) {
            iOutStream = stream;
        }
        
        public abstract void printErrorToStream(final ErrorPrinter delegate);
        
        public void printErrorJSON() {
            // Have the delegate print the error to an intermediate stream, then write
            // the collected text out as a single JSON string.
            final ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            // Output is collected in memory, the stack trace in trace mode included.
            final PrintStream delegateStream = new PrintStream(bOut);

            // Request the non-pretty version
            final ErrorPrinterImpl delegatePrinter = new ErrorPrinterImpl(delegateStream, false);
            // The non-pretty delegate yields plain "title: cause" lines with no indenting or
            // template.
            printErrorToStream(delegatePrinter);
            
            // Write out the stream in the form of a JSON string, pass in default encoding
            outputToStream(iOutStream, bOut.toString());
        }
    }

    private static void outputToStream(PrintStream stream, String data) {
        if (stream != null) {
            // Gson escapes line breaks, so each error is one JSON line whose value keeps println's
            // trailing separator, e.g. {"error":"t: c\n"} where the separator is "\n".
            stream.println(new Gson().toJson(new ErrorJSONData(data)));
        }
    }
    
    /**
     * Class to hold a PrintStream that may be "claimed" one time and one time only.
     */
    private static class SingleUsePrintStream {
        private AtomicReference<PrintStream> fOutStreamRef = new AtomicReference<PrintStream>();

        private SingleUsePrintStream(PrintStream iOutStream) {
            fOutStreamRef.set(iOutStream);
        }
        
        /**
         * getAndSet lets exactly one caller, even across threads, receive the stream; all later
         * callers get null.
         */
        private PrintStream getOutStream() {
            // After the first call, no further JSON can be written with this instance
            return fOutStreamRef.getAndSet(null);
        }
    }
    
    /** Class snippet to hold error data on the way out to the JSON writer. */
    private static final class ErrorJSONData {
        /**
         * The JSON key is "error" whatever the field is called.
         */
        @SerializedName(ERROR)
        private final String fErrorString;

        private ErrorJSONData(String error) {
            fErrorString = error;
        }
    }

}
