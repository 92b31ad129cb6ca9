package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.Lease;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.logging.Level;

/**
 * CopyFuture which performs a scp copy from command.
 */
final class JSchCopyFromFuture implements CopyFuture, Runnable {

    private final JSchFutureHelper fHelper;
    private final CopyFromRemoteCommand fCommand;
    /**
     * 16384 bytes per read.
     */
    private static final int BUFFER_SIZE = 1024 * 16;
    
	static JSchCopyFromFuture createJschCopyFromFuture(final CopyFromRemoteCommand command, final String connectionId, ParameterMap parameters, final String logIdString) throws DispatchException {
		// On success the lease belongs to the future and is released at the end of run(). It is
		// released here only if the lease was taken but building or starting the future failed,
		// including a failure in startThread.
		boolean creationSuccessful = false;
		Lease<JSchLeasableSession> lease = null;
		try {
			lease = JSchSessionLeaseSource.INSTANCE.getLease(connectionId, parameters);
			JSchCopyFromFuture copyFuture = new JSchCopyFromFuture(command, lease, logIdString);
			JSchFutureHelper.startThread(copyFuture, logIdString);
			creationSuccessful = true;
			return copyFuture;
		} finally {
			// Release the lease on all exceptions
			if (!creationSuccessful && lease!=null) {
				lease.release();
			}
		}
	}
	
    /**
     * Constructor. See {@link CopyFromRemoteCommand}
     * 
     * @param command command 
     * @param lease lease on the session used to open the exec channel
     * @param logIdString identifier used in log messages
     * 
     * @throws ProtocolDispatchException if the exec channel cannot be opened
     */
    private JSchCopyFromFuture(final CopyFromRemoteCommand command, final Lease<JSchLeasableSession> lease, final String logIdString) throws ProtocolDispatchException {
        try {
            fCommand = command;
            final String cmd = createScpCommand(fCommand.getRemoteFile());
            final ChannelExec channel = createChannelExec(lease.getLeasedConnection().getSession(), cmd, logIdString);
            fHelper = new JSchFutureHelper(lease, channel, logIdString);
        } catch (final JSchException e) {
            throw new CouldNotConnectJSchChannelException(logIdString, e);
        }
    }

    /**
     * Create the scp -f command that should be executed on the remote
     * machine.
     * 
     * @param remoteFile file to send to scp on the remote machine
     * @return command = scp -d -r -f "remoteFile"
     */
    private static String createScpCommand(final String remoteFile) {
        final StringBuilder builder = new StringBuilder();
        // "-d" -> target should be a dir
        // "-f" -> to copy "from" the remote host
        // "-r" -> recursive transfer of directories
        builder.append("scp ");
        // Example: remote file /tmp/data gives scp -d -r -f "/tmp/data".
        builder.append("-d -r -f ");
        builder.append("\"");
        builder.append(remoteFile.replaceAll("([\"$`\\\\])", "\\\\$1"));
        builder.append("\"");
        return builder.toString();
    }

    private static ChannelExec createChannelExec(final Session session, final String command, final String logIdString) throws JSchException {
        final ChannelExec channel = (ChannelExec) session.openChannel("exec");
        channel.setCommand(command);
        Logger.LOGGER.finest(logIdString + " " + command);
        return channel;
    }

    /** {@inheritDoc} */
    public void cancel() {
        fHelper.cancel();
    }

    /** {@inheritDoc} */
    public boolean isRunning() {
        return fHelper.isRunning();
    }

    /** {@inheritDoc} */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fHelper.awaitEnd();
    }

    public boolean isExitStatusOfRemoteCommand() {
        return fHelper.isExitStatusOfRemoteCommand();
    }
    
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fHelper.getExitStatus();
    }

    private static final class JSchSCPEOFException extends JSchSCPCommandException {
		
		private final String fLogIdString;
		
		JSchSCPEOFException(final String logIdString) {
			super(SpiRemoteErrorCode.JSchSCPEOF);
			fLogIdString = logIdString;
		}
		
		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fLogIdString};
		}
	}
    
    private static final class JSchSCPCommandErrorException extends JSchSCPCommandException {
    	
		private final String fRestOfLine;
		private final Integer fCommand;
		
		JSchSCPCommandErrorException(final Integer command, final String restOfLine) {
			super(SpiRemoteErrorCode.JSchSCPCommandError);
			fRestOfLine = restOfLine;
			fCommand = command;
		}
		
		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fCommand, fRestOfLine};
		}
	}
    
    private static final class JSchSCPCommandInterpretationException extends JSchSCPCommandException {

		private final String fRestOfLine;
		private final Integer fCommand;
		
		JSchSCPCommandInterpretationException(final Integer command, final String restOfLine) {
			super(SpiRemoteErrorCode.JSchSCPCommandInterpretation);
			fRestOfLine = restOfLine;
			fCommand = command;
		}
		
		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fCommand, fRestOfLine};
		}
    }

    private void setFilePermissions(final byte[] commandPlusPermissions, final File file) {
        // The four bytes after the command letter are octal digits, e.g. "0755"; index 1 is the
        // user digit and index 3 the others digit, and the group digit at index 2 is not read. For
        // "0755" the user value 7 sets all three flags and the others value 5 sets bits 1 and 4.
        // The arguments go in bit order 1, 4, 2 for each digit. A non-digit makes Byte.parseByte
        // throw NumberFormatException, which reaches the catch-all in run().
        final byte[] userPermissionsBytes = new byte[]{commandPlusPermissions[1]};
        final byte[] othersPermissionsBytes = new byte[]{commandPlusPermissions[3]};
        final byte userPermissionsInt = Byte.parseByte(new String(userPermissionsBytes));
        final byte othersPermissionsInt = Byte.parseByte(new String(othersPermissionsBytes));
        new FilePermissions(
        		(userPermissionsInt & 1)!=0,
        		(userPermissionsInt & 4)!=0,
        		(userPermissionsInt & 2)!=0,
        		(othersPermissionsInt & 1)!=0, 
        		(othersPermissionsInt & 4)!=0, 
        		(othersPermissionsInt & 2)!=0).setPermisions(file, fHelper.getLogIDString());
    }

    /** {@inheritDoc} */
    public void run() {
        try {
            try {
                // The nested finally blocks always run in this order: disconnect the channel,
                // release the lease, then signal completion. Anyone waiting on completion
                // therefore sees the lease already returned. A cancel before start skips the
                // transfer but still does all three.
                try {
                    if (!fHelper.hasBeenCancelled()) {
                        fHelper.connectToChannel();
                        copyFilesFrom();
                    }
                } catch (final InterruptedException e) {
                    // An interrupt is only logged and is not passed to handleException.
                    Logger.LOGGER.log(Level.FINE, fHelper.getLogIDString() + ": interrupted", e);
                } catch (final Exception e) {
                    fHelper.handleException(e);
                } finally {
                    fHelper.disconnectFromChannel();
                }
            } finally {
            	fHelper.releaseLease();
            }
        } finally {
            fHelper.signalCompleted();
        }
    }

    private void copyFilesFrom() throws IOException, InterruptedException,
    		JSchSCPAcknowledgeException, JSchSCPCommandException {
    	// find a target dir
    	final File targetDir = findTargetDirectory();
		OutputStream out = null;
    	try {
			// this is OUR output stream, BUT the remote's input stream
    		out = fHelper.getOutputStream();
			InputStream in = null;
			try {
				// this is OUR input stream, BUT the remote's output stream
				in = fHelper.getInputStream();
				
				// copy all the remote file(s) to the target dir
				copyFilesFrom(true, targetDir, in, out);
			} finally {
				if (in!=null) {
					in.close();
				}
			}
    	} finally {
    		if (out!=null) {
    			out.close();
    		}
    	}
		// make sure the channel is closed
		fHelper.waitForChannelToClose();
		Logger.LOGGER.fine(fHelper.getLogIDString() + ": completed ");
	}

	private File findTargetDirectory() {
		// A local path that is not an existing directory is written into its parent. For example,
		// "/data/out.txt" targets "/data".
		File dataFile = this.getLocalFile().getAbsoluteFile().getParentFile(); // this is the file's parent
		if (this.getLocalFile().isDirectory()) {
			dataFile = this.getLocalFile().getAbsoluteFile(); //this is the dir itself
		}
		return dataFile;
	}

	private File getLocalFile() {
		return fCommand.getLocalFile();
	}

	private boolean checkCancelled(OutputStream out) throws IOException {
		boolean isCancelled = fHelper.hasBeenCancelled();
		if (isCancelled) {
			// Sends the fatal status byte 2 so the remote stops sending.
			this.sendAck(2, out);		// let the remote know we got interrupted
		}
		return isCancelled;
	}

    private void copyFilesFrom(
    	final boolean isTopLevelOfRecursion,
    	final File targetDir, 
    	final InputStream in,
        final OutputStream out) throws IOException, JSchSCPAcknowledgeException, JSchSCPCommandException {
    	if (isTopLevelOfRecursion) {
    		// send the initial "zero byte" to start the transfer
			sendAck(0, out);	
    	}

		boolean keepLooping = true;
		// Each pass reads one command letter. The loop ends on 'E', which closes the current
		// directory level, or on EOF at the top level. Any other unknown byte is an error.
		while (keepLooping && !this.checkCancelled(out)) {
    		final int receivedCommandCode = in.read();

    		// C == file: permissions + ' ' + size + ' ' + name + "\n" 
    		if ('C' == receivedCommandCode) {
				copyFileFrom(isTopLevelOfRecursion, targetDir, in, out);
    		}
    		// D == directory: permissions + ' ' + '0' + ' ' + name + "\n"
    		else if ('D' == receivedCommandCode) {
				copyDirectoryFrom(isTopLevelOfRecursion, targetDir, in, out);
    		}
    		// E == end of directory + "\n"
    		else if ('E' == receivedCommandCode) {
				receiveLine(in);
				sendAck(0, out);

				// done with the folder
				keepLooping = false;
    		}
    		
    		// handle timestamp command
    		else if ('T' == receivedCommandCode) {
				// T == mtimems' ' + atimems' ' + '0' + '\n'
				receiveLine(in);	// empty the rest of the T line
				
				// print warning that we are ignoring time stamp
				Logger.LOGGER.warning(fHelper.getLogIDString() + ": T not supported. Can not preserve access and modifications times.");
    		}
    		
    		// handle EOF
    		else if (-1 == receivedCommandCode) {
    			// only accept EOF at the top level
    			if (isTopLevelOfRecursion) {
    				keepLooping = false;	// this is at the top level, so is not an error
    			} else {
        			throw new JSchSCPEOFException(fHelper.getLogIDString());
    			}
    		}
    		
    		// handle command errors
    		else if ((1 == receivedCommandCode) || (2 == receivedCommandCode)) {
    			// read the rest of the line
				final String fromServer = receiveLine(in);
				
				// report an error
				throw new JSchSCPCommandErrorException(receivedCommandCode, fromServer);
    		}
    		
    		// handle our inability to recognize the command
    		else {
    			// read the rest of the line
				final String fromServer = receiveLine(in);
				
				// report an error
				throw new JSchSCPCommandInterpretationException(receivedCommandCode, fromServer);
    		}
		}
	}

	private static final class JSchSCPDirectoryFileLengthException extends JSchSCPCommandException {

		private final long fFileLength;

		JSchSCPDirectoryFileLengthException(final long fileLength) {
			super(SpiRemoteErrorCode.JSchSCPDirectoryFileLength);
			fFileLength = fileLength;
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fFileLength};
		}
	}

	private static final class JSchSCPDirectoryFormatException extends JSchSCPCommandException {

		private final String fFileSizeAndName;

		JSchSCPDirectoryFormatException(final String fileSizeAndName, NumberFormatException e) {
			super(SpiRemoteErrorCode.JSchSCPDirectoryFormat, e);
			fFileSizeAndName = fileSizeAndName;
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fFileSizeAndName};
		}
	}

    private void copyDirectoryFrom(final boolean isTopLevelOfRecursion, final File targetDir, final InputStream in,
        final OutputStream out) throws IOException, JSchSCPAcknowledgeException, JSchSCPCommandException {
    	// step 1: parse the command
		// the 4 permission digits plus the following ' '
		final byte[] commandPlusPermissions = receiveBytes(5, in);

		// "0" + ' ' + name + '\n'
		final String fileSizeAndName = receiveLine(in);

		final String fileSizeStr = fileSizeAndName.substring(0,
				fileSizeAndName.indexOf(' '));

		// has to be a zero file size
		try {
			final long fileLength = Long.parseLong(fileSizeStr);
			// A directory line must carry size 0. Any other number, or a non-number, is rejected.
			if (fileLength!=0) {
				throw new JSchSCPDirectoryFileLengthException(fileLength);
			}
		} catch (final NumberFormatException ex) {
			// something clearly went wrong
			throw new JSchSCPDirectoryFormatException(fileSizeAndName, ex);
		}

		// the name is everything after the " "
		String dirName = fileSizeAndName.substring(fileSizeAndName.indexOf(' ')+1, fileSizeAndName.length());
		if (isTopLevelOfRecursion) {
			// The top-level directory always takes the local file's name, whatever name the remote
			// sends.
			dirName=this.getLocalFile().getName();
		} else if (!isSinglePathComponent(dirName)) {
			throw new JSchSCPCommandInterpretationException(Integer.valueOf('D'), fileSizeAndName);
		}

		// step 2: create the target dir
		final File innerTargetDir;
		// If the local file is an existing directory, findTargetDirectory returned it, so the
		// remote directory's contents merge into it. Otherwise a directory named after the local
		// file is made in its parent. For example, a missing "/data/run1" gives targetDir "/data"
		// and innerTargetDir "/data/run1".
		if (isTopLevelOfRecursion && this.getLocalFile().getAbsoluteFile().equals(targetDir)) {
			innerTargetDir=targetDir;
		} else {
			innerTargetDir=new File(targetDir, dirName);
		}
		final String remotePath = createRemotePath(innerTargetDir);
		// An excluded directory is neither created nor given permissions, but it is still
		// acknowledged and recursed into. This keeps our side in step with the bytes the remote
		// keeps sending.
		if (!fCommand.isExcluded(remotePath)) {
			final boolean dirAlreadyExists = innerTargetDir.exists() && innerTargetDir.isDirectory();
			final boolean createSuccessful = innerTargetDir.mkdir();
			// mkdir returns false for an existing directory, so only a failure on a missing one is
			// an error.
			if (!dirAlreadyExists && !createSuccessful) {
				throw new JSchDirectoryMissingException(fHelper.getLogIDString(), innerTargetDir);
			}
			Logger.LOGGER.finest(fHelper.getLogIDString() + ": created directory " + innerTargetDir);
		}

		// step 3: ACK
		sendAck(0, out);

		// step 4: recurse to copy all the files/dirs in the dir
		copyFilesFrom(false, innerTargetDir, in, out);

		// Set only once the contents are written, so a read-only directory can still be filled.
		if (!fCommand.isExcluded(remotePath)) {
			setFilePermissions(commandPlusPermissions, innerTargetDir);
		}
	}

	private static final class JSchSCPFileLengthException extends JSchSCPCommandException {

		private final long fFileLength;

		JSchSCPFileLengthException(final long fileLength) {
			super(SpiRemoteErrorCode.JSchSCPFileLength);
			fFileLength = fileLength;
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fFileLength};
		}
	}

	private static final class JSchSCPFileFormatException extends JSchSCPCommandException {

		private final String fFileSizeAndName;

		JSchSCPFileFormatException(final String fileSizeAndName, NumberFormatException e) {
			super(SpiRemoteErrorCode.JSchSCPFileFormat, e);
			fFileSizeAndName = fileSizeAndName;
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fFileSizeAndName};
		}
	}

	private void copyFileFrom(final boolean isTopLevelOfRecursion,
		final File targetDir, final InputStream in,
		final OutputStream out) throws IOException, JSchSCPAcknowledgeException, JSchSCPCommandException {
		// step 1: parse the command
		// the 4 permission digits plus the following ' '
		final byte[] commandPlusPermissions = receiveBytes(5, in);

		// size + ' ' + filename + '\n'
		final String fileSizeAndName = receiveLine(in);

		final String fileSizeStr = fileSizeAndName.substring(0,
				fileSizeAndName.indexOf(' '));

		final long fileLength;
		try {
			fileLength = Long.parseLong(fileSizeStr);
			// Zero is a valid size. Only negative sizes are rejected here.
			if (fileLength<0) {
				throw new JSchSCPFileLengthException(fileLength);
			}
		} catch (final NumberFormatException e) {
			// something clearly went wrong
			throw new JSchSCPFileFormatException(fileSizeAndName, e);
		}

		// filename is everything after the " "
		String fileName = fileSizeAndName.substring(fileSizeAndName.indexOf(' ')+1, fileSizeAndName.length());
		// A single top-level file is written under the local file's name, so the copy can rename
		// it. Every other name comes from the remote and must be one path component, so it cannot
		// point outside targetDir.
		if (isTopLevelOfRecursion && !this.getLocalFile().isDirectory()) {
			fileName = this.getLocalFile().getName();
		} else if (!isSinglePathComponent(fileName)) {
			throw new JSchSCPCommandInterpretationException(Integer.valueOf('C'), fileSizeAndName);
		}

		// step 2: ACK the C command
		sendAck(0, out);
		
		Logger.LOGGER.finest(fHelper.getLogIDString() + " about to receive : size="
				+ fileLength + ", name=" + fileName);

		// step 3: get the contents and put them in the target dir
		final File targetFile = new File(targetDir,fileName);
		final String remotePath = createRemotePath(targetFile);
		if (!fCommand.isExcluded(remotePath)) {
			receiveFile(targetFile, fileLength, in, out);
			// set the file permissions
			setFilePermissions(commandPlusPermissions, targetFile);
		} else {
			// An excluded file's bytes must still be consumed. Otherwise the next read would treat
			// file content as a command letter.
			drainBitsOfFile(fileLength, in, out);
		}

		// step 4: ACK after the file transfer
		checkAck(in);
		sendAck(0, out);
		Logger.LOGGER.finest(fHelper.getLogIDString() + " received : file size=" + fileLength + ", file=" + fileName);
	}

    private static boolean isSinglePathComponent(final String name) {
        // Rejects empty, "." and "..", and any '/' or platform separator. Names that pass always
        // resolve directly inside the directory they are joined to.
        return name.length() > 0
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    private String createRemotePath(File localFile) {
        URI directoryToCopy = fCommand.getLocalFile().toURI();
        URI pathToCreate = localFile.toURI();
        // The path is made relative to the command's local file and appended to the remote file.
        // For an existing directory "/data/run1", the file "/data/run1/sub/a.txt" maps to remote +
        // "/sub/a.txt". The local file itself gives an empty path, which maps to the remote file
        // alone.
        URI relativePath = directoryToCopy.relativize(pathToCreate);
        String remoteExtraPath = relativePath.getPath();
        if("".equals(remoteExtraPath)) {
            return fCommand.getRemoteFile();
        }
        return fCommand.getRemoteFile() + "/" + remoteExtraPath;
    }

	private int checkAck(final InputStream in) throws IOException, JSchSCPAcknowledgeException {
		int b = in.read();
		// b may be 0 for success,
		// 1 for error,
		// 2 for fatal error,
		// -1

		if (b != 0 && b != -1) {
			// The raw message keeps the terminating '\n' it was read up to.
			final StringBuilder sb = new StringBuilder();
			int c;
			c = in.read();
			sb.append((char) c);
			while (c != '\n' && c != -1) {
				c = in.read();
				sb.append((char) c);
			}
			if (b == 1) { // error
				throw new JSchSCPErrorException(sb.toString(), b);
			} else if (b == 2) { // fatal error
				throw new JSchSCPFatalErrorException(sb.toString(), b);
			}
			// Any status other than 0, 1, 2 or -1 ends up here.
			throw new JSchSCPUnknownCodeException(sb.toString(), b);
		}
		return b;
	}

	private static final class JSchSCPErrorException extends JSchSCPAcknowledgeException {

		JSchSCPErrorException(final String rawMessage,
				final int ack) {
			super(SpiRemoteErrorCode.JSchSCPAckError, rawMessage, ack);
			// Guards that this type is only built for status 1.
			if (ack!=1) {
				throw new IllegalArgumentException("ack must be 1 but is " + ack);
			}
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {getRawMessage()};
		}
	}

	private static final class JSchSCPFatalErrorException extends JSchSCPAcknowledgeException {

		JSchSCPFatalErrorException(final String rawMessage,
				final int ack) {
			super(SpiRemoteErrorCode.JSchSCPFatalAckError, rawMessage, ack);
			// Guards that this type is only built for status 2.
			if (ack!=2) {
				throw new IllegalArgumentException("ack must be 2 but is " + ack);
			}
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {getRawMessage()};
		}
	}

	private static final class JSchSCPUnknownCodeException extends JSchSCPAcknowledgeException {

		JSchSCPUnknownCodeException(final String rawMessage,
				final int ack) {
			super(SpiRemoteErrorCode.JSchSCPUnknownAck, rawMessage, ack);
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {getAck(), getRawMessage()};
		}
	}

	private void sendAck(final int ackValue, final OutputStream out) throws IOException {
        // The flush is needed so the remote sees the status byte at once. Both sides wait for each
        // other's single bytes, so a buffered byte would stall the exchange.
        out.write(ackValue);
		out.flush();
	}

	private byte[] receiveBytes(final int numBytesToRead, final InputStream in) throws IOException, JSchSCPCommandException {
		final byte[] bytes = new byte[numBytesToRead];
		int numBytesRead = 0;
		int n = 0;
		while (numBytesRead < numBytesToRead && n >= 0) {
			n = in.read(bytes, numBytesRead, numBytesToRead - numBytesRead);
			if (n > 0) numBytesRead += n;
		}
		if (numBytesRead!=numBytesToRead) {
			throw new JSchSCPBytesReadException(numBytesToRead, numBytesRead);
		}

		return bytes;
	}

	private static final class JSchSCPBytesReadException extends JSchSCPCommandException {

		private final int fNumBytesToRead;
		private final int fNumBytesRead;

		JSchSCPBytesReadException(final int numBytesToRead, final int numBytesRead) {
			super(SpiRemoteErrorCode.JSchSCPBytesRead);
			fNumBytesToRead = numBytesToRead;
			fNumBytesRead = numBytesRead;
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fNumBytesToRead, fNumBytesRead};
		}
	}

	private String receiveLine(final InputStream in) throws IOException {
		final StringBuilder sb = new StringBuilder();
		int c;
		do {
			c = in.read();
			if ((c != -1) && (c!='\n')) {
				// Each byte becomes one char with no charset decoding. The '\n' is dropped, and
				// EOF ends the line early.
				sb.append((char) c);
			}
		} while ((c != -1) && (c != '\n'));
		return sb.toString();
	}

    private void receiveFile(File localFile, final long fileSize, final InputStream in, final OutputStream out) throws IOException, JSchSCPCommandException {
    	OutputStream localFileStream = null;
    	try {
    		// prepare a stream to write the file being received
    		localFileStream = new BufferedOutputStream(new FileOutputStream(localFile));

    		// prepare a place to put (some of) the bytes as they come in
    		final byte[] buf = new byte[BUFFER_SIZE];

    		boolean isCancelled = false;
    		long totalRead = 0;
    		int toReadThisPass = buf.length;
    		
    		// loop until done (or cancelled)
    		do {
    			// find how many bytes to read
    			if (toReadThisPass>=(fileSize-totalRead)) {
    				toReadThisPass = (int) (fileSize-totalRead);
    			}

    			// read bytes
    			final int readThisPass = in.read(buf, 0, toReadThisPass);
    			// Short reads are allowed here: the loop goes on until fileSize bytes have
    			// arrived.
    			if (readThisPass!=toReadThisPass) {
    				Logger.LOGGER.finest(fHelper.getLogIDString() + ": expected to read " + toReadThisPass + " for " + localFile + " but received " + readThisPass);
    			}

    			if (readThisPass > 0) {
    				// write bytes
    				localFileStream.write(buf, 0, readThisPass);
    			} else if (readThisPass == -1) {
    				throw new PrematureEOFException(SpiRemoteErrorCode.PrematureEOF, fileSize, localFile, totalRead);
    			} else if (toReadThisPass>0 && readThisPass==0) {
    				throw new IllegalStateException(fHelper.getLogIDString() + ": received unexpected value from read() " + readThisPass + " while receiving " + localFile);
    			}

    			// update bytes read out of the file
    			totalRead += readThisPass;
    			
				// Cancellation is checked after every chunk. A cancelled transfer leaves a partial
				// file behind.
				isCancelled = checkCancelled(out);
    		} while (totalRead<fileSize && !isCancelled);
    		if (isCancelled) {
    			Logger.LOGGER.warning(fHelper.getLogIDString() + ": cancelled after receiving " + totalRead + " bytes of " + localFile);
    		}
    	} finally {
    		if (localFileStream!=null) {
    			localFileStream.close();
    		}
    	}
    }

    /**
     * The other end of the connection shut down before all the bytes for a 
     * file transfer were transferred
     */
    private static final class PrematureEOFException extends EOFException implements I18nMatlabIdentifiedException {
    	
    	private final long fReadSoFar;
		private final long fFileLength;
		private final File fLocalFile;
		private final SpiRemoteErrorCode fErrorMessageCreator;

		PrematureEOFException(final SpiRemoteErrorCode errorMessageCreator, long fileLength, File localFile, long readSoFar) {
    		fErrorMessageCreator = errorMessageCreator;
    		fReadSoFar=readSoFar;
    		fLocalFile=localFile;
    		fFileLength=fileLength;
    	}
    	
    	Object[] getMessageArguments() {
    		// Argument order: expected length, local file, bytes read before EOF.
    		return new Object[] {fFileLength, fLocalFile, fReadSoFar};
    	}
    	
    	@Override
    	public String getMessage() {
			return fErrorMessageCreator.createMessage(getMessageArguments());
    	}
    	
    	@Override
    	public String getLocalizedMessage() {
			return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
    	}
    	
		public String getMessageID() {
			return fErrorMessageCreator.getMessageID();
		}
    }
    
    /**
     * Reads and discards exactly fileSize bytes in the same chunks as receiveFile, so the stream
     * stays aligned.
     */
    private void drainBitsOfFile(final long fileSize, final InputStream in, final OutputStream out) throws IOException, JSchSCPCommandException {
    	// prepare a place to put (some of) the bytes as they come in
		final byte[] buf = new byte[BUFFER_SIZE];

		boolean isCancelled = false;
		long totalRead = 0;
		int toReadThisPass = buf.length;

		// loop until done (or cancelled)
		do {
			// find how many bytes to read
			if (toReadThisPass>(fileSize-totalRead)) {
				toReadThisPass = (int) (fileSize-totalRead);
			}

			// read bytes
			final int readThisPass = in.read(buf, 0, toReadThisPass);
			if (readThisPass < 0 || (readThisPass == 0 && toReadThisPass > 0)) {
				throw new JSchSCPCommandBitsReadException(toReadThisPass, readThisPass);
			}

			// update bytes read out of the file
			totalRead += readThisPass;
			
			isCancelled = checkCancelled(out);
		} while (totalRead<fileSize && !isCancelled);
		if (isCancelled) {
			Logger.LOGGER.warning(fHelper.getLogIDString() + ": cancelled after receiving " + totalRead + " bytes");
		}
    }

    private static final class JSchSCPCommandBitsReadException extends
    		JSchSCPCommandException {

    	private final int fToReadThisPass;
		private final int fReadThisPass;

		JSchSCPCommandBitsReadException(final int toReadThisPass,
				final int readThisPass) {
			super(SpiRemoteErrorCode.JSchSCPBytesRead);
			fToReadThisPass = toReadThisPass;
			fReadThisPass = readThisPass;
		}

		@Override
		protected Object[] getMessageArguments() {
			return new Object[] {fToReadThisPass, fReadThisPass};
		}
    }
}
