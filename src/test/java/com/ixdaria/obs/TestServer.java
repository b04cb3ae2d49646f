package com.ixdaria.obs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The test harness: the real web application (src/main/webapp and the compiled classes) in an
 * embedded Jetty on 127.0.0.1 and a free port, with a fresh system home in a temp folder, started
 * once per test run and called over HTTP.
 */
public final class TestServer
{
	public static final File HOME;
	private static Server server;
	private static int port;

	static
	{
		try
		{
			HOME = Files.createTempDirectory("obs-home").toFile();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		System.setProperty("obs.home", HOME.getPath());
	}

	public static synchronized void start() throws Exception
	{
		if (server != null)
		{
			return;
		}
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// JSP support: the JSP initializer runs through the annotation configuration, and the tag
		// libraries are found in the Struts jar on the class path.
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = new WebAppContext("src/main/webapp", "/obs");
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Sets attributes (name, value pairs) of obs.xml's server section, then restarts the web application, which reads obs.xml again. */
	public static synchronized void restart(String... serverAttributes) throws Exception
	{
		start();
		File obsXml = new File(HOME, "conf/obs.xml");
		String conf = new String(Files.readAllBytes(obsXml.toPath()), "UTF-8");
		for (int i = 0; i + 1 < serverAttributes.length; i += 2)
		{
			conf = conf.replaceFirst(" " + serverAttributes[i] + "=\"[^\"]*\"", " " + serverAttributes[i] + "=\"" + serverAttributes[i + 1] + "\"");
		}
		Files.write(obsXml.toPath(), conf.getBytes("UTF-8"));
		server.stop();
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Sends a request to /obs + path, the parameters form-encoded as name, value pairs. */
	public static Reply call(String path, String... params) throws Exception
	{
		start();
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2)
		{
			form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/obs" + path).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (params.length > 0)
		{
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null)
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				body.write(buffer, 0, n);
			}
			in.close();
		}
		return new Reply(status, body.toByteArray(), connection);
	}

	/** Calls the XML API action /api/<name>.do as the system administrator; returns the reply's text. */
	public static String api(String name, String... params) throws Exception
	{
		String[] all = new String[params.length + 4];
		all[0] = "SysUser";
		all[1] = "system";
		all[2] = "SysPwd";
		all[3] = "system";
		System.arraycopy(params, 0, all, 4, params.length);
		return call("/api/" + name + ".do", all).text();
	}

	/** POSTs the body as text/xml to /obs + path, which carries the parameters; returns the reply's text. */
	public static String post(String path, String body) throws Exception
	{
		start();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/obs" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		for (int b; (b = in.read()) != -1;)
		{
			reply.write(b);
		}
		in.close();
		return reply.toString("UTF-8");
	}

	/**
	 * Posts a backup client's request to /obs + path (which carries ver, os): the body the values
	 * (name, value pairs) form-encoded; returns the reply's text, unpacked when it is gzip.
	 */
	public static String obc(String path, String... values) throws Exception
	{
		start();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < values.length; i += 2)
		{
			body.append(body.length() == 0 ? "" : "&").append(values[i]).append('=').append(URLEncoder.encode(values[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/obs" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = new BufferedInputStream(connection.getInputStream());
		in.mark(2);
		boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
		in.reset();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		InputStream data = gzip ? new GZIPInputStream(in) : in;
		for (int b; (b = data.read()) != -1;)
		{
			reply.write(b);
		}
		data.close();
		return reply.toString("UTF-8");
	}

	/**
	 * Adds a line, the fields tab-separated, to a file of the user's home, as a backup job leaves its
	 * log, report and storage statistics behind (README, "Backup job logs, reports and storage statistics").
	 */
	public static void addLine(String login, String path, Object... fields) throws IOException
	{
		String line = Arrays.stream(fields).map(String::valueOf).collect(Collectors.joining("\t")) + "\n";
		Files.write(new File(HOME, "users/" + login + "/" + path).toPath(), line.getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/**
	 * Makes the call while the test holds the user's lock, and interrupts the request that waits for
	 * it, so that the request's lock call returns false; returns what the call returned.
	 */
	public static <T> T whileLocked(String login, Callable<T> call) throws Exception
	{
		start();
		UserLockManager locks = ServerContext.getUserLockManager();
		locks.lock(login, "test", "", "");
		try
		{
			FutureTask<T> task = new FutureTask<T>(call);
			new Thread(task).start();
			while (!task.isDone())
			{
				for (Thread t : Thread.getAllStackTraces().keySet())
				{
					if (t.getState() == Thread.State.WAITING && Arrays.stream(t.getStackTrace()).anyMatch(
							e -> e.getClassName().equals(UserLockManager.class.getName()) && e.getMethodName().equals("lock")))
					{
						t.interrupt();
					}
				}
				Thread.sleep(20);
			}
			return task.get();
		}
		finally
		{
			locks.unlock(login, "test", "", "");
		}
	}

	public static final class Reply
	{
		public final int status;
		public final byte[] bytes;
		private final HttpURLConnection connection;

		Reply(int status, byte[] bytes, HttpURLConnection connection)
		{
			this.status = status;
			this.bytes = bytes;
			this.connection = connection;
		}

		public String header(String name)
		{
			return connection.getHeaderField(name);
		}

		public String text() throws IOException
		{
			return new String(bytes, "UTF-8");
		}
	}
}
