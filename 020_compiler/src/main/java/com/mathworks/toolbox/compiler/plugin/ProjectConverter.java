/*
 * Builds the argument list that is passed to mcc for one deployment project configuration.
 * generateCommandLine and generateCommandLineForExcelAddin both call one worker. That worker
 * appends, in this order: "mcc", the user-defined options for three target keys, and the target
 * options chosen by target key and param.target.type. It then adds flags from each parameter's
 * _mccflag attribute, file arguments from the file sets, a datastore -a for map-reduce and an icon
 * -r for Windows standalone builds. The boolean passed to the worker only matters for the MPS
 * Excel subtarget, where it selects the server-side archive or the client-side add-in. Class
 * entities become class{...} directives, built by walking the class file set's entity tree.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.InvalidCommandLineException;
import com.mathworks.project.api.ParamType;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.ReadableEntityInstance;
import com.mathworks.project.api.ReadableFileSet;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compilerwebapp.WebApp;
import com.mathworks.toolbox.compilerwebapp.WebAppPackageBuilder;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOCase;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public class ProjectConverter
{
    // Option recognized by MCC
    private static final String DASH_T_LINK_EXE = "link:exe";
    private static final String DASH_T_LINK_LIB = "link:lib";
    /**
     * The -W values end in ':' because the target name, and for some targets comma-separated extra
     * fields, is appended directly. For example "main:" plus "calc" gives "main:calc".
     */
    private static final String DASH_W_TARGET_WINMAIN = "WinMain:";
    private static final String DASH_W_TARGET_MAIN = "main:";
    private static final String DASH_W_TARGET_LIB = "lib:";
    private static final String DASH_W_TARGET_CPPLIB = "cpplib:";
    private static final String DASH_W_TARGET_COM = "com:";
    private static final String DASH_W_TARGET_EXCEL = "excel:";
    private static final String DASH_W_TARGET_MPSXL = "mpsxl:";
    private static final String DASH_W_TARGET_DOTNET = "dotnet:";
    private static final String DASH_W_TARGET_JAVA = "java:";
    private static final String DASH_W_TARGET_PYTHON = "python:";
    private static final String DASH_W_TARGET_HADOOP = "hadoop:";
    private static final String DASH_W_TARGET_WEBAPP = "webapp:";
    private static final String DASH_W_CONFIG = "CONFIG:";
    private static final String DASH_H_FLAG = "-H";
    private static final String DASH_W_FLAG = "-W";
    private static final String DASH_T_FLAG = "-T";
    private static final String DASH_C_FLAG = "-C";
    private static final String DASH_A_FLAG = "-a";
    private static final String DASH_R_FLAG = "-r";
    /**
     * Deployable archive targets use this prefix with -W and follow it with -U instead of a -T
     * link option.
     */
    private static final String DASH_W_TARGET_MADS = "CTF:";
    private static final String DASH_U = "-U";

    /**
     * Separates the marshalling flags that appendDataMarshallingFlags adds after a file path in a
     * class directive.
     */
    private static final String EMPTY_SPACE = " ";
    private static final String COMMA = ",";
    private static final String SEMI_COLON = ";";

    public static final String SINGLE_QUOTE = "'";

    public static final String DOT = ".";
    public static final String MAJOR_NUMBER_PLACE_HOLDER = "%m";
    public static final String MINOR_NUMBER_PLACE_HOLDER = "%n";
    public static final String PATCH_NUMBER_PLACE_HOLDER = "%p";
    public static final String BUILD_NUMBER_PLACE_HOLDER = "%B";

    //
    // Constructor
    //
    private ProjectConverter() {
    }

    //
    // Command line options are not interpreted back into the configuration.
    //
    public static void interpretCommandLine( String commandLine,
                                             WritableConfiguration configuration ) throws InvalidCommandLineException {
    }

    /**
     * Parse the comment on the compilerconfiguration into tokens that will eventually be passed into the compiler
     *
     * @param comment the value of param.user.defined.mcr.options
     * @return a list of tokens
     */
    private static List<String> parseMCCArguments( String comment )
    {
        // The pattern has three alternatives: a run of characters that are neither whitespace nor
        // quotes, double-quoted text, and single-quoted text. Group 1 captures the inside of
        // double quotes and group 2 the inside of single quotes. For example, -v "my dir" 'a b'
        // yields the tokens -v, my dir and a b.
        Pattern p = Pattern.compile( "[^\\s\"']+|\"([^\"]*)\"|'([^']*)'" );
        Matcher m = p.matcher( comment );

        List<String> comtoks = new ArrayList<String>();

        while( m.find() )
        {
            // A quoted match adds its contents without the quotes. An empty pair "" therefore adds
            // an empty-string token.
            if( m.group( 1 ) != null )
            {
                comtoks.add( m.group( 1 ) );
            }
            else if( m.group( 2 ) != null )
            {
                comtoks.add( m.group( 2 ) );
            }
            else
            {
                // An unquoted match has neither group set, so the whole match is the token.
                comtoks.add( m.group() );
            }
        }

        return comtoks;
    }

    //
    // Generate the command line arguments that are to be passed to the compiler.
    //
    public static List<String> generateCommandLine( ReadableConfiguration configuration ) {
        return generateCommandLineWithHack( configuration, false );
    }

    // Same as generateCommandLine, but builds the Excel add-in variant for MPS Excel targets.
    public static List<String> generateCommandLineForExcelAddin( ReadableConfiguration configuration ) {
        return generateCommandLineWithHack( configuration, true );
    }

    /**
     * isAddinHackInUse affects only subtarget.mps.excel. It picks the -W form here, selects the -d
     * subfolder in writeMccAnnotationForParam and decides in writeMccCommandForFileSets whether
     * class directives are written.
     */
    private static List<String> generateCommandLineWithHack( ReadableConfiguration configuration, boolean isAddinHackInUse )
    {
        List<String> args = new ArrayList<String>();
        args.add( "mcc" ); // mcc needs to be at start of the args

        String targetKey = configuration.getTargetKey();

        // User defined options are only taken for these ezdeploy targets
        if( "target.ezdeploy.library".equals( targetKey ) ||
            "target.ezdeploy.standalone".equals( targetKey ) ||
            "target.ezdeploy.mps.archive".equals( targetKey ) )
        {
            // The comment is the user defined mcc arguments.
            String comment = configuration.getParamAsString( "param.user.defined.mcr.options" );
            // A null or empty option string adds nothing. Otherwise its tokens follow "mcc"
            // directly, before any generated option.
            if( comment != null && !comment.isEmpty() )
            {
                List<String> toks = parseMCCArguments( comment );
                for( String tok : toks )
                {
                    args.add( tok );
                }
            }
        }

        // Set up -o -W and -T options
        if( "target.ezdeploy.standalone".equals( targetKey ) &&
            configuration.getParamAsString( "param.target.type" ).equals( "subtarget.standalone" ) &&
            configuration.getParamAsBoolean( "param.windows.command.prompt" ) )
        {
            // This branch is tested before the plain standalone one, so the WinMain form wins when
            // param.windows.command.prompt is true. For an appname of "calc" it adds -o calc -W
            // WinMain:calc -T link:exe.
            String appName = configuration.getParamAsString( "param.appname" );
            args.add( "-o" );
            args.add( appName );
            args.add( DASH_W_FLAG );
            args.add( DASH_W_TARGET_WINMAIN + appName );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_EXE );
        }
        else if( "target.ezdeploy.standalone".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.standalone" ) )
        {
            // For an appname of "calc" this adds -o calc -W main:calc -T link:exe.
            String appName = configuration.getParamAsString( "param.appname" );
            args.add( "-o" );
            args.add( appName );
            args.add( DASH_W_FLAG );
            args.add( DASH_W_TARGET_MAIN + appName );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_EXE );
        }
        else if( "target.ezdeploy.library".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.library.c" ) )
        {
            args.add( DASH_W_FLAG );
            // For an appname of "mylib" this adds -W lib:mylib -T link:lib. The C++ branch below
            // differs only in its cpplib: prefix.
            args.add( DASH_W_TARGET_LIB + configuration.getParamAsString( "param.appname" ) );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_LIB );

        }
        else if( "target.ezdeploy.library".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.library.cpp" ) )
        {
            args.add( DASH_W_FLAG );
            args.add( DASH_W_TARGET_CPPLIB + configuration.getParamAsString( "param.appname" ) );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_LIB );

        }
        else if( "target.ezdeploy.mps.archive".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.mads" ) )
        {

            // Adds -W CTF:<appname> -U, with no -T option.
            StringBuffer ctfArg = new StringBuffer( DASH_W_TARGET_MADS );
            ctfArg.append( configuration.getParamAsString( "param.appname" ) );
            args.add( DASH_W_FLAG );
            args.add( ctfArg.toString() );
            args.add( DASH_U );

        }
        else if( "target.ezdeploy.library".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.com.component" ) )
        {
            // The COM value has three comma-separated fields, for example "com:mycomp,Class1,1.0".
            // If the class file set has no root entities, getFirstClassName returns null and
            // StringBuffer appends the text "null".
            StringBuffer comBuffer = new StringBuffer( DASH_W_TARGET_COM );
            comBuffer.append( configuration.getParamAsString( "param.appname" ) ).append( COMMA );
            comBuffer.append( getFirstClassName( configuration ) ).append( COMMA );
            comBuffer.append( configuration.getParamAsString( "param.version" ) );

            args.add( DASH_W_FLAG );
            args.add( comBuffer.toString() );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_LIB );

        }
        else if( "target.ezdeploy.library".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.ex.addin" ) )
        {
            StringBuffer excelBuffer = new StringBuffer( DASH_W_TARGET_EXCEL );
            excelBuffer.append( configuration.getParamAsString( "param.appname" ) ).append( COMMA );
            excelBuffer.append( getFirstClassName( configuration ) ).append( COMMA );
            excelBuffer.append( configuration.getParamAsString( "param.version" ) );

            args.add( DASH_W_FLAG );
            args.add( excelBuffer.toString() );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_LIB );
            // The Excel add-in is the only library subtarget that gets -b after -T link:lib.
            args.add( "-b" );

        }
        else if( "target.ezdeploy.mps.archive".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.mps.excel" ) )
        {
            // The server-side call (false) produces the same archive options as subtarget.mads.
            // The add-in call (true) produces an mpsxl: value in the same three-field form as the
            // COM and Excel targets.
            if( !isAddinHackInUse )
            {
                // Not really an Excel addin, just an Excel deployable package
                StringBuffer ctfArg = new StringBuffer( DASH_W_TARGET_MADS ); // CTF = MADS, CTF used for mcc
                ctfArg.append( configuration.getParamAsString( "param.appname" ) );

                args.add( DASH_W_FLAG );
                args.add( ctfArg.toString() );
                args.add( DASH_U );
            }
            else
            {
                // This is a real Excel addin
                StringBuffer mpsXLArg = new StringBuffer( DASH_W_TARGET_MPSXL );
                mpsXLArg.append( configuration.getParamAsString( "param.appname" ) ).append( COMMA );
                mpsXLArg.append( getFirstClassName( configuration ) ).append( COMMA );
                mpsXLArg.append( configuration.getParamAsString( "param.version" ) );

                args.add( DASH_W_FLAG );
                args.add( mpsXLArg.toString() );
                args.add( DASH_T_FLAG );
                args.add( DASH_T_LINK_LIB );
                args.add( "-b" );
            }
        }
        else if( "target.ezdeploy.library".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.net.component" ) )
        {
            // The namespace falls back to the appname when it is null or empty. The first three
            // fields are namespace, first class name and the literal 4.0, for example
            // "dotnet:MyNs,Class1,4.0".
            StringBuffer netBuffer = new StringBuffer( DASH_W_TARGET_DOTNET );
            String namespace = configuration.getParamAsString( "param.namespace" );
            if( namespace == null || namespace.isEmpty() )
            {
                namespace = configuration.getParamAsString( "param.appname" );
            }
            netBuffer.append( namespace ).append( COMMA );
            netBuffer.append( getFirstClassName( configuration ) ).append( COMMA);
            netBuffer.append("4.0");

            String assemblyType = configuration.getParamAsString("param.assembly.type");
            // Only the exact string "false" selects a private assembly. Any other non-null value,
            // including "true", takes the shared path. The parameter must be non-null, since
            // equals is called on it.
            if ( assemblyType.equals("false")) {
            	appendPrivateAssemblyParameter(netBuffer);
            } else {
            	// For a shared assembly with no key file nothing is appended, so the value ends at
            	// the 4.0 field.
            	appendSharedAssemblyParameter(configuration, netBuffer);
            }
            
            // Remoting adds ",remote" as the last field, for example
            // "dotnet:MyNs,Class1,4.0,private,remote".
            if ( configuration.getParamAsBoolean("param.net.enable.remoting") ) {
            	netBuffer.append( "," ).append("remote");
            }

            args.add( DASH_W_FLAG );

            args.add( netBuffer.toString() );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_LIB );
        }
        else if( "target.ezdeploy.library".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.java.package" ) )
        {
            // The jar name falls back to the appname. For example, namespace "com.acme" gives
            // "java:com.acme,Class1", with no version field.
            StringBuffer jarBuffer = new StringBuffer( DASH_W_TARGET_JAVA );
            String jarName = configuration.getParamAsString( "param.namespace" );
            if( jarName == null || jarName.isEmpty() )
            {
                jarName = configuration.getParamAsString( "param.appname" );
            }
            jarBuffer.append( jarName ).append( COMMA );
            jarBuffer.append( getFirstClassName( configuration ) );

            args.add( DASH_W_FLAG );
            args.add( jarBuffer.toString() );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_LIB );

        }
        else if( "target.ezdeploy.library".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.python.module" ) )
        {
            StringBuffer pythonBuffer = new StringBuffer( DASH_W_TARGET_PYTHON );
            String modName = configuration.getParamAsString( "param.namespace" );
            String qualifiedName;
            // A namespace of "pkg" and an appname of "mod" give "python:pkg.mod". With no
            // namespace the value is "python:mod".
            if( modName != null && !modName.isEmpty() )
            {
                qualifiedName = modName + DOT + configuration.getParamAsString( "param.appname" );
            }
            else
            {
                qualifiedName = configuration.getParamAsString( "param.appname" );
            }
            pythonBuffer.append( qualifiedName );

            args.add( DASH_W_FLAG );
            args.add( pythonBuffer.toString() );
            args.add( DASH_T_FLAG );
            args.add( DASH_T_LINK_LIB );

        }
        else if( "target.ezdeploy.map.reduce".equals( targetKey ) &&
                 configuration.getParamAsString( "param.target.type" ).equals( "subtarget.hadoop" ) )
        {
            // -H goes in front of the -W option. The value takes the form
            // "hadoop:<appname>,CONFIG:<settings file path>".
            args.add( DASH_H_FLAG );
            StringBuffer mrBuff = new StringBuffer( DASH_W_TARGET_HADOOP );
            mrBuff.append( configuration.getParamAsString( "param.appname" ) ).append( COMMA );
            mrBuff.append( DASH_W_CONFIG );
            try
            {
                // The prefix is the configuration name plus "_settings", which always meets
                // createTempFile's three-character minimum. The file is written before its path is
                // appended.
                File tempFile = File.createTempFile( configuration.getName() + "_settings", ".txt" );
                HadoopConfigFileWriter.writeToFile( configuration, tempFile );
                mrBuff.append( tempFile.getAbsolutePath() );
                // The file stays on disk until the JVM exits, so mcc can still read it after this
                // method returns.
                tempFile.deleteOnExit();
            }
            catch( IOException e )
            {
                // Without the settings file mcc would get an empty CONFIG: path, so report it.
                throw new IllegalStateException( "Could not write the map-reduce settings file.", e );
            }

            args.add( DASH_W_FLAG );
            args.add( mrBuff.toString() );

        }
        else if( "target.webdeploy".equals( targetKey ) &&
    	         configuration.getParamAsString( "param.target.type" ).equals( "subtarget.web.app" ) ) {
    	
            // The project file name must contain a dot. Its extension is cut at the last dot, so
            // "myproj.prj" gives "webapp:myproj," and the CONFIG: path follows.
            args.add( DASH_C_FLAG );
            StringBuffer webappBuff = new StringBuffer( DASH_W_TARGET_WEBAPP );
            String projectFileName = configuration.getFile().getName();
            projectFileName =
                projectFileName.substring( 0, projectFileName.lastIndexOf( "." ) );
            webappBuff.append( projectFileName ).append( COMMA );
            
            webappBuff.append( DASH_W_CONFIG );
            try
            {
        	File tempFile = File.createTempFile( configuration.getName() + "_properties", ".xml" );        	
        	
        	// The web app package does not like a path in its name parameter. Strip it out.
        	String name = null;
        	// Only the first file that the set's iterator returns supplies the name. If
        	// fileset.web.main is empty, the name stays null.
        	final Iterator<File> nameIter =
        		configuration.getFileSet( "fileset.web.main" ).getFiles().iterator(); 
        	
        	if ( nameIter.hasNext() ) {
        		name = nameIter.next().getName(); 
        	}
        		
        	// Builds one web app entry from the main file's bare name and the appname, summary,
        	// version and author parameters, and writes it to the temporary XML file.
        	final WebApp webApp = new WebApp( name, 
        								 	  configuration.getParamAsString( "param.appname" ), 
        								 	  configuration.getParamAsString( "param.summary" ), 
        								 	  configuration.getParamAsString( "param.version" ), 
        								 	  configuration.getParamAsString( "param.authnamewatermark" ) );
        	webApp.setScreenShot(configuration.getParamAsString("param.screenshot"));
        	
        	final WebAppPackageBuilder webAppBuilder = new WebAppPackageBuilder();
        	webAppBuilder.addWebApp( webApp );
        	        	        	
        	// The path is appended only after the XML is written. If writing throws, the error is
        	// reported to the caller.
        	webAppBuilder.writeToXMLFile( tempFile.getPath() );
                webappBuff.append( tempFile.getAbsolutePath() );
                tempFile.deleteOnExit();
            }
            catch( IOException e )
            {
                // Without the properties file mcc would get an empty CONFIG: path, so report it.
                throw new IllegalStateException( "Could not write the web app properties file.", e );
            }

            args.add( DASH_W_FLAG );
            args.add( webappBuff.toString() );
    	}
                
        // Set up any -<flag> <parameters> combinations into the args
        writeMccCommandForParameters( configuration, args, isAddinHackInUse );
        writeMccCommandForFileSets( configuration, args, isAddinHackInUse );

        // Add the first datastore file only for mapreduce type compilation
        if( "target.ezdeploy.map.reduce".equals( targetKey ) &&
            configuration.getParamAsString( "param.target.type" ).equals( "subtarget.hadoop" ) )
        {
            // Only the first file from the datastore set's iterator is passed with -a. The rest of
            // the set is ignored.
            if( !configuration.getFileSet( "fileset.datastore" ).getFiles().isEmpty() )
            {
                args.add( DASH_A_FLAG );
                Iterator<File> i = configuration.getFileSet( "fileset.datastore" ).getFiles().iterator();
                args.add( i.next().getAbsolutePath() );
            }
        }

        // If this is a standalone app on Windows, we'll need to add the icon
        if( "target.ezdeploy.standalone".equals( targetKey ) && PlatformInfo.isWindows() )
        {
            // Falls back to the default icon when the parameter is unset or points to a missing
            // file, so -r always has a path.
            File icon = configuration.getParamAsFile( "param.icon" );
            if( icon == null || !icon.exists() )
            {
                icon = CompilerResourceUtils.DEFAULT_ICON;
            }
            args.add( DASH_R_FLAG );
            args.add( icon.getAbsolutePath() );
        }

        return args;
    }

    /**
     * Collects marshalling flags for one file. Every param.function.data entry whose file part
     * (the text before its last '-') is the file's project-relative location, or ends with it after
     * a separator, adds a space and the text from its last '-' onward. For example, entry
     * "f.m -opt" gives " -opt". The result is "" when nothing matches. A matching entry without '-'
     * makes lastIndexOf return -1, and substring then throws.
     */
    private static String appendDataMarshallingFlags( ReadableConfiguration configuration, String fileName )
    {
        List<String> dataFileList = configuration.getParamAsStringList( "param.function.data" );
        String dataMarshallingFlags = new String( "" );

        for( String dataFileStr : dataFileList )
        {
            // location depends only on fileName and is made relative to the project file, so each
            // iteration computes the same value.
            String location = ProjectManager.fileToRelativeLocation( configuration.getFile(), new File( fileName ) );
            int dashPos = dataFileStr.lastIndexOf( "-" );
            String entryFile = ( dashPos < 0 ? dataFileStr : dataFileStr.substring( 0, dashPos ) ).trim();
            if( entryFile.equals( location ) || entryFile.endsWith( File.separator + location ) )
            {
                // Matches accumulate. For example, entries "f.m -a" and "f.m -b" give " -a -b".
                dataMarshallingFlags +=
                    EMPTY_SPACE + dataFileStr.substring( dashPos, dataFileStr.length() );
            }
        }

        return dataMarshallingFlags;
    }

    // Append this to the -W option to the compiler
    private static void appendPrivateAssemblyParameter( StringBuffer paramBuf )
    {
        // Adds ",private" as the fourth field of the dotnet: value.
        paramBuf.append( "," ).append("private");
    }
    
    // Append this to the -W option to the compiler
    private static void appendSharedAssemblyParameter( ReadableConfiguration configuration,
    		                                           StringBuffer netBuffer )
    {
        final File keyFile = configuration.getParamAsFile( "param.encryption.key.file" );
        if( keyFile != null )
        {
            // Adds the key file's absolute path as the fourth field.
            netBuffer.append( "," ).append( keyFile.getAbsolutePath() );
        }
    }

    /**
     * Only parameters that are both visible and enabled contribute, in the order getParamKeys
     * returns them.
     */
    private static void writeMccCommandForParameters( ReadableConfiguration configuration, List<String> cmdLine, boolean isAddinHackInUse )
    {
        // Get the parameters for the target we are building
        for( String param : configuration.getParamKeys() )
        {
            if( configuration.isParamVisible( param ) && configuration.isParamEnabled( param ) )
            {
                // The _mccflag attribute holds the mcc flag text for the parameter. Parameters
                // without one are skipped, except the log parameter below.
                String mccCommand = configuration.getParamAttribute( param, "_mccflag" );

                if( null != mccCommand )
                {
                    writeMccAnnotationForParam( configuration, param, mccCommand, cmdLine, isAddinHackInUse );
                }
                else if( "param.create.log".equals( param ) )
                {
                    // param.create.log has no _mccflag of its own, so it gets its own handler.
                    writeMccCommandForLogfile( configuration, configuration.getParamAsBoolean( param ), cmdLine );
                }
            }
        }

        // This runs for every configuration, so param.target.type must be non-null whatever the
        // target key. -v is added for every target type except the Java package.
        String targetTypeKey = configuration.getParamAsString( "param.target.type" );
        if( ! targetTypeKey.equals( "subtarget.java.package" ) )
        {
            cmdLine.add( "-v" );
        }
    }

    private static void writeMccAnnotationForParam( ReadableConfiguration configuration, String key, String mccCommand, List<String> cmdLine, boolean isAddinHackInUse )
    {
        if( null == mccCommand )
        {
            return;
        }
        // The flag text is split on single spaces. "-a -b" gives two tokens, and a doubled space
        // gives an empty token.
        List<String> commandTokens = Arrays.asList( mccCommand.split( " " ) );
        ParamType paramType = configuration.getParamType( key );
        switch( paramType )
        {
            case BOOLEAN:
                // A boolean parameter adds its tokens only when it is true, with no value after
                // them.
                if( configuration.getParamAsBoolean( key ) )
                {
                    cmdLine.addAll( commandTokens );
                }
                break;
            case STRING_LIST:
                // The tokens are repeated before each entry. Flag "-I" with values [a, b] gives -I
                // a -I b, and an empty list adds nothing.
                List<String> strings = configuration.getParamAsStringList( key );
                for( String string : strings )
                {
                    cmdLine.addAll( commandTokens );
                    cmdLine.add( string );
                }
                break;
            case FILE_LIST:
            case DIR_LIST:
                List<File> files = configuration.getParamAsFileList( key );
                for( File file : files )
                {
                    // Each file or directory is passed by absolute path, with the flag tokens
                    // repeated before each one.
                    cmdLine.addAll( commandTokens );
                    cmdLine.add( file.getAbsolutePath() );
                }
                break;
            default:
                // Single-valued parameters add their flag and value only when the value is
                // non-null and not blank.
                String path;
                // While Excel-MPS is the only supporter of both server and client side,
                // the location of package folder will be modified here.
                if( "-d".equals( mccCommand ) && 
                    "target.ezdeploy.mps.archive".equals( configuration.getTargetKey() ) &&
                    configuration.getParamAsString( "param.target.type" ).equals( "subtarget.mps.excel" ) )
                {
                    // For the MPS Excel -d flag the output folder gets a subfolder. For example,
                    // folder "out" with server dir "srv" gives "out" + separator + "srv". The
                    // add-in call uses param.mps.client.dir instead.
                    if( !isAddinHackInUse )
                    {
                        path = configuration.getParamAsString( key ) +
                               File.separator +
                               configuration.getParamAsString( "param.mps.server.dir" );
                    }
                    else
                    {
                        path = configuration.getParamAsString( key ) +
                               File.separator +
                               configuration.getParamAsString( "param.mps.client.dir" );
                    }
                }
                else
                {
                    path = configuration.getParamAsString( key );
                }

                if( null != path && path.trim().length() > 0 )
                {
                    cmdLine.addAll( commandTokens );
                    cmdLine.add( path );
                }
                break;
        }
    }

    private static void writeMccCommandForLogfile( ReadableConfiguration configuration, boolean createLog, List<String> cmdLine )
    {
        if( createLog )
        {
            // Log creation adds -R and then one token, "-logfile,<name>" for example
            // "-logfile,run.log", or a bare "-logfile" when no name is set.
            cmdLine.add( "-R" );
            String logFileName = configuration.getParamAsString( "param.log.file" );
            if( null != logFileName && logFileName.trim().length() > 0 )
            {
                cmdLine.add( "-logfile" + COMMA + logFileName );
            }
            else
            {
                cmdLine.add( "-logfile" );
            }
        }
    }

    private static void writeMccCommandForFileSets( ReadableConfiguration configuration, List<String> cmdLine, boolean isAddinHackInUse )
    {
        // File sets are handled in the order getFileSetKeys returns them, and keys not named here
        // add nothing.
        for( String fileSetKey : configuration.getFileSetKeys() )
        {
            if( "fileset.main".equals( fileSetKey )    ||
                "fileset.exports".equals( fileSetKey ) ||
                "fileset.mapper".equals( fileSetKey )  ||
                "fileset.reducer".equals( fileSetKey ) ||
                "fileset.web.main".equals( fileSetKey )  )
            {
                // Main, export, mapper, reducer and web-main files are passed without a prefix,
                // subject to the target-type filter in writeMccCommandForFiles.
                writeMccCommandForFiles( configuration, configuration.getFileSet( fileSetKey ).getFiles(), cmdLine, null );
            }
            else if( "fileset.classes".equals( fileSetKey ) &&
                     configuration.isParamEnabled( "param.classorg" ) )
            {
                // For the MPS Excel subtarget, class directives are written only in the add-in
                // call. The server-side archive gets none.
                if( !ifExcelThenShouldRun( configuration, isAddinHackInUse ) )
                {
                    continue;
                }
                ReadableFileSet fileSet = configuration.getFileSet( fileSetKey );
                for( ReadableEntityInstance entityInstance : fileSet.getRootEntities() )
                {
                    writeMccCommandForEntityInstance( fileSet, entityInstance, cmdLine, configuration );
                }
            }
            else if( "fileset.resources".equals( fileSetKey ) )
            {
                // Each resource file is preceded by its own -a, and the prefix makes
                // writeMccCommandForFiles keep it for every target type.
                writeMccCommandForFiles( configuration, configuration.getFileSet( fileSetKey ).getFiles(), cmdLine, "-a" );
            }
        }
    }

    private static boolean ifExcelThenShouldRun( ReadableConfiguration configuration, boolean isAddinHackInUse )
    {
        if( configuration.getParamAsString( "param.target.type" ).equals( "subtarget.mps.excel" ) )
        {
            // For the MPS Excel subtarget the result follows the add-in flag, and every other
            // subtarget always writes its class directives.
            return isAddinHackInUse;
        }
        else
        {
            return true;
        }
    }
    private static void writeMccCommandForFiles( ReadableConfiguration configuration, Set<File> mFiles, List<String> cmdLine, String prefix )
    {
        for( File file : mFiles )
        {
            // The prefix is repeated before each file, for example -a f1 -a f2.
            if( null != prefix && prefix.length() > 0 )
            {
                cmdLine.add( prefix );
            }

            String filePath = file.getAbsolutePath();
            // A help-only .m file is passed by its bare name without extension, so "/p/Contents.m"
            // becomes "Contents".
            if( isM_HelpFile( file ) )
            {
                String fileName = file.getName();
                //
                // Remove the extension at the end of the file name.
                //
                filePath = fileName.substring( 0, fileName.lastIndexOf( '.' ) );
            }

            // Files without a prefix are left out for the .NET, COM, Java and Excel add-in
            // subtargets. Files with a prefix are always added.
            if( ( null != prefix && prefix.length() > 0 ) ||
                ( ! configuration.getParamAsString( "param.target.type" ).equals( "subtarget.net.component" ) &&
                  ! configuration.getParamAsString( "param.target.type" ).equals( "subtarget.com.component" ) &&
                  ! configuration.getParamAsString( "param.target.type" ).equals( "subtarget.java.package" ) &&
                  ! configuration.getParamAsString( "param.target.type" ).equals( "subtarget.ex.addin" ) ) )
            {
                cmdLine.add( filePath );
            }
        }
    }

    /**
     * Returns true only for a .m file, matched case-insensitively, in which every line is blank or
     * starts with '%' after trimming. An empty .m file therefore counts, and any read error gives
     * false.
     */
    private static boolean isM_HelpFile( File mFile )
    {
        // The extension of a help file must be .m.
        if( ! IOCase.INSENSITIVE.checkEndsWith( mFile.getName(), ".m" ) )
        {
            return false;
        }
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader( new FileReader( mFile ) );
            String line;
            String trimmedLine;
            while( null != ( line = reader.readLine() ) )
            {
                trimmedLine = line.trim();
                // Any non-empty line that is not a help line means this is not a help file.
                if( trimmedLine.length() > 0 && trimmedLine.charAt( 0 ) != '%' )
                {
                    return false;
                }
            }
            // Only empty lines and help lines were found.
            return true;
        }
        catch( FileNotFoundException ffe )
        {
            // Ignore exceptions here.
        }
        catch( IOException ioe )
        {
        }
        finally
        {
            try
            {
                if( null != reader )
                {
                    // Close failures are ignored, so this method never throws an I/O exception.
                    reader.close();
                }
            }
            catch( IOException e )
            {
            }
        }
        return false;
    }

    /**
     * Walks the entity tree depth-first, writing each entity's children before the entity itself.
     * An entity with no files writes nothing, though its children still do.
     */
    private static void writeMccCommandForEntityInstance( ReadableFileSet fileSet, ReadableEntityInstance entityInstance, List<String> cmdLine, ReadableConfiguration configuration )
    {
        for( ReadableEntityInstance childEntityInstance : fileSet.getChildren( entityInstance ) )
        {
            writeMccCommandForEntityInstance( fileSet, childEntityInstance, cmdLine, configuration );
        }
        Set<File> fileFilter = fileSet.getFilesForEntity( entityInstance );
        if( !fileFilter.isEmpty() )
        {
            // The result takes the form "class{Name:/a/f1.m,/a/f2.m}", with the file paths
            // comma-separated in the set's iteration order.
            StringBuffer classDirective = new StringBuffer( "class{" );
            classDirective.append( entityInstance.getName() ).append( ":" );
            boolean first = true;
            for( File file : fileFilter )
            {
                if( !first )
                {
                    classDirective.append( COMMA );
                }
                first = false;

                classDirective.append( file.getAbsolutePath() );
                if( "target.ezdeploy.mps.archive".equals( configuration.getTargetKey() ) &&
                    configuration.getParamAsString( "param.target.type" ).equals( "subtarget.mps.excel" ) )
                {
                    // For the MPS Excel archive, each path is followed by its marshalling flags,
                    // for example "class{C:/p/f.m -opt}".
                    classDirective.append( appendDataMarshallingFlags( configuration, file.getAbsolutePath() ) );
                }
            }
            classDirective.append( "}" );
            cmdLine.add( classDirective.toString() );
        }
    }

    /**
     * Returns null when the class file set has no root entities. Otherwise it returns the name of
     * the first leaf, found by following the first child down from the first root.
     */
    private static String getFirstClassName( ReadableConfiguration configuration )
    {
        String className = null;
        ReadableFileSet fileSet = configuration.getFileSet( "fileset.classes" );
        if( !fileSet.getRootEntities().isEmpty() )
        {
            className = getClassName( fileSet, fileSet.getRootEntities().get( 0 ) );
        }
        return className;
    }

    private static String getClassName( ReadableFileSet fileSet, ReadableEntityInstance entityInstance )
    {
        // The method follows only the first child at each level. For root A whose first child B
        // has first child C, the result is "C".
        if( !fileSet.getChildren( entityInstance ).isEmpty() )
        {
            return getClassName( fileSet, fileSet.getChildren( entityInstance ).get( 0 ) );
        }
        else
        {
            return entityInstance.getName();
        }
    }
}
