<%@ page contentType="text/html; charset=utf-8" %>
<html>
<head><title>No access</title></head>
<body>
<p>You may not use this function.</p>
</body>
</html>
