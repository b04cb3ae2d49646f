<%@ page contentType="text/html; charset=utf-8" import="java.net.URLEncoder,java.util.*,org.apache.commons.beanutils.PropertyUtils,com.ixdaria.obs.ObsUser,com.ixdaria.obs.www.user.bean.*" %>
<%!
	static String h(Object text)
	{
		return ObsUser.escape(String.valueOf(text));
	}

	static String u(String text) throws java.io.UnsupportedEncodingException
	{
		return URLEncoder.encode(text, "UTF-8");
	}

	/** A table of the beans' values, a row each; with a remove URL, a link to it ending in the bean's key. */
	static String table(List beans, String remove, String key) throws Exception
	{
		StringBuilder html = new StringBuilder("<table border=\"1\">");
		for (Object bean : beans)
		{
			html.append("<tr>");
			Map values = new TreeMap(PropertyUtils.describe(bean));
			for (Object o : values.entrySet())
			{
				Map.Entry value = (Map.Entry) o;
				if (value.getValue() instanceof String || value.getValue() instanceof Number || value.getValue() instanceof Boolean
						|| value.getValue() instanceof List && !((List) value.getValue()).isEmpty() && ((List) value.getValue()).get(0) instanceof String)
				{
					html.append("<td>").append(value.getKey()).append(": ").append(h(value.getValue())).append("</td>");
				}
			}
			if (remove != null)
			{
				html.append("<td><a href=\"").append(h(remove + u(String.valueOf(values.get(key))))).append("\">Remove</a></td>");
			}
			html.append("</tr>");
		}
		return html.append("</table>").toString();
	}
%>
<%
	// The backup-set editor: the values of the form that EditBackupSet filled, and the changes the
	// Add and Remove actions make. The ACB form sends the changes to the ACB actions where there are.
	EditBackupSetForm f = (EditBackupSetForm) request.getAttribute("editBackupSetForm");
	boolean acb = f instanceof EditAcbBackupSetForm;
	String id = f.getBackupSetID();
	String q = "&username=" + u(f.getUserName()) + "&backupSetID=" + u(id);
	String hidden = "<input type=\"hidden\" name=\"backupSetID\" value=\"" + h(id) + "\"><input type=\"hidden\" name=\"userName\" value=\""
			+ h(f.getUserName()) + "\">";
%>
<html>
<head><title>Backup set</title></head>
<body>
<h3>Backup sets</h3>
<% for (Object o : f.getBackupSetList()) { SelectOptionBean option = (SelectOptionBean) o; %>
<a href="/obs/user/<%= acb ? "editAcbBackupSet" : "editBackupSet" %>.do?backupSetID=<%= u(option.getValue()) %>"><%= h(option.getLabel()) %></a>
<% } %>
<% if (f.getBackupSetList().isEmpty()) { %><p>No backup set.</p></body></html><% return; } %>
<h3><%= h(f.getBackupSetName()) %></h3>
<form method="post" action="/obs/user/removeBackupSet.do"><%= hidden %>
<input type="hidden" name="isDefaultBSet" value="<%= f.getIsDefaultBSet() %>"><input type="submit" value="Remove backup set"></form>
<h4>Settings</h4>
<%= table(Arrays.asList(f), null, null) %>
<%= table(Arrays.asList(f.getExtraLocalBackup(), f.getIntegrityCheck(), f.getArchive(), f.getFastBackup(), f.getRetention()), null, null) %>
<h4>Selected sources</h4>
<%= table(f.getSelectedSrcs(), "/obs/user/removeAcbSelectSrc.do?bsID=" + u(id) + q + "&src=", "src") %>
<% if (!acb) { %>
<form method="post" action="/obs/user/addSelectSrc.do"><%= hidden %><input type="text" name="newSelectedSrc.src"><input type="submit" value="Add"></form>
<% } %>
<h4>Deselected sources</h4>
<%= table(f.getDeselectedSrcs(), "/obs/user/" + (acb ? "removeAcbDeselectSrc" : "removeDeselectSrc") + ".do?bsID=" + u(id) + q + "&src=", "src") %>
<h4>CDP selected sources</h4>
<%= table(f.getCdpSelectedSrcs(), "/obs/user/removeCdpSelectSrc.do?bsID=" + u(id) + q + "&src=", "src") %>
<h4>Schedules</h4>
<% for (List schedules : Arrays.asList(f.getDaySchedules(), f.getWeekSchedules(), f.getMonthSchedules(), f.getCustomSchedules())) { %>
<%= table(schedules, "/obs/user/removeAcbSchedule.do?bSetID=" + u(id) + q + "&schID=", "id") %>
<% } %>
<h4>Filters</h4>
<%= table(f.getFilters(), "/obs/user/" + (acb ? "removeAcbFilter" : "removeFilter") + ".do?bSetID=" + u(id) + q + "&filID=", "id") %>
<h4>CDP filters</h4>
<%= table(f.getCdpFilters(), "/obs/user/removeCdpFilter.do?bSetID=" + u(id) + q + "&filID=", "id") %>
<h4>Pre-backup commands</h4>
<%= table(f.getPreCmds(), null, null) %>
<h4>Post-backup commands</h4>
<%= table(f.getPostCmds(), "/obs/user/removePostCmd.do?bsID=" + u(id) + q + "&cmdID=", "id") %>
<h4>Allowed IP addresses</h4>
<%= table(f.getAllowedIPs(), "/obs/user/removeAllowedIP.do?bsID=" + u(id) + q + "&aipID=", "id") %>
<h4>Shares</h4>
<%= table(f.getSharings(), null, null) %>
<form method="post" action="/obs/user/addShare.do"><%= hidden %>Directory <input type="text" name="newSharing.directory">
Your password <input type="password" name="newSharing.password"><input type="submit" value="Share"></form>
</body>
</html>
