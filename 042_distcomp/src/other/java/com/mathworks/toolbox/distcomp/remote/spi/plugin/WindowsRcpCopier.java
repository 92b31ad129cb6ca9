/*
 * Starts a local rcp process that copies one file or directory to or from a remote host, and
 * returns a ProcessCopyFuture wrapping the running process. copyFile builds the argument list in a
 * fixed order: the executable, then the -b, -h and -r flags, then free-form options, then source
 * and destination, whose order depends on whether the command is a CopyToRemoteCommand. Remote
 * paths take the form host.username:path, with the username taken from USERNAME or, when unset,
 * its suggestion of the local user.name. execute casts any command to CopyCommand and hands it to
 * copyFile. The nested WindowsRcpParameter defines the rcp settings, which are grouped with shared
 * shell parameters in the set returned by getParameterSet.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CopyFileCommand mechanism which connects to remote hosts using Windows RCP.
 *
 */
public final class WindowsRcpCopier implements FileCopier {
   /**
    * Protocol name and type are the same string.
    */
   private static final String PROTOCOL_NAME = "rcp";
   private static final String PROTOCOL_TYPE = "rcp";

   /**
    * Type capturing the parameters relevant to the RCP CopyFileCommand mechanism.
    */
   public static class WindowsRcpParameter<V> extends ParameterImpl<V> {
      private static enum PersistentKey implements Parameter.PersistentKey { USERNAME, RCP_COMMAND, BINARY_MODE, HIDDEN_FILES; }

      /*
       * Communication parameters.
       */
      public static final Parameter<String> USERNAME = new WindowsRcpParameter<String>(PersistentKey.USERNAME, false, true, String.class, System.getProperty("user.name"));

      /*
       * Advanced parameters.
       */
      public static final Parameter<String> RCP_COMMAND = new WindowsRcpParameter<String>(PersistentKey.RCP_COMMAND, false, false, String.class, "rcp");
      /**
       * Suggested as true, so -b is added unless the map explicitly holds false; HIDDEN_FILES
       * below works the same way for -h.
       */
      public static final Parameter<Boolean> BINARY_MODE = new WindowsRcpParameter<Boolean>(PersistentKey.BINARY_MODE, false, false, Boolean.class, true);
      public static final Parameter<Boolean> HIDDEN_FILES = new WindowsRcpParameter<Boolean>(PersistentKey.HIDDEN_FILES, false, false, Boolean.class, true);


      /**
       * The private constructor limits instances to the four constants above.
       */
      private WindowsRcpParameter(Parameter.PersistentKey key, boolean internal, boolean exclusiveCredential, Class<V> type, V defaultValue) {
         super(key, internal, exclusiveCredential, type, defaultValue);
      }

      @Override
      protected String getSimpleName() {
         // Reports the nested class name rather than WindowsRcpCopier.
         return WindowsRcpParameter.class.getSimpleName();
      }
   }

   private static final ParameterSet WINDOWS_RCP_PARAMETERS = new ParameterSet(
                                                                               WindowsRcpParameter.USERNAME,
                                                                               ShellParameter.FREE_FORM_PARAMETERS,
                                                                               ShellParameter.LOCAL_ENVIRONMENT,
                                                                               WindowsRcpParameter.RCP_COMMAND,
                                                                               WindowsRcpParameter.BINARY_MODE,
                                                                               WindowsRcpParameter.HIDDEN_FILES
                                                                               );

   @Override
   public ParameterSet getParameterSet() {
      return WINDOWS_RCP_PARAMETERS;
   }

   @Override
   public String getProtocolName() {
      return PROTOCOL_NAME;
   }

   @Override
   public String getProtocolType() {
      return PROTOCOL_TYPE;
   }

   @Override
   public Class<? extends Command> getCommandClass() {
      // Declares CopyCommand as the handled command type; execute relies on this when it casts.
      return CopyCommand.class;
   }

   /**
    * Create a remote specifier, e.g. remote_hostname.remoteUsername:<remote_fileName>,
    * representing the given remote path on the given host, accessed by the remote
    * username obtained from the parameter map for the given parameter.
    */
   private String createRemoteSpecifier(String host, String remotePathName, Parameter<String> param, ParameterMap params) {
      final StringBuilder specifier = new StringBuilder();
      // getOrSuggest falls back to the suggested value, so with no username set the local
      // user.name read at class load is used; host "node1", user "admin" and path "/tmp/a" give
      // "node1.admin:/tmp/a".
      final String remoteUsername = params.getOrSuggest(param);

      specifier.append(host);
      specifier.append(".");
      specifier.append(remoteUsername);
      specifier.append(":");
      specifier.append(remotePathName);

      return specifier.toString();
   }

   /**
    * Create a local specifier, e.g. localValueFromCopyCommand which is
    * really just the string representation of the given file.
    */
   private String createLocalSpecifier(File localFile) {
      // The path is passed as one list element without quoting, so spaces in it do not split it.
      return localFile.toString();
   }

   @Override
   public ProcessCopyFuture copyFile(CopyCommand copyCommand, String host, ParameterMap params)
         throws InvalidValueException, LocalProcessFailedException, ProtocolDispatchException {
      
      // File exclusions cannot be expressed in the rcp argument list, so such commands are
      // rejected before anything is built.
      if (copyCommand.anyFilesExcluded()) {
         throw new RcpExcludedFilesException(copyCommand);
      }
      
      final List<String> rcpCommand = new ArrayList<String>();

      String rcpCommandAsString = params.get(WindowsRcpParameter.RCP_COMMAND);
      // When the command is unset, the suggested "rcp" is used without an existence check and is
      // left for the process launch to resolve.
      if (rcpCommandAsString == null) {
         rcpCommandAsString = WindowsRcpParameter.RCP_COMMAND.getSuggestedValue();
      } else {
         // Explicitly check that a non-default specified RCP command exists
         final File rcpCommandFile = new File(rcpCommandAsString);
         // An explicit value is checked as a file path; a bare name is therefore resolved against
         // the working directory and can fail here.
         if (!rcpCommandFile.exists()) {
            throw new MissingRcpCommandException(rcpCommandAsString);
         }
      }
      // The executable must be the first list element because ProcessBuilder treats the first
      // element as the program.
      rcpCommand.add(rcpCommandAsString);

      // Binary, hidden and recursive flags

      if (params.getOrSuggest(WindowsRcpParameter.BINARY_MODE)) {
         rcpCommand.add("-b");
      }
      if (params.getOrSuggest(WindowsRcpParameter.HIDDEN_FILES)) {
         rcpCommand.add("-h");
      }
      // -r is added for an existing local directory; for a download it is always added, so a
      // remote directory can be fetched even when nothing exists locally yet.
      if (copyCommand.getLocalFile().exists() && copyCommand.getLocalFile().isDirectory()) {
         rcpCommand.add("-r");
      } else {
         if (copyCommand instanceof CopyFromRemoteCommand) {
            rcpCommand.add("-r");
         }
      }

      // FREE_FORM
      final String freeFormArgs = params.get(ShellParameter.FREE_FORM_PARAMETERS);
      // Each option of the free-form string is added as its own list element. They are placed
      // after the flags and before the source and destination.
      if (freeFormArgs != null) {
         // Trimming before splitting drops leading and trailing blanks: "  -p   -q " becomes
         // ["-p", "-q"]; an all-blank string splits to [""], which the isEmpty test then discards.
         for (final String freeFormArg : freeFormArgs.trim().split("\\s+")) {
            if (!freeFormArg.isEmpty()) {
               rcpCommand.add(freeFormArg);
            }
         }
      }

      // An upload puts the local source before the remote target; any other command is treated as
      // a download and puts the remote source first.
      if (copyCommand instanceof CopyToRemoteCommand) {

         // If copying to the remote server file must exist locally
         final File localFile = copyCommand.getLocalFile();
         // The local file is checked only for uploads, since a download may create it.
         if (!localFile.exists()) {
            throw new LocalFileDoesNotExistException(host, copyCommand.getLocalFile());
         }

         final String remoteFileName = copyCommand.getRemoteFile();
         rcpCommand.add(createLocalSpecifier(localFile));
         rcpCommand.add(createRemoteSpecifier(host, remoteFileName, WindowsRcpParameter.USERNAME, params));
         
      } else {
         
         final String remoteFileName = copyCommand.getRemoteFile();
         final File localFile = copyCommand.getLocalFile();

         rcpCommand.add(createRemoteSpecifier(host, remoteFileName, WindowsRcpParameter.USERNAME, params));
         rcpCommand.add(createLocalSpecifier(localFile));
      }

      // This joined string, which ends in a space, is used only for logging, the future and
      // nothing else; the process itself receives the list.
      final StringBuilder rcpCommandAsStr = new StringBuilder();
      for (String arg : rcpCommand) {
         rcpCommandAsStr.append(arg);
         rcpCommandAsStr.append(" ");
      }
      final ProcessBuilder rcpProcessBuilder = new ProcessBuilder(rcpCommand);

      // LOCAL_ENVIRONMENT
      final Environment localEnvironment = params.get(ShellParameter.LOCAL_ENVIRONMENT);
      // The builder's environment starts as a copy of this process's environment; clearing it
      // first leaves only the listed variables, and otherwise the listed ones override inherited
      // values.
      if (localEnvironment != null) {
         if (localEnvironment.clearBeforeSetting()) {
            rcpProcessBuilder.environment().clear();
         }
         for (String variableName : localEnvironment.keySet()) {
            rcpProcessBuilder.environment().put(variableName, localEnvironment.get(variableName));
         }
      }

      try {
         // start() throws IOException when the program cannot be launched; it is wrapped so the
         // caller sees a LocalProcessFailedException that carries the argument list.
         final Process rcpProcess = rcpProcessBuilder.start();
         final ProcessCopyFuture copyFuture = new ProcessCopyFuture(rcpProcess, rcpCommandAsStr.toString(), host);
         Logger.LOGGER.fine(host + " " + rcpCommandAsStr.toString() + " started");
         return copyFuture;
      } catch (IOException e) {
         throw new CouldNotStartWindowsRcpProcessException(rcpCommand, e);
      }
   }

   private static final class CouldNotStartWindowsRcpProcessException extends LocalProcessFailedException {
      private final List<String> fRcpCommand;
      
      CouldNotStartWindowsRcpProcessException(List<String> rcpCommand, IOException exception) {
         super(SpiRemoteErrorCode.CouldNotStartWindowsRcpProcess, exception);
         fRcpCommand = rcpCommand;
      }
      
      @Override
      protected Object[] getMessageArguments() {
         // The stored argument list is formatted into the message's only argument.
         return new Object[] { formatCommand(fRcpCommand) };
      }
   }

   @Override
   public Future execute(Command command, String host, ParameterMap params) throws DispatchException {
      // Any command that is not a CopyCommand fails here with a ClassCastException.
      return copyFile((CopyCommand) command, host, params);
   }
}
