/*
 * Runs as a task that stores claims one by one for a user whose id is taken from ThemeDisplay when
 * the task is built.
 */
package web.amfscp.dashboard.history.util;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.util.List;

import javax.portlet.ResourceRequest;

import svc.amfscp.claim.dto.ClaimHistoryDto;
import svc.amfscp.claim.service.ClaimLocalServiceUtil;

/**
 * Stores each claim of the list for the signed-in user.
 */
public class InsertClaimDto implements Runnable {

	private static final Log _log = LogFactoryUtil.getLog(InsertClaimDto.class);

	private final long _userId;
	private final List<ClaimHistoryDto> _listClaim;

	public InsertClaimDto(ThemeDisplay themeDisplay, ResourceRequest resourceRequest, List<ClaimHistoryDto> listClaim) {
		// The id is read now, so the task needs nothing from the request when it runs later.
		_userId = themeDisplay.getUserId();
		_listClaim = listClaim;
	}

	@Override
	public void run() {
		try {
			// The list is walked without locking, so it must not change during the run. The first
			// failing insert stops the loop: earlier claims stay stored and later ones are not
			// stored.
			for (ClaimHistoryDto claim : _listClaim) {
				ClaimLocalServiceUtil.addClaim(_userId, claim);
			}
		}catch (Exception e) {
			_log.error("Error storing the claims of user " + _userId + " : " + e.getMessage());
		}
	}

}
