/*
 * Runs the mcc compiler for a project configuration as a Command. The constructor builds the mcc
 * argument list from the configuration and, for library, production-server archive and standalone
 * targets, prepares support packages. execute creates the -d output directory and copies a splash
 * image for standalone targets. With MATLAB available, it passes the arguments and the current
 * MATLAB path to the native start routine on the MATLAB thread. Without MATLAB, it writes a
 * temporary project file and runs "mcc -F" on it. In both paths the process runs on a separate
 * thread with cleanup afterwards, and cancel sets a flag that is checked between steps.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.ProcessWrapper;
import com.mathworks.project.api.ProcessWrapperApi;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MccWrapper implements Command
{
    static {
        System.loadLibrary("nativemcc");
    }

    /**
     * Native routine from nativemcc; its callback receives a command string, which the code in
     * execute wraps in a ProcessWrapper and runs.
     */
    private static native boolean start(List<String> commands,
                                        List<String> path,
                                        CommandStatus commandStatus,
                                        ParameterRunnable<String> onProcessStart);
    
    /**
     * Element names for the XML that createTemporaryProjectFile writes for the "mcc -F" path.
     */
    private static final String PROJECT_ROOT_TAG  = "project";
    private static final String MCC_DATA_TAG      = "MccData";
    private static final String MCC_COMMAND_LINE_TAG = "MccCommandLine";
    private static final String ARGUMENT_TAG      = "Argument";
    private static final String MATLAB_PATH_TAG   = "MATLABPath";
    private static final String DIRECTORY_TAG     = "Directory";

	/**
	 * Built once in the constructor and then handed to support-package preparation; execute
	 * searches it for "-d", and toString prints it.
	 */
	private final List<String> fMccCommands;
    private final File fProjectFile;
    private final ReadableConfiguration fConfiguration;
	/**
	 * Stays null unless support-package preparation returned an error text, which execute prints
	 * before it starts.
	 */
	private String fSupportPackError;
	private PackageSupportPacksWrapper fSupportPacks = null; 

    /**
     * Volatile because it is set inside the start callback or in execute, and read by cancel and
     * by the launch threads.
     */
    private volatile ProcessWrapper fProcessWrapper;
    /**
     * Set only by cancel; execute checks it before reading the path, for each path entry, after
     * start returns, and again on the launch thread.
     */
    private volatile boolean fCanceled;

    public MccWrapper(File projectFile,
                      ReadableConfiguration configuration,
                      XmlReader data) {
        fProjectFile = projectFile;
        fConfiguration = configuration;
		fSupportPackError = null;
		
		// The overridable check runs during construction; the subclass override returns a constant
		// and uses no subclass state, so it works before that subclass is initialised.
		if (this.runningForExcelAddin()) {
			// The Excel add-in uses its own command line
			fMccCommands = ProjectConverter.generateCommandLineForExcelAddin(configuration);
		} else {
			fMccCommands = ProjectConverter.generateCommandLine(configuration);
		}
		
		// For these targets, prepare support packages for the MCC call
		String targetKey = configuration.getTargetKey();
		// Only these three target keys get support packages, so fSupportPacks stays null for every
		// other target.
		if ("target.ezdeploy.library".equals(targetKey)  ||
			"target.ezdeploy.mps.archive".equals(targetKey) ||
			"target.ezdeploy.standalone".equals(targetKey)) {
			fSupportPacks = new PackageSupportPacksWrapper(configuration);
			// The wrapper is kept so that its temporary directory can be deleted after the process
			// ends.
			fSupportPackError = fSupportPacks.prepareSupportPackagesForMccCall(fMccCommands);
		}
    }

    public void execute(final CommandStatus commandStatus) {
        final String message = BuiltInResources.getString("mcc.startfailed");
		
		// Print out error encountered during preparing support packages
		if (fSupportPackError != null) {
			commandStatus.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("supportpackage.prep.error"), fSupportPackError));
		}
		
        // If requested output location does not exist, create it.
        int outputDirFlagIndex = fMccCommands.indexOf("-d");
       
        // The size check skips a "-d" that is the last argument and so has no directory after it.
        if(outputDirFlagIndex >= 0 && fMccCommands.size() > (outputDirFlagIndex + 1))
        {
            File outputDir = new File(fMccCommands.get(outputDirFlagIndex + 1));
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
        }
        // For standalone targets the splash image is placed as splash.png in the intermediate
        // folder.
        if (fConfiguration.getTargetKey().equals("target.ezdeploy.standalone")) {
            File screenShot = fConfiguration.getParamAsFile("param.screenshot");
            final File designatedSplashFile = new File(fConfiguration.getParamAsFile("param.intermediate"),
                    "splash.png");
            // A missing or unset screenshot falls back to the built-in default splash.
            if (screenShot == null || !screenShot.exists()) {
                screenShot = new File(CompilerResourceUtils.DEFAULT_SPLASH.getPath());
            }
            // Copy the splash image, falling back to the built-in default
            try {
                // A failed copy is only reported; the build still goes ahead.
                org.apache.commons.io.FileUtils.copyFile(screenShot, designatedSplashFile);
            } catch (IOException e) {
                commandStatus.printErrorLine(
                        MessageFormat.format(CompilerResourceUtils.getString("mcc.splashcopyfailed"),
                                screenShot.getAbsolutePath(),
                                designatedSplashFile.getAbsolutePath()));
            }
        }
        if (Matlab.isMatlabAvailable()) {
			// The MATLAB path must be read on the MATLAB thread, so both reading it and calling
			// start run inside a MatlabWorker.
			new MatlabWorker() {

                @Override
                @SuppressWarnings("unchecked")
                public Object runOnMatlabThread() throws Exception {
                    try {
						if (fCanceled) {
							commandStatus.canceled();
							return null;
						}
						
						// The double cast turns the untyped list that MatlabPath returns into a
						// List of File.
						final List<File> pathFiles = (List<File>) (List<?>) MatlabPath.getPathFiles();
						final List<String> matlabPath = new ArrayList<String>();
						for (File matlabPathFile : pathFiles) {
							if (fCanceled) {
								commandStatus.canceled();
								return null;
							}
							matlabPath.add(matlabPathFile.getAbsolutePath());
						}
						// The callback wraps the command and runs it on a new thread, so the
						// MATLAB thread does not wait for the compile itself.
						MccWrapper.start(fMccCommands, matlabPath, commandStatus,
								new ParameterRunnable<String>() {
									@Override
									public void run(final String command) {
										fProcessWrapper = ProcessWrapperApi.wrap(
												MccWrapper.this,
												command,
												commandStatus,
												message);
										new Thread(new Runnable() {
											public void run() {
												// The arguments are parsed before the process runs
												// so that cleanup can find the -E value even when
												// the process is skipped.
												final String[] arguments = ProcessWrapperApi.parse(command);
												// If the command was canceled before launch, it
												// skips running the process but still performs
												// cleanup.
												if (!fCanceled) {
													// Use the ProcessWrapper to run the process,
													// this call will block until command completes or is canceled
													fProcessWrapper.execute();
												}
												if (fSupportPacks != null) {
													fSupportPacks.deleteTmpDir();
												}
												// Remove the cTF root directory, which
												// will be the parent of the input -E argument
												for (int i = 0; i < arguments.length; i++) {
													// Only the first -E counts; for "-E", "/tmp/a/in"
													// the directory /tmp/a is deleted quietly.
													if (arguments[i].equals("-E") && (i + 1) < arguments.length) {
														org.apache.commons.io.FileUtils.deleteQuietly(new File(arguments[i+1]).getParentFile());
														break;
													}
												}
											}
										}).start();
									}
								});

                        if (fCanceled) {
							commandStatus.canceled();
							return null;
						}
						
						// A null wrapper here means the callback never ran or wrap returned null,
						// so the start is reported as failed.
						if (fProcessWrapper == null) {
							commandStatus.printErrorLine(message);
							commandStatus.failed(new CommandExecutionException(MccWrapper.this));
						}
					} catch (Exception e) {
						// Any exception from path reading or start is reported with the
						// start-failure message and the exception text.
						commandStatus.printErrorLine(message);
                        commandStatus.printErrorLine(e.getMessage());
						commandStatus.failed(new CommandExecutionException(MccWrapper.this));
					}
					return null;
                }

                @Override
                public void runOnAWTEventDispatchThread(Object result) {
                }
			}.start();
		} else {
			try {
				// Without MATLAB, the arguments and the project's saved path go into a temporary
				// .lprj file that mcc reads through -F.
				final File tempProjectFile = createTemporaryProjectFile(fProjectFile);
				// The path is quoted so that spaces in the temporary directory do not split the
				// argument.
				fProcessWrapper = ProcessWrapperApi.wrap(this,
														 "mcc -F \"" + tempProjectFile.getAbsolutePath() + "\"",
														 commandStatus,
														 message);
				new Thread(new Runnable() {
						public void run() {
							if (fProcessWrapper != null) {
								fProcessWrapper.execute();
							}
							// The temporary file is deleted after the process ends, or straight
							// away if wrap returned null.
							tempProjectFile.delete();
							if (fSupportPacks != null) {
								fSupportPacks.deleteTmpDir();
							}
						}
					}).start();
				
				// This check runs on the calling thread right after the launch thread starts, so
				// the failure is reported even while that thread is cleaning up.
				if (fProcessWrapper == null) {
					commandStatus.printErrorLine(message);
					commandStatus.failed(new CommandExecutionException(MccWrapper.this));
				}
			} catch (Exception e) {
                commandStatus.printErrorLine(message);
                commandStatus.printErrorLine(e.getMessage());
				commandStatus.failed(new CommandExecutionException(MccWrapper.this));
			}
        }
    }

    public void cancel() {
        // The flag is set before the process is cancelled, so steps that have not run yet in
        // execute see it even when no process exists.
        fCanceled = true;
        if (fProcessWrapper != null) {
            fProcessWrapper.cancel();
        }
    }

    @Override
	public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String arg : fMccCommands) {
            // Arguments with spaces or commas are wrapped in single quotes, e.g. My File.m becomes
            // 'My File.m'; every argument, including the last, is followed by a space.
            if (arg.contains(" ") || arg.contains(",")) arg = "'" + arg + "'";
            builder.append(arg);
            builder.append(" ");
        }
        return builder.toString();
    }

	//Overridden by MccWrapperForExcelAddin class that extends MccWrapper
	protected boolean runningForExcelAddin() {
		return false;
	}
	
    /**
	 * Writes a temporary project file holding the mcc command line and the
	 * MATLAB path read from the given project file.
	 */
    private File createTemporaryProjectFile(
            final File file) throws IOException
    {
        // Created in the default temporary directory; the launch thread in execute deletes it.
        File resultFile = File.createTempFile("tmp", ".lprj");

        final XmlApi xmlapi = XmlApi.getInstance();
        XmlWriter root = xmlapi.create(PROJECT_ROOT_TAG);
        XmlWriter mccData = root.createElement(MCC_DATA_TAG);
        XmlWriter cmdLine = mccData.createElement(MCC_COMMAND_LINE_TAG);

        // Each argument becomes one Argument element, in command-line order.
        for(String arg : fMccCommands)
        {
            cmdLine.writeText(ARGUMENT_TAG, new Object[]{arg});
        }

        XmlWriter matlabPath = root.createElement(MATLAB_PATH_TAG);

        // The path comes from the project file on disk, not from a running MATLAB.
        for(String path : getMatlabPathFromProject(file))
        {
            matlabPath.writeText(DIRECTORY_TAG, new Object[]{path});
        }

        PrintWriter output = null;
        try
        {
            final String xml = root.getXML();
            // Written as UTF-8; the finally block closes the writer even if getXML or printing
            // throws.
            output = new PrintWriter(resultFile, "UTF8");
            output.print(xml);
        }
        finally
        {
            if(output != null)
            {
                output.close();
            }
        }
        return resultFile;
    }

    private static List<String> getMatlabPathFromProject(final File projectFile)
    throws IOException
    {
        // Returns absolute directories, or an empty list when the project file cannot be read as
        // XML.
        final List<String> matlabPath = new ArrayList<String>();
        final XmlApi xmlApi = XmlApi.getInstance();
        XmlReader xml = xmlApi.read(projectFile);
        if (xml != null) {
            
            /*
             * Projects with a <configuration> node keep the path under
             * <configuration><matlab><path>; otherwise the legacy MATLABPath node is used.
             */
            XmlReader configuration = xml.getChild(new String[]{"configuration"});
            // If a configuration node is present, only configuration/matlab/path is used; when
            // that is missing the result is empty, and MATLABPath is not read.
            if ((configuration != null) && configuration.isPresent()) {
                XmlReader matlab = configuration.getChild(new String[]{"matlab"});
                if ((matlab != null) && matlab.isPresent()) {
                    XmlReader newMatlabPath = matlab.getChild(new String[]{"path"});
                    if ((newMatlabPath != null) && newMatlabPath.isPresent()) {
                        for(String directory : newMatlabPath.readTextList("directory"))
                        {
                            // Stored directories may be relative and are resolved against the
                            // project file's location.
                            matlabPath.add(ProjectManager.relativeLocationToFile(projectFile, directory).getAbsolutePath());
                        }
                    }
                }
            } else {
                XmlReader legacyMatlabPath = xml.getChild(new String[]{"MATLABPath"});
                if ((legacyMatlabPath != null) && legacyMatlabPath.isPresent()) {
                    for(String directory : legacyMatlabPath.readTextList("Directory"))
                    {
                        matlabPath.add(ProjectManager.relativeLocationToFile(projectFile, directory).getAbsolutePath());
                    }
                }
            }
        }

        return matlabPath;
    }
}
