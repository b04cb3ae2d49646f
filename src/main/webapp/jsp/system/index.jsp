<%@ page contentType="text/html; charset=utf-8" %>
<html>
<head><title>Administrator</title></head>
<body>
<h3>Default backup settings</h3>
<ul>
<li><a href="/obs/user/defaultBackupSet.do?client=OBM&amp;category=D&amp;defaultUser=true">OBM default backup set</a></li>
<li><a href="/obs/user/defaultBackupSet.do?client=OBM&amp;category=E&amp;defaultUser=true">OBM enforcement backup set</a></li>
<li><a href="/obs/user/defaultBackupSet.do?client=ACB&amp;category=D&amp;defaultUser=true">ACB default backup set</a></li>
<li><a href="/obs/user/defaultBackupSet.do?client=ACB&amp;category=E&amp;defaultUser=true">ACB enforcement backup set</a></li>
</ul>
</body>
</html>
