/*
 * Holds one assessment detail, its reference number and remark. ClaimHistoryDetailPortlet builds
 * these from the assessment API response and passes them to the detail view in the list attribute.
 */
package web.amfscp.claim.history.dto;

public class ClaimDetailDto {

	private String assessmentDetailReffNo;
	private String assessmentDetailRemarks;

	public String getAssessmentDetailReffNo() {
		return assessmentDetailReffNo;
	}

	public void setAssessmentDetailReffNo(String assessmentDetailReffNo) {
		this.assessmentDetailReffNo = assessmentDetailReffNo;
	}

	public String getAssessmentDetailRemarks() {
		return assessmentDetailRemarks;
	}

	public void setAssessmentDetailRemarks(String assessmentDetailRemarks) {
		this.assessmentDetailRemarks = assessmentDetailRemarks;
	}

	@Override
	public String toString() {
		return "ClaimDetailDto [assessmentDetailReffNo=" + assessmentDetailReffNo + ", assessmentDetailRemarks="
				+ assessmentDetailRemarks + "]";
	}

	public ClaimDetailDto() {}

	/**
	 * The detail portlet passes the trimmed assmtRefNo here, or 0 when it is blank, together with
	 * the trimmed assmtRemark.
	 */
	public ClaimDetailDto(String assessmentDetailReffNo, String assessmentDetailRemarks) {
		this.assessmentDetailReffNo = assessmentDetailReffNo;
		this.assessmentDetailRemarks = assessmentDetailRemarks;
	}


}
