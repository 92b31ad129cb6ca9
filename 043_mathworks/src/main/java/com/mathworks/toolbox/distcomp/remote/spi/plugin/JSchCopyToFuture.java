/*
 * Pushes a local file or directory tree to a remote host over an SSH session. It runs the remote
 * scp in receive mode and writes C, D and E records, and the remote side answers each with a
 * status byte. The factory connects the session, builds the object and starts a worker thread. The
 * thread's run method opens the channel, sends the data, and then closes the channel and the
 * session before signalling completion through JSchFutureHelper, which also serves cancel,
 * isRunning and awaitEnd. When a directory upload finds its remote target missing, run retries
 * once against the parent path. Cancellation is checked before each entry and after each file
 * block.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

final class JSchCopyToFuture implements CopyFuture, Runnable {

    /**
     * Shared between the caller's thread and the worker thread. It owns the session, channel,
     * command and cancel/completion state.
     */
    private final JSchFutureHelper fHelper;
    private final File     fLocalFile;
    /**
     * The remote path as given. It builds the command, appears in error messages, and is split
     * again if the copy is retried against the parent.
     */
    private final String   fRemoteFile;

    /**
     * The value is 16384 bytes, and it is the most that sendFile reads from the local file at
     * once.
     */
    private static final int BUFFER_SIZE = 1*16*1024;

    /**
     * If connect, construction or thread start throws, the finally disconnects the session. After
     * the thread starts, run owns the disconnect.
     */
    static JSchCopyToFuture createJschCopyToFuture(final Session  jSchSession,
                                                   final File     sourceFile,
                                                   final String   remoteFile, 
                                                   final String   errMessagePrefix)
                                                                                    throws JSchException {
        boolean success = false;
        try {
            jSchSession.connect();
            
            JSchCopyToFuture copyToFuture;
            copyToFuture = new JSchCopyToFuture(jSchSession, sourceFile, remoteFile, errMessagePrefix);
            
            startThread(copyToFuture, errMessagePrefix);
            
            success = true;
            return copyToFuture;
            
        } finally {
            if (!success) {
                jSchSession.disconnect();
            }
        }
    }

    private JSchCopyToFuture(final Session  jSchSession,
                             final File     localFile, 
                             final String   remoteFile,
                             final String   errMessagePrefix) throws JSchException {

        super();
        fLocalFile = localFile;
        fRemoteFile = remoteFile;
        final String scpCommand = createScpCommand(localFile, remoteFile);
        fHelper = new JSchFutureHelper(jSchSession, scpCommand, errMessagePrefix);
    }

    private static String createScpCommand(final File localFile, final String remoteFile) {
        final StringBuilder scpCommand = new StringBuilder();
        scpCommand.append("scp ");
        // The recursive flags are added only for a directory source, so a single file is sent
        // without them.
        if (localFile.isDirectory()) {
            scpCommand.append("-d -r ");
        }
        scpCommand.append("-t ");
        scpCommand.append("\"");
        // Each double quote, dollar sign, backquote or backslash gets a backslash in front, so
        // /tmp/a$b is sent as "/tmp/a\$b".
        scpCommand.append(remoteFile.replaceAll("([\"$`\\\\])", "\\\\$1"));
        scpCommand.append("\"");
        return scpCommand.toString();
    }

    private static void startThread(final JSchCopyToFuture copyToFuture, 
                                    final String errMessagePrefix) {
        final Thread runner = new Thread(copyToFuture, errMessagePrefix);
        runner.start();
        Logger.LOGGER.finest(errMessagePrefix + ": thread started");
    }
  
    @Override
    public void cancel() {
        fHelper.cancel();
    }
  
    @Override
    public boolean isRunning() {
        return fHelper.isRunning();
    }
  
    @Override
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
    }
  
    public boolean isExitStatusOfRemoteCommand() {
        return fHelper.isExitStatusOfRemoteCommand();
    }
  
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }
  
    @Override
    public void run() {
        try {
            // getting here means the jschCopyToFuture object has been successfully created
            try {
                try {
                    // A cancel before start skips the channel, but the finally blocks still
                    // disconnect and signal completion.
                    if (fHelper.hasBeenCancelled()) return;
                    fHelper.connectToChannel();
                    try {
                        // On the first attempt the top-level record carries the local file's own
                        // name.
                        copyFiles(fLocalFile.getName());
                    } catch (final JSchSCPAcknowledgeException saex) {
                        // Only a warning-level ack with the no-such-file message starts the retry.
                        // Every other ack failure goes to handleException.
                        if ((saex.getAck() == 1) && saex.rawMessageIsNO_SUCH_FILE_OR_DIRECTORY()) {
                            createRemoteDirectoryAndCopy(saex);
                        } else {
                            throw saex;
                        }
                    }
                    // This wait happens after copyFiles has closed both streams.
                    fHelper.waitForChannelToClose();
                    Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
                } catch (final InterruptedException ex) {
                    Logger.LOGGER.log(Level.FINE, fHelper.getLogIDString() + ": interrupted", ex);
                } catch (final Exception ex) {
                    fHelper.handleException(ex);
                } finally {
                    fHelper.disconnectFromChannel();
                }
            } finally {
                fHelper.disconnectFromSession();
            }
        } finally {
             // this must be called last so that awaitEnd cannot return before
             // the future is truely finished.
            fHelper.signalCompleted();
        }
    }
  
    /**
     * Retries with the remote parent as the target and the last element of the remote path as the
     * record name, e.g. /tmp/x/data becomes target /tmp/x with name "data". A remote path with no
     * parent, or a single local file, rethrows the original exception. Each failure in the retry
     * is logged with the original cause and rethrown.
     */
    private void createRemoteDirectoryAndCopy(final JSchSCPAcknowledgeException saex) throws JSchException,
                                                                                             IOException, 
                                                                                             JSchSCPAcknowledgeException {
        // remote dir not created, try again
        final File fremoteFile = new File(fRemoteFile);
        final File remoteParentDir = fremoteFile.getParentFile();
        if (remoteParentDir == null || !fLocalFile.isDirectory()) {
            throw saex;
        }
        Logger.LOGGER.finest(fHelper.getLogIDString()
                             + ": " + saex.getMessage() + " Retrying,"
                             + " copying to " + remoteParentDir);
        final String newCommand = createScpCommand(fLocalFile, remoteParentDir.toString());
        try {
            // The helper is given the parent-directory command before copyFiles fetches fresh
            // streams from it.
            fHelper.replaceCommandAndChannel(newCommand);
            final File remoteFile = new File(fRemoteFile);
            final String remoteFileName =  remoteFile.getName(); 
            copyFiles(remoteFileName);
        } catch (JSchException ex) {
            // The original acknowledgement failure is logged as the cause, while the new failure
            // is the one rethrown.
            Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString() 
                                             + ": Problem while trying to copy to a new directory", saex);
            throw ex;
        } catch (IOException ex) {
            Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString() 
                                             + ": Problem while trying to copy to a new directory", saex);
            throw ex;
        } catch (JSchSCPAcknowledgeException ex) {
            Logger.LOGGER.log(Level.WARNING, fHelper.getLogIDString() 
                                             + ": Problem while trying to copy to a new directory", saex);
            throw ex;
        }
    }

    private void copyFiles(final String remoteFileName) throws IOException, JSchException, 
                                                               JSchSCPAcknowledgeException {
        OutputStream   outputStream = null; 
        try {
            outputStream = fHelper.getOutputStream();
            InputStream inputStream = null;
            try {
                inputStream = fHelper.getInputStream();
                // The remote receiver's first status byte is read before any record is sent.
                checkAck(inputStream);
                copyFiles(fLocalFile, remoteFileName, inputStream, outputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
  
    /**
     * Only the user digit varies: 1 for a directory, plus 2 if writable, plus 4 if readable. A
     * readable, writable directory gives "0700", a writable file "0600" and a read-only file
     * "0400".
     */
    private String getFilePermissionString(final File file) {
        final int specialPermissionBits = 0;
        int userPermissionBits  = 0;
        final int group = 0;
        final int other = 0;
        if (file.isDirectory()) {
            final int dirStart = 1;
            userPermissionBits += dirStart;
        }
        if (file.canWrite()) {
            final int userCanWrite = 2;
            userPermissionBits += userCanWrite;
        }
        if (file.canRead()) {
            final int userCanRead = 4;
            userPermissionBits += userCanRead;
        }
        return (Integer.toString(specialPermissionBits) + Integer.toString(userPermissionBits) 
                + Integer.toString(group) + Integer.toString(other));
    }
  
    private void copyFiles(final File localFile, 
                      final String remoteFileNameAndRootPath,
                      final InputStream inputStream,
                      final OutputStream outputStream) throws IOException, JSchSCPAcknowledgeException {
        if (!fHelper.hasBeenCancelled()) {
            if (localFile.isDirectory()) {
                // create directory
                final String command = "D" + getFilePermissionString(localFile) 
                                           + " 0 " + remoteFileNameAndRootPath + "\n";
                sendCommand(command, outputStream, inputStream);
                Logger.LOGGER.finest(fHelper.getLogIDString() 
                                     + ": created remote directory " + remoteFileNameAndRootPath);
                // copy files in directory
                final File[] files = localFile.listFiles();
                if (files != null) {
                    for (final File childFile : files) {
                        copyFiles(childFile, childFile.getName(), inputStream, outputStream);
                    }
                }
                // exit directory
                sendCommand("E\n", outputStream, inputStream);
            } else if (localFile.isFile()) {
                copyFile(localFile, inputStream, outputStream);
            } else {
                // Entries that are neither a file nor a directory are skipped with a warning, and
                // the copy goes on.
                Logger.LOGGER.warning(fHelper.getLogIDString() 
                                      + ":" + localFile + " is not a file or a directory.");
            }
        }
    }
  
    private void copyFile(final File localFile, final InputStream inputStream, final OutputStream outputStream) 
                                                             throws IOException, JSchSCPAcknowledgeException {
        if (!fHelper.hasBeenCancelled()) {
            // For a 1234-byte writable file this sends "C0600 1234 report.txt" and a newline. The
            // name is always the local name.
            String command = "C" + getFilePermissionString(localFile) + " ";
            command += localFile.length() + " " + localFile.getName() + "\n";
            sendCommand(command, outputStream, inputStream);
            sendFile(localFile, outputStream, inputStream);
            Logger.LOGGER.finest(fHelper.getLogIDString() + ": copied " + localFile.getAbsolutePath());
        }
    }
  
    private int checkAck(final InputStream inputStream) throws IOException, JSchSCPAcknowledgeException {
        // See scp documentation section on Report Protocol for description of
        // acknowledgment codes.
        final int ack = inputStream.read();
        final int OK = 0;
        final int END_OF_STREAM = -1;
        if ((ack != OK) && (ack != END_OF_STREAM)) {
            final StringBuilder errMessageBuilder = new StringBuilder();
            int c;
            do {
                c = inputStream.read();
                errMessageBuilder.append((char) c);
            } while ((c != '\n') && (c != END_OF_STREAM));
            final String shortMessage = errMessageBuilder.toString();
            // The full message adds the remote path. The short message is kept separately for the
            // no-such-file test in run.
            final String fullMessage = fRemoteFile + " " + shortMessage;
            final int WARNING = 1;
            final int ERROR   = 2;
            String message = "Unknown ssh error code:" + ack + " ";
            if (ack == WARNING) {
                message = "error: ";
            } else if (ack == ERROR) {
                message = "fatal error: ";
            }
            message += fullMessage;
            throw new JSchSCPAcknowledgeException(message, shortMessage, ack);
        }
        return ack;
    }
  
    private void sendCommand(final String command,
                                    final OutputStream outputStream,
                                    final InputStream inputStream) throws IOException, 
                                                                          JSchSCPAcknowledgeException {
        outputStream.write(command.getBytes());
        outputStream.flush();
        final int ackResult = checkAck(inputStream);
        // End of stream is a failure here, although checkAck itself returns it without throwing.
        if (ackResult == -1) {
            throw new JSchSCPAcknowledgeException("Unexpected end of stream, ack of "
                                                  + ackResult, null, ackResult);
        } else if (ackResult != 0) {
            throw new JSchSCPAcknowledgeException("Unexpected ack of " + ackResult, null, ackResult);
        }
    }
  
    private void sendZero(final OutputStream outputStream) throws IOException {
        // send '\0'
        outputStream.write(0);
        outputStream.flush();
    }
  
    private void sendFile(final File localFile, final OutputStream outputStream,
                          final InputStream inputStream) throws IOException, JSchSCPAcknowledgeException {
        // The wrapper batches the 16 KiB blocks before they reach the channel. It is flushed after
        // the trailing zero byte.
        final OutputStream stream = new BufferedOutputStream(outputStream);
        InputStream fis = null;
        try {
            fis = new FileInputStream(localFile);
            final byte[] buf = new byte[BUFFER_SIZE];
            int length;
            boolean hasBeenCancelled;
            do {
                length = fis.read(buf, 0, buf.length);
                if (length > 0) stream.write(buf, 0, length);
                hasBeenCancelled = fHelper.hasBeenCancelled();
            } while ((length > 0) && !hasBeenCancelled);
            if (hasBeenCancelled) {
                Logger.LOGGER.warning(fHelper.getLogIDString() + ": canceled part way through sending " 
                                                               + localFile);
            }
        } finally {
            if (fis != null) fis.close();
        }
        // send '\0'
        sendZero(stream);
        stream.flush();
        checkAck(inputStream);
    }
}
