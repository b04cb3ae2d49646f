/*
 * Answers an HTTP request with a Statistics XML element holding a user's storage statistics for
 * the period named by YearMonth. getStatistics validates LoginName and YearMonth, finds the user,
 * and has BackupSetManager.loadStorageStat fill a ShowUserStorageStatForm. The first write
 * overload then renders the average figures as attributes, and the second appends one Storage
 * child per entry of the form's stats array. Any Exception becomes an err element written in place
 * of the document.
 */
package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.www.user.bean.ShowUserStorageStatForm;
import com.ixdaria.obs.www.user.bean.ShowUserStorageStatForm.StorageStatBean;
import com.ixdaria.obs.RequestException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetUserStorageStat extends ApiStructsAction
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			response.setContentType("text/plain");
			Writer out = new OutputStreamWriter(response.getOutputStream(), "UTF8");
			
			try
			{
				getStatistics(request, out);
			}
			catch (Exception e)
			{
				out.write(MessageFormat.format("<err>{0}</err>", new Object[]{e.getMessage()}));
			}
			finally
			{
				out.close();
			}
			return null;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	private void getStatistics(HttpServletRequest r, Writer out)
	{
		try
		{
			checkSysPwd(r);
			
			BackupSetManager um = ServerContext.getBackupSetManager();
			// Parameters are checked in order, so a request missing both reports only the
			// LoginName error.
			String sLoginName = r.getParameter("LoginName");
			if (sLoginName == null || "".equals(sLoginName))
				throw new RequestException("[Error] Parameter LoginName is null/empty!");

			String sYearMonth = r.getParameter("YearMonth");
			// YearMonth is required, but it is passed as given to loadStorageStat and echoed back in the
			// output.
			if (sYearMonth == null || "".equals(sYearMonth))
				throw new RequestException("[Error] Parameter YearMonth is null/empty!");
			
			// The user is looked up only after both parameters pass, so an unknown user with no
			// YearMonth still gets the YearMonth error.
			ObsUser uc = um.getUser(sLoginName, true);
			if (uc == null)
				throw new RequestException("[Error] no such user.");

			// collecting data
			ShowUserStorageStatForm storagestatform = new ShowUserStorageStatForm();
			// loadStorageStat fills the form, and getAverageStorage and getStats are read from it only after
			// this call.
			um.loadStorageStat(uc, storagestatform, sYearMonth);
			
			write(out, storagestatform, sYearMonth);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * When getAverageStorage returns null, the output is just <Statistics /> and the stats array
	 * is never read.
	 */
	private void write(Writer out, ShowUserStorageStatForm storagestatform, String sYearMonth)
		throws IOException
	{
		StorageStatBean average = storagestatform.getAverageStorage();
		StringBuffer sb = new StringBuffer("");
		
		if (average != null)
		{
			sb.append("<Statistics");
			// YearMonth is echoed exactly as the request gave it.
			sb.append(getAttrib("YearMonth", sYearMonth));

	        sb.append(getAttrib("AvgDataSize", average.getDataSize()));
	        sb.append(getAttrib("AvgDataRawSize", average.getRawDataSize()));
	        sb.append(getAttrib("AvgDataNo", average.getDataNo()));

	        sb.append(getAttrib("AvgRetainSize", average.getRetainSize()));
	        sb.append(getAttrib("AvgRetainRawSize", average.getRawRetainSize()));
	        sb.append(getAttrib("AvgRetainNo", average.getRetainNo()));

	        sb.append(getAttrib("AvgUploadSize", average.getUploadSize()));
	        sb.append(getAttrib("AvgUploadRawSize", average.getRawUploadSize()));
	        sb.append(getAttrib("AvgUploadNo", average.getUploadNo()));

	        sb.append(getAttrib("AvgTotalStorageSize", average.getTotalStorageSize()));
	        sb.append(getAttrib("AvgTotalStorageRawSize", average.getRawTotalStorageSize()));
	        sb.append(getAttrib("AvgTotalStorageNo", average.getTotalStorageNo()));

	        sb.append(">");
	        // Called between the > and the closing tag, so each Storage element lands inside
	        // Statistics. An empty stats array leaves Statistics with attributes only.
	        write(out, storagestatform, sb);
	        sb.append("</Statistics>");
		}
		else
		{
			sb.append("<Statistics />");
		}
        out.write(sb.toString());

	}

	/**
	 * Appends one Storage element per stats entry to sb, in array order; the caller writes the
	 * finished buffer.
	 */
	private void write(Writer out, ShowUserStorageStatForm storagestatform, StringBuffer sb)
	{
		Object[] objArray = storagestatform.getStats();
		for (int i = 0; i < objArray.length; i++)
		{
			// Each entry is cast to StorageStatBean, so the form's array must hold only that type.
			StorageStatBean ssb = (StorageStatBean) objArray[i];
			sb.append("<Storage");
	        // These values are concatenated directly inside quotes rather than passed through
	        // getAttrib, so each appears as its plain string form.
	        sb.append(" Date=\"" + ssb.getDate() + "\"");
	        sb.append(" DataSize=\"" + ssb.getDataSize() + "\"");
	        sb.append(" DataRawSize=\"" + ssb.getRawDataSize() + "\"");
	        sb.append(" DataNo=\"" + ssb.getDataNo() + "\"");
	        sb.append(" RetainSize=\"" + ssb.getRetainSize() + "\"");
	        sb.append(" RetainRawSize=\"" + ssb.getRawRetainSize() + "\"");
	        sb.append(" RetainNo=\"" + ssb.getRetainNo() + "\"");
	        sb.append(" UploadSize=\"" + ssb.getUploadSize() + "\"");
	        sb.append(" UploadRawSize=\"" + ssb.getRawUploadSize() + "\"");
	        sb.append(" UploadNo=\"" + ssb.getUploadNo() + "\"");
	        sb.append(" TotalStorageSize=\"" + ssb.getTotalStorageSize() + "\"");
	        sb.append(" TotalStorageRawSize=\"" + ssb.getRawTotalStorageSize() + "\"");
	        sb.append(" TotalStorageNo=\"" + ssb.getTotalStorageNo() + "\"");
	        sb.append(" />");
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
		throws T
	{
		// The erased cast rethrows t unchanged; the return type only serves the throw expressions
		// in execute and getStatistics.
		throw (T) t;
	}
}
