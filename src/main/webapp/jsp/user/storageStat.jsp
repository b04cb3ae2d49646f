<%@ page contentType="text/html; charset=utf-8" import="com.ixdaria.obs.ObsUser,com.ixdaria.obs.www.user.bean.ShowUserStorageStatForm" %>
<%!
	/** A row of a day's or the average storage: sizes, raw bytes and numbers of files. */
	static String row(ShowUserStorageStatForm.StorageStatBean s)
	{
		return "<tr><td>" + ObsUser.escape(s.getDate()) + "</td><td>" + s.getDataSize() + " (" + s.getRawDataSize() + ")</td><td>" + s.getDataNo()
				+ "</td><td>" + s.getRetainSize() + " (" + s.getRawRetainSize() + ")</td><td>" + s.getRetainNo() + "</td><td>" + s.getUploadSize()
				+ " (" + s.getRawUploadSize() + ")</td><td>" + s.getUploadNo() + "</td><td>" + s.getTotalStorageSize() + " ("
				+ s.getRawTotalStorageSize() + ")</td><td>" + s.getTotalStorageNo() + "</td></tr>";
	}
%>
<%
	// The storage statistics that ShowUserStorageStat filled: the month's days and their average.
	ShowUserStorageStatForm f = (ShowUserStorageStatForm) request.getAttribute("showUserStorageStatForm");
%>
<html>
<head><title>Storage statistics</title></head>
<body>
<h3>Storage statistics</h3>
<form method="post" action="/obs/user/showUserStorageStat.do">Month (yyyy-MM):
<input type="text" name="yearMonth" value="<%= ObsUser.escape(String.valueOf(f.getYearMonth())) %>"><input type="submit" value="Show"></form>
<% if (f.getAverageStorage() == null) { %><p>No statistics.</p><% } else { %>
<table border="1">
<tr><th>Day</th><th>Backup data</th><th>Files</th><th>Retained data</th><th>Files</th><th>Upload</th><th>Files</th><th>Total storage</th><th>Files</th></tr>
<% for (Object o : f.getStats()) { %><%= row((ShowUserStorageStatForm.StorageStatBean) o) %>
<% } %><tr><th colspan="9">Average of the month</th></tr><%= row(f.getAverageStorage()) %>
</table>
<% } %>
</body>
</html>
