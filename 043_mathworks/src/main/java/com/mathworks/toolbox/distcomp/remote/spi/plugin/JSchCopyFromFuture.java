/*
 * Pulls a file or directory tree from a remote host over an SSH session. It runs the remote scp in
 * send mode and speaks its record-and-acknowledge protocol over the channel streams. The static
 * factory connects the session, builds the object and starts a worker thread. The thread's run
 * method opens the channel, receives the data, then closes the channel and the session before
 * signalling completion. cancel, isRunning, awaitEnd and the exit-status queries all go through
 * the shared JSchFutureHelper. Receiving is recursive: copyFilesFrom dispatches on one record
 * letter at a time, copyFileFrom writes files, and copyDirectoryFrom creates directories and
 * recurses until their E record.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

final class JSchCopyFromFuture implements CopyFuture, Runnable {

    /**
     * Holds the session, channel, command and cancel/completion state. The caller's thread
     * (cancel, awaitEnd) and the worker thread both use it.
     */
    private final JSchFutureHelper fHelper;
    /**
     * Local target as requested. Its name replaces the remote name of the top-level entry, and its
     * location picks the receiving directory.
     */
    private final File fLocalFile;

    /**
     * The value is 16384 bytes, and it is the most that receiveFile asks for in one read.
     */
    private static final int BUFFER_SIZE = 1*16*1024;

    /**
     * If connect, construction or thread start throws, success stays false and the finally
     * disconnects the session. Once the thread is running, only run disconnects it.
     */
    static JSchCopyFromFuture createJschCopyFromFuture(final Session  jSchSession,
                                                       final File     localFile, 
                                                       final String   remoteFile, 
                                                       final String   errMessagePrefix)
                                                                                    throws JSchException {
        boolean success = false;
        try {
            jSchSession.connect();
            
            JSchCopyFromFuture copyFromFuture;
            copyFromFuture = new JSchCopyFromFuture(jSchSession, localFile, remoteFile, errMessagePrefix);
            startThread(copyFromFuture, errMessagePrefix);
            success = true;
            return copyFromFuture;
            
        } finally {
            if (!success) {
                jSchSession.disconnect();
            }
        }
    }

    private JSchCopyFromFuture(final Session  jSchSession,
                               final File     localFile,
                               final String   remoteFile,  
                               final String   errMessagePrefix) throws JSchException {
        super();
        fLocalFile = localFile;
        // The command string must exist before the helper is built, because the helper is
        // constructed with it.
        final String scpCommand = createScpCommand(remoteFile);
        fHelper = new JSchFutureHelper(jSchSession, scpCommand, errMessagePrefix);
    }

    private static String createScpCommand(final String remoteFile) {
        final StringBuilder scpCommand = new StringBuilder();
        scpCommand.append("scp ");
        scpCommand.append("-d -r -f ");
        scpCommand.append("\"");
        // Each double quote, dollar sign, backquote or backslash gets a backslash in front, so
        // a"b$c is sent as "a\"b\$c" and the characters are not special inside the quotes.
        scpCommand.append(remoteFile.replaceAll("([\"$`\\\\])", "\\\\$1"));
        scpCommand.append("\"");
        return scpCommand.toString();
    }
  
    private static void startThread(final JSchCopyFromFuture copyFromFuture, 
                                    final String errMessagePrefix) {
        // Naming the thread after the message prefix ties thread dumps to the copy it serves.
        final Thread runner = new Thread(copyFromFuture, errMessagePrefix);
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
            // getting here means the jschCopyFromFuture object has been successfully created
            try {
                try {
                    // A cancel that arrives before the thread runs skips the channel entirely. The
                    // finally blocks still disconnect the session and signal completion.
                    if (fHelper.hasBeenCancelled()) return;
                    fHelper.connectToChannel();
                    copyFilesFrom();
                } catch (final InterruptedException ex) {
                    Logger.LOGGER.log(Level.FINE, fHelper.getLogIDString() + ": interrupted", ex);
                } catch (final Exception ex) {
                    fHelper.handleException(ex);
                } finally {
                    // The channel is closed before the session in every outcome, including an
                    // early return.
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
  
    private void copyFilesFrom() throws IOException, InterruptedException,
                             JSchSCPAcknowledgeException, JSchSCPCommandException {
        // The target directory is resolved once, before any stream is opened.
        final File     localFileParentDir = findTargetDirectory();
        OutputStream   outputStream = null; 
        try {
            outputStream = fHelper.getOutputStream();
            InputStream inputStream = null;
            try {
                inputStream = fHelper.getInputStream();
                // The true flag marks the top level. It sends the opening zero byte and lets end
                // of stream finish the copy normally.
                copyFilesFrom(true, localFileParentDir, inputStream, outputStream);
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
        // This waits for the channel only after both streams have been closed.
        fHelper.waitForChannelToClose();
        Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
    }
  
    private File findTargetDirectory() {
        // For /data/out.txt, which is not a directory, entries go into /data. For an existing
        // directory /data/outdir, entries go into /data/outdir, and the top-level entry is then
        // created as /data/outdir/outdir.
        File localFileParentDir = fLocalFile.getAbsoluteFile().getParentFile();
        if (fLocalFile.isDirectory()) {
            localFileParentDir = fLocalFile.getAbsoluteFile();
        }
        return localFileParentDir;
    }
  
    private boolean checkCancelled(final OutputStream outputStream) throws IOException {
        final boolean hasBeenCancelled = fHelper.hasBeenCancelled();
        if (hasBeenCancelled) {
            // An ack of 2 is sent so the remote sender stops rather than waiting for a reply.
            sendAck(2, outputStream);
        }
        return hasBeenCancelled;
    }
  
    private void copyFilesFrom(final boolean    isTopLevel, 
                               final File       localFileParentDir, 
                               final InputStream inputStream, 
                               final OutputStream outputStream) throws IOException, 
                                                                       JSchSCPAcknowledgeException, 
                                                                       JSchSCPCommandException {
        if (isTopLevel) {
            // The opening zero byte tells the remote sender to start. Nested levels skip it
            // because copyDirectoryFrom already acknowledged their D record.
            sendAck(0, outputStream);
        }
        boolean notAtEnd = true;
        do {
            if (checkCancelled(outputStream)) {
                notAtEnd = false;
            } else {
                // Each record starts with one type byte: C is a file, D a directory, E the end of
                // a directory and T a time record.
                final int c_or_d_or_sLetterWithTrailingSpace = inputStream.read();
                final int C = 67;
                final int D = 68;
                final int E = 69;
                final int T = 84;
                final int END_OF_STREAM = -1;
                if (c_or_d_or_sLetterWithTrailingSpace == C) {
                    copyFileFrom(isTopLevel, localFileParentDir, inputStream, outputStream);
                } else if (c_or_d_or_sLetterWithTrailingSpace == D) {
                    copyDirectoryFrom(isTopLevel, localFileParentDir, inputStream, outputStream);
                } else if (c_or_d_or_sLetterWithTrailingSpace == E) {
                    // E closes the current directory level. It is acknowledged and the loop
                    // returns to copyDirectoryFrom, which then sets the directory's permissions.
                    receiveLine(inputStream);
                    sendAck(0, outputStream);
                    notAtEnd = false;
                } else if (c_or_d_or_sLetterWithTrailingSpace == T) {
                    // we should preserve access and modifications times.  
                    // Instead we just read and discard
                    receiveLine(inputStream);
                    // The T line is consumed and the loop goes on to the record it describes, so
                    // the times are lost.
                    Logger.LOGGER.warning(fHelper.getLogIDString() + ": T not supported. "
                                                          + "Can not preserve access and modifications times.");
                } else if (c_or_d_or_sLetterWithTrailingSpace == END_OF_STREAM) { 
                    // Inside a directory, end of stream before E is a protocol error. At the top
                    // level it is the normal end.
                    if (!isTopLevel) {
                        throw new JSchSCPCommandException(fHelper.getLogIDString() + ": unexpected end of file.");
                    }
                    notAtEnd = false;
                } else {
                    // Codes 1 and 2 are remote warning and error reports, followed by a message
                    // line. Any other byte is rejected along with the rest of its line.
                    if ((c_or_d_or_sLetterWithTrailingSpace == 1) ||
                        (c_or_d_or_sLetterWithTrailingSpace == 2)) {
                        final String message = receiveLine(inputStream);
                        throw new JSchSCPCommandException(" scp error:" + message + " " + c_or_d_or_sLetterWithTrailingSpace);
                    }
                    final String message = receiveLine(inputStream);
                    throw new JSchSCPCommandException("Don't know how to interpret " + c_or_d_or_sLetterWithTrailingSpace
                                                                      + " " + message);
                }
            }
        } while (notAtEnd);
    }
  
    private void setFilePermissions(final byte[] header, final File targetFile) {
        // The second header byte is the user mode digit. For the header "0444 " the digit is 4, 4
        // & 2 is 0, and the file is made read-only; for "0644 " the digit 6 keeps it writable.
        final byte[] permissionsByte = {header[1]};
        final byte permissions = Byte.parseByte(new String(permissionsByte));
        final int userWritable = 2;
        final boolean userHasPermissionToWriteFile = ((permissions & userWritable) != 0);
        if (!userHasPermissionToWriteFile) {
            targetFile.setReadOnly();
        }
    }
  
    private void copyDirectoryFrom(final boolean isTopLevel, 
                                   final File localFileParentDir, 
                                   final InputStream inputStream, 
                                   final OutputStream outputStream) throws IOException, 
                                                                           JSchSCPAcknowledgeException, 
                                                                           JSchSCPCommandException {    
      
        // Five bytes hold the mode digits and the space, such as "0755 ". The rest of the line is
        // "length name".
        final byte[] header = receiveBytes(5, inputStream);
        final String headerLine = receiveLine(inputStream);
        final String fileLengthAsString = headerLine.substring(0, headerLine.indexOf(" "));
        try {
            final long fileLength = Long.parseLong(fileLengthAsString);
            // A directory record must declare length 0. Anything else, or a length that cannot be
            // parsed, aborts the copy.
            if (fileLength != 0) {
                throw new JSchSCPCommandException(fHelper.getLogIDString()
                                                  + ": fileLength for a dir should be" 
                                                  + " 0 but is " + fileLength);
            }
        } catch (final NumberFormatException nfe) {
            throw new JSchSCPCommandException (fHelper.getLogIDString() 
                                               + ": could not parse '" + headerLine + "'", nfe);
        }
        String fileNameForNewDir = headerLine.substring(headerLine.indexOf(" ") + 1, headerLine.length());
        // At the top level the remote name is ignored and the local name is used. Nested names
        // must pass checkReceivedFileName.
        if (isTopLevel) {
            fileNameForNewDir = fLocalFile.getName();
        } else {
            checkReceivedFileName(fileNameForNewDir);
        }
        final File newDir = new File(localFileParentDir, fileNameForNewDir);

        boolean newDirExists = (newDir.exists() && newDir.isDirectory());
        // mkdir is only tried when no directory exists. If a plain file already has that name,
        // mkdir fails and the copy aborts.
        newDirExists = newDirExists  || newDir.mkdir(); // creates it if it does not exist
        if (!newDirExists) {
            throw new JSchSCPCommandException(fHelper.getLogIDString()
                                              + ": " + newDir + " not present after mkdir()");
        }
        Logger.LOGGER.finest(fHelper.getLogIDString() + ": created directory " + newDir);
        // The directory is acknowledged only after it exists, so the sender's next records can be
        // written into it.
        sendAck(0, outputStream);
        copyFilesFrom(false, newDir, inputStream, outputStream);
        // Set only once the contents are written, so a read-only directory can still be filled.
        setFilePermissions(header, newDir);
    }
  
    private void copyFileFrom(final boolean isTopLevel, 
                              final File localFileParentDir, 
                              final InputStream inputStream, 
                              final OutputStream outputStream) throws IOException, 
                                                                      JSchSCPAcknowledgeException, 
                                                                      JSchSCPCommandException {
        final byte[] header = receiveBytes(5, inputStream);
        final String headerLine = receiveLine(inputStream);
        long fileLength = 0;
        final String fileLengthAsString = headerLine.substring(0, headerLine.indexOf(" "));
        try {
            fileLength = Long.parseLong(fileLengthAsString);
            // A zero length is valid and produces an empty file. Only negative lengths are
            // rejected.
            if (fileLength < 0) {
                throw new JSchSCPCommandException(fHelper.getLogIDString()
                                                  + ": fileLength for a file" 
                                                  + " should be >= 0 but is " + fileLength);
            }
        } catch (final NumberFormatException nfe) {
            throw new JSchSCPCommandException (fHelper.getLogIDString() 
                                               + ": could not parse '" + headerLine + "'", nfe);
        }
        String fileName = headerLine.substring(headerLine.indexOf(" ") + 1, headerLine.length());
        if (isTopLevel) {
            fileName = fLocalFile.getName();
        } else {
            checkReceivedFileName(fileName);
        }
        // The sender waits for this zero byte before it streams the file content.
        sendAck(0, outputStream);
        Logger.LOGGER.finest(fHelper.getLogIDString() + " about to receive : size=" + fileLength 
                                                                        + ", name=" + fileName);
        final File newFile = new File(localFileParentDir, fileName);
        receiveFile(newFile, fileLength, inputStream, outputStream);
        // Permissions are applied after the content is written, so a read-only mode cannot block
        // the write.
        setFilePermissions(header, newFile);
        // The sender follows the content with its own status byte. A nonzero status throws, and
        // the file stays on disk.
        checkAck(inputStream);
        sendAck(0, outputStream);
        Logger.LOGGER.finest(fHelper.getLogIDString() + " received : filesize=" + fileLength
                                                                         + ", file=" + fileName);
    }
  
    /**
     * Rejects empty names, "..", and any name with a forward slash or the platform separator, so
     * that nested entries land directly inside their parent directory.
     */
    private void checkReceivedFileName(final String fileName) throws JSchSCPCommandException {
        if (fileName.isEmpty() || fileName.equals("..")
            || (fileName.indexOf('/') >= 0) || (fileName.indexOf(File.separatorChar) >= 0)) {
            throw new JSchSCPCommandException(fHelper.getLogIDString()
                                              + ": unexpected file name '" + fileName + "'");
        }
    }

    /**
     * Returns 0 for OK or -1 for end of stream. Any other code reads the rest of the line as its
     * message and throws.
     */
    private int checkAck(final InputStream inputStream) throws IOException, JSchSCPAcknowledgeException {
        // See scp documentation section on Report Protocol for description of
        // acknowledgment codes.
        final int ack = inputStream.read();
        final int OK = 0;
        final int END_OF_STREAM = -1;
        if ((ack != OK) && (ack != END_OF_STREAM)) {
            final StringBuilder sb = new StringBuilder();
            int c;
            do {
                c = inputStream.read();
                sb.append((char) c);
            } while((c != '\n') && (c != END_OF_STREAM));
            final int WARNING = 1;
            final int ERROR   = 2;
            if (ack == WARNING) {
                throw new JSchSCPAcknowledgeException(sb.toString(), sb.toString(), ack);
            } else if (ack == ERROR) {
                throw new JSchSCPAcknowledgeException(sb.toString(), sb.toString(), ack);
            } 
            throw new JSchSCPAcknowledgeException ("Expected ssh ack code:" + ack + " " + sb.toString(), 
                                                                                          sb.toString(), 
                                                                                          ack);
        }
        return ack;
    }
  
    private void sendAck(final int ack, final OutputStream outputStream) throws IOException {
        // See scp documentation section on Report Protocol for description of
        // acknowledgment codes.
        outputStream.write(ack);
        // The byte is flushed at once because the remote side blocks until it sees the
        // acknowledgement.
        outputStream.flush();
    }
  
    /**
     * All numBytes must arrive, possibly over several reads; end of stream before that is treated
     * as a protocol error.
     */
    private byte[] receiveBytes(final int numBytes, final InputStream inputStream) throws IOException, 
                                                                                      JSchSCPCommandException {
        final byte[] rBuf = new byte[numBytes];
        int bytesRead = 0;
        int n = 0;
        // The loop ends when all bytes have arrived or a read returns -1 for end of stream.
        while ((bytesRead < numBytes) && (n >= 0)) {
            n = inputStream.read(rBuf, bytesRead, numBytes - bytesRead);
            if (n > 0) bytesRead += n;
        }
        if (bytesRead != numBytes) {
            throw new JSchSCPCommandException(fHelper.getLogIDString() 
                                              + ": expected to read:" + numBytes 
                                              + " actually read: " + bytesRead);
        }
        return rBuf;
    }
  
    /**
     * Reads up to a newline or end of stream and drops the newline. Each byte becomes one char.
     */
    private String receiveLine(final InputStream inputStream) throws IOException {
        final StringBuilder sb = new StringBuilder();
        int c;
        do {
            c = inputStream.read();
            if ((c != '\n') && (c != -1)) {
              sb.append((char) c);
            }
        } while((c != '\n') && (c != -1));
        return sb.toString();
    }
  
    /**
     * Writes exactly filesize bytes to the file, overwriting it. Each read is capped at the bytes
     * still due and may return fewer. A zero-length file does one read of 0 bytes and stops.
     */
    private void receiveFile(final File       file, 
                             final long       filesize, 
                             final InputStream inputStream,
                             final OutputStream outputStream) throws IOException, 
                                                                     JSchSCPCommandException {
        OutputStream fos = null;
        try { 
            fos = new BufferedOutputStream(new FileOutputStream(file));
          
            final byte[] buf = new byte[BUFFER_SIZE];
            long totalRead = 0;
            boolean fileFullyRead = false;
            int readSize = buf.length;
            boolean hasBeenCancelled = false;
            do {
                // With a file size of 40000 and a 16384-byte buffer, the reads request 16384,
                // 16384 and then 7232 bytes.
                if (readSize > (filesize - totalRead)) {
                    readSize = (int) (filesize - totalRead);
                }
                final int readData = inputStream.read(buf, 0, readSize);
                // A short read is normal; only end of stream, or no bytes where some are due,
                // aborts the copy.
                if (readData < 0 || (readData == 0 && readSize > 0)) {
                    throw new JSchSCPCommandException(fHelper.getLogIDString() 
                                                      + ": expected to read " + readSize 
                                                      + " but got " + readData);
                }
                if (readData > 0) fos.write(buf, 0, readData);
                totalRead += readData;
                // Cancellation is checked after every block. If set, an ack of 2 has already been
                // sent and the partly written file is left as it is.
                hasBeenCancelled = checkCancelled(outputStream);
                fileFullyRead = totalRead >= filesize;
            } while (!fileFullyRead && !hasBeenCancelled);
            if (hasBeenCancelled) {
                Logger.LOGGER.warning(fHelper.getLogIDString() + ": canceled after receiving " 
                                                               + totalRead + " bytes of " + file);
            }
        } finally {
            if (fos != null) fos.close();
        }
    }
}
