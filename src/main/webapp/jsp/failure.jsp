<%@ page contentType="text/html; charset=utf-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title>Failure</title></head>
<body>
<p>The request failed.</p>
<html:errors/>
</body>
</html>
