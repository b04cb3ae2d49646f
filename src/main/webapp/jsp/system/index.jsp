<%@ page contentType="text/html; charset=utf-8" import="java.net.URLEncoder,com.ixdaria.afc.cpf.FunctionArea,com.ixdaria.afc.cpf.PolicyGroup,com.ixdaria.obs.ObsUser,com.ixdaria.obs.ServerContext" %>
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
<h3>Group policy</h3>
<ul>
<li><a href="/obs/system/groupPolicy/functionArea/listAllFunctionArea.do">Function areas</a></li>
<li><a href="/obs/system/groupPolicy/policyGroup/editGlobalFilter.do?filterMode=normal&amp;filterID=">OBM global filters</a></li>
<li><a href="/obs/system/groupPolicy/policyGroup/editGlobalFilter.do?filterMode=cdp&amp;filterID=">OBM CDP global filters</a></li>
<li><a href="/obs/system/groupPolicy/policyGroup/editAcbGlobalFilter.do?filterID=">ACB global filters</a></li>
<% for (Object o : ServerContext.getPolicyControlManager().getPolicyGroups()) {
	PolicyGroup pg = (PolicyGroup) o;
	String link = "/obs/system/groupPolicy/policyGroup/editFunctionArea.do?id=" + URLEncoder.encode(pg.getId(), "UTF-8") + "&amp;userType="
			+ URLEncoder.encode(pg.getType(), "UTF-8") + "&amp;owner=" + URLEncoder.encode(pg.getRefId(), "UTF-8"); %>
<li>Policy group <%= ObsUser.escape(pg.getName()) %>, function areas:
<a href="<%= link %>&amp;product=OBS&amp;group=<%= URLEncoder.encode(FunctionArea.OBS_GROUPS[0], "UTF-8") %>">OBS</a>
<a href="<%= link %>&amp;product=OBM&amp;group=<%= URLEncoder.encode(FunctionArea.OBM_GROUPS[0], "UTF-8") %>">OBM</a>
<a href="<%= link %>&amp;product=ACB&amp;group=<%= URLEncoder.encode(FunctionArea.ACB_GROUPS[0], "UTF-8") %>">ACB</a></li>
<% } %>
</ul>
</body>
</html>
