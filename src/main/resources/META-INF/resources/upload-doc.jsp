<%@ include file="/init.jsp" %>

<portlet:actionURL name="submitDocAction" var="submitURL" />

<dl class="claim-upload">
	<dt><liferay-ui:message key="policy-no" /></dt><dd><%= request.getAttribute("policyNo") %></dd>
	<dt><liferay-ui:message key="claim-no" /></dt><dd><%= request.getAttribute("claimNo") %></dd>
	<dt><liferay-ui:message key="insured-name" /></dt><dd><%= request.getAttribute("insuredName") %></dd>
</dl>

<aui:form action="<%= submitURL %>" enctype="multipart/form-data" method="post" name="uploadForm">
	<aui:input name="policyNo" type="hidden" value='<%= request.getAttribute("policyNo") %>' />
	<aui:input name="claimNo" type="hidden" value='<%= request.getAttribute("claimNo") %>' />
	<aui:input name="insuredName" type="hidden" value='<%= request.getAttribute("insuredName") %>' />
	<aui:input name="appFlag" type="hidden" value='<%= request.getAttribute("appFlag") %>' />
	<aui:input name="redirect" type="hidden" value='<%= String.valueOf(request.getAttribute("backUrl")) %>' />

	<% for (int i = 1; i <= 3; i++) { %>
		<div class="claim-upload-row">
			<aui:input accept=".jpg,.jpeg,.pdf" label="document" name='<%= "docOpt_" + i %>' type="file" />
			<aui:input label="description" name='<%= "description_" + i %>' />
		</div>
	<% } %>

	<aui:button type="submit" value="submit" />
</aui:form>

<a href='<%= request.getAttribute("backUrl") %>'><liferay-ui:message key="back" /></a>

<aui:script>
	var ns = '<portlet:namespace />';
	var form = document.getElementById(ns + 'uploadForm');

	form.addEventListener('submit', function() {
		for (var i = 1; i <= 3; i++) {
			if (form[ns + 'docOpt_' + i].files.length) {
				var counter = document.createElement('input');
				counter.name = ns + 'counter';
				counter.type = 'hidden';
				counter.value = i;
				form.appendChild(counter);
			}
		}
	});
</aui:script>
