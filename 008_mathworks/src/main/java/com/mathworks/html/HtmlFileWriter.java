/*
 * Saves an HTML string to a file. A ResourceReferenceHandler first rewrites references in the text
 * against the source URL. The result is written in the charset declared inside the HTML, or in a
 * default charset when none is found. The boolean constructor picks the handler: copying resources
 * next to the file, or a base-tag approach.
 */
package com.mathworks.html;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class HtmlFileWriter
{
  private final File fFileToSave;
  private final String fHtmlText;
  private final String fUrl;
  private final ResourceReferenceHandler fResourceHandler;

  /**
   * Delegates to the handler-taking constructor after choosing the handler from copyImages.
   */
  public HtmlFileWriter(File fileToSave, String htmlText, String srcUrl, boolean copyImages)
  {
    this(fileToSave, htmlText, srcUrl, getResourceHandler(fileToSave, copyImages));
  }

  public HtmlFileWriter(File fileToSave, String htmlText, String srcUrl, ResourceReferenceHandler handler)
  {
    fFileToSave = fileToSave;
    fHtmlText = htmlText;
    fUrl = srcUrl;
    fResourceHandler = handler;
  }

  /**
   * With copyImages true, the handler is created with the target file; otherwise the base-tag
   * handler is used, which needs no file.
   */
  private static ResourceReferenceHandler getResourceHandler(File fileToSave, boolean copyImages)
  {
    if (copyImages) {
      return new CopyResourceHandler(fileToSave);
    }
    return new BaseTagResourceHandler();
  }

  public void saveFile() throws IOException
  {
    String updatedText = fResourceHandler.handleReferences(fHtmlText, fUrl);
    // The charset is read from the original text, not the rewritten one, so reference rewriting
    // cannot change which encoding is chosen.
    Charset htmlCharset = HtmlUtils.getCharsetFromHtml(fHtmlText);
    Charset charset = (htmlCharset == null) ? HtmlUtils.getDefaultCharset() : htmlCharset;

    writeNewFile(updatedText, charset);
  }

  /**
   * Protected so subclasses can redirect or change the write. Opening the FileOutputStream creates
   * the file or truncates an existing one before anything is written.
   */
  protected void writeNewFile(String content, Charset charset) throws IOException
  {
    OutputStream outStream = new FileOutputStream(fFileToSave);
    OutputStreamWriter outWriter = new OutputStreamWriter(outStream, charset);
    BufferedWriter bw = new BufferedWriter(outWriter);

    try {
      bw.write(content);
    }
    catch (IOException e) {
      throw e;
    }
    finally {
      // Closing the BufferedWriter first flushes its buffer into the underlying writer. Closing
      // the writer and stream afterwards is harmless, because these JDK streams ignore repeated
      // close calls.
      bw.close();
      outWriter.close();
      outStream.close();
    }
  }
}
