/*
 * Fetches one policy's claims from the back office and turns each into a ClaimHistoryDto with a
 * coarse status. It appends each to the list kept in the session under listClaim, and stores it
 * for the ThemeDisplay's user when the insertClaim flag is set. Several instances can run at once
 * on the same list, so the caller must put the list in the session before running them. Any
 * failure, such as a bad date, ends the run after logging, and claims already added stay.
 */
package web.amfscp.dashboard.history.util;

import api.impl.amfscp.EIPImplApiUtil;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Validator;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.portlet.PortletSession;

import svc.amfscp.claim.dto.ClaimHistoryDto;
import svc.amfscp.claim.service.ClaimLocalServiceUtil;

import web.amfscp.claim.history.constants.ClaimHistoryConstants;

/**
 * Adds the claims of one policy, from the back office, to the session's listClaim; with insertClaim it also
 * stores each for the signed-in user, which a caller that stores the list itself leaves to InsertClaimDto.
 */
public class CheckPolicyClaim implements Runnable {

	private static final Log _log = LogFactoryUtil.getLog(CheckPolicyClaim.class);

	private final String _policyNumber;
	private final ThemeDisplay _themeDisplay;
	private final PortletSession _portletSession;
	private final boolean _insertClaim;

	public CheckPolicyClaim(String policyNumber, ThemeDisplay themeDisplay, PortletSession portletSession,
			boolean insertClaim) {
		_policyNumber = policyNumber;
		_themeDisplay = themeDisplay;
		_portletSession = portletSession;
		_insertClaim = insertClaim;
	}

	@Override
	public void run() {
		try {
			JSONObject body = EIPImplApiUtil.getClaimList(_policyNumber).getJSONObject("Body");
			// Only a Body.status of "1" is taken as an answer with claims; anything else leaves
			// the list untouched.
			if (!body.getString("status").equals("1")) return;

			// The same session list is shared by every task of one listing. If it is missing, the
			// synchronized block throws and the run ends.
			@SuppressWarnings("unchecked")
			List<ClaimHistoryDto> listClaim = (List<ClaimHistoryDto>)_portletSession.getAttribute("listClaim");
			// Each run makes its own formatter because SimpleDateFormat keeps state between calls.
			// Dates are parsed in the JVM's default time zone, to the minute.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			JSONArray claims = body.getJSONArray("claims");
			for (int i = 0; i < claims.length(); i++) {
				JSONObject claim = claims.getJSONObject(i);
				String status = claim.getString("status");
				// A maps to APPROVED, R maps to REJECT, and every other code, including an empty
				// one, maps to PENDING.
				String statusGeneral = status.equals("A") ? ClaimHistoryConstants.APPROVED :
					status.equals("R") ? ClaimHistoryConstants.REJECT : ClaimHistoryConstants.PENDING;
				String approvalDate = claim.getString("approvalDate");
				ClaimHistoryDto dto = new ClaimHistoryDto(_policyNumber, claim.getString("claimNo"),
					claim.getString("appFlag"), status, statusGeneral, fmt.parse(claim.getString("subDate")),
					Validator.isNull(approvalDate) ? null : fmt.parse(approvalDate));
				// Tasks for other policies may add to the same list at the same moment, so each
				// add locks the list itself.
				synchronized (listClaim) {
					listClaim.add(dto);
				}
				// Each claim is stored right after it is listed, so a failing insert leaves that
				// claim listed but not stored and stops the claims after it.
				if (_insertClaim) ClaimLocalServiceUtil.addClaim(_themeDisplay.getUserId(), dto);
			}
		}catch (Exception e) {
			_log.error("Error checking the claims of policy " + _policyNumber + " : " + e.getMessage());
		}
	}

}
