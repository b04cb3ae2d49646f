/*
 * Reads BackupSet.xml from under ci.b, sends its first line through BackupSetTester$LSConnector,
 * and relays the reply as UTF-8 text. execute reads the reply byte by byte into a buffer and
 * closes the input stream, then writes the decoded buffer to the response. If getting or reading
 * the reply fails, only the message inside <err> is written. Failures from the response writers
 * are rethrown unchanged.
 */
package com.ixdaria.obs.api;

import com.ixdaria.obs.ci;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BackupSetTester
{
  final int bufferSize = 8192;

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      response.setContentType("text/plain");

      InputStream inputStream = null;
      new BufferedInputStream(inputStream);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      try {
        // The whole reply is buffered as bytes, and decoded as UTF-8, before anything is written.
        inputStream = backupSetTester();
        int i;
        // One byte is read per call until the stream returns -1.
        while ((i = inputStream.read()) != -1) {
          buffer.write(i);
        }
        buffer.toString();
      } catch (Exception e) {
        String message = MessageFormat.format("<err>{0}</err>", new Object[] { e.getMessage() });
        OutputStreamWriter errorWriter = new OutputStreamWriter(response.getOutputStream(), "UTF8");
        try
        {
          errorWriter.write(message);
        } finally {
          errorWriter.close();
        }
        return null;
      } finally {
        // This runs on both paths; after a failure in backupSetTester the stream is still null and
        // is skipped.
        if (inputStream != null) {
          inputStream.close();
        }
      }

      OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");
      try
      {
        writer.write(buffer.toString("UTF8"));
      } finally {
        writer.close();
      }
      return null;
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  private InputStream backupSetTester()
    throws IOException
  {
    // A missing file makes FileReader throw FileNotFoundException, which execute reports inside
    // <err>.
    File file = new File(ci.b, "BackupSet.xml");

    return new BackupSetTester$LSConnector(this).send(file);
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
  {
    // The erased cast passes the original throwable on unchanged.
    throw (T)throwable;
  }
}
