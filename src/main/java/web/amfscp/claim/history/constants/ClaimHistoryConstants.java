/*
 * Three claim status labels held as public string constants.
 */
package web.amfscp.claim.history.constants;

public class ClaimHistoryConstants {

	public static final String APPROVED = "Approved";
	public static final String PENDING = "Pending";
	public static final String REJECT = "Reject";

}
