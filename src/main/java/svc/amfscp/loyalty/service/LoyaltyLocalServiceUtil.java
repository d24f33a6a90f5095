/*
 * Reads loyalty accounts and their policies. An account is found by screen name, and its user id
 * then selects the policies, ordered by policy number.
 */
package svc.amfscp.loyalty.service;

import api.common.amfscp.util.CommonUtil;

import java.sql.SQLException;
import java.util.List;

import svc.amfscp.loyalty.dto.LoyaltyAccountDto;
import svc.amfscp.loyalty.dto.PolicyDto;

public class LoyaltyLocalServiceUtil {

	public static LoyaltyAccountDto getLoyaltyAccountByUsername(String screenName) throws SQLException {
		List<LoyaltyAccountDto> list = CommonUtil.execute(
			"select userId from AMFSCP_LoyaltyAccount where screenName = ?",
			resultSet -> new LoyaltyAccountDto(resultSet.getLong(1)), screenName);
		// Gives null when no account has that screen name; otherwise the first row returned.
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<PolicyDto> getPolicyByUserId(long userId) throws SQLException {
		// Gives an empty list, never null, when the user holds no policy. The order is ascending
		// by the database's comparison of the numbers as text.
		return CommonUtil.execute(
			"select policyNumber from AMFSCP_LoyaltyPolicy where userId = ? order by policyNumber",
			resultSet -> new PolicyDto(resultSet.getString(1)), userId);
	}

}
