package com.mathworks.toolbox.compiler.model;

import com.mathworks.deployment.model.DefaultFilesetValidator;
import com.mathworks.deployment.util.PlatformUtils;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.MessageHandler;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * DeploytoolFilesetValidator checks whether the file install paths are valid. When a file is
 * found not to be an entry-point or a dependent, or when a bad type of file is specified,
 * it will notify through a post action which files have been removed and will also throw
 * an error message identifying the files that were removed. 
 * 
 */

public class DeploytoolFilesetValidator extends DefaultFilesetValidator {

	/**
	 * Pending isdeployable calls. cancel() cancels them and clears the list.
	 */
	private List<FutureFevalResult<Object[]>> fResults;
	private boolean fCanceled = false;
	/**
	 * Guards the writes to fCounter, which come from the caller and from the completion callbacks.
	 */
	private final Object SLOCK = new Object();
	/**
	 * Counts files with the wrong entry-point type. A value above 0 triggers the dialog with the
	 * help button.
	 */
	private int fErrorIndex;
	private String fInvalidTypeMessage ;
	private List<File> fInvalidFiles;
	/**
	 * Number of checks still outstanding. The combined report is shown when it drops to 0.
	 */
	private int fCounter;

	// error IDs that may be reported by isdeployable.m
	private static final String INVALID_NAME_ID = "MATLAB:depfun:req:InvalidFileName"; // bad file
																					  //name
	private static final String MISSING_NAME_ID = "MATLAB:depfun:req:NameNotFound"; // no such file
	/**
	 * Any other error ID from isdeployable is reported as an unreadable file.
	 */
	private static final String BAD_SYNTAX_ID = "MATLAB:depfun:req:BadSyntax"; // grammatically
																			   //incorrect M-code
	private List<File> fErroringFiles;
	private boolean fErroredOnInvalidName = false;
	private boolean fErroredOnMissingName = false;
	private boolean fErroredOnBadSyntax = false;
	private boolean fErrorOnUnreadable =false;
	private boolean fErroredOnEmptyFolder=false;
	private String fInvalidNameMesg; // message for file with bad name
	private String fMissingNameMesg; // message for file that doesn't exist
	private String fBadSyntaxMesg; // message for file with bad M-code
	private String fUnreadableMesg; // message for unreadable file
	private String fEmptyFolderMesg; // message for empty folder	
	/**
	 * The messages are HTML fragments, so line breaks are written as <br>.
	 */
	private static final String NEW_LINE_STRING = "<br>";
	private static final String TWO_NEW_LINE = "<br><br>";

	private boolean fAllowNonEntryPoints;
	private Configuration fConfiguration;
	/**
	 * Passed to isdeployable as its target argument.
	 */
	private static final String TARGET = "MCR";

	/**
	 * Constructs a new DeploytoolFilesetValidator
	 * 
	 * @param configuration the configuration
	 * 
	 * @param errorHandler the error handler
	 * 
	 * @param allowNonEntryPoints does it allow non entry-points
	 */
	public DeploytoolFilesetValidator(Configuration configuration,
			MessageHandler errorHandler, boolean allowNonEntryPoints) {
		super(errorHandler);
		fResults = new LinkedList<FutureFevalResult<Object[]>>();   
		fAllowNonEntryPoints = allowNonEntryPoints;
		fConfiguration = configuration;
	}

	/**
	 * Gets the configuration
	 * 
	 * @return the configuration
	 */
	protected Configuration getConfiguration() {
		return fConfiguration;
	}

	/**
	 * This method validates entry-point properties for regular deploytool.
	 * 
	 * @param fileSetInstance
	 *            the file set
	 */
	private void findAndRemoveNonEntryPoints(
			final FileSetInstance fileSetInstance) {

		final File[] files = fileSetInstance.getFiles()
				.toArray(new File[fileSetInstance.getCurrentCount()]);
		final MatlabExecutor executor = MvmContext.get().getExecutor();
		final StringWriter writer = new StringWriter();

		// Create an array containing a list of strings containing the absolute
		// path of the the entry-points passed as files to
		// matlab.depfun.internal.isdeployable to validate.
		if (files != null && files.length > 0) {
			String[] values = new String[files.length];
			boolean depfunTestNeeded = false;
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					values[i] = files[i].getAbsolutePath();
					depfunTestNeeded = true;
				}
			}

			// If one or more files are to be validated, issue a call to
			// depfun.
			if (depfunTestNeeded) {

				// Whether the target is a standalone application
				final boolean isStandalone = getConfiguration()
						.getTargetKey()
						.equals("target.ezdeploy.standalone");

				final String target = TARGET;
				// All message and flag state is reset for each batch, and each completed check
				// appends paths to it.
				fInvalidTypeMessage = determineErrorMessagePerTarget(
						getConfiguration(), fAllowNonEntryPoints);
				fInvalidFiles = new ArrayList<File>();
				fInvalidNameMesg = getResource( "error.invalid.name")+TWO_NEW_LINE;
				fMissingNameMesg = getResource( "error.missing.file")+TWO_NEW_LINE;
				fBadSyntaxMesg = getResource( "error.bad.syntax")+TWO_NEW_LINE;
				fUnreadableMesg = getResource( "error.unreadable")+TWO_NEW_LINE;
				fEmptyFolderMesg = getResource( "error.emptyfolder")+TWO_NEW_LINE;
				fErroredOnInvalidName = false;
				fErroredOnMissingName = false;
				fErroredOnBadSyntax = false;
				fErrorOnUnreadable = false;
				fErroredOnEmptyFolder = false;
				fErroringFiles = new ArrayList<File>();
				// The counter is set before any request is submitted, so an early completion
				// cannot bring it to 0 while other requests are still to come.
				synchronized (SLOCK) {
				fCounter = values.length;
				}
				for (int i = 0; i < values.length; i++) {
					final int index = i;
					final String thisFileName = values[i];

					// we need to determine whether or not the input needs to be
					// an
					// entry-point and if it is a standalone target
					MatlabFevalRequest matlabFevalRequest;
					// Two outputs are requested. When non-entry-points are not allowed, an extra
					// true argument is passed.
					if (!fAllowNonEntryPoints) {
						matlabFevalRequest = new MatlabFevalRequest(
								"matlab.depfun.internal.isdeployable",
								Integer.valueOf(2), writer, writer,
								thisFileName, target, true);
					} else {
							matlabFevalRequest = new MatlabFevalRequest(
									"matlab.depfun.internal.isdeployable",
									Integer.valueOf(2), writer, writer,
									thisFileName, target);
					}

					FutureFevalResult<Object[]> result = executor
							.submit(matlabFevalRequest);
					fResults.add(result);
					fErrorIndex = 0;
					MvmSwingWorker<Object[]> mvmSwingWorker = new MvmSwingWorker<Object[]>(
							result) {

						@Override
						protected void done() {
							try {
								// fCanceled is cleared at the start of every completion and set
								// only when a result was cancelled.
								fCanceled = false;
								Object[] out = get();
								if (out[0] != null) {

									boolean[] validReturn = (boolean[]) out[0];

									// An empty result array is treated as an empty folder, and the
									// path goes to the empty-folder group.
									if (validReturn.length > 0) {
										if (!validReturn[0]) {
											/*
											 * Script and class entry points are accepted for
											 * standalone targets, class entry points for web
											 * deployment and MEX entry points for all targets.
											 */
											boolean mcosCorrect = false;
											if(out.length>1){
                                                // The error ID sits at out[1][1][0][0] of the nested
                                                // cell result.
                                                String errorID = (String)((Object[])((Object[])((Object[])out[1])[1])[0])[0];
                                                mcosCorrect=(isStandalone && (errorID.equals("MATLAB:depfun:req:ScriptEntryPoint")||errorID.equals("MATLAB:depfun:req:McosEntryPoint")))||(getConfiguration().getTargetKey().equals("target.webdeploy")&&errorID.equals("MATLAB:depfun:req:McosEntryPoint"))||errorID.equals("MATLAB:depfun:req:MexEntryPoint");
                                            }
											if(!mcosCorrect){
												fErrorIndex++;
												fInvalidTypeMessage += files[index]
														.getAbsolutePath()+ "<br>";
												fInvalidFiles.add(files[index]);
											}
										}
									} else {
										// that is an empty folder case
										fErroringFiles.add(new File(thisFileName));
										fErroredOnEmptyFolder = true;
										fEmptyFolderMesg += files[index].getAbsolutePath() + "<br>";
									}
							}
							} catch (MvmExecutionException e) {
								// A failed call puts the file into one error group, chosen by the
								// MATLAB error ID.
								fErroringFiles.add(files[index]);
								String errorID = e.getMvmCause().getID();
								if (errorID.equals(INVALID_NAME_ID)) {
									fErroredOnInvalidName = true;
									fInvalidNameMesg += files[index].getAbsolutePath() + "<br>";
								} else if (errorID.equals(MISSING_NAME_ID)) {
									fErroredOnMissingName = true;
									fMissingNameMesg += files[index].getAbsolutePath() + "<br>";
								} else if (errorID.equals(BAD_SYNTAX_ID)) {
									fErroredOnBadSyntax = true;
									fBadSyntaxMesg += files[index].getAbsolutePath() + "<br>";
								} else {
									fErrorOnUnreadable = true;
									fUnreadableMesg+=files[index].getAbsolutePath()+"<br>";
								}
							} catch (CancellationException cx) {
								fCanceled = true;
							}
							// A cancelled check does not decrement the counter. cancel() has
							// already set it to 0.
							if (!fCanceled) {
							synchronized (SLOCK) {
								fCounter--;
							}
							}
								
							// check counter
							if (getCounter() == 0&&!fCanceled) {
								final List<File> removedFiles = new LinkedList<File>();
								removedFiles.addAll(fErroringFiles);
								removedFiles.addAll(fInvalidFiles);
								
								final Set<File> filesNotConformingToDefinition = validateFilesAgainstDefinition(
										fileSetInstance, files);
								removedFiles
										.addAll(filesNotConformingToDefinition);

								// Raise the removed files
								firePostActionForInvalidFiles(removedFiles);

								// Up to three dialogs can follow: wrong type (with help),
								// execution errors, and definition failures.
								if (fErrorIndex > 0) {
									showErrors(true, fInvalidTypeMessage,
											BuiltInResources.getString( "error.invalid.addfiles.title"));
								}
								if (!fErroringFiles.isEmpty()) {
									String allErrorMsgs = completeErrorMessage();
										showErrors(false, allErrorMsgs,
												BuiltInResources.getString( "error.addfiles.title"));
								}

								if (!filesNotConformingToDefinition.isEmpty()) {
									showErrorsAgainstDefinition(filesNotConformingToDefinition);
								}
							}
						}
					};
					mvmSwingWorker.runWhenReady();
				}
			}
		}
	}

	private static String getResource(String key) {
        return BuiltInResources.getString(key);
    }
	
	private static String determineErrorMessagePerTarget(
			final Configuration configuration,
			final boolean fAllowNonEntryPoints) {

		String invalidType = "";

		if (!fAllowNonEntryPoints) {
            // The entry-point text depends on param.target.type. When non-entry-points are
            // allowed, only the generic files message is used.
            if (configuration.getParamAsString("param.target.type").equals("subtarget.standalone"))
            {
                invalidType = getResource("error.invalid.entry.point.main");
            }
            else if (configuration.getParamAsString("param.target.type").equals("subtarget.hadoop"))
            {

                invalidType = getResource("error.invalid.entry.point.mapreduce");
            }
            else
            {
                invalidType = getResource("error.invalid.entry.point.exported");
            }
        }

		// For example, with non-entry-points allowed the result is " " + the error.invalid.files
		// text + "<br><br>".
		return invalidType + " "+ getResource( "error.invalid.files")+TWO_NEW_LINE;
	}

	/**
	 * Determines the invalid files that contain improper entry-point types
	 * and/or are unreadable.
	 * 
	 * @param file_set
	 *            the file set
	 */
	@Override
	public void determineInvalidFiles(final FileSetInstance file_set) {
			// Cancelling first stops results from an earlier call from reporting into this batch.
			cancel();
			findAndRemoveNonEntryPoints(file_set);
	}

	/**
	 * Cancels all uncompleted checks.
	 */
	@Override
	public void cancel() {
		// Cancelled callbacks get a CancellationException, which sets fCanceled and skips the
		// report.
		for (FutureFevalResult<Object[]> result : fResults) {
			result.cancel(true);
		}
		fResults.clear();
		synchronized (SLOCK) {
		fCounter = 0;
		}
	}

	/**
	 * Displays error messages that identify which files failed validation,
	 * optionally with a help button.
	 * 
	 * @param withHelp
	 *            display the help button
	 * @param allErrorMsgs
	 *            error messages
	 * @param title
	 *            the message title
	 */

	private void showErrors(
			final boolean withHelp, final String allErrorMsgs, String title) {
			if (withHelp) {

				// The platform supplies the button order. The options array has two slots, which
				// these two indexes fill.
				final int OK_BUTTON = PlatformUtils.getOkOptionIndex();
				final int HELP_BUTTON = PlatformUtils.getHelpOptionIndex();

				// Create and add an option to view the help menu.
				final MJButton helpButton = new MJButton(
				// Create a new button that displays the desired text and
						// opens
						// up the corresponding help dialog.
						new MJAbstractAction(
								MJUtilities.intlString("labelHelp")) {
							@Override
							public void actionPerformed(ActionEvent ae) {
								// The help path is the doc root, then the separator, then the
								// target's help map path. The button opens the "file_types" topic.
								String mapFilePath = MLHelpServices
										.getDocRoot()
										+ File.separator
										+ getConfiguration().getTarget()
												.getHelpMapPath();
								MLHelpServices
										.cshDisplayTopic(mapFilePath, "file_types");
							}
						});
				// Define the dialog options.
				final Object[] options = new Object[2];
				options[OK_BUTTON] = MJUtilities.intlString("labelOK");
				options[HELP_BUTTON] = helpButton;

				getErrorHandler().showMessage(0, title,
						allErrorMsgs, options, options[OK_BUTTON]);
				
			} else {
              // Display an error message
				getErrorHandler().showMessage(0, title,
						allErrorMsgs, -1);
			}
	}

	/**
	 * This method contains all the error messages that are to be printed onto
	 * the error window GUI
	 */
	private String completeErrorMessage() {

		// Groups appear in this order: bad syntax, invalid name, missing file, unreadable, empty
		// folder.
		String msg = "";

		// If a bad syntax error is detected, display an appropriate error
				// message
		if (fErroredOnBadSyntax) {
			msg = appendErrorMessage(msg,fBadSyntaxMesg);
		}

		// If an invalid name error is detected, display an appropriate error
				// message
		if (fErroredOnInvalidName) {
			msg = appendErrorMessage(msg,fInvalidNameMesg);
		}

		// If a missing name error is detected, display an appropriate error
				// message
		if (fErroredOnMissingName) {
			msg = appendErrorMessage(msg,fMissingNameMesg);
		}
		
		if (fErrorOnUnreadable) {
			msg = appendErrorMessage(msg,fUnreadableMesg);
		}
		if (fErroredOnEmptyFolder) {
			msg = appendErrorMessage(msg,fEmptyFolderMesg);
		}		
		
		return msg;
	}

	private String appendErrorMessage(String allErr, String errorMsg) {
		// The separator goes only between groups. For example, "" + A gives A, and A + B gives
		// A<br>B.
		final String newline = allErr.isEmpty()?"":NEW_LINE_STRING;
		return allErr + newline + errorMsg;
	}

	/**
	 * @return the number of files yet to be checked
	 */

	public int getCounter() {
		// This is also 0 after cancel(), before any file has been checked.
		return fCounter;
	}

}
