/*
 * Carries a MATLAB error through Spark as a Java exception that holds message arguments and a
 * serialized error object. The factories pass each instance through asTypeToThrow. Depending on a
 * static flag that initialize sets from the Hadoop configuration, that method throws either the
 * exception itself or a plain RuntimeException whose message embeds the data in a text manifest.
 * parse finds manifests in any message and rebuilds the exceptions, so the data survives when only
 * the text is carried.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;

public final class MatlabErrorException extends RuntimeException
{
  public static RuntimeException createFromMatlabError(String workerLocalizedMessage, Object serializedError)
  {
    return new MatlabErrorException(workerLocalizedMessage, null, serializedError, new ArrayList<String>()).asTypeToThrow();
  }
  
  public static RuntimeException createFromMessageArguments(String workerLocalizedMessage, List<String> messageArguments)
  {
    return new MatlabErrorException(workerLocalizedMessage, null, null, messageArguments).asTypeToThrow();
  }
  
  /**
   * Never returns normally; the return type lets callers write throw. A MatlabErrorException is
   * rethrown as is. Otherwise the first decodable manifest in the message is thrown. If there is
   * none, the error is logged and wrapped as MATLAB:bigdata:spark:InternalError, with the full
   * stack trace as its second argument.
   */
  public static MatlabErrorException handleUnexpectedError(Throwable e)
  {
    if (e instanceof MatlabErrorException) {
      throw (MatlabErrorException) e;
    } else {
      final List<MatlabErrorException> errList = parse(e.getMessage());
      final MatlabErrorException output;
      
      if (errList.isEmpty()) {
          PackageLogger.LOGGER.log(Level.SEVERE, "Unexpected exception type thrown.", e);
          output = new MatlabErrorException(
                  e.getMessage(),
                  null,
                  null,
                  Arrays.asList("MATLAB:bigdata:spark:InternalError", getFullExceptionMessage(e)));
      } else {
          output = errList.get(0);
      }
        
      throw output.asTypeToThrow();
    }
  }

  /**
   * InterruptedException passes through unchanged instead of becoming an internal error.
   */
  public static MatlabErrorException handleInterruptedOrUnexpectedError(Throwable e) throws InterruptedException
  {
    if (e instanceof InterruptedException)
    {
        throw (InterruptedException) e;
    }
    else
    {
        throw handleUnexpectedError(e);
    }
  }
  
  public static void initialize(final Configuration configuration)
  {
    // The flag is shared by all instances and starts true, which matches the setting's default.
    final boolean flag = configuration.getBoolean(USE_CUSTOM_EXCEPTION_PROPERTY_NAME, USE_CUSTOM_EXCEPTION_DEFAULT_VALUE);
    SINGLETON_USE_CUSTOM_EXCEPTION_FLAG.set(flag);
  }
  
  private MatlabErrorException(String workerLocalizedMessage, Throwable cause, Object serializedError, List<String> messageArguments)
  {
    super(workerLocalizedMessage, cause);
    this.fMessageArguments = new ArrayList<String>(messageArguments);
    this.fSerializedError = serializedError;
  }
  
  public List<String> getMessageArguments()
  {
    return new ArrayList<String>(this.fMessageArguments);
  }
  
  public Object getSerializedError()
  {
    return this.fSerializedError;
  }
  
  /**
   * With the flag off, a newline and the encoded manifest follow the message, so parse can later
   * recover the arguments and the error object from the text alone.
   */
  private RuntimeException asTypeToThrow()
  {
    if (SINGLETON_USE_CUSTOM_EXCEPTION_FLAG.get()) {
      return this;
    } else {
      return new RuntimeException(getMessage() + "\n" + generateEncodedMessage(this.fMessageArguments, this.fSerializedError));
    }
  }
  
  private static String generateEncodedMessage(List<String> messageArguments, Object errorObject)
  {
    try
    {
      final StringBuilder stringBuilder = new StringBuilder();
      // Builds ' MException{', then the Base64 of the serialized error, then ',' plus URL-encoded
      // text for each argument, then '}'; arguments MATLAB:x and a,b give ,MATLAB%3Ax,a%2Cb}.
      // Base64 uses neither comma nor brace and URLEncoder escapes both, so the separators stay
      // unambiguous.
      stringBuilder.append(" ").append(MESSAGE_ARGUMENT_MANIFEST_START);
      stringBuilder.append(SerializationUtils.encodeToString(SerializationUtils.serialize(errorObject)));
      for (String messageArgument : messageArguments) {
          stringBuilder.append(MESSAGE_ARGUMENT_SEPARATOR).append(URLEncoder.encode(messageArgument, StandardCharsets.UTF_8.toString()));
      }
      
      stringBuilder.append(MESSAGE_ARGUMENT_MANIFEST_END);
      String encodedMessage = stringBuilder.toString();
      // Breaks the text after each full 64-character run, so 150 characters become 64, 64 and 22;
      // parseEncodedError strips these newlines again.
      encodedMessage = encodedMessage.replaceAll("(.{64})", "$1\n");
      return encodedMessage;
    } catch (Throwable e) {
      PackageLogger.LOGGER.log(Level.WARNING, "Failed to serialize MATLAB error message parameters.", e);
    }
    return "";
  }
  
  private static MatlabErrorException parseEncodedError(String encodedMessage)
  {
    encodedMessage = encodedMessage.replaceAll("\n", "");
    // The -1 limit keeps trailing empty strings, so an empty last argument is not dropped.
    final String[] serializedElements = encodedMessage.split(MESSAGE_ARGUMENT_SEPARATOR, -1);
    if (serializedElements.length == 0) {
      return null;
    }
    try
    {
      final List<String> messageArguments = new ArrayList<String>(serializedElements.length - 1);
      final Object errorObject = SerializationUtils.deserialize(SerializationUtils.decodeFromString(serializedElements[0]));
      
      for (int parameterIndex = 0; parameterIndex < serializedElements.length - 1; parameterIndex++) {
          messageArguments.add(URLDecoder.decode(serializedElements[(parameterIndex + 1)], StandardCharsets.UTF_8.toString()));
      }
      
      return new MatlabErrorException(null, null, errorObject, messageArguments);
    } catch (UnsupportedEncodingException | RuntimeException e) {
      PackageLogger.LOGGER.log(Level.WARNING, "Failed to parse MATLAB error message parameters.", e);
    }
    return null;
  }
  
  public static List<MatlabErrorException> parse(String text)
  {
	final List<MatlabErrorException> output = new ArrayList<MatlabErrorException>();
    
    if (text != null) {
        // Matches only the content between the manifest start and end markers.
        final Pattern p = Pattern.compile("(?<=" + Pattern.quote(MESSAGE_ARGUMENT_MANIFEST_START) + ")[^\\}]+(?=" +
                Pattern.quote(MESSAGE_ARGUMENT_MANIFEST_END) + ")");
        final Matcher m = p.matcher(text);
        // The pattern [^}]+ keeps each match inside one manifest and also spans the encoder's
        // newlines; manifests that fail to decode are left out, and null text gives an empty list.
        while (m.find()) {
        	final MatlabErrorException error = parseEncodedError(text.substring(m.start(), m.end()));
            if (error != null) {
                output.add(error);
            }
        }
    }
    return output;
  }
  
  /**
   * Falls back to the bare message if closing the writers reports an IOException.
   */
  private static String getFullExceptionMessage(Throwable exception)
  {
    try
    {
      try (StringWriter stringWriter = new StringWriter(); PrintWriter printWriter = new PrintWriter(stringWriter)) {
        exception.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
      }
    } catch (IOException e) {
      PackageLogger.LOGGER.log(Level.SEVERE, "Cannot retrieve full Exception stack.", e);
    }
    return exception.getMessage();
  }
  
  static final String USE_CUSTOM_EXCEPTION_PROPERTY_NAME = "mathworks.UseCustomExceptionType";
  private static final boolean USE_CUSTOM_EXCEPTION_DEFAULT_VALUE = true;
  private static final AtomicBoolean SINGLETON_USE_CUSTOM_EXCEPTION_FLAG = new AtomicBoolean(true);
  private final List<String> fMessageArguments;
  private final Object fSerializedError;
  static final String MESSAGE_ARGUMENT_MANIFEST_START = "MException{";
  static final String MESSAGE_ARGUMENT_MANIFEST_END = "}";
  static final String MESSAGE_ARGUMENT_SEPARATOR = ",";
}
