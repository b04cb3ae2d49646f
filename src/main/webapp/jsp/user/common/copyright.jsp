<%@ page contentType="text/html; charset=utf-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<body>
<p>Copyright &copy; <bean:message key="GLOBAL.CompanyName.Full"/></p>
</body>
</html>
