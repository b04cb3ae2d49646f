<%@ page contentType="text/html; charset=utf-8" import="com.ixdaria.afc.cpf.FunctionArea" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<bean:define id="product" name="editFunctionAreaForm" property="product" type="java.lang.String"/>
<bean:define id="rawGroup" name="editFunctionAreaForm" property="rawGroup" type="java.lang.String"/>
<html>
<head><title>Function areas of a policy group</title></head>
<body>
<h3>Policy group <bean:write name="editFunctionAreaForm" property="policyName"/>: <bean:write name="product"/> function areas</h3>
<html:form action="/system/groupPolicy/policyGroup/editFunctionArea" method="get">
<input type="hidden" name="id" value="<bean:write name="editFunctionAreaForm" property="policyId"/>">
<html:hidden property="product"/><html:hidden property="userType"/><html:hidden property="owner"/>
Group <select name="group">
<% for (String group : "OBM".equals(product) ? FunctionArea.OBM_GROUPS : "ACB".equals(product) ? FunctionArea.ACB_GROUPS : FunctionArea.OBS_GROUPS) { %>
<option<%= group.equals(rawGroup) ? " selected" : "" %>><%= group %></option>
<% } %>
</select> <html:submit value="Show"/>
</html:form>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Selected</th><th>Read (shown/enabled)</th><th>Write</th><th>Execute</th><th>Delete</th></tr>
<logic:iterate id="area" name="editFunctionAreaForm" property="functionAreas">
<tr><td><bean:write name="area" property="id"/></td><td><bean:write name="area" property="name"/></td><td><bean:write name="area" property="selected"/></td>
<td><bean:write name="area" property="showRead"/>/<bean:write name="area" property="enableRead"/></td><td><bean:write name="area" property="showWrite"/>/<bean:write name="area" property="enableWrite"/></td>
<td><bean:write name="area" property="showExecute"/>/<bean:write name="area" property="enableExecute"/></td><td><bean:write name="area" property="showDelete"/>/<bean:write name="area" property="enableDelete"/></td></tr>
</logic:iterate>
</table>
</body>
</html>
