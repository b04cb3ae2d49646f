<%@ page contentType="text/html; charset=utf-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>Administrator logon</title></head>
<body>
<h3>Administrator logon</h3>
<html:errors/>
<form method="post" action="/obs/system/logon.do">
Login name <input type="text" name="loginName"><br>
Password <input type="password" name="password"><br>
<input type="submit" value="Logon">
</form>
</body>
</html>
