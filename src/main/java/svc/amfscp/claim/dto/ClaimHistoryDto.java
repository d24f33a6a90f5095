/*
 * Carries one claim as listed for claim history. CheckPolicyClaim builds it from the back office's
 * reply, and the listing keeps it in the session. ClaimLocalServiceUtil.addClaim stores its
 * fields, with status going to the status2 column. Fields are set only by the constructor.
 */
package svc.amfscp.claim.dto;

import java.util.Date;

public class ClaimHistoryDto {

	private String policyNo;
	private String claimNo;
	private String appFlag;
	private String status;
	/**
	 * Coarse status that CheckPolicyClaim derives from status: APPROVED, REJECT or PENDING.
	 */
	private String statusGeneral;
	private Date subDate;
	/**
	 * Null while the back office gives no approval date.
	 */
	private Date approvalDate;

	public ClaimHistoryDto(String policyNo, String claimNo, String appFlag, String status, String statusGeneral,
			Date subDate, Date approvalDate) {
		this.policyNo = policyNo;
		this.claimNo = claimNo;
		this.appFlag = appFlag;
		this.status = status;
		this.statusGeneral = statusGeneral;
		this.subDate = subDate;
		this.approvalDate = approvalDate;
	}

	public String getPolicyNo() {
		return policyNo;
	}

	public String getClaimNo() {
		return claimNo;
	}

	public String getAppFlag() {
		return appFlag;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusGeneral() {
		return statusGeneral;
	}

	public Date getSubDate() {
		return subDate;
	}

	public Date getApprovalDate() {
		return approvalDate;
	}

}
