package com.mathworks.toolbox.parallel.pctutil.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** 
 * Formatter to format log records on the multi-threaded and multi-process
 * distributed environment.
 */
public final class DistcompSimpleFormatter extends Formatter {
    /** {@inheritDoc} */
    @Override
    public String format( final LogRecord record ) {
        final String timeStamp = getTimeStamp( record.getMillis() );
        // A level with no numeric match is printed as "-1".
        final int level = DistcompLevel.getValueFromLevel( record.getLevel() );
        final String levelFormatted = Integer.toString( level );
        // The raw message is used, so parameters in the record are not substituted.
        final String message = record.getMessage();

        // Construct a header "collar" and include source method name at level SIX.
        String collar = timeStamp + " | " + levelFormatted + " | ";
        // Only records at numeric level 6 carry the source class and method. If the record has
        // none, they print as "null".
        if (level >= DistcompLevel.getValueFromLevel(DistcompLevel.SIX)) {
            collar += record.getSourceClassName() + "." + record.getSourceMethodName() + ": ";
        }

        // Assemble log message from body plus "collar" (header computed above), and throwable information.
        final StringBuilder logRecordBuilder = new StringBuilder();
        logRecordBuilder.append( collar ).append( message ).append( "\n" );

        Throwable throwable = record.getThrown();
        // The cause chain is walked so that each cause gets its own header line and stack trace.
        // Every line repeats the collar.
        while( throwable != null ) {
            logRecordBuilder.append( collar ).append( "Exception: " ).append( throwable.toString() ).append( "\n" );
            final StackTraceElement[] trace = throwable.getStackTrace();
            for( int ii = 0; ii < trace.length; ii++ ) {
                logRecordBuilder.append( collar ).append( "[" ).append( ii ).append( "] "
                                                                                                      ).append( trace[ ii ].getClassName()
                                                                                                                          ).append( "."
                                                                                                                                    ).
                        append( trace[ ii ].getMethodName() ).append( "(): " );
                // An unknown or native line number (zero or less) is left blank after "(): ".
                if( trace[ ii ].getLineNumber() > 0 ) {
                    logRecordBuilder.append( trace[ ii ].getLineNumber() );
                }
                logRecordBuilder.append( "\n" );
            }
            
            throwable = throwable.getCause();
            if( throwable != null ) {
                logRecordBuilder.append( collar ).append( "Caused by " ).append( "\n" );
            }
        }

        return logRecordBuilder.toString();
    }
    
    /**
     * SimpleDateFormat objects are not thread safe so we make a unique one per thread.
     */
    private final ThreadLocal<SimpleDateFormat> fThreadLocalDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override protected SimpleDateFormat initialValue() {
            super.initialValue();
            // Every thread's formatter prints in UTC, so timestamps from different processes line
            // up.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss.SSS z");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat;
        }
    };
    
    /**
     * Format the given time in UTC.
     * 
     * @param millis Milliseconds since the epoch.
     * @return A formatted date and time.
     */
    private String getTimeStamp( final long millis ) {
        final Date date = new Date( millis );
        return fThreadLocalDateFormat.get().format( date );
    }
}
