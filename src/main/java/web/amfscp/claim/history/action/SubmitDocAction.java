/*
 * Handles a multipart post that uploads extra supporting documents for an existing claim, then
 * redirects back. After confirming that the policy belongs to the current user, it walks the
 * indexes in the counter parameter and keeps only JPEG, JPG or PDF files. It converts or resizes
 * each one through CompressImageUtil and sends the result as Base64 to the claim document API
 * picked by appFlag and the policy's app ID. Descriptions of accepted uploads are collected for
 * one notification email, and converted temp files are deleted after the loop. A success or
 * failure message is set before the redirect, whichever way the upload ended.
 */
package web.amfscp.claim.history.action;

import api.common.amfscp.util.CommonUtil;
import api.common.amfscp.util.CompressImageUtil;
import api.impl.amfscp.ClaimApiUtil;
import api.impl.amfscp.EIPImplApiUtil;

import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;

import org.osgi.service.component.annotations.Component;

import svc.amfs.parameter.maintenance.model.ParameterMaintenance;
import svc.amfs.parameter.maintenance.model.ParameterMaintenanceGroup;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceGroupLocalServiceUtil;
import svc.amfs.parameter.maintenance.service.ParameterMaintenanceLocalServiceUtil;

import web.amfscp.claim.history.constants.ClaimHistoryPortletKeys;
import web.amfscp.claim.submission.util.ClaimSubmissionUtil;
import web.amfscp.dashboard.history.util.DashBoardHistoryUtil;

@Component(
	    immediate = true,
	    property = {"javax.portlet.name=" + ClaimHistoryPortletKeys.CLAIMHISTORY,
	            "mvc.command.name=submitDocAction",},
	            service = MVCActionCommand.class
	    )
public class SubmitDocAction extends BaseMVCActionCommand {

	private Log log = LogFactoryUtil.getLog(this.getClass());

	// Each bad file is caught inside the loop, so one bad file never stops the others. Errors
	// before or after the loop fall to the outer catch, which shows the same failed-upload
	// message.
	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {

		// Read outside the try so the redirect at the end still has a target when anything in the
		// try fails.
		String redirect = ParamUtil.getString(actionRequest,"redirect");
		try {
			log.info("=========== Submit Document Action Start ===========");

			// Every document in one request shares this single timestamp, so files differ in their
			// titles only by the increment number.
			SimpleDateFormat fmtDoc = new SimpleDateFormat("yyyy-MM-dd HHmmss");
			Date now = new Date();

			UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(actionRequest);

			String policyNo = ParamUtil.getString(actionRequest,"policyNo");
			String claimNo = ParamUtil.getString(actionRequest,"claimNo");
			String insuredName = ParamUtil.getString(actionRequest,"insuredName");
			String appFlag = ParamUtil.getString(actionRequest,"appFlag");
			// Each value N names a pair of form fields, docOpt_N and description_N. The indexes
			// need not be contiguous: counter [3,7] reads docOpt_3 and docOpt_7. With no counter
			// values the loop never runs, the flag stays false and the user sees failed-upload.
			int[] counter = ParamUtil.getIntegerValues(actionRequest,"counter",new int[0]);
			// Throwing here skips every upload, and the outer catch turns it into the
			// failed-upload message.
			if(!DashBoardHistoryUtil.isUserPolicy(actionRequest, policyNo)) throw new PortletException("Not a policy of the user : "+policyNo);

			// Looked up once per request, because the app ID depends only on the policy and picks
			// the conversion path for every file.
			String appID = EIPImplApiUtil.getAppId(policyNo);

			// Becomes true once any single file is accepted by its API, so a partial success still
			// counts as success.
			boolean flagSubmitClaim=false;
			int increment = 1;
			// Holds only the descriptions of files the API accepted. These are passed to the
			// notification email.
			List<String> listDoc = new ArrayList<>();
			log.info("policyNo : "+policyNo);
			log.info("claimNo : "+claimNo);
			log.info("insuredName : "+insuredName);
			log.info("appFlag : "+appFlag);
			log.info("appID : "+appID);

			// Only converted or resized outputs go here, never the uploaded originals. That keeps
			// the deletion step limited to files this action created.
			List<File> listTempFile = new ArrayList<>();
			for(int i=0; i<counter.length; i++) {
				File file= uploadRequest.getFile("docOpt_"+counter[i]);
				String fileDesc= ParamUtil.getString(actionRequest,"description_"+counter[i]);

				// Combined later with the claim number and a random UUID, so each upload gets its
				// own transaction code.
				String transactionCodeDoc = "STNIB-docs-";

				try {
					// A missing upload gives a null file, which throws here; the inner catch logs
					// it and the loop moves on.
					String ext = GetterUtil.getString(FileUtil.getExtension(file.getName()));
					// Files with any other extension are skipped without an error, but they still
					// use up an increment number.
					if("jpeg".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext) || "pdf".equalsIgnoreCase(ext)) {

						String pathDoc = file.getPath();
						String outputDoc = file.getPath();

						// Stays false when conversion fails, and in that case the file is neither
						// uploaded nor put in the temp list.
						boolean isConvert = false;
						if(appFlag.equals("AMFS")) {
							// For AMFS policies whose app ID is RLS, both PDFs and images become
							// TIFF. For example, /tmp/x/scan.jpg is written to /tmp/x/scan.tiff
							// and ext becomes tiff.
							if(appID.equals("RLS")) {
								if("pdf".equalsIgnoreCase(ext)) {
									isConvert = CompressImageUtil.convertPdf(pathDoc, pathDoc.replace(".".concat(ext), ".tiff"), "tiff");
								}else{
									isConvert = CompressImageUtil.convertAndResizeImage(pathDoc, pathDoc.replace(".".concat(ext), ".tiff"), "tiff");
								}
								// pathDoc is switched to the TIFF name even when conversion
								// failed, but it is only used when isConvert is true.
								pathDoc = pathDoc.replace(".".concat(ext), ".tiff");
								ext = "tiff";	
							}else {
								if("pdf".equalsIgnoreCase(ext)) {
									isConvert = CompressImageUtil.convertPdf(pathDoc, pathDoc.replace(".".concat(ext), ".tiff"), "TIFF");
									pathDoc = pathDoc.replace(".".concat(ext), ".tiff");
									ext = "tiff";
								}else {
									// Images outside the RLS path keep their format and are
									// written next to the original with a -resize suffix, so
									// /tmp/a.jpg becomes /tmp/a-resize.jpg.
									outputDoc = pathDoc.replace(".".concat(ext), "-resize.".concat(ext));
									isConvert = CompressImageUtil.convertAndResizeImage(pathDoc, outputDoc, ext);
									pathDoc = outputDoc;
								}
							}
						}else {
							// Any appFlag other than AMFS follows this branch: PDFs become TIFF
							// and images are resized. Only AHS then has an upload step below, so
							// other flags convert files without sending them.
							if("pdf".equalsIgnoreCase(ext)) {
								isConvert = CompressImageUtil.convertPdf(pathDoc, pathDoc.replace(".".concat(ext), ".tiff"), "TIFF");
								pathDoc = pathDoc.replace(".".concat(ext), ".tiff");
								ext = "tiff";
							}else {
								outputDoc = pathDoc.replace(".".concat(ext), "-resize.".concat(ext));
								isConvert = CompressImageUtil.convertAndResizeImage(pathDoc, outputDoc, ext);
								pathDoc = outputDoc;
							}
						}
						log.info("isConvert : "+isConvert);

						// The converted file is added to the temp list before the upload call.
						// That way it is still deleted if the upload throws.
						if(isConvert) {
							File outputFile = new File(pathDoc);
							listTempFile.add(outputFile);

							if(appFlag.equals("AMFS")) {
								if(appID.equals("RLS")) {

									String uuid = UUID.randomUUID().toString();
									// The title is the fixed label followed by the position number
									// and the shared timestamp in yyyy-MM-dd HHmmss form, so the
									// second entry in counter gets number 2.
									JSONObject responseSubmitDoc = ClaimApiUtil.claimRlsDocument(transactionCodeDoc.concat(claimNo).concat("-"+uuid), policyNo, "Dokumen lain-lain".concat(String.valueOf(increment)).concat(" "+fmtDoc.format(now)),
											"CLMID1UNCLS", insuredName, claimNo, ClaimSubmissionUtil.convertFile64(outputFile));

									// An AMFS upload counts as a success only when
									// RecordDocumentResponse.responseFlag is exactly Success. A
									// missing object throws and is caught per file.
									String successSubmitDoc =  responseSubmitDoc.getJSONObject("RecordDocumentResponse").getString("responseFlag");
									if(successSubmitDoc.equals("Success")) { flagSubmitClaim=true; listDoc.add(fileDesc); }
								}else {

									String uuid = UUID.randomUUID().toString();
									JSONObject responseSubmitDoc = ClaimApiUtil.claimRlsDocument(transactionCodeDoc.concat(claimNo).concat("-"+uuid), policyNo, "Dokumen lain-lain".concat(String.valueOf(increment)).concat(" "+fmtDoc.format(now)),
											"CLMID1UNCLS", insuredName, claimNo, ClaimSubmissionUtil.convertFile64(outputFile));

									String successSubmitDoc =  responseSubmitDoc.getJSONObject("RecordDocumentResponse").getString("responseFlag");
									if(successSubmitDoc.equals("Success")) { flagSubmitClaim=true; listDoc.add(fileDesc); }
								}
							}else if(appFlag.equals("AHS")) {
								String documentType = "";
								// The AHS document type comes from parameter maintenance, group
								// DOC_CODE_AHS with code AHS_8. If the group or code is missing,
								// or its value is empty, an empty type is sent.
								ParameterMaintenanceGroup pg = ParameterMaintenanceGroupLocalServiceUtil.findByCode("DOC_CODE_AHS");
								if(pg!=null) {

									ParameterMaintenance param = ParameterMaintenanceLocalServiceUtil.findByCode(pg.getPrimaryKey(), pg.getGroupId(), "AHS_8");
									if(param!=null && !param.getParamValue().equals("")) documentType = param.getParamValue();
								}

								// Unlike the AMFS call, the extension is sent in upper case, for
								// example TIFF or JPG.
								JSONObject responseSubmitDoc = ClaimApiUtil.submitDocumentClaimAHS(documentType, policyNo, claimNo, ClaimSubmissionUtil.convertFile64(outputFile),"Dokumen lain-lain".concat(String.valueOf(increment)).concat(" "+fmtDoc.format(now)),ext.toUpperCase());
								// An AHS upload counts as a success only when Body.status is the
								// string 1.
								String successSubmitDoc = responseSubmitDoc.getJSONObject("Body").getString("status");
								if(successSubmitDoc.equals("1")) { flagSubmitClaim=true; listDoc.add(fileDesc); }
							}
						}
					}
				}catch (Exception e) {
					log.error("Error Submit Document : "+e.getLocalizedMessage());
				}
				// Placed after the try/catch so the number moves forward for every counter entry,
				// whether the file was skipped, failed or succeeded.
				increment++;
			}
			log.info("flagSubmitClaim : "+flagSubmitClaim);
			// Delete File
			if(Validator.isNotNull(listTempFile) && listTempFile.size()>0){
				CompressImageUtil.deleteTempFile(listTempFile.toArray(new File[0]));
			}

			if(flagSubmitClaim) {
				// Sent once for the whole batch, with only the descriptions of accepted files.
				ClaimSubmissionUtil.sendEmailSupportDoc(policyNo, insuredName, appFlag, listDoc, "-", claimNo);
				CommonUtil.successMessage(actionRequest, new String[] {"success-upload"});
			}else {
				CommonUtil.errorMessage(actionRequest, new String[] {"failed-upload"});
			}

			log.info("=========== Submit Document Action End ===========");
		}catch (Exception e) {
			log.error("Error Action submitDoc : "+e.getLocalizedMessage());
			CommonUtil.errorMessage(actionRequest, new String[] {"failed-upload"});
		}

		// Runs after both the success path and the outer catch.
		actionResponse.sendRedirect(redirect);
	}

}
