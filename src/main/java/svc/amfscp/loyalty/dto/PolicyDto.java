/*
 * Carries one policy number held by a user; DashBoardHistoryUtil compares it as a String.
 */
package svc.amfscp.loyalty.dto;

public class PolicyDto {

	private final String policyNumber;

	public PolicyDto(String policyNumber) {
		this.policyNumber = policyNumber;
	}

	public String getPolicyNumber() {
		return policyNumber;
	}

}
