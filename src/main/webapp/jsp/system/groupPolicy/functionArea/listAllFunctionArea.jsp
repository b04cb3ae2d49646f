<%@ page contentType="text/html; charset=utf-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Function areas</title></head>
<body>
<h3>Function areas</h3>
<html:form action="/system/groupPolicy/functionArea/listAllFunctionArea" method="get">
Product <html:select property="product"><html:option value="OBS">OBS</html:option><html:option value="OBM">OBM</html:option><html:option value="ACB">ACB</html:option></html:select>
<input type="hidden" name="changeProduct" value="true"><html:submit value="Change product"/>
</html:form>
<html:form action="/system/groupPolicy/functionArea/listAllFunctionArea" method="get">
<html:hidden property="product"/>
Group <html:select property="group"><html:optionsCollection property="groupList" value="rawName" label="rawName"/></html:select>
<html:submit value="Show"/>
</html:form>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Description</th><th>Shown</th><th>Permission</th><th>Default</th></tr>
<logic:iterate id="area" name="listAllFunctionAreaForm" property="functionAreas">
<tr><td><bean:write name="area" property="id"/></td><td><bean:write name="area" property="name"/></td><td><bean:write name="area" property="description"/></td><td><bean:write name="area" property="visible"/></td><td><bean:write name="area" property="value"/></td><td><bean:write name="area" property="defaultValue"/></td></tr>
</logic:iterate>
</table>
</body>
</html>
