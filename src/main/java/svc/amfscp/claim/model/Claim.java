/*
 * Holds the stored columns of one claim that ClaimLocalServiceUtil.findByPolicyAndClaimNo reads
 * back: the policy number, status2 (which addClaim fills from the listed status) and the approval
 * date, which may be null.
 */
package svc.amfscp.claim.model;

import java.util.Date;

public class Claim {

	private final String _policyNo;
	private final String _status2;
	private final Date _approvalDate;

	public Claim(String policyNo, String status2, Date approvalDate) {
		_policyNo = policyNo;
		_status2 = status2;
		_approvalDate = approvalDate;
	}

	public String getPolicyNo() {
		return _policyNo;
	}

	public String getStatus2() {
		return _status2;
	}

	public Date getApprovalDate() {
		return _approvalDate;
	}

}
