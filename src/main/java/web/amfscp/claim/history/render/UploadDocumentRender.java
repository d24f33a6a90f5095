/*
 * Renders the upload-document page for one claim. It reads policyNo, claimNo and appFlag from the
 * request, checks through DashBoardHistoryUtil that the policy belongs to the signed-in user, and
 * looks up the insured person's name from the policy-insured-details API. It also builds a back
 * link to the claim-history page, then hands all of these to /upload-doc.jsp as request
 * attributes. Any exception, including a failed ownership check, is only logged and the JSP is
 * still returned, so attributes set before the failure are present and later ones are missing.
 */
package web.amfscp.claim.history.render;

import api.impl.amfscp.EIPImplApiUtil;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import web.amfscp.dashboard.history.util.DashBoardHistoryUtil;

@Component(
		immediate = true,
		property = { 
				"javax.portlet.name=web_amfscp_claim_history_ClaimHistoryPortlet",
				"mvc.command.name=uploadDocRender"
		},
		service = MVCRenderCommand.class
	)
public class UploadDocumentRender implements MVCRenderCommand{

	private Log log = LogFactoryUtil.getLog(this.getClass());
	
	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		try {
			log.info("=========== Upload Document Render Start ===========");
			
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			
			String policyNo = ParamUtil.getString(renderRequest, "policyNo");
			String claimNo = ParamUtil.getString(renderRequest, "claimNo");
			String appFlag = ParamUtil.getString(renderRequest, "appFlag");
			
			log.info("policyNo : "+policyNo);
			log.info("claimNo : "+claimNo);
			log.info("appFlag : "+appFlag);
			// The PortletException thrown here is caught by the catch below, so a foreign policy
			// number still ends at the JSP, but with none of the attributes set.
			if(!DashBoardHistoryUtil.isUserPolicy(renderRequest, policyNo)) throw new PortletException("Not a policy of the user : "+policyNo);
			
			JSONObject response = EIPImplApiUtil.getPolicyInsuredDetails(policyNo);
			// Only a Body status of "1" leads to reading the name; any other status leaves
			// insuredName unset while the remaining attributes are still filled.
			if(response.getJSONObject("Body").getString("status").equals("1")) {
				JSONObject insured = response.getJSONObject("Body").getJSONObject("IcAx_AXAAsiaCustomer_Type");
				
				JSONArray listInsured = insured.getJSONArray("hasPolicyAccount");
				if(listInsured.length() > 0) {
					// Only the first policy account, its first risk entry and that entry's first
					// person are used; an empty inner array throws and is caught below.
					JSONArray listInsDetail = listInsured.getJSONObject(0).getJSONArray("hasDetailsOfRisksIn");
					
					JSONArray listPerson = listInsDetail.getJSONObject(0).getJSONArray("hasPersonalDetailsIn");
					
					String firstName = listPerson.getJSONObject(0).getString("firstNM").trim();
					String middleName = listPerson.getJSONObject(0).getString("middleNM").trim();
					String lastName = listPerson.getJSONObject(0).getString("lastNM").trim();
					
					StringBuilder fullName = new StringBuilder(firstName);
					// Middle and last parts are added only when non-blank and not the literal text
					// "null", e.g. first "Ann", middle "null", last "Lee" gives "Ann Lee".
					if(!middleName.equals("") && !middleName.equals("null"))
						fullName.append(" "+middleName);
					
					if(!lastName.equals("") && !lastName.equals("null"))
						fullName.append(" "+lastName);
					
					renderRequest.setAttribute("insuredName", fullName.toString());
				}
				
			}
			
			String redirect = "/claim-history";
			
			StringBuilder backUrl = new StringBuilder();
			// Concatenates the private-group path prefix, the site's friendly URL and
			// "/claim-history", e.g. "/group" + "/guest" + "/claim-history" gives
			// "/group/guest/claim-history".
			backUrl.append(themeDisplay.getPathFriendlyURLPrivateGroup());
			backUrl.append(themeDisplay.getSiteGroup().getFriendlyURL());
			backUrl.append(redirect);
			
			
			renderRequest.setAttribute("policyNo", policyNo);
			renderRequest.setAttribute("claimNo", claimNo);
			renderRequest.setAttribute("appFlag", appFlag);
			// The attribute holds the StringBuilder itself, not a String.
			renderRequest.setAttribute("backUrl", backUrl);
			log.info("=========== Upload Document Render End ===========");
		}catch(Exception e) {
			log.error("Error While Rendering Upload Document Page : "+e.getLocalizedMessage());
		}
		return "/upload-doc.jsp";
	}

}
