/*
 * Sends a claim's supporting document, already Base64-encoded, to the back office through
 * EIPImplApiUtil.post. claimRlsDocument uses the rlsDocument operation and submitDocumentClaimAHS
 * uses ahsDocument, each passing its arguments as JSON key and value pairs.
 */
package api.impl.amfscp;

import com.liferay.portal.kernel.json.JSONObject;

public class ClaimApiUtil {

	public static JSONObject claimRlsDocument(String transactionCode, String policyNo, String documentName,
			String documentType, String insuredName, String claimNo, String base64) throws Exception {
		return EIPImplApiUtil.post("rlsDocument", "transactionCode", transactionCode, "policyNo", policyNo,
			"documentName", documentName, "documentType", documentType, "insuredName", insuredName, "claimNo",
			claimNo, "document", base64);
	}

	public static JSONObject submitDocumentClaimAHS(String documentType, String policyNo, String claimNo,
			String base64, String documentName, String extension) throws Exception {
		// Unlike rlsDocument, this operation sends the file extension under its own key, apart
		// from documentName.
		return EIPImplApiUtil.post("ahsDocument", "documentType", documentType, "policyNo", policyNo, "claimNo",
			claimNo, "document", base64, "documentName", documentName, "extension", extension);
	}

}
