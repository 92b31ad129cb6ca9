/*
 * Stand-in for the host comparison tool's file logger factory
 * (com.mathworks.comparisons.log.FileOutputLoggerFactory): the logger appends the messages at or
 * above its level to <folder>/<name>_<process id>.log, made on the first message.
 */
package com.mathworks.comparisons.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;

public class FileOutputLoggerFactory {
    private final String fName;

    public FileOutputLoggerFactory(String name) {
        fName = name;
    }

    public Logger create(final Level level, File folder) {
        final File file = new File(folder, fName + "_" + ProcessHandle.current().pid() + ".log");
        return new Logger() {
            @Override
            public void log(Level messageLevel, String message) {
                write(messageLevel, message, null);
            }

            @Override
            public void log(Level messageLevel, Throwable throwable) {
                write(messageLevel, String.valueOf(throwable), throwable);
            }

            private void write(Level messageLevel, String message, Throwable throwable) {
                if (messageLevel.intValue() < level.intValue()) {
                    return;
                }
                synchronized (FileOutputLoggerFactory.class) {
                    try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                        out.println(new Date() + " " + messageLevel + " " + message);
                        if (throwable != null) {
                            throwable.printStackTrace(out);
                        }
                    } catch (IOException e) {
                        // the log is best effort
                    }
                }
            }
        };
    }
}
