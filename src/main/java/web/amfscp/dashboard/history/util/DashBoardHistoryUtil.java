/*
 * Offers two claim-history checks. One deletes a user's stored claims. The other decides whether a
 * policy belongs to the signed-in user by matching its number against the policies of the loyalty
 * account with the user's screen name.
 */
package web.amfscp.dashboard.history.util;

import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.sql.SQLException;

import javax.portlet.PortletRequest;

import svc.amfscp.claim.service.ClaimLocalServiceUtil;
import svc.amfscp.loyalty.dto.LoyaltyAccountDto;
import svc.amfscp.loyalty.service.LoyaltyLocalServiceUtil;

public class DashBoardHistoryUtil {

	public static void deleteClaimByUser(long userId) throws SQLException {
		ClaimLocalServiceUtil.deleteByUserId(userId);
	}

	public static boolean isUserPolicy(PortletRequest portletRequest, String policyNo) throws SQLException {
		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		LoyaltyAccountDto dto = LoyaltyLocalServiceUtil.getLoyaltyAccountByUsername(themeDisplay.getUser().getScreenName());
		// Gives false when no loyalty account has the screen name, or when none of its policy
		// numbers equals policyNo exactly, case included.
		return dto != null && LoyaltyLocalServiceUtil.getPolicyByUserId(dto.getUserId()).stream()
			.anyMatch(policy -> policy.getPolicyNumber().equals(policyNo));
	}

}
