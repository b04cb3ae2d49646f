<%@ page contentType="text/html; charset=utf-8" import="com.ixdaria.obs.Codec,com.ixdaria.obs.ObsUser,com.ixdaria.obs.ServerContext,com.ixdaria.obs.Contact" %>
<%
	// The logged-on user's profile as the store holds it, with its contacts.
	ObsUser user = (ObsUser) session.getAttribute("user");
	if (user == null)
	{
%><jsp:forward page="/jsp/user/logon.jsp"/><%
	}
	user = ServerContext.getBackupSetManager().getUser(user.getLoginName(), true);
	String username = Codec.encode(user.getLoginName().getBytes("UTF-8"));
%>
<html>
<head><title>User profile</title></head>
<body>
<h3>User profile</h3>
<p>Login name: <%= ObsUser.escape(user.getLoginName()) %><br>Alias: <%= ObsUser.escape(user.getAlias()) %></p>
<h4>Contacts</h4>
<table>
<% for (int i = 0; i < user.getContacts().size(); i++) { Contact contact = (Contact) user.getContacts().get(i); %>
<tr><td><%= ObsUser.escape(contact.getName()) %></td><td><%= ObsUser.escape(contact.getEmail()) %></td>
<td><a href="/obs/user/removeContact.do?id=<%= i %>&amp;username=<%= username %>">Remove</a></td></tr>
<% } %>
</table>
</body>
</html>
