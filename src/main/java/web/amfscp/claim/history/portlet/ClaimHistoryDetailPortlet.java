/*
 * Renders the detail page for one claim, after checking that the policy in the URL belongs to the
 * signed-in user. For RLS policies it asks the assessment API for notes and keeps only those that
 * match this claim. It also rebuilds a back link that carries the list page's filters. From the
 * stored claim it fills in a localized status text with the approval date. Every step writes
 * request attributes for detail.jsp, and the view is rendered even after an error, using whatever
 * attributes were set before it.
 */
package web.amfscp.claim.history.portlet;

import api.impl.amfscp.EIPImplApiUtil;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

import svc.amfs.parameter.maintenance.model.ParameterMaintenance;
import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceGroupLocalServiceUtil;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceLocalServiceUtil;
import svc.amfscp.claim.model.Claim;
import svc.amfscp.claim.service.ClaimLocalServiceUtil;

import web.amfscp.claim.history.constants.ClaimHistoryPortletKeys;
import web.amfscp.claim.history.dto.ClaimDetailDto;
import web.amfscp.dashboard.history.util.DashBoardHistoryUtil;

@Component(
	    immediate = true,
	    property = {"com.liferay.portlet.display-category=" +ClaimHistoryPortletKeys.CATEGORY,
	            "com.liferay.portlet.header-portlet-css=/css/main.css",
	            "com.liferay.portlet.instanceable=true",
	            "javax.portlet.display-name=" + ClaimHistoryPortletKeys.DISPLAY_NAME_DETAIL,
	            "javax.portlet.init-param.template-path=/",
	            "javax.portlet.init-param.view-template=/detail.jsp",
	            "javax.portlet.name=" + ClaimHistoryPortletKeys.CLAIMHISTORY_DETAIL,
	            "javax.portlet.resource-bundle=content.Language",
	            "javax.portlet.security-role-ref=power-user,user",
	            "javax.portlet.version=3.0"
	    },
	    service = Portlet.class
	)
public class ClaimHistoryDetailPortlet extends MVCPortlet{

	private static Log log = LogFactoryUtil.getLog(ClaimHistoryDetailPortlet.class);

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {

		try {
			log.info("ClaimHistoryDetailPortlet Start .....");
			ThemeDisplay themeDisplay = (ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			// Parameters are read from the original servlet request, so plain query parameters on
			// the page URL are visible here and need no portlet namespace.
			HttpServletRequest request = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(renderRequest));
			
			String policyNo = request.getParameter("policyNo");
			String claimNo = request.getParameter("claimNo");
			String redirect = request.getParameter("redirect");
			
			String policyFlag = request.getParameter("policyFlag");
			String claimStatus = request.getParameter("claimStatus");
			String fromDate = request.getParameter("fromDate");
			String toDate = request.getParameter("toDate");
			
			
			log.info("policyNo : "+policyNo);
			log.info("claimNo : "+claimNo);
			// Computed once and used for both the assessment list and the status description, so
			// another user's policy gets neither.
			boolean userPolicy = DashBoardHistoryUtil.isUserPolicy(renderRequest, policyNo);
			
			if(Validator.isNotNull(policyNo) && Validator.isNotNull(claimNo) && userPolicy) {
				
				String appID = EIPImplApiUtil.getAppId(policyNo);
				
				List<ClaimDetailDto> list = new ArrayList<>();
				//call api assessment detail here
				if(appID.equals("RLS")) {
					JSONObject response = EIPImplApiUtil.getAssNoteSummaryDetail(policyNo, claimNo,"CLM");
					if(response.getJSONObject("Body").getString("status").equals("1")) {
						
						JSONArray policy = response.getJSONObject("Body").getJSONObject("AgSa_InsurancePolicy_Type").getJSONArray("hasPolicyAssessmentDetailsIn");
						for(int i=0; i<policy.length(); i++) {
							String assmtDesc = policy.getJSONObject(i).getString("assmtRemark").trim();
							String assmtNo = policy.getJSONObject(i).getString("assmtRefNo").trim();
							String assmtTypeCd  = policy.getJSONObject(i).getString("assmtTypeCd").trim();
							String assmtStatus  = policy.getJSONObject(i).getString("assmtStatus").trim();
							
							// A blank reference becomes 0 so the numeric parse below cannot fail
							// on it.
							if(Validator.isNull(assmtNo)) assmtNo = "0";
							// The comparison is numeric, so leading zeros are ignored: claimNo
							// 00123 matches reference 123. A non-numeric value throws, which ends
							// the try block and leaves the back link and status attributes unset.
							boolean compare = Integer.valueOf(assmtNo).equals(Integer.valueOf(claimNo));
							boolean isStatus = assmtStatus.equals("");
							
							// A detail is kept only if its type code does not start with S, its
							// reference matches the claim number and its status is empty.
							if(!assmtTypeCd.startsWith("S")) {
								if(compare && isStatus) {
									list.add(new ClaimDetailDto(assmtNo, assmtDesc));
								}	
							}
						}
					}
				}

				renderRequest.setAttribute("list", list);
			}
			
			// The back link is the private group path, then the site's friendly URL, then the
			// redirect parameter.
			StringBuilder editUrl= new StringBuilder();
			editUrl.append(themeDisplay.getPathFriendlyURLPrivateGroup());
			editUrl.append(themeDisplay.getSiteGroup().getFriendlyURL());
			editUrl.append(redirect);
			
			String backUrl = editUrl.toString();
			String urlNext = "";
			// The list page's policy filter comes in as policyFlag but goes back out as policyNo,
			// so it lands in the parameter ClaimHistoryPortlet reads.
			if(Validator.isNotNull(policyFlag)) urlNext+="&policyNo="+policyFlag;
			if(Validator.isNotNull(claimStatus)) urlNext+="&claimStatus="+claimStatus;
			if(Validator.isNotNull(fromDate)) urlNext+="&fromDate="+fromDate;
			if(Validator.isNotNull(toDate)) urlNext+="&toDate="+toDate;
			
			// substring(1) removes the leading ampersand. With only policyFlag P1 and fromDate X
			// set, the link ends in ?policyNo=P1&fromDate=X; with none set, no query string is
			// added.
			if(urlNext.length()>0) backUrl = backUrl.concat("?").concat(urlNext.substring(1));
			
			renderRequest.setAttribute("backUrl", backUrl);
			
			// This lookup runs even when ownership failed, but its result is used only when
			// userPolicy is true.
			Claim claim = ClaimLocalServiceUtil.findByPolicyAndClaimNo(policyNo, claimNo);
			
			if(claim!=null && userPolicy) {
				String appId = EIPImplApiUtil.getAppId(claim.getPolicyNo()).toUpperCase();
				// The status texts come from the group SUMMARY_CLAIM_STATUS_ followed by the
				// upper-cased app ID. Within it, the code is the app ID, an underscore and the
				// claim's second status. For example, RLS with status2 A gives RLS_A.
				ParameterMaintenanceGroup pg = ParameterMaintenanceGroupLocalServiceUtil.findByCode("SUMMARY_CLAIM_STATUS_"+appId);
				
				if(pg!=null) {
					
					String paramCode = appId.concat("_").concat(claim.getStatus2());
					
					ParameterMaintenance pm = ParameterMaintenanceLocalServiceUtil.findByCode(pg.getPrimaryKey(), pg.getGroupId(), paramCode);
					
					if(pm!=null) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
						
						String statusDescription = pm.getParamName(themeDisplay.getLocale());
						
						// Both placeholder spellings are replaced with the approval date in dd MMM
						// yyyy form. The localized name comes from the theme's locale.
						statusDescription = statusDescription.replace("[DD-MM-YYYY]", sdf.format(claim.getApprovalDate()));
						statusDescription = statusDescription.replace("[DD-MM-YYY]", sdf.format(claim.getApprovalDate()));
						
						renderRequest.setAttribute("statusDescription", statusDescription);
					}
				}
			}
			
			log.info("ClaimHistoryDetailPortlet End .....");
		}catch (Exception e) {
			log.error("Error While Rendering ClaimHistoryDetailPortlet : "+e.getMessage());
		}

		super.render(renderRequest, renderResponse);
	}

}
