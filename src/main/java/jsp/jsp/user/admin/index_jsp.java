/*
 * Builds the frameset page for the user admin area. It reads the session's user and asks which
 * function areas that user may read. It then picks a content key, either from the encoded
 * "content" request parameter or from the first readable area in an order set by the client type,
 * and maps that key to a URL. After setting the locale, it writes a three-frame page: the top
 * frame receives the key and the middle frame loads the mapped URL. The title comes from a pooled
 * Struts message tag; the pool is created in _jspInit and released in _jspDestroy.
 */
package jsp.jsp.user.admin;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.Codec;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.FunctionAreaList;
import com.ixdaria.obs.www.Resource;
import com.ixdaria.obs.www.Util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class index_jsp extends HttpJspBase implements JspSourceDependent {
	/**
	 * Paths reported to the container as sources this page depends on, each stored with the value
	 * -1.
	 */
	private static Map<String, Long> dependants = new HashMap<String, Long>(4);

	static {
		dependants.put("/WEB-INF/tlds/struts-bean.tld", Long.valueOf(-1L));
		dependants.put("/WEB-INF/tlds/struts-html.tld", Long.valueOf(-1L));
		dependants.put("/WEB-INF/tlds/struts-logic.tld", Long.valueOf(-1L));
		dependants.put("/jsp/metaInfo.jsp", Long.valueOf(-1L));
	}

	public Map<String, Long> getDependants() {
		return dependants;
	}

	/**
	 * One pool per servlet instance, shared by all requests; writeTitle borrows a handler from it
	 * and hands it back after use.
	 */
	private org.apache.jasper.runtime.TagHandlerPool tagHandlerPool;

	public void _jspInit() {
		// Created once from the servlet config, so writeTitle can only run after init has filled
		// this field.
		tagHandlerPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
	}

	public void _jspDestroy() {
		tagHandlerPool.release();
	}

	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
		JspFactory _jspxFactory = null;
		Object page = null;
		Object config = null;
		Object application = null;
		HttpSession session = null;
		Object exception = null;
		index_jsp _jspx_page = this;
		JspWriter out = null;
		PageContext pageContext = null;
		try {
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html; charset=utf-8");
			// Arguments are: no error page URL, a session is needed, an 8192-byte buffer, and
			// autoflush on.
			pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			out.write("  \r\n");
			out.write("  \r\n");
			out.write("  \r\n");
			out.write("  \r\n");
			out.write("     ");
			out.write(" \r\n");
			out.write("   \r\n");
			out.write(" \r\n");
			out.write(" \r\n");
			out.write(" \r\n");
			out.write(" \r\n");
			out.write("  \r\n\r\n ");
			out.write("\r\n");
			out.write("\r\n ");
			out.write(" \r\n ");

			// Asks browsers and proxies not to cache the frameset, so the permission-based content
			// is worked out again on each request.
			response.addHeader("Pragma", "No-cache");
			response.addHeader("Cache-Control", "no-cache");
			response.addHeader("Expires", "1");
		
			out.write(" \r\n\r\n ");
			out.write(" \r\n ");

			//-- Menu sequence --
			final int PROFILE = 0;
			// Row indexes into URL_LIST; PROFILE (0) is also used below as the column index, which
			// selects the key column, while column 1 holds the URL.
			final int BACKUP_SET = 1;
			final int BACKUP_FILE = 2;
			final int CDDVD = 3;
			final int BACKUP_REPORT = 4;
			final int USER_STORAGE = 5;
			final int USER_LOG = 6;
			
			String content = "";
			String strURL = "";
			boolean blnMainFrame = false;

			final String PROFILE_NAME = "userProfile";
			final String BACKUP_SET_NAME = "backupSet";
			final String BACKUP_FILE_NAME = "backupFile";
			final String CDDVD_NAME = "cdDvd";
			final String BACKUP_REPORT_NAME = "backupReport";
			final String USER_STORAGE_NAME = "storageUse";
			final String USER_LOG_NAME = "userLog";
			
			// Each row pairs a content key with its target URL, in the same order as the index
			// constants above; only the cdDvd row holds a relative path.
			final String[][] URL_LIST = {{PROFILE_NAME, "/obs/user/editUserProfile.do"},
							 {BACKUP_SET_NAME, "/obs/user/editBackupSet.do"},
							 {BACKUP_FILE_NAME, "/obs/user/showBackupFile.do"},
							 {CDDVD_NAME, "cdDvd.jsp"},
							 {BACKUP_REPORT_NAME, "/obs/user/showBackupReport.do"},
							 {USER_STORAGE_NAME, "/obs/user/showUserStorageStat.do"},
							 {USER_LOG_NAME, "/obs/user/showUserLog.do"}};

			// user checking
			ObsUser user = null;
			if (session!=null){
				user = (ObsUser)session.getAttribute("user");
			}

			//calculate the function areas of this user
			boolean canViewUserProfile = true;
			boolean canViewBackupSet = true;
			boolean canViewBackupFile = true;
			boolean canViewBackupReport = true;
			boolean canViewStorageUse = true;
			boolean canViewUserLog = true;
			if (user != null)
			{				
				FunctionAreaList functionAreaList = null;
				User tmpUser = null;
				functionAreaList = ServerContext.getFunctionAreaList();
				// Looks up the policy user by login name, then asks for "read" access on one area
				// code per flag.
				tmpUser = ServerContext.getPolicyControlManager().getUser(user.getLoginName(), false);
				canViewUserProfile = Util.canAccess(request, tmpUser, "OBS-UUP-10001", "read");
				canViewBackupSet = Util.canAccess(request, tmpUser, "OBS-BS-10001", "read");
				canViewBackupFile = Util.canAccess(request, tmpUser, "OBS-FE-10001", "read");
				canViewBackupReport = Util.canAccess(request, tmpUser, "OBS-UR-10001", "read");
				canViewStorageUse = Util.canAccess(request, tmpUser, "OBS-US-10001", "read");
				canViewUserLog = Util.canAccess(request, tmpUser, "OBS-UL-10001", "read");
			}

			// The parameter is decoded with Codec and read as UTF-8; when it is absent, content
			// stays null and the defaults below choose it.
			if ((content=request.getParameter("content"))!=null)
				content = new String(Codec.decode(request.getParameter("content")), "UTF-8");
			
			if (content == null){
				if (user != null) {
					// For "acb" the search starts at backup files, skipping profile and backup
					// set; for "obm" all six areas are tried in menu order, e.g. no profile access
					// but backup-set access gives "backupSet"; cdDvd is never a default.
					if ("acb".equalsIgnoreCase(user.getClientType())) {
						//Use the first function area the user can view, if none leave it as ""
						if (canViewBackupFile){
							content = URL_LIST[BACKUP_FILE][PROFILE];
						}else if (canViewBackupReport){
							content = URL_LIST[BACKUP_REPORT][PROFILE];
						}else if (canViewStorageUse){
							content = URL_LIST[USER_STORAGE][PROFILE];
						}else if (canViewUserLog) {
							content = URL_LIST[USER_LOG][PROFILE];
						}else{
							content = "";
						}
					}else if ("obm".equalsIgnoreCase(user.getClientType())) {
						if (canViewUserProfile) {
							content = URL_LIST[PROFILE][PROFILE];
						}else if (canViewBackupSet){
							content = URL_LIST[BACKUP_SET][PROFILE];
						}else if (canViewBackupFile){
							content = URL_LIST[BACKUP_FILE][PROFILE];
						}else if (canViewBackupReport){
							content = URL_LIST[BACKUP_REPORT][PROFILE];
						}else if (canViewStorageUse){
							content = URL_LIST[USER_STORAGE][PROFILE];
						}else if (canViewUserLog) {
							content = URL_LIST[USER_LOG][PROFILE];
						}else{
							content = "";
						}
					}
				}else{
					content = "";
				}
			}

			// The profile URL is the fallback unless content is empty; the loop swaps in the URL
			// of a matching key, so an unknown key such as "foo" opens
			// "/obs/user/editUserProfile.do", while "" matches no row and stays "".
			strURL = URL_LIST[PROFILE][1];
			if ("".equals(content))
				strURL = "";
	
			for (int i = 0; i < URL_LIST.length; i++) {
				if (content.equals(URL_LIST[i][0])) {
					strURL = URL_LIST[i][1];
					break;
				}
			}
		
			// Sets the locale from the "locale" parameter before any resource messages are read
			// for the title, meta tags and script name.
			Resource.setLocale(request, response, request.getParameter("locale"));
		
			out.write(" \r\n");
			out.write(" \r\n <html> \r\n <head> \r\n <title>");
			// Stops at once when the message tag asks to skip the page; the finally block still
			// releases the page context.
			if (writeTitle(pageContext)) return;
			out.write("</title> \r\n ");
			out.write(" \r\n");
			out.write(" \r\n");
			out.write("\r\n");
			out.write("\r\n\r\n");
			out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> \r\n<meta http-equiv=\"Content-Language\" content=\"en-us\"> \r\n");
			out.write("\r\n<meta name=\"copyright\" content=\"");
			out.print(Resource.getMessage(request, "GLOBAL.CompanyName.Full"));
			out.write(',');
			out.write(' ');
			out.print(Resource.getMessage(request, "GLOBAL.CompanyURL"));
			out.write("\">\r\n");
			out.write("\r\n");
			out.write(" \r\n ");
			out.write(" \r\n");
			out.write("<link rel=stylesheet type=\"text/css\" href=\"/obs/www/getCSS.do\">\r\n<script language=\"JavaScript\" src=\"/obs/jsp/lib/resource");
			// Picks a locale-specific script, named resource_ followed by the locale name and .js.
			out.print( "_" + Resource.getLocaleName(request) );
			out.write(".js\"></script>\r\n<script language=\"JavaScript\" src=\"/obs/jsp/lib/common.js\"></script> \r\n </head> \r\n <frameset rows=\"46,*,40\" frameborder=\"no\" framespacing=\"0\"> \r\n <frame scrolling=\"no\" src=\"/obs/jsp/user/admin/menu.jsp?content=");
			// URL-encodes the key so the menu frame gets back the same content value, e.g.
			// "backupFile" passes through unchanged.
			out.print(java.net.URLEncoder.encode(content, "UTF-8"));
			out.write("\" marginheight=\"0\" noresize>\r\n <frame scrolling=\"auto\" src=\"");
			out.print(strURL);
			out.write("\" noresize> \r\n <frame scrolling=\"no\" src=\"/obs/jsp/user/common/copyright.jsp\" marginheight=\"0\" noresize> \r\n </frameset> \r\n </html> \r\n");
		} catch (Throwable t) {
			// A SkipPageException ends the page quietly; any other throwable clears output that is
			// still buffered and goes to the page context's error handling.
			if (!(t instanceof SkipPageException)) {
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (pageContext != null)
					pageContext.handlePageException(t);
			}
		} finally {
			// Runs on every path, including the early return after writeTitle.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}

	/**
	 * Borrows a MessageTag from the pool, sets its key and runs its start and end steps. It
	 * returns true when doEndTag asks to skip the page, and in that case the handler is not handed
	 * back; otherwise it is reused and false is returned.
	 */
	private boolean writeTitle(PageContext pageContext) throws javax.servlet.jsp.JspException {
		PageContext temp = pageContext;
		JspWriter out = pageContext.getOut();
		org.apache.struts.taglib.bean.MessageTag bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) tagHandlerPool
				.get(org.apache.struts.taglib.bean.MessageTag.class);
		bean_message_0.setPageContext(pageContext);
		// The tag has no enclosing tag, so its parent is null.
		bean_message_0.setParent(null);
		bean_message_0.setKey("GLOBAL.ProductName.UserTitle");
		bean_message_0.doStartTag();
		if (bean_message_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		tagHandlerPool.reuse(bean_message_0);
		return false;
	}
}
