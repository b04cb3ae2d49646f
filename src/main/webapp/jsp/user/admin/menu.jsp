<%@ page contentType="text/html; charset=utf-8" import="com.ixdaria.afc.cpf.User,com.ixdaria.obs.Codec,com.ixdaria.obs.ObsUser,com.ixdaria.obs.ServerContext,com.ixdaria.obs.www.Util" %>
<%
	// The frame page's menu: a link to each page of the frame page that the user may see, by the
	// function areas the frame page checks; ACB users have no profile or backup-set pages.
	ObsUser user = (ObsUser) session.getAttribute("user");
	String[][] items = {{"userProfile", "OBS-UUP-10001", "User Profile"}, {"backupSet", "OBS-BS-10001", "Backup Set"},
			{"backupFile", "OBS-FE-10001", "File Explorer"}, {"backupReport", "OBS-UR-10001", "Backup Report"},
			{"storageUse", "OBS-US-10001", "Storage Statistics"}};
%>
<html>
<body>
<% if (user == null) { %>
<a href="/obs/jsp/user/logon.jsp" target="_top">Logon</a>
<% } else {
	User policy = ServerContext.getPolicyControlManager().getUser(user.getLoginName(), false);
	out.print(ObsUser.escape(user.getLoginName()) + ":");
	for (int i = "ACB".equalsIgnoreCase(user.getClientType()) ? 2 : 0; i < items.length; i++)
	{
		if (Util.canAccess(request, policy, items[i][1], "read"))
		{
			String label = items[i][0].equals(request.getParameter("content")) ? "<b>" + items[i][2] + "</b>" : items[i][2];
			out.print(" <a href=\"/obs/jsp/user/admin/index.jsp?content=" + Codec.encode(items[i][0].getBytes("UTF-8")) + "\" target=\"_top\">" + label + "</a>");
		}
	}
} %>
</body>
</html>
