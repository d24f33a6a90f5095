/*
 * Helps with claim document submission. convertFile64 turns a whole file into Base64 text for the
 * back-office upload, and sendEmailSupportDoc mails a plain-text notice that lists the documents.
 * The sender and recipient addresses come from portal properties.
 */
package web.amfscp.claim.submission.util;

import com.liferay.mail.kernel.model.MailMessage;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.portal.kernel.util.PropsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class ClaimSubmissionUtil {

	public static final String MAIL_FROM_PROPERTY = "claim.support.mail.from";
	public static final String MAIL_TO_PROPERTY = "claim.support.mail.to";

	public static String convertFile64(File file) throws IOException {
		// Reads the whole file into memory, and the Base64 text is about four thirds of its size:
		// 3 MB of bytes becomes 4 MB of text.
		return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
	}

	public static void sendEmailSupportDoc(String policyNo, String insuredName, String appFlag,
			List<String> documentDescriptions, String remarks, String claimNo) throws AddressException {
		// Values are joined by string concatenation, so a null argument prints as null; each
		// description gets its own line under Documents.
		StringBuilder body = new StringBuilder("Supporting documents came in for claim " + claimNo);
		body.append(" of policy " + policyNo + " (" + appFlag + "), insured " + insuredName + ".");
		body.append("\nRemarks: " + remarks + "\nDocuments:");
		for (String description : documentDescriptions) {
			body.append("\n- " + description);
		}
		// InternetAddress throws AddressException for a malformed property value, and the closing
		// false sends the body as plain text, not HTML.
		MailServiceUtil.sendEmail(new MailMessage(new InternetAddress(PropsUtil.get(MAIL_FROM_PROPERTY)),
			new InternetAddress(PropsUtil.get(MAIL_TO_PROPERTY)), "Supporting documents for claim " + claimNo,
			body.toString(), false));
	}

}
