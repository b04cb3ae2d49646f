package com.ixdaria.obs.obc;

import com.ixdaria.ani.SystemInfo;
import com.ixdaria.obs.ObsUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * A request of a backup client, a servlet mapped at /<product><version>/<Name>.obc (obm52, obm55,
 * acb55, obm6). The request body carries the values (Param); the query carries ver (the client's
 * version below its folder's, e.g. 7.4 for 5.5.7.4) and os (the client's operating system). The
 * replies are <Reply><CODE/></Reply>, or <Reply><ERROR>message</ERROR></Reply> and
 * <Reply><EXCEPTION>message</EXCEPTION></Reply>; the handlers that send data send their own XML.
 */
public class ObcRequest extends HttpServlet
{
	/** what Util.lockBackupUser returns when the failed logon locked the account */
	public static final int ACCOUNT_DISABLED = 1;

	/** The client's host name as the request names the server: the host the user store is reached by. */
	protected String resolveServerName(HttpServletRequest request, Param param)
	{
		return request.getServerName();
	}

	/** The version folder of a servlet path, e.g. 55 for /obm55/GetFileListRqt.obc. */
	protected String getFolderVersion(String servletPath)
	{
		String folder = servletPath.substring(1, servletPath.indexOf('/', 1));
		return folder.substring(3);
	}

	/** Whether a dotted version (5.5.7.4) is the other one or later, compared number by number. */
	protected boolean checkVersion(String version, String atLeast)
	{
		String[] v = version.split("\\.");
		String[] w = atLeast.split("\\.");
		for (int i = 0; i < Math.max(v.length, w.length); i++)
		{
			long a = i < v.length && v[i].matches("[0-9]+") ? Long.parseLong(v[i]) : 0;
			long b = i < w.length ? Long.parseLong(w[i]) : 0;
			if (a != b)
			{
				return a > b;
			}
		}
		return true;
	}

	/** The name backup sets give the client's operating system: windows, mac, netware, linux (the Unix family), else as given. */
	protected String getOsName(String os)
	{
		return SystemInfo.isWindows(os) ? "windows" : SystemInfo.isMac(os) ? "mac" : SystemInfo.isNetware(os) ? "netware"
				: SystemInfo.isLinuxRelated(os) ? "linux" : os == null ? "" : os;
	}

	protected boolean isAccountDisabled(int errorCode)
	{
		return errorCode == ACCOUNT_DISABLED;
	}

	@SneakyThrows
	protected void writeReply(Writer writer, String reply)
	{
		writer.write(reply);
	}

	private void writeCode(Writer writer, String code)
	{
		writeReply(writer, "<Reply><" + code + "/></Reply>");
	}

	protected void writeSuccess(Writer writer)
	{
		writeCode(writer, "SUCCESS");
	}

	protected void writeUserNotFound(Writer writer)
	{
		writeCode(writer, "NO_SUCH_USER");
	}

	protected void writeLoginFailed(Writer writer)
	{
		writeCode(writer, "LOGIN_FAILED");
	}

	protected void writeAccountDisabled(Writer writer)
	{
		writeCode(writer, "ACCOUNT_DISABLED");
	}

	protected void writeAccountSuspended(Writer writer)
	{
		writeCode(writer, "ACCOUNT_SUSPENDED");
	}

	/** the user's service is blocked */
	protected void writeServiceBlocked(Writer writer)
	{
		writeCode(writer, "SERVICE_BLOCKED");
	}

	/** the server serves no client */
	protected void writeServerBlocked(Writer writer)
	{
		writeCode(writer, "SERVER_BLOCKED");
	}

	protected void writeAccessDenied(Writer writer)
	{
		writeCode(writer, "ACCESS_DENIED");
	}

	protected void writeNoFile(Writer writer)
	{
		writeCode(writer, "NO_FILE");
	}

	/** The error reply older clients get: the message. */
	protected void writeError(Writer writer, Exception e)
	{
		writeError(writer, message(e));
	}

	protected void writeError(Writer writer, String message)
	{
		writeReply(writer, "<Reply><ERROR>" + ObsUser.escape(message) + "</ERROR></Reply>");
	}

	/** The reply to a failure the client did not cause. */
	protected void writeException(Writer writer, Exception e)
	{
		writeReply(writer, "<Reply><EXCEPTION>" + ObsUser.escape(message(e)) + "</EXCEPTION></Reply>");
	}

	/** The error reply of a request that got no writer yet, as plain UTF-8 text. */
	protected void writeErrorResponse(HttpServletResponse response, Throwable e)
	{
		writeErrorResponse(response, message(e));
	}

	@SneakyThrows
	protected void writeErrorResponse(HttpServletResponse response, String message)
	{
		Writer writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");
		writeError(writer, message);
		writer.flush();
	}

	/** Sends what is written so far. */
	@SneakyThrows
	protected void finishWriting(Writer writer)
	{
		writer.flush();
	}

	private static String message(Throwable e)
	{
		return e.getMessage() == null ? e.getClass().getName() : e.getMessage();
	}

	/**
	 * The values of a request body: NAME=value pairs joined by &, each URL-encoded in UTF-8 (as an
	 * HTML form posts them): LOGIN_NAME, PASSWORD, SESSION_ID, ACTION, OWNER, BACKUP_SET (a backup
	 * set's id), BACKUP_JOB, FULL_PATH, FILE_TYPE, LINK_NAME, USER_PROFILE (a profile's XML),
	 * CALCULATE_USAGE (Y/N), ID.
	 */
	public static class Param
	{
		private final Map<String, String> values = new HashMap<String, String>();

		/** Reads the body; an empty one has no values. */
		public void parse(InputStream in) throws IOException
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				body.write(buffer, 0, n);
			}
			for (String pair : body.toString("UTF-8").split("&"))
			{
				int i = pair.indexOf('=');
				values.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}

		/** the value, null when the body has none */
		public String getValue(String name)
		{
			return values.get(name);
		}

		private String get(String name)
		{
			return values.containsKey(name) ? values.get(name) : "";
		}

		public String getLoginName()
		{
			return get("LOGIN_NAME");
		}

		public String getPassword()
		{
			return get("PASSWORD");
		}

		public String getSessionId()
		{
			return get("SESSION_ID");
		}

		public String getAction()
		{
			return get("ACTION");
		}

		public String getOwner()
		{
			return get("OWNER");
		}

		public String getBackupSet()
		{
			return get("BACKUP_SET");
		}

		public String getBackupJob()
		{
			return get("BACKUP_JOB");
		}

		public String getFullPath()
		{
			return get("FULL_PATH");
		}

		public String getFileType()
		{
			return get("FILE_TYPE");
		}

		public String getLinkName()
		{
			return get("LINK_NAME");
		}

		public String getUserProfile()
		{
			return get("USER_PROFILE");
		}

		/** whether the user's storage usage is to be counted again */
		public boolean isCalculateUsage()
		{
			return "Y".equals(get("CALCULATE_USAGE"));
		}
	}

	/** The outcome of a request; the handlers reply through the write methods. */
	public static class Result
	{
	}
}
