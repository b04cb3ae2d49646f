/*
 * Streams one backed-up file to an authenticated client as octet-stream. execute buffers the
 * response in 8 KB and hands off to restoreFile. restoreFile validates the parameters,
 * authenticates, applies the backup set's IP restriction and finds the file through the backup
 * file service. It then copies the file after a "00" status prefix. On failure execute logs the
 * error, saves a Struts error and writes "01" followed by <Err>message</Err>. Restore statistics
 * are recorded in a finally block once the file's input stream is open.
 */
package com.ixdaria.obs.www.restore.obr;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.www.restore.AbstractRestore;
import com.ixdaria.afc.bfs.BackupFile;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RestoreFile
	extends AbstractRestore
{
	@SneakyThrows
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
		HttpServletResponse response)
	{

		response.setContentType("application/octet-stream");
		OutputStream out = new BufferedOutputStream(response.getOutputStream(), 8192);
		try
		{
			this.restoreFile(request, out);
		}
		catch (Exception ex)
		{
			ServerContext.getLogger().logError(ex);
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ex.getMessage()));
			saveErrors(request, errors);
			// The first two bytes tell the client what follows: "01" means error text, "00" means
			// file data.
			out.write("01".getBytes());
			out.write("<Err>".getBytes());
			String errMsg = ex.getMessage();
			if (errMsg != null)
			{
				out.write(errMsg.getBytes());
			}
			out.write("</Err>".getBytes());
			return null;
		}
		finally
		{
			// Closing flushes whatever is still held in the 8 KB buffer.
			out.close();
		}
		return null;
	}

	@SneakyThrows
	private void restoreFile(HttpServletRequest request, OutputStream out)
	{
		InputStream in = null;
		byte[] bytArray;
		int ibytRead;
		// Counts only bytes actually sent, so it stays 0 if the first read fails.
		long ttransloadsize = 0;
		// The start time is taken before validation and authentication, so the recorded duration
		// includes them.
		long startDate = System.currentTimeMillis();
		String ipAddress = request.getRemoteAddr();
		String loginName = request.getParameter("LOGIN");
		String password = request.getParameter("PWD");
		String restoreJobID = request.getParameter("RJOB");
		String backupSetID = request.getParameter("BSET");
		String backupJobID = request.getParameter("BJOB");
		String fullPath = request.getParameter("PATH");
		String sFileOption = request.getParameter("TYPE");
		String sDataJobID = request.getParameter("DJOB");
		
		// A missing DJOB is passed to getRestoreFile as an empty string.
		if (sDataJobID == null)
			sDataJobID = "";

		if (loginName == null || loginName.equals(""))
		{
			throw new IOException("Login name is empty");
		}
		if (password == null || password.equals(""))
		{
			throw new IOException("Password is empty");
		}
		if (restoreJobID == null || restoreJobID.equals(""))
		{
			throw new IOException("Restore Job is empty");
		}
		if (backupSetID == null || backupSetID.equals(""))
		{
			throw new IOException("Backup Set ID is empty");
		}
		if (backupJobID == null || backupJobID.equals(""))
		{
			throw new IOException("Backup Job ID is empty");
		}
		if (fullPath == null || fullPath.equals(""))
		{
			throw new IOException("Full path is empty");
		}

		// A missing or empty TYPE defaults to "F".
		if (sFileOption == null || sFileOption.equals(""))
			sFileOption = "F";
		
		BackupSetManager bsMgr = ServerContext.getBackupSetManager();
		ObsUser user = bsMgr.authenticate(loginName, password, ipAddress);
		// This runs after authenticate because the restriction check needs the user.
		this.checkIPRestriction(user, backupSetID, request.getRemoteAddr());

		// The file is looked up under the authenticated user's home, using the set, job, path,
		// type and DJOB values.
		BackupFile restoreFile = ServerContext.getBackupFileService().getRestoreFile(user.getUserHome(), backupSetID, backupJobID, fullPath, sFileOption, sDataJobID);
		String expectedFileName = restoreFile.getName();
		long filesize = restoreFile.getFileSize();

		in = restoreFile.getInputStream();
		try
		{
			bytArray = new byte[8192];
			// "00" is written only after the input stream opened, so any earlier exception
			// produces "01" instead.
			out.write("00".getBytes());
			while ((ibytRead = in.read(bytArray)) != -1)
			{
				out.write(bytArray, 0, ibytRead);
				// Flushing after each read pushes up to 8192 bytes to the client at once instead
				// of waiting for the buffer to fill.
				out.flush();
				ttransloadsize += ibytRead;
			}
		}
			//-----------------------------------------------------------------------
			// finally performs clean up and resources freeing job
			//-----------------------------------------------------------------------
		finally
		{
			if (in != null)
			{
				in.close();
			}
			// Logs both the transferred and the expected size. If copying stops after 16384 of
			// 20000 bytes, the record shows 16384 against 20000.
			bsMgr.recordRestoredFile(user, startDate, System.currentTimeMillis(), fullPath, backupSetID, restoreJobID,
				expectedFileName, ipAddress, ttransloadsize, filesize);
			// Byte totals are kept per restore job and keyed by login name, using the count
			// actually sent.
			bsMgr.recordRestoredBytes(loginName, restoreJobID, ttransloadsize, ipAddress);
		}
	}
}
