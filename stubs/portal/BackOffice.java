/*
 * Serves every operation path from one handler on a loopback port chosen by the system, answering
 * from the backoffice.json resource by the request's policyNo. An unknown policy gets Body.status
 * 0, and an upload for a claim the policy holds is decoded into documents under its type, name and
 * extension.
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the insurer's back office (EIP), which can't be had here: a small HTTP server on loopback that
 * answers each operation of the module's client from the policies of backoffice.json. A document for a claim
 * that its policy holds is decoded into documents/DOCUMENT_TYPE/; any other is refused.
 */
public class BackOffice {

	public static Path documents;

	/**
	 * Starts the server and answers its base URL.
	 */
	public static String start() throws IOException {
		JSONObject policies = new JSONObject(
			new String(BackOffice.class.getResourceAsStream("/backoffice.json").readAllBytes(), StandardCharsets.UTF_8));
		documents = Files.createTempDirectory("back-office");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] answer = _answer(exchange.getRequestURI().getPath().substring(1), request,
				policies.optJSONObject(request.getString("policyNo"))).toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	private static JSONObject _answer(String operation, JSONObject request, JSONObject policy) throws IOException {
		JSONObject body = new JSONObject().put("status", policy == null ? "0" : "1");
		JSONObject answer = new JSONObject().put("Body", body);
		if (policy == null) return answer;

		JSONArray claims = policy.getJSONArray("claims");
		if (operation.equals("appId")) {
			body.put("appId", policy.getString("appId"));
		}
		else if (operation.equals("claims")) {
			claims.forEach(claim -> ((JSONObject)claim).put("appFlag", policy.getString("appFlag")));
			body.put("claims", claims);
		}
		else if (operation.equals("assessmentNotes")) {
			body.put("AgSa_InsurancePolicy_Type", new JSONObject().put("hasPolicyAssessmentDetailsIn", policy.getJSONArray("notes")));
		}
		else if (operation.equals("insuredDetails")) {
			JSONObject risk = new JSONObject().put("hasPersonalDetailsIn", new JSONArray().put(policy.getJSONObject("insured")));
			JSONObject account = new JSONObject().put("hasDetailsOfRisksIn", new JSONArray().put(risk));
			body.put("IcAx_AXAAsiaCustomer_Type", new JSONObject().put("hasPolicyAccount", new JSONArray().put(account)));
		}
		else {
			String claimNo = request.getString("claimNo");
			boolean held = claims.toList().stream().anyMatch(claim -> claimNo.equals(((java.util.Map<?, ?>)claim).get("claimNo")));
			if (held) {
				Path folder = Files.createDirectories(documents.resolve(request.getString("documentType")));
				String extension = request.optString("extension");
				Files.write(folder.resolve(request.getString("documentName") + (extension.isEmpty() ? "" : "." + extension)),
					Base64.getDecoder().decode(request.getString("document")));
			}
			body.put("status", held ? "1" : "0");
			if (operation.equals("rlsDocument")) {
				return new JSONObject().put("RecordDocumentResponse", new JSONObject().put("responseFlag", held ? "Success" : "Failed"));
			}
		}
		return answer;
	}

}
