/*
 * Gets the host report for AbstractDiagnosticRequest by running the shell command with "-info"
 * under the root that PathUtils.findMatlabRoot(null) finds. The command runs through execute. Its
 * standard output and error are copied into in-memory buffers by StreamRedirector while the call
 * waits for the command to end. The output text is returned unless anything at all appeared on the
 * error stream.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.MdceShellCommand;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class DiagnosticRequest extends AbstractDiagnosticRequest {

	public DiagnosticRequest(Host host, int localBasePort) {
		super(host,localBasePort);
	}
	
	@Override
	protected String retrieveMdceInfo() throws InterruptedException, RemoteExecutionException {
        // Execute the shell command, and wait for it to finish.
        String root = PathUtils.findMatlabRoot(null);
		MdceShellCommand infoCommand = new MdceShellCommand(root, Arrays.asList(new String[] {"-info"}));
		// The cast relies on execute returning a ShellFuture for a shell command.
		ShellFuture shellFuture = (ShellFuture) execute(infoCommand);
		
		InputStream is = null;
		InputStream es = null;
	    ByteArrayOutputStream OBS = new ByteArrayOutputStream();
	    ByteArrayOutputStream EBS = new ByteArrayOutputStream();
	    try {
		    is = shellFuture.getInputStream();
		    es = shellFuture.getErrorStream();
		    StreamRedirector.RedirectionPair iPair = StreamRedirector.getInstance().addRedirect(is,OBS);
		    StreamRedirector.RedirectionPair ePair = StreamRedirector.getInstance().addRedirect(es,EBS);
		    // Redirects are removed in finally, so the redirector stops writing into the buffers
		    // even when awaitEnd is interrupted.
		    try {
		    	shellFuture.awaitEnd();
		    } finally {
		    	StreamRedirector.getInstance().removeRedirect(iPair);
		    	StreamRedirector.getInstance().removeRedirect(ePair);
		    }
		    String stdOutResult = OBS.toString();
		    String stdErrResult = EBS.toString();
		    // Any error-stream output, even a single line, is treated as failure, and the standard
		    // output is discarded.
		    if (stdErrResult.length()>0) {
		    	throw new RemoteStreamException("The command seems to have failed. Error message:\n"+stdErrResult);
		    } else {
		    	return stdOutResult;
		    }
	    } finally {
			// Each close sits in its own try, so one failing close does not skip the others; this
			// runs whether the method returns or throws.
			try {if (EBS != null) EBS.close();} catch (IOException e) {};
			try {if (OBS != null) OBS.close();} catch (IOException e) {};
	    	try {if (es  != null) es.close();}  catch (IOException e) {};
	    	try {if (is  != null) is.close();}  catch (IOException e) {};
	    }
	}
}
