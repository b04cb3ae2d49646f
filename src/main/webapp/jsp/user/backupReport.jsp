<%@ page contentType="text/html; charset=utf-8" import="java.net.URLEncoder,com.ixdaria.obs.ObsUser,com.ixdaria.obs.www.user.bean.ShowBackupReportForm" %>
<%!
	static String h(Object text)
	{
		return ObsUser.escape(String.valueOf(text));
	}

	static String u(String text) throws java.io.UnsupportedEncodingException
	{
		return URLEncoder.encode(text, "UTF-8");
	}

	/** A link to the page with the query, its label bold when chosen. */
	static String link(String query, String label, boolean chosen)
	{
		return "<a href=\"/obs/user/showBackupReport.do?" + h(query) + "\">" + (chosen ? "<b>" + h(label) + "</b>" : h(label)) + "</a> ";
	}
%>
<%
	// The backup report that ShowBackupReport filled: the user's backup sets, the chosen set's days
	// with jobs and the chosen day's jobs, each a link that chooses it, then the chosen job.
	ShowBackupReportForm f = (ShowBackupReportForm) pageContext.findAttribute("showBackupReportForm");
	String set = "backupSetID=" + u(String.valueOf(f.getBackupSetID()));
	String day = set + "&backupJobYearMonthDay=" + u(String.valueOf(f.getBackupJobYearMonthDay()));
%>
<html>
<head><title>Backup report</title></head>
<body>
<h3>Backup report</h3>
<p>Backup sets:
<% for (Object o : f.getBackupSetList()) { ShowBackupReportForm.BackupSetListBean s = (ShowBackupReportForm.BackupSetListBean) o; %>
<%= link("backupSetID=" + u(s.getId()) + "&updateBackupSet=true", s.getName(), s.getId().equals(f.getBackupSetID())) %>
<% } %></p>
<p>Days:
<% for (Object o : f.getBackupJobListYearMonthDay()) { ShowBackupReportForm.BackupJobListBeanYearMonthDay d = (ShowBackupReportForm.BackupJobListBeanYearMonthDay) o; %>
<%= link(set + "&backupJobYearMonthDay=" + u(d.getId()) + "&updateYearMonthDay=true", d.getLabel(), d.getId().equals(f.getBackupJobYearMonthDay())) %>
<% } %></p>
<p>Jobs:
<% for (Object o : f.getBackupJobListHourMinuteSecond()) { ShowBackupReportForm.BackupJobListBeanHourMinuteSecond t = (ShowBackupReportForm.BackupJobListBeanHourMinuteSecond) o; %>
<%= link(day + "&backupJobHourMinuteSecond=" + u(t.getId()), t.getLabel(), t.getId().equals(f.getBackupJobHourMinuteSecond())) %>
<% } %></p>
<% if (f.getStartTime() != null && f.getBackupJob() != null && f.getBackupJob().length() > 0) { %>
<table border="1">
<tr><td>Backup job</td><td><%= h(f.getBackupJob()) %><%= f.isCdp() ? " (CDP" + (f.isCdpRunning() ? ", running)" : ")") : "" %></td></tr>
<tr><td>Status</td><td><%= h(f.getStatus()) %></td></tr>
<tr><td>Start time</td><td><%= h(f.getStartTime()) %></td></tr>
<tr><td>End time</td><td><%= h(f.getEndTime()) %></td></tr>
<tr><td>New files</td><td><%= f.getNewFileCount() %></td><td><%= h(f.getNewFileSize()) %></td></tr>
<tr><td>Updated files</td><td><%= f.getUpdateFileCount() %></td><td><%= h(f.getUpdateFileSize()) %></td></tr>
<tr><td>Updated permissions</td><td><%= f.getUpdatePmtFileCount() %></td><td><%= h(f.getUpdatePmtFileSize()) %></td></tr>
<tr><td>Moved files</td><td><%= f.getMoveFileCount() %></td><td><%= h(f.getMoveFileSize()) %></td></tr>
<tr><td>Deleted files</td><td><%= f.getDeleteFileCount() %></td><td><%= h(f.getDeleteFileSize()) %></td></tr>
<tr><td>Copied files</td><td><%= f.getCopyFileCount() %></td><td><%= h(f.getCopyFileSize()) %></td></tr>
</table>
<h4>Storage</h4>
<table border="1">
<tr><td>Backup data</td><td><%= h(f.getBackupDataSize()) %></td><td><%= h(f.getBackupDataUncompressed()) %> uncompressed</td></tr>
<tr><td>Retained data</td><td><%= h(f.getRetainDataSize()) %></td><td><%= h(f.getRetainDataUncompressed()) %> uncompressed</td></tr>
<tr><td>Quota</td><td><%= h(f.getBackupQuota()) %></td><td><%= h(f.getRemainQuota()) %> left</td></tr>
<tr><td>Total upload</td><td><%= h(f.getTotalUploadSize()) %></td></tr>
</table>
<% } else { %><p>No backup job.</p><% } %>
<p>Logs are kept <%= f.getLogKeepingDays() %> days.</p>
</body>
</html>
