/*
 * Reads and writes the AMFSCP_Claim table through CommonUtil.execute. It finds one claim by policy
 * and claim number, inserts a listed claim under a user, and deletes all of a user's rows. Dates
 * are written as SQL timestamps and read back as Timestamp, which is a Date subclass.
 */
package svc.amfscp.claim.service;

import api.common.amfscp.util.CommonUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import svc.amfscp.claim.dto.ClaimHistoryDto;
import svc.amfscp.claim.model.Claim;

public class ClaimLocalServiceUtil {

	public static Claim findByPolicyAndClaimNo(String policyNo, String claimNo) throws SQLException {
		List<Claim> list = CommonUtil.execute(
			"select policyNo, status2, approvalDate from AMFSCP_Claim where policyNo = ? and claimNo = ?",
			resultSet -> new Claim(resultSet.getString(1), resultSet.getString(2), resultSet.getTimestamp(3)),
			policyNo, claimNo);
		// Gives null for no match, and otherwise the first row the database returns.
		return list.isEmpty() ? null : list.get(0);
	}

	public static void addClaim(long userId, ClaimHistoryDto claim) throws SQLException {
		// The null mapper makes execute run an update. Values bind in column order, so the DTO's
		// status lands in status2.
		CommonUtil.execute(
			"insert into AMFSCP_Claim (userId, policyNo, claimNo, appFlag, status2, statusGeneral, subDate, approvalDate) values (?, ?, ?, ?, ?, ?, ?, ?)",
			null, userId, claim.getPolicyNo(), claim.getClaimNo(), claim.getAppFlag(), claim.getStatus(),
			claim.getStatusGeneral(), _toTimestamp(claim.getSubDate()), _toTimestamp(claim.getApprovalDate()));
	}

	/**
	 * Removes every claim row of the user; a user with no rows is not an error.
	 */
	public static void deleteByUserId(long userId) throws SQLException {
		CommonUtil.execute("delete from AMFSCP_Claim where userId = ?", null, userId);
	}

	/**
	 * Timestamp keeps the milliseconds of the Date, and null passes through, so a claim with no
	 * approval stores a null approvalDate.
	 */
	private static Timestamp _toTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

}
