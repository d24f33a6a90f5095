<%@ include file="/init.jsp" %>

<%@ page import="java.util.List" %>
<%@ page import="svc.amfscp.loyalty.dto.PolicyDto" %>
<%@ page import="web.amfscp.claim.history.constants.ClaimHistoryConstants" %>

<%
List<PolicyDto> listPolicy = (List<PolicyDto>)request.getAttribute("listPolicy");
String detailURL = themeDisplay.getPathFriendlyURLPrivateGroup() + themeDisplay.getSiteGroup().getFriendlyURL() + "/claim-history-detail";
%>

<liferay-ui:success key="success-upload" message="success-upload" />
<liferay-ui:error key="failed-upload" message="failed-upload" />

<portlet:resourceURL id="claimHistoryLoadResource" var="loadURL" />
<portlet:resourceURL id="claimHistoryResource" var="filterURL" />
<portlet:renderURL var="uploadURL">
	<portlet:param name="mvcRenderCommandName" value="uploadDocRender" />
</portlet:renderURL>

<aui:form name="filter">
	<aui:select label="policy" name="policyNo">
		<aui:option label="all" value="" />
		<% if (listPolicy != null) for (PolicyDto policy : listPolicy) { %>
			<aui:option label="<%= policy.getPolicyNumber() %>" selected='<%= policy.getPolicyNumber().equals(request.getAttribute("policyNo")) %>' value="<%= policy.getPolicyNumber() %>" />
		<% } %>
	</aui:select>
	<aui:select label="status" name="claimStatus">
		<aui:option label="all" value="" />
		<% for (String status : new String[] {ClaimHistoryConstants.APPROVED, ClaimHistoryConstants.PENDING, ClaimHistoryConstants.REJECT}) { %>
			<aui:option label="<%= status %>" selected='<%= status.equals(request.getAttribute("claimStatus")) %>' value="<%= status %>" />
		<% } %>
	</aui:select>
	<aui:input label="from-date" name="fromDate" placeholder="MM/dd/yyyy" value='<%= request.getAttribute("fromDate") %>' />
	<aui:input label="to-date" name="toDate" placeholder="MM/dd/yyyy" value='<%= request.getAttribute("toDate") %>' />
</aui:form>

<table class="claim-history-table">
	<thead>
		<tr>
			<th><liferay-ui:message key="claim-no" /></th>
			<th><liferay-ui:message key="policy-no" /></th>
			<th><liferay-ui:message key="submission-date" /></th>
			<th><liferay-ui:message key="status" /></th>
			<th></th>
		</tr>
	</thead>
	<tbody id="<portlet:namespace />claims"></tbody>
</table>
<p class="hide" id="<portlet:namespace />noClaims"><liferay-ui:message key="no-claims" /></p>

<aui:script>
	var ns = '<portlet:namespace />';
	var form = document.getElementById(ns + 'filter');
	var names = ['policyNo', 'claimStatus', 'fromDate', 'toDate'];

	function loadClaims(url) {
		var body = new FormData();
		var filter = '';
		names.forEach(function(name) {
			var value = form[ns + name].value;
			body.append(ns + name, value);
			filter += '&' + (name == 'policyNo' ? 'policyFlag' : name) + '=' + encodeURIComponent(value);
		});
		Liferay.Util.fetch(url, {body: body, method: 'POST'}).then(function(response) {
			return response.json();
		}).then(function(output) {
			var rows = output.data.map(function(claim) {
				var claimParams = 'policyNo=' + claim.policyNo + '&claimNo=' + claim.claimNo;
				return '<tr><td>' + claim.claimNo + '</td><td>' + claim.policyNo + '</td><td>' + claim.subDate + '</td><td>' + claim.statusGeneral +
					'</td><td><a href="<%= detailURL %>?' + claimParams + '&redirect=/claim-history' + filter + '"><liferay-ui:message key="detail" /></a> ' +
					'<a href="<%= uploadURL %>&' + ns + claimParams.replace('&', '&' + ns) + '&' + ns + 'appFlag=' + claim.appFlag + '"><liferay-ui:message key="upload-document" /></a></td></tr>';
			});
			document.getElementById(ns + 'claims').innerHTML = rows.join('');
			document.getElementById(ns + 'noClaims').classList.toggle('hide', rows.length > 0);
		});
	}

	loadClaims('<%= loadURL %>');
	form.addEventListener('change', function() {
		loadClaims('<%= filterURL %>');
	});
</aui:script>
