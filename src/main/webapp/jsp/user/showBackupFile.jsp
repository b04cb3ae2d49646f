<%@ page contentType="text/html; charset=utf-8" import="java.net.URLEncoder,java.util.Date,com.ixdaria.afc.bfs.BackupFileSearcher,com.ixdaria.afc.util.FileUtil,com.ixdaria.obs.ObsUser,com.ixdaria.obs.www.user.bean.ShowBackupFileForm" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%!
	static String h(Object text)
	{
		return ObsUser.escape(String.valueOf(text));
	}

	static String u(String text) throws java.io.UnsupportedEncodingException
	{
		return URLEncoder.encode(text, "UTF-8");
	}

	static String box(String list, int i)
	{
		return "<input type=\"checkbox\" name=\"" + list + "[" + i + "].selected\">";
	}

	/** a link to the explorer with the parameter set; the chosen value in bold */
	static String link(String name, String value, String label, boolean chosen) throws java.io.UnsupportedEncodingException
	{
		return "<a href=\"/obs/user/showBackupFile.do?" + name + "=" + u(value) + "\">" + (chosen ? "<b>" + h(label) + "</b>" : h(label)) + "</a> ";
	}
%>
<%
	// The file explorer: the form that ShowBackupFile filled. Without a chosen set, the backup sets;
	// with one, the folder shown in the chosen view, its folders and files with check boxes for
	// DeleteFile and, in the job view, UndeleteFile, and a search.
	ShowBackupFileForm f = (ShowBackupFileForm) session.getAttribute("showBackupFileForm");
	int view = f.getView();
%>
<html>
<head><title>File explorer</title></head>
<body>
<h3>File explorer</h3>
<html:errors/>
<% if (f.getError() != null) { %><p><%= h(f.getError()) %></p><% } %>
<% if (f.getBackupSetID().length() == 0) { %>
<form method="post" action="/obs/user/deleteFile.do"><input type="hidden" name="backupSetID" value="">
<% for (int i = 0; i < f.getBackupSets().length; i++) { ShowBackupFileForm.BackupSetBean set = (ShowBackupFileForm.BackupSetBean) f.getBackupSets()[i]; %>
<%= box("backupSets", i) %> <a href="/obs/user/showBackupFile.do?path=&amp;backupSetID=<%= u(set.getId()) %>"><%= h(set.getName()) %></a><br>
<% } %>
<input type="submit" value="Delete">
</form>
</body>
</html>
<% return; } %>
<p><%= link("backupSetID", "", "Backup sets", false) %> View: <%= link("view", "1", "Point in time", view == 1) %><%= link("view", "2", "All files", view == 2) %><%= link("view", "3", "Backup job", view == 3) %></p>
<% if (view == 1) { %>
<p>Point in time: <%= link("pointInTimeJob", "Current", "Current", "Current".equals(f.getPointInTimeJob())) %>
<% for (Object job : f.getBackupJobs()) { %><%= link("pointInTimeJob", (String) job, (String) job, job.equals(f.getPointInTimeJob())) %><% } %></p>
<% } else if (view == 3) { %>
<p>Backup job: <% for (Object job : f.getBackupJobs()) { %><%= link("backupJob", (String) job, (String) job, job.equals(f.getBackupJob())) %><% } %>
<% if (f.getBackupJob().length() > 0) { %><a href="/obs/user/deleteFile.do?BJobID=<%= u(f.getBackupJob()) %>">Delete backup job <%= h(f.getBackupJob()) %></a><% } %></p>
<% } %>
<p>Folder: <%= h(f.getPath()) %> <% if (f.getPath().length() > 0) { String up = FileUtil.getParent(f.getPath()); %><%= link("path", up == null ? "" : up, "Up", false) %><% } %></p>
<form method="post" action="/obs/user/deleteFile.do"><input type="hidden" name="backupJob" value="<%= h(f.getBackupJob()) %>">
<table border="1">
<% for (int i = 0; i < f.getDirs().length; i++) { ShowBackupFileForm.DirBean dir = (ShowBackupFileForm.DirBean) f.getDirs()[i]; %>
<tr><td><%= box("dirs", i) %></td><td><%= link("path", dir.getFullPath(), dir.getName(), false) %></td><td>folder</td></tr>
<% } %>
<% for (int i = 0; i < f.getFiles().length; i++) { ShowBackupFileForm.FileBean file = (ShowBackupFileForm.FileBean) f.getFiles()[i]; %>
<tr><td><%= box("files", i) %></td><td><%= h(file.getName()) %></td><td><%= file.getRawSize() %> bytes</td><td><%= new Date(file.getDateLastModified()) %></td>
<td><%= h(file.getBackupByJob()) %></td><td><%= h(file.getInBackupJob()) %></td><td><%= file.isDeleted() ? "deleted" : "" %></td></tr>
<% } %>
</table>
<% if (!f.getSearchDirDisplayList().isEmpty() || !f.getSearchFileDisplayList().isEmpty()) { %>
<h4>Found</h4>
<% for (int i = 0; i < f.getSearchDirDisplayList().size(); i++) { BackupFileSearcher.SearchDirBean dir = (BackupFileSearcher.SearchDirBean) f.getSearchDirDisplayList().get(i); %>
<%= box("searchDirDisplayList", i) %> <%= h(dir.getFullPath()) %> (folder)<br>
<% } %>
<% for (int i = 0; i < f.getSearchFileDisplayList().size(); i++) { BackupFileSearcher.SearchFileBean file = (BackupFileSearcher.SearchFileBean) f.getSearchFileDisplayList().get(i); %>
<%= box("searchFileDisplayList", i) %> <%= h(file.getFullPath()) %> <%= file.getRawSize() %> bytes <%= h(file.getBackupByJob()) %><br>
<% } %>
<% } %>
<input type="submit" value="Delete">
<% if (view == 3) { %><input type="submit" value="Undelete" formaction="/obs/user/undeleteFile.do"><% } %>
</form>
<% if (view != 3) { %>
<form method="post" action="/obs/user/showBackupFile.do">Search <input type="text" name="search" value="<%= h(f.getSearch()) %>"><input type="submit" value="Search"></form>
<% } %>
</body>
</html>
