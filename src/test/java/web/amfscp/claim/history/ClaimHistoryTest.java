/*
 * Drives the claim-history and submission portlets end to end. Each request goes to
 * PortalStandIn.call as one line that names render, resource or action, the portlet and key=value
 * parameters, and the test checks the text or JSON it returns. Uploaded documents are read back
 * from BackOffice.documents, and stored claims are counted in AMFSCP_Claim through the same
 * CommonUtil.execute as the code. Some checks poll, because claims are stored after the response.
 */
package web.amfscp.claim.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.common.amfscp.util.CommonUtil;
import api.common.amfscp.util.CompressImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import portal.BackOffice;
import portal.PortalStandIn;

import svc.amfscp.claim.service.ClaimLocalServiceUtil;

import web.amfscp.claim.history.constants.ClaimHistoryPortletKeys;

class ClaimHistoryTest {

	private static final String PORTLET = ClaimHistoryPortletKeys.CLAIMHISTORY + " ";
	private static final String LOAD = "resource " + PORTLET + "claimHistoryLoadResource ";
	private static final String FILTER = "resource " + PORTLET + "claimHistoryResource ";
	/**
	 * SUBMIT supplies the redirect, one document row and its description, so each test adds only
	 * the policy, claim, flag and file.
	 */
	private static final String SUBMIT = "action " + PORTLET + "submitDocAction redirect=/back counter=1 description_1=Bill ";

	/**
	 * The portal is started once, so all tests share its database and document folder.
	 */
	@BeforeAll
	static void start() throws Exception {
		PortalStandIn.start();
	}

	@Test
	void pageHandsOnPoliciesAndUrlFilter() throws Exception {
		// The user's policies reach the page in policy-number order, and the URL's policyNo and
		// claimStatus come back as filter values.
		String page = call("jdoe", "render " + PORTLET + "policyNo=P1002 claimStatus=Pending");
		assertTrue(page.startsWith("include /view.jsp\n  listPolicy = [{\"policyNumber\":\"P1001\"},{\"policyNumber\":\"P1002\"}]"));
		assertTrue(page.contains("policyNo = P1002\n  claimStatus = Pending\n"));
		// A user with no account still gets the page, with an empty policyNo.
		assertTrue(call("guest", "render " + PORTLET).startsWith("include /view.jsp\n  policyNo = \n"));
	}

	@Test
	void loadListsAndStoresTheClaimsOfEveryPolicyOnce() throws Exception {
		assertEquals(List.of("5001", "5002", "5003"), claimNos(call("jdoe", LOAD)));
		// Claims are stored after the response, so the test polls until all three rows appear.
		await(() -> stored() == 3);
		assertEquals(List.of("5001", "5002", "5003"), claimNos(call("jdoe", LOAD)));
		// A fixed pause gives any duplicate insert time to land before the count is checked again.
		Thread.sleep(500);
		assertEquals(3, stored());
	}

	/**
	 * Both the load resource and the filter resource must filter the same way.
	 */
	@ParameterizedTest
	@ValueSource(strings = {LOAD, FILTER})
	void filtersByEachValueAndAnInclusiveDateRange(String resource) throws Exception {
		call("jdoe", LOAD);
		assertEquals(List.of("5001", "5002"), claimNos(call("jdoe", resource + "policyNo=P1001")));
		assertEquals(List.of("5002"), claimNos(call("jdoe", resource + "claimStatus=Pending")));
		// Dates are month first, and both end days count in full, as the test's name says.
		assertEquals(List.of("5001", "5002"), claimNos(call("jdoe", resource + "fromDate=01/15/2026 toDate=02/10/2026")));
		assertEquals(List.of("5002", "5003"), claimNos(call("jdoe", resource + "fromDate=01/16/2026")));
		assertEquals(List.of("5001"), claimNos(call("jdoe", resource + "toDate=01/15/2026")));
	}

	@Test
	void userWithoutAccountOrClaimsGetsNone() throws Exception {
		JSONObject output = new JSONObject(call("guest", LOAD));
		assertFalse(output.getBoolean("status"));
		assertTrue(output.getJSONArray("data").isEmpty());
		assertFalse(new JSONObject(call("guest", FILTER)).getBoolean("status"));
	}

	@Test
	void detailKeepsTheClaimsOpenNotesAndDescribesItsStatus() throws Exception {
		// The detail page reads claim 5001 from AMFSCP_Claim, so the test waits until it is
		// stored.
		call("jdoe", LOAD);
		await(() -> ClaimLocalServiceUtil.findByPolicyAndClaimNo("P1001", "5001") != null);
		String render = "render " + ClaimHistoryPortletKeys.CLAIMHISTORY_DETAIL +
			" policyNo=P1001 claimNo=5001 redirect=/claim-history policyFlag=P1001 claimStatus=Approved";
		String page = call("jdoe", render);
		assertTrue(page.startsWith("include /detail.jsp\n  list = [{\"assessmentDetailReffNo\":\"5001\",\"assessmentDetailRemarks\":\"Hospital bill verified\"}]\n"));
		// The back URL carries policyFlag as policyNo together with claimStatus, which restores
		// the history page's filter.
		assertTrue(page.contains("backUrl = /group/customer/claim-history?policyNo=P1001&claimStatus=Approved\n"));
		assertTrue(page.contains("statusDescription = Approved on 20 Jan 2026.\n"));
		// A user who does not hold P1001 gets only the back URL, with no notes and no status
		// sentence.
		assertEquals("include /detail.jsp\n  backUrl = /group/customer/claim-history?policyNo=P1001&claimStatus=Approved\n", call("rina", render));
	}

	@ParameterizedTest
	@CsvSource({"P1001, Budi Santoso", "P1002, Sari Dewi"})
	void uploadPageShowsTheInsuredsFullName(String policyNo, String insuredName) throws Exception {
		String render = "render " + PORTLET + "mvcRenderCommandName=uploadDocRender policyNo=" + policyNo;
		String page = call("jdoe", render);
		assertTrue(page.startsWith("include /upload-doc.jsp\n"));
		assertTrue(page.contains("insuredName = " + insuredName + "\n"));
		assertFalse(call("rina", render).contains("insuredName"));
	}

	@Test
	void submitSendsThePdfAsTiffMailsSupportAndDeletesTheConvertedFile() throws Exception {
		// The temporary upload*.tiff files are listed before the submission, so the last check
		// shows that the converted file was deleted.
		List<Path> converted = tiffs();
		String output = submit("jdoe", "policyNo=P1001 claimNo=5001 appFlag=AMFS docOpt_1=@stubs/files/bill.pdf counter=2 description_2=None");
		assertTrue(output.contains(": Supporting documents for claim 5001\n"));
		assertTrue(output.contains("\n- Bill\nredirect /back\nmessages [success-upload]\nerrors []\n"));
		// The two-page PDF arrives as one two-image file under the CLMID1UNCLS document type.
		assertEquals(2, reader(received("CLMID1UNCLS")).getNumImages(true));
		assertEquals(converted, tiffs());
	}

	@ParameterizedTest
	@CsvSource({
		"jdoe, P1001, 5001, AMFS, receipt.jpg, CLMID1UNCLS, tif", "jdoe, P1002, 5003, AMFS, receipt.jpg, CLMID1UNCLS, JPEG",
		"rina, P2001, 7001, AHS, bill.pdf, DOC08, tif"
	})
	void submitConvertsEachDocumentForItsBackOffice(
			String user, String policyNo, String claimNo, String appFlag, String file, String documentType, String format)
		throws Exception {

		// Each row names the folder the back office must receive the file in and the ImageIO
		// format name expected there.
		submit(user, "policyNo=" + policyNo + " claimNo=" + claimNo + " appFlag=" + appFlag + " docOpt_1=@stubs/files/" + file);
		ImageReader reader = reader(received(documentType));
		assertEquals(format, reader.getFormatName());
		// The first image's longest side must not exceed MAX_IMAGE_SIZE, whether it came from a
		// resized image or a rendered PDF page.
		assertTrue(Math.max(reader.getWidth(0), reader.getHeight(0)) <= CompressImageUtil.MAX_IMAGE_SIZE);
	}

	@ParameterizedTest
	@ValueSource(strings = {"P1001 claimNo=9999 docOpt_1=@stubs/files/bill.pdf", "P1001 claimNo=5001 docOpt_1=@stubs/sample.sql",
		"P2001 claimNo=7001 docOpt_1=@stubs/files/bill.pdf"})
	void submitFailsWithoutMailForARefusedClaimOrFile(String params) throws Exception {
		// The three refusals are a claim the policy does not hold, a file that is neither an image
		// nor a PDF, and another user's policy. Each gives only failed-upload and leaves no
		// CLMID1UNCLS folder.
		String output = submit("jdoe", "appFlag=AMFS policyNo=" + params);
		assertEquals("redirect /back\nmessages []\nerrors [failed-upload]\n", output);
		assertFalse(Files.exists(BackOffice.documents.resolve("CLMID1UNCLS")));
	}

	/**
	 * The user travels in a JVM-wide system property, so calls must not run in parallel.
	 */
	private static String call(String user, String line) throws Exception {
		System.setProperty("user", user);
		return PortalStandIn.call(line);
	}

	/**
	 * Collects the claimNo of each entry in the data array and sorts them, since tasks for several
	 * policies add claims in any order.
	 */
	private static List<String> claimNos(String output) {
		return new JSONObject(output).getJSONArray("data").toList().stream()
			.map(claim -> (String)((Map<?, ?>)claim).get("claimNo")).sorted().collect(Collectors.toList());
	}

	/**
	 * Polls up to 50 times, 100 ms apart, for about five seconds in all, then asserts once more so
	 * that a timeout fails the test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 50 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	private static long stored() throws Exception {
		// count(*) always yields one row, so get(0) is safe to call, even for a user with no
		// claims.
		return CommonUtil.execute("select count(*) from AMFSCP_Claim where userId = 101", resultSet -> resultSet.getLong(1)).get(0);
	}

	/**
	 * Empties the document folder but keeps the folder itself. Sorting paths in reverse puts
	 * children before their parents, so every directory is already empty when it is deleted.
	 */
	private static String submit(String user, String params) throws Exception {
		try (Stream<Path> files = Files.walk(BackOffice.documents)) {
			files.map(Path::toFile).sorted((a, b) -> b.compareTo(a)).filter(file -> !file.toPath().equals(BackOffice.documents))
				.forEach(File::delete);
		}
		return call(user, SUBMIT + params);
	}

	/**
	 * After submit's cleanup, the folder holds only this test's file; a missing folder makes
	 * Files.list throw NoSuchFileException.
	 */
	private static Path received(String documentType) throws Exception {
		try (Stream<Path> files = Files.list(BackOffice.documents.resolve(documentType))) {
			return files.findFirst().get();
		}
	}

	/**
	 * The reader is chosen from the file's content, not its name, and keeps the stream open for
	 * later reads.
	 */
	private static ImageReader reader(Path file) throws Exception {
		ImageInputStream input = ImageIO.createImageInputStream(file.toFile());
		ImageReader reader = ImageIO.getImageReaders(input).next();
		reader.setInput(input);
		return reader;
	}

	/**
	 * Lists files named upload*.tiff in the JVM's temporary folder.
	 */
	private static List<Path> tiffs() throws Exception {
		try (Stream<Path> files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
			return files.filter(path -> path.getFileName().toString().matches("upload.*\\.tiff")).collect(Collectors.toList());
		}
	}

}
