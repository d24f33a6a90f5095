<%@ include file="/init.jsp" %>

<%@ page import="java.util.List" %>
<%@ page import="web.amfscp.claim.history.dto.ClaimDetailDto" %>

<%
List<ClaimDetailDto> list = (List<ClaimDetailDto>)request.getAttribute("list");
String statusDescription = (String)request.getAttribute("statusDescription");
%>

<h3><liferay-ui:message key="claim-status" /></h3>
<p><%= (statusDescription != null) ? statusDescription : "" %></p>

<table class="claim-history-table">
	<thead>
		<tr>
			<th><liferay-ui:message key="reference-no" /></th>
			<th><liferay-ui:message key="remarks" /></th>
		</tr>
	</thead>
	<tbody>
		<% if (list != null) for (ClaimDetailDto detail : list) { %>
			<tr>
				<td><%= detail.getAssessmentDetailReffNo() %></td>
				<td><%= detail.getAssessmentDetailRemarks() %></td>
			</tr>
		<% } %>
	</tbody>
</table>

<a href='<%= request.getAttribute("backUrl") %>'><liferay-ui:message key="back" /></a>
