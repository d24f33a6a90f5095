/*
 * Posts JSON requests to back-office operations. Each public method names an operation and its
 * fields, and post builds a flat JSON object from them. It sends that object to the base URL
 * joined to the operation name and parses the reply body as JSON. The base URL is read from the
 * portal property on every call.
 */
package api.impl.amfscp;

import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.util.PropsUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Client of the back office (EIP): each call posts a JSON request to the operation under the base URL of the
 * portal property eip.api.url and answers the back office's JSON.
 */
public class EIPImplApiUtil {

	public static final String URL_PROPERTY = "eip.api.url";

	/**
	 * One HttpClient serves every call, including calls from several threads at once.
	 */
	private static final HttpClient _httpClient = HttpClient.newHttpClient();

	public static String getAppId(String policyNo) throws Exception {
		// Unwraps Body.appId from the reply, so callers get the bare id string instead of the
		// whole answer.
		return post("appId", "policyNo", policyNo).getJSONObject("Body").getString("appId");
	}

	public static JSONObject getAssNoteSummaryDetail(String policyNo, String claimNo, String noteType) throws Exception {
		return post("assessmentNotes", "policyNo", policyNo, "claimNo", claimNo, "noteType", noteType);
	}

	public static JSONObject getPolicyInsuredDetails(String policyNo) throws Exception {
		return post("insuredDetails", "policyNo", policyNo);
	}

	public static JSONObject getClaimList(String policyNo) throws Exception {
		return post("claims", "policyNo", policyNo);
	}

	static JSONObject post(String operation, Object... keyValues) throws Exception {
		JSONObject request = JSONFactoryUtil.createJSONObject();
		// keyValues alternate key and value, so ("policyNo", "P1") becomes {"policyNo":"P1"}. An
		// odd count throws ArrayIndexOutOfBoundsException on the last key, and a key that is not a
		// String fails the cast.
		for (int i = 0; i < keyValues.length; i += 2) {
			request.put((String)keyValues[i], keyValues[i + 1]);
		}
		// The property value is joined directly to the operation name: a base ending in /eip/ plus
		// claims gives .../eip/claims, so the base must end with a slash.
		HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(PropsUtil.get(URL_PROPERTY) + operation))
			.header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString(request.toString()))
			.build();
		// The HTTP status is not looked at; only the body is parsed, and a body that is not JSON
		// makes createJSONObject throw.
		return JSONFactoryUtil.createJSONObject(
			_httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString()).body());
	}

}
