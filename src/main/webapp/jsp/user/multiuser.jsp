<%@ page contentType="text/html; charset=utf-8" %>
<html>
<head><title>Another user</title></head>
<body>
<p>The page belongs to another backup user than the one logged on in this browser.
<a href="/obs/jsp/user/logon.jsp" target="_top">Log on again</a>.</p>
</body>
</html>
