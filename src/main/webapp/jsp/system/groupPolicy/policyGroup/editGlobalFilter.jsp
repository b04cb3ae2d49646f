<%@ page contentType="text/html; charset=utf-8" import="org.apache.struts.Globals,org.apache.struts.action.ActionMapping" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- The OBM (normal or CDP) and the ACB global filter pages: the form is editGlobalFilterForm in both. --%>
<html>
<head><title>Global filters</title></head>
<body>
<h3>Global filters</h3>
<logic:equal name="editGlobalFilterForm" property="noFilter" value="true"><p>No global filter.</p></logic:equal>
<logic:notEqual name="editGlobalFilterForm" property="noFilter" value="true">
<html:form action="<%= ((ActionMapping) request.getAttribute(Globals.MAPPING_KEY)).getPath() %>" method="get">
<html:hidden property="filterMode"/>
Filter <html:select property="filterID"><html:optionsCollection property="globalFilterList" value="id" label="name"/></html:select>
<html:submit value="Show"/>
</html:form>
<table border="1">
<tr><th>ID</th><td><bean:write name="editGlobalFilterForm" property="id"/></td></tr>
<tr><th>Name</th><td><bean:write name="editGlobalFilterForm" property="name"/></td></tr>
<tr><th>Platform</th><td><bean:write name="editGlobalFilterForm" property="filterOS"/></td></tr>
<tr><th>Owner</th><td><bean:write name="editGlobalFilterForm" property="owner"/></td></tr>
<tr><th>Backup set</th><td><bean:write name="editGlobalFilterForm" property="backupSetId"/> <bean:write name="editGlobalFilterForm" property="backupSetType"/></td></tr>
<tr><th>Top directory</th><td><bean:write name="editGlobalFilterForm" property="topDir"/></td></tr>
<tr><th>Type</th><td><bean:write name="editGlobalFilterForm" property="type"/></td></tr>
<tr><th>Include</th><td><bean:write name="editGlobalFilterForm" property="include"/></td></tr>
<tr><th>Only</th><td><bean:write name="editGlobalFilterForm" property="only"/></td></tr>
<tr><th>Apply to folders</th><td><bean:write name="editGlobalFilterForm" property="apply2Dir"/></td></tr>
<tr><th>Apply to files</th><td><bean:write name="editGlobalFilterForm" property="apply2File"/></td></tr>
<tr><th>Patterns</th><td><logic:iterate id="pattern" name="editGlobalFilterForm" property="patterns"><bean:write name="pattern" property="pattern"/><br></logic:iterate></td></tr>
</table>
</logic:notEqual>
</body>
</html>
