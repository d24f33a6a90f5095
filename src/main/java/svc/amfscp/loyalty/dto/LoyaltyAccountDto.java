/*
 * Carries the user id of a loyalty account row; that id selects the user's policies.
 */
package svc.amfscp.loyalty.dto;

public class LoyaltyAccountDto {

	private final long userId;

	public LoyaltyAccountDto(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}

}
