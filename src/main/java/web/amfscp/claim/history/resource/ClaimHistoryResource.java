/*
 * Filters the claim list already held in the portlet session under "listClaim" (filled by
 * ClaimHistoryLoadResource) without calling any back-end service. It applies the same optional
 * policy-number, general-status and inclusive submission-date filters, then writes an object with
 * "status" and "data". When the session has no list or the list is empty, status is false and data
 * is an empty array. Exceptions are only logged.
 */
package web.amfscp.claim.history.resource;

import api.common.amfscp.util.DateUtil;
import api.common.amfscp.util.GsonUtil;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.claim.dto.ClaimHistoryDto;

@Component(
	property = { 
			"javax.portlet.name=web_amfscp_claim_history_ClaimHistoryPortlet",
			"mvc.command.name=claimHistoryResource" 
			},
	service = MVCResourceCommand.class
)
public class ClaimHistoryResource implements MVCResourceCommand {

	private Log log = LogFactoryUtil.getLog(this.getClass());
	
	SimpleDateFormat fmtDate = new SimpleDateFormat("dd MMM yyyy");
	SimpleDateFormat fmtSort = new SimpleDateFormat("yyyyMMdd");
	
	@Override
	public boolean serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws PortletException {
		try {
			log.info("ClaimHistoryResource start .....");
			
			String policyNo = ParamUtil.getString(resourceRequest, "policyNo");
			String claimStatus = ParamUtil.getString(resourceRequest, "claimStatus");
			
			SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
			// With a null default, a blank or unparsable date becomes null and simply drops that
			// bound, unlike the load resource, where a malformed date aborts the request.
			Date fromDate = ParamUtil.getDate(resourceRequest, "fromDate", fmt, null);
			Date toDate = ParamUtil.getDate(resourceRequest, "toDate", fmt, null);
			
			log.info("policyNo : "+policyNo);
			log.info("claimStatus : "+claimStatus);
			log.info("fromDate : "+fromDate);
			log.info("toDate : "+toDate);
			
			JSONArray jsonArray = JSONFactoryUtil.createJSONArray();
			JSONObject output = JSONFactoryUtil.createJSONObject();
			
			PortletSession portletSession = resourceRequest.getPortletSession();
			
			@SuppressWarnings("unchecked")
			List<ClaimHistoryDto> listClaim = (List<ClaimHistoryDto>) portletSession.getAttribute("listClaim");
			
			// The list is null when no load has run in this session and empty when the load found
			// no claims; both give status false, whereas the load resource reports true with empty
			// data.
			if(null != listClaim && !listClaim.isEmpty()) {
				// Each filter builds a new list, so the list held in the session is never narrowed
				// and later requests start again from every loaded claim.
				if(Validator.isNotNull(policyNo)) {
					listClaim = listClaim.stream()
							.filter(temp -> temp.getPolicyNo().equals(policyNo))
							.collect(Collectors.toList());
				}
				
				if(Validator.isNotNull(claimStatus)) {
					listClaim = listClaim.stream()
							.filter(temp -> temp.getStatusGeneral().equals(claimStatus))
							.collect(Collectors.toList());
				}
				
				// For Date objects Validator.isNotNull is a plain non-null check, so each bound is
				// used exactly when it parsed.
				if(Validator.isNotNull(fromDate) || Validator.isNotNull(toDate)) {
					listClaim = listClaim.stream().filter(temp -> {
						// Inclusive on both ends: a claim submitted exactly at the start or end
						// boundary is kept.
						if(Validator.isNotNull(fromDate) && Validator.isNotNull(toDate)) {
							Calendar calStart = DateUtil.setDate(fromDate);
							Calendar calEnd = DateUtil.setEndDate(toDate);
							return (temp.getSubDate().after(calStart.getTime()) || temp.getSubDate().equals(calStart.getTime())) 
									&& (temp.getSubDate().before(calEnd.getTime()) || temp.getSubDate().equals(calEnd.getTime()));
						}
						else if(Validator.isNotNull(fromDate) && Validator.isNull(toDate)) {
							Calendar calStart = DateUtil.setDate(fromDate);
							return temp.getSubDate().after(calStart.getTime()) || temp.getSubDate().equals(calStart.getTime());
						}
						else if(Validator.isNull(fromDate) && Validator.isNotNull(toDate)) {
							Calendar calStart = DateUtil.setEndDate(toDate);
							return temp.getSubDate().before(calStart.getTime()) || temp.getSubDate().equals(calStart.getTime());
						}
						return true;
					}).collect(Collectors.toList());
				}
				
				// Serialized with Gson and re-parsed into a Liferay JSONArray so it can be put
				// under "data".
				String json = GsonUtil.toJson(listClaim);
				log.info("JSON : "+json);
				jsonArray = JSONFactoryUtil.createJSONArray(json);
				
				output.put("status", true);
			}else {
				output.put("status", false);
			}
			
			output.put("data", jsonArray);
			resourceResponse.getWriter().println(output.toString());
			
			log.info("ClaimHistoryResource end .....");
		}catch(Exception e) {
			log.error("Error ClaimHistoryResource : "+e.getMessage());
		}
		
		return false;
	}
	
	private static String formatMoney(BigDecimal money) {
		return String.format("%,.2f", money);
	}
	
	private static String generateUrl(String policyNo, String claimStatus, Date fromDate, Date toDate) {
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
		String url = "";
		if(Validator.isNotNull(policyNo)) url+="&policyFlag="+policyNo;
		if(Validator.isNotNull(claimStatus)) url+="&claimStatus="+claimStatus;
		if(Validator.isNotNull(fromDate)) url+="&fromDate="+fmt.format(fromDate);
		if(Validator.isNotNull(toDate)) url+="&toDate="+fmt.format(toDate);
		return url;
	}
	
}
