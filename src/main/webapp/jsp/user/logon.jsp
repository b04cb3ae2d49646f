<%@ page contentType="text/html; charset=utf-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>Backup user logon</title></head>
<body>
<h3>Backup user logon</h3>
<html:errors/>
<form method="post" action="/obs/user/logon.do" target="_top">
Login name <input type="text" name="loginName"><br>
Password <input type="password" name="password"><br>
<input type="submit" value="Logon">
</form>
<p>Client installers: <a href="/obs/download/obm-win.exe">obm-win.exe</a> <a href="/obs/download/acb-win.exe">acb-win.exe</a></p>
</body>
</html>
