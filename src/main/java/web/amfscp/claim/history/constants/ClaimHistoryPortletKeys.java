/*
 * Portlet names and display labels for the claim history list and detail portlets. CLAIMHISTORY
 * also binds SubmitDocAction to the list portlet.
 */
package web.amfscp.claim.history.constants;

public class ClaimHistoryPortletKeys {

	public static final String CLAIMHISTORY = "web_amfscp_claim_history_ClaimHistoryPortlet";
	public static final String CLAIMHISTORY_DETAIL = "web_amfscp_claim_history_ClaimHistoryDetailPortlet";
	public static final String DISPLAY_NAME="Claim History";
	public static final String DISPLAY_NAME_DETAIL="Claim History Detail";
	public static final String CATEGORY = "AMFSCP.Claim";
}
