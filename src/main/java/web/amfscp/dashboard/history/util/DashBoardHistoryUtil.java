package web.amfscp.dashboard.history.util;

import java.sql.SQLException;

import svc.amfscp.claim.service.ClaimLocalServiceUtil;

public class DashBoardHistoryUtil {

	public static void deleteClaimByUser(long userId) throws SQLException {
		ClaimLocalServiceUtil.deleteByUserId(userId);
	}

}
