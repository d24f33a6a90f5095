/*
 * Serves the claim-history list as JSON. It finds the loyalty account for the current user's
 * screen name and resets the session key "listClaim" to an empty list. It then runs one
 * CheckPolicyClaim worker per policy of that account on a pool that shares the portlet session,
 * and after the pool terminates it reads back what is stored under "listClaim". That list is
 * filtered by optional policy number, general status and submission date range, serialized, and
 * written as an object with "status" and "data". The unfiltered session list is also handed to an
 * InsertClaimDto thread. An exception before the write is only logged and leaves the response
 * empty.
 */
package web.amfscp.claim.history.resource;

import api.common.amfscp.util.DateUtil;
import api.common.amfscp.util.GsonUtil;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCResourceCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.claim.dto.ClaimHistoryDto;
import svc.amfscp.loyalty.dto.LoyaltyAccountDto;
import svc.amfscp.loyalty.dto.PolicyDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;

import web.amfscp.dashboard.history.util.CheckPolicyClaim;
import web.amfscp.dashboard.history.util.DashBoardHistoryUtil;
import web.amfscp.dashboard.history.util.InsertClaimDto;

@Component(
		property = { 
				"javax.portlet.name=web_amfscp_claim_history_ClaimHistoryPortlet",
				"mvc.command.name=claimHistoryLoadResource" 
				},
		service = MVCResourceCommand.class
	)
public class ClaimHistoryLoadResource implements MVCResourceCommand{

	private Log log = LogFactoryUtil.getLog(this.getClass());
	
	SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy");
	
	@Override
	public boolean serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse)
			throws PortletException {
		try {
			log.info("ClaimHistoryLoadResource - start");
			
			ThemeDisplay td = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = td.getUser();
			String userName = user.getScreenName();
			LoyaltyAccountDto dto = LoyaltyLocalServiceUtil.getLoyaltyAccountByUsername(userName);

			JSONArray jsonArray = JSONFactoryUtil.createJSONArray();
			JSONObject output = JSONFactoryUtil.createJSONObject();
			PortletSession portletSession = resourceRequest.getPortletSession();
			// Reset before loading so claims from an earlier request do not survive;
			// ClaimHistoryResource later filters whatever this key holds.
			portletSession.setAttribute("listClaim", new ArrayList<ClaimHistoryDto>());
			
			String policyNo = ParamUtil.getString(resourceRequest, "policyNo");
			String claimStatus = ParamUtil.getString(resourceRequest, "claimStatus");
			String fromDate = ParamUtil.getString(resourceRequest, "fromDate");
			String toDate = ParamUtil.getString(resourceRequest, "toDate");
			log.info("policyNo : "+policyNo);
			log.info("claimStatus : "+claimStatus);
			log.info("fromDate : "+fromDate);
			log.info("toDate : "+toDate);
			
			SimpleDateFormat fmtDate = new SimpleDateFormat("MM/dd/yyyy");
			// Dates must be MM/dd/yyyy; a blank value means no bound, and a malformed one throws
			// ParseException, which the catch logs without writing any response.
			Date from = Validator.isNotNull(fromDate) ? fmtDate.parse(fromDate) : null;
			Date to = Validator.isNotNull(toDate) ? fmtDate.parse(toDate)  : null;
			
			if(null != dto) {
				List<PolicyDto> list = LoyaltyLocalServiceUtil.getPolicyByUserId(dto.getUserId());
				
				DashBoardHistoryUtil.deleteClaimByUser(user.getUserId());
				
				if(!list.isEmpty()) {
					// One thread per policy, e.g. 3 policies give a pool of 3; the isEmpty check
					// above matters because a pool size of 0 makes newFixedThreadPool throw
					// IllegalArgumentException.
					ExecutorService executor = Executors.newFixedThreadPool(list.size());
					for (int i = 0; i < list.size(); i++) {
						Runnable worker = new CheckPolicyClaim(
								list.get(i).getPolicyNumber(), td, portletSession, false);
						executor.execute(worker);
					}

					// wait until every policy check has filled the session list
					executor.shutdown();
					// Spins until every submitted worker has finished, so the list read next is
					// complete before filtering.
					while (!executor.isTerminated()) {
					}
					
					@SuppressWarnings("unchecked")
					List<ClaimHistoryDto> listClaim = (List<ClaimHistoryDto>) portletSession.getAttribute("listClaim");
					
					// With no claims, the filters are skipped and the empty list serializes to
					// "[]".
					if(!listClaim.isEmpty()) {
						// The filters combine as AND, and each applies only when its parameter is
						// non-blank.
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
						
						if(Validator.isNotNull(fromDate) || Validator.isNotNull(toDate)) {
							listClaim = listClaim.stream().filter(temp -> {
								// Both bounds are inclusive: a submission date equal to the start
								// or the end still passes, because before/after are paired with
								// equals.
								if(Validator.isNotNull(fromDate) && Validator.isNotNull(toDate)) {
									Calendar calStart = DateUtil.setDate(from);
									Calendar calEnd = DateUtil.setEndDate(to);
									return (temp.getSubDate().after(calStart.getTime()) || temp.getSubDate().equals(calStart.getTime())) 
											&& (temp.getSubDate().before(calEnd.getTime()) || temp.getSubDate().equals(calEnd.getTime()));
								}
								else if(Validator.isNotNull(fromDate) && Validator.isNull(toDate)) {
									Calendar calStart = DateUtil.setDate(from);
									return temp.getSubDate().after(calStart.getTime()) || temp.getSubDate().equals(calStart.getTime());
								}
								else if(Validator.isNull(fromDate) && Validator.isNotNull(toDate)) {
									Calendar calStart = DateUtil.setEndDate(to);
									return temp.getSubDate().before(calStart.getTime()) || temp.getSubDate().equals(calStart.getTime());
								}
								// The outer condition guarantees that at least one bound is set,
								// so one of the branches above decides every claim.
								return true;
							}).collect(Collectors.toList());
						}
						
					}

					// Gson output is parsed back into a Liferay JSONArray so it can be put under
					// "data".
					String json = GsonUtil.toJson(listClaim);
					log.info("JSON : "+json);
					jsonArray = JSONFactoryUtil.createJSONArray(json);
					
					// Receives the unfiltered session list, not the filtered one, and runs on its
					// own thread with a random name; the response does not wait for it.
					Thread process = new Thread(new InsertClaimDto(td, resourceRequest, (List<ClaimHistoryDto>) portletSession.getAttribute("listClaim")), UUID.randomUUID().toString());
					process.start();
				}
				// True whenever an account exists, even with no policies, in which case "data" is
				// an empty array.
				output.put("status", true);
			}else {
				output.put("status", false);
			}
			
			output.put("data", jsonArray);
			resourceResponse.getWriter().println(output.toString());
			log.info("ClaimHistoryLoadResource - end");
		}catch(Exception e) {
			log.error("Error While Resource Dashboard History : "+e.getMessage());
		}
		return false;
	}
}
