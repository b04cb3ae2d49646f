/*
 * Answers an HTTP request with one License XML element: product name, version, expiry and support
 * dates, maximum storage, and one empty child element per module with its quota, available and
 * used figures. execute sets up the response and hands the writer to getLicense. getLicense calls
 * checkSysPwd, reads every figure from the objects returned by ServerContext.oN() and
 * ServerContext.qN(), builds the whole document in a StringBuffer and writes it in one call. An
 * Exception raised inside getLicense is written as an err element instead, and failures around the
 * stream itself are rethrown through sneakyThrow.
 */
package com.ixdaria.obs.api;

import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.e;
import com.ixdaria.obs.fi;
import com.ixdaria.obs.gi;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetLicense extends ApiStructsAction
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			response.setContentType("text/plain");
			// The License document and any err element both go through this UTF-8 writer, which
			// the finally closes whether or not getLicense succeeds.
			Writer out = new OutputStreamWriter(response.getOutputStream(), "UTF8");
			try
			{
				getLicense(request, out);
			}
			catch (Exception e)
			{
				// getLicense writes only once, at its end, so a failure before that point sends
				// the client just this element, e.g. <err>msg</err>. MessageFormat formats a null
				// message as the text null.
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
			// Reached by IOExceptions from getOutputStream, the writer constructor, a write or
			// close, which execute cannot declare; they are rethrown unchanged.
			throw sneakyThrow(t);
		}
	}

	private void getLicense(HttpServletRequest r, Writer out)
		throws IOException
	{
		// authentication
		checkSysPwd(r);

		// Reported as ObsVersion exactly as written here; it is not read from the license or the
		// server.
		String sObsVersion = "5.5.1.0";
		
		fi info = ServerContext.oN();
		e license = info.dA();
		
		long nOBMQuota = license.S();
		long nOBMAvailable = info.DD();
		// Each Used value below is quota minus available, e.g. quota 100 with 30 available gives
		// Used 70.
		long nOBMUsed = nOBMQuota - nOBMAvailable;
		
		long nACBClientQuota = license.C();
		long nACBClientAvailable = info.AD();
		// The same subtraction as nOBMUsed, but taken from new calls to license.C() and info.AD()
		// rather than from the two locals above.
		long nACBClientUsed = license.C() - info.AD();
		long nACBClientUserUsed = info.ND();
		
		boolean bEnableACB = license.md();
		
		gi elik = ServerContext.qN();
		
		String sProductName = license.p();
		String sObsProductName = info.MD();

		String sSvcProductName = "";
		String sFWID = "";
		String sSvcVersion = "";
		long nSvcQuota = 0;
		long nSvcSupport = 0;
		long nSvcExpire = 0;
		
		// support expiry date: 0 is shown as "Unlimited", -9058118400000L as "Not available"
		long nSupportDate = 0;
		// An empty result from elik.gA() skips license.W() and forces 0, shown below as Unlimited.
		// "".equals also returns false for a null result, so a null takes the license.W() branch.
		if("".equals(elik.gA()))
			nSupportDate = 0;
		else
			nSupportDate = license.W();
		
		// This initial value is overwritten in every branch. Any date other than the two special
		// values is formatted with the pattern yyyy/MM/dd.
		String sSupportExpiryDate = "Unlimited";
		if(nSupportDate == 0)
			sSupportExpiryDate = "Unlimited";
		else if(nSupportDate == -9058118400000L)
			sSupportExpiryDate = "Not available";
		else
			sSupportExpiryDate = DateUtil.DateToString(new Date(nSupportDate), "yyyy/MM/dd");
		
		// if the expiry date is 0 then set it to Unlimited
		long nExpiry = license.U();
		String sExpiryDate = "Unlimited";
		if (nExpiry == 0)
		{
			sExpiryDate = "Unlimited";
		}
		else if(nExpiry == -9058118400000L)
		{
			sExpiryDate = "Not available";
		}
		else
		{
			sExpiryDate = DateUtil.DateToString(new Date(nExpiry), "yyyy/MM/dd");
		}

		// maximum storage
		long nMaxQuota = license.T();
		String sMaxQuota = Long.toString(nMaxQuota);
		// Only this exact value is shown as Unlimited. Every other maximum, including 0 or -1, is
		// written as its plain decimal, e.g. 500 stays 500.
		if (nMaxQuota == 68718428160L)
		{
			sMaxQuota = "Unlimited";
		}
		
		// Exchange GI
		boolean bEnableMSExchange = license.cd();
		// Each module below reads an enable flag, a quota from license and an available count from
		// info, and derives Used the same way as OBM.
		long nMSExchangeQuota = license.J();
		long nMSExchangeAvailable = info.ID();
		long nMSExchangeUsed = nMSExchangeQuota - nMSExchangeAvailable;

		// Exchange Mail GI
		boolean bEnableExchangeMail = license.kd();
		long nExchangeMailQuota = license.F();
		long nExchangeMailAvailable = info.LD();
		long nExchangeMailUsed = nExchangeMailQuota - nExchangeMailAvailable;

		// MSSQL GI
		boolean bEnableMSSQL = license.id();
		long nMSSQLQuota = license.Q();
		long nMSSQLAvailable = info.VD();
		long nMSSQLUsed = nMSSQLQuota - nMSSQLAvailable;

		// Oracle GI
		boolean bEnableOracle = license.ed();
		long nOracleQuota = license.O();
		long nOracleAvailable = info.BD();
		long nOracleUsed = nOracleQuota - nOracleAvailable;
		
		// MySQL GI
		boolean bEnableMySQL = license.ld();
		
		// Domino GI
		boolean bEnableDomino = license.fd();
		long nDominoQuota = license.M();
		long nDominoAvailable = info.CD();
		long nDominoUsed = nDominoQuota - nDominoAvailable;

		// Notes GI
		boolean bEnableNotes = license.gd();
		long nNotesQuota = license.K();
		long nNotesAvailable = info.ED();
		long nNotesUsed = nNotesQuota - nNotesAvailable;
		
		// InFile Delta GI
		boolean bEnableInFileDelta = license.hd();
		long nInFileDeltaQuota = license.H();
		long nInFileDeltaAvailable = info.FD();
		long nInFileDeltaUsed = nInFileDeltaQuota - nInFileDeltaAvailable;

		// VSS GI
		boolean bEnableVolumeShadow = license.jd();
		long nVolumeShadowQuota = license.G();
		long nVolumeShadowAvailable = info.GD();
		long nVolumeShadowUsed = nVolumeShadowQuota - nVolumeShadowAvailable;

		// Children are appended in a fixed order after the License attributes: OBM, ACB,
		// MSExchange, MSExchangeMail, MSSQL, Oracle, MySQL, LotusDomino, LotusNotes, InFileDelta,
		// VolumeShadowCopy.
		StringBuffer sb = new StringBuffer("");

        sb.append("<License");
        
        // use the OBS product name when license.a() is 0 and that name is set
        if(license.a() == 0 && !"".equals(sObsProductName))
        	sb.append(getAttrib("ProductName", sObsProductName));
        else
        	sb.append(getAttrib("ProductName", sProductName));

        sb.append(getAttrib("ObsVersion", sObsVersion));
        sb.append(getAttrib("ExpiryDate", sExpiryDate));

        sb.append(getAttrib("SupportExpiryDate", sSupportExpiryDate));
        
        sb.append(getAttrib("MaxQuota", sMaxQuota));
        sb.append(">");

        // OBM
        sb.append("<OBM");
        // OBM alone treats -1 as its unlimited marker; the other modules compare against 32767.
        // Used is written in both branches from the raw subtraction. For example, quota 50 with 20
        // available writes Quota 50, Available 20 and Used 30.
        if(nOBMQuota != -1)
        {
        	sb.append(getAttrib("Quota", nOBMQuota));
        	sb.append(getAttrib("Available", nOBMAvailable));
        }
        else
        {
        	sb.append(getAttrib("Quota", "Unlimited"));
        	sb.append(getAttrib("Available", "Unlimited"));
        }
        sb.append(getAttrib("Used", nOBMUsed));
        sb.append("/>");

		// Add next GI - Agent Based Computing (ACB)
		sb.append("<ACB");
    	// A disabled module gets only Enable="false", with no Quota, Available or Used; an enabled
    	// module never writes Enable.
    	if(bEnableACB)
    	{
    		// A quota of 32767 or more prints Quota and Available as Unlimited, yet Used stays
    		// numeric: quota 40000 with 39990 available still writes Used 10.
    		if(nACBClientQuota < 32767)
    		{
    			sb.append(getAttrib("Quota", nACBClientQuota));
    			sb.append(getAttrib("Available", nACBClientAvailable));
    		}
    		else
    		{
    			sb.append(getAttrib("Quota", "Unlimited"));
    			sb.append(getAttrib("Available", "Unlimited"));
    		}
    		sb.append(getAttrib("Used", nACBClientUsed));
    		sb.append(getAttrib("AcbUsedObmUsers", nACBClientUserUsed));
    	}
    	else
    	{
    		sb.append(getAttrib("Enable", "false"));
    	}
    	sb.append("/>");

		// Exchange GI
		sb.append("<MSExchange");
		// MSExchange, MSExchangeMail, MSSQL, Oracle, LotusDomino, LotusNotes, InFileDelta and
		// VolumeShadowCopy all follow the ACB pattern, without its AcbUsedObmUsers attribute.
		if (bEnableMSExchange)
		{
			if (nMSExchangeQuota < 32767)
			{
				sb.append(getAttrib("Quota", nMSExchangeQuota));
				sb.append(getAttrib("Available", nMSExchangeAvailable));
			}
			else
			{
				sb.append(getAttrib("Quota", "Unlimited"));
				sb.append(getAttrib("Available", "Unlimited"));
			}
			sb.append(getAttrib("Used", nMSExchangeUsed));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");

		// Exchange Mail GI
		sb.append("<MSExchangeMail");
		if (bEnableExchangeMail)
		{
			if (nExchangeMailQuota < 32767)
			{
				sb.append(getAttrib("Quota", nExchangeMailQuota));
				sb.append(getAttrib("Available", nExchangeMailAvailable));
			}
			else
			{
				sb.append(getAttrib("Quota", "Unlimited"));
				sb.append(getAttrib("Available", "Unlimited"));
			}
			sb.append(getAttrib("Used", nExchangeMailUsed));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");

		// MSSQL GI
		sb.append("<MSSQL");
		if (bEnableMSSQL)
		{
			if (nMSSQLQuota < 32767)
			{
				sb.append(getAttrib("Quota", nMSSQLQuota));
				sb.append(getAttrib("Available", nMSSQLAvailable));
			}
			else
			{
				sb.append(getAttrib("Quota", "Unlimited"));
				sb.append(getAttrib("Available", "Unlimited"));
			}
			sb.append(getAttrib("Used", nMSSQLUsed));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");

		// Oracle GI
		sb.append("<Oracle");
		if (bEnableOracle)
		{
			if (nOracleQuota < 32767)
			{
				sb.append(getAttrib("Quota", nOracleQuota));
				sb.append(getAttrib("Available", nOracleAvailable));
			}
			else
			{
				sb.append(getAttrib("Quota", "Unlimited"));
				sb.append(getAttrib("Available", "Unlimited"));
			}
			sb.append(getAttrib("Used", nOracleUsed));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");
		
		// MySQL GI, always reported as unlimited
		sb.append("<MySQL");
		// When MySQL is enabled, Quota and Available are the text Unlimited and no Used attribute
		// is written.
		if (bEnableMySQL)
		{
			sb.append(getAttrib("Quota", "Unlimited"));
			sb.append(getAttrib("Available", "Unlimited"));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");

		// Lotus domino GI
		sb.append("<LotusDomino");
		if (bEnableDomino)
		{
			if (nDominoQuota < 32767)
			{
				sb.append(getAttrib("Quota", nDominoQuota));
				sb.append(getAttrib("Available", nDominoAvailable));
			}
			else
			{
				sb.append(getAttrib("Quota", "Unlimited"));
				sb.append(getAttrib("Available", "Unlimited"));
			}
			sb.append(getAttrib("Used", nDominoUsed));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");
		
		// Lotus notes GI
		sb.append("<LotusNotes");
		if (bEnableNotes)
		{
			if (nNotesQuota < 32767)
			{
				sb.append(getAttrib("Quota", nNotesQuota));
				sb.append(getAttrib("Available", nNotesAvailable));
			}
			else
			{
				sb.append(getAttrib("Quota", "Unlimited"));
				sb.append(getAttrib("Available", "Unlimited"));
			}
			sb.append(getAttrib("Used", nNotesUsed));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");

		// In file Delta GI
		sb.append("<InFileDelta");
		if (bEnableInFileDelta)
		{
			if (nInFileDeltaQuota < 32767)
			{
				sb.append(getAttrib("Quota", nInFileDeltaQuota));
				sb.append(getAttrib("Available", nInFileDeltaAvailable));
			}
			else
			{
				sb.append(getAttrib("Quota", "Unlimited"));
				sb.append(getAttrib("Available", "Unlimited"));
			}
			sb.append(getAttrib("Used", nInFileDeltaUsed));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");
		
		// VSS GI
		sb.append("<VolumeShadowCopy");
		
		if(bEnableVolumeShadow)
		{
			if (nVolumeShadowQuota < 32767)
			{
				sb.append(getAttrib("Quota", nVolumeShadowQuota));
				sb.append(getAttrib("Available", nVolumeShadowAvailable));
			}
			else
			{
				sb.append(getAttrib("Quota", "Unlimited"));
				sb.append(getAttrib("Available", "Unlimited"));
			}
			sb.append(getAttrib("Used", nVolumeShadowUsed));
		}
		else
		{
			sb.append(getAttrib("Enable", "false"));
		}
		sb.append("/>");
		
		sb.append("</License>");
		// This is the single write of the finished document; execute closes out afterwards.
		out.write(sb.toString());
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
		throws T
	{
		// The unchecked cast is erased, so t is thrown with its real type even when it is a
		// checked exception. The RuntimeException return type only lets callers write throw
		// sneakyThrow(t); nothing is ever returned.
		throw (T) t;
	}
}
