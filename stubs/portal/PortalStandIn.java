/*
 * Runs the module's portlets outside a portal: it reads request lines from standard input, builds
 * proxy requests and responses for each, and prints what the portlet wrote, redirected, mailed or
 * included.
 */
package portal;

import api.common.amfscp.util.CommonUtil;
import api.common.amfscp.util.GsonUtil;
import api.impl.amfscp.EIPImplApiUtil;

import com.liferay.mail.kernel.model.MailMessage;
import com.liferay.mail.kernel.service.MailService;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.module.util.SystemBundleProvider;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletLocalService;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.framework.FrameworkFactory;
import org.hsqldb.jdbc.JDBCDataSource;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the Liferay portal, which is not rebuilt here: it plays the portal's part for this module and
 * no more. It starts an OSGi framework for MVCPortlet's command lookup, creates the module's components from
 * their generated OSGI-INF descriptors, sets the portal services the module reaches (each answering only the
 * members called), loads an in-memory portal database, and dispatches requests, one a line, in one session:
 * <pre>
 * render PORTLET_NAME key=value ...
 * resource PORTLET_NAME RESOURCE_ID key=value ...
 * action PORTLET_NAME ACTION_NAME key=value ... docOpt_1=@path/to/file.pdf
 * </pre>
 * Values are URL-decoded. The signed-in user's screen name is the setting -Duser (jdoe when not set).
 */
public class PortalStandIn implements SystemBundleProvider {

	public interface Answer {

		Object apply(Object[] args) throws Exception;

	}

	public static void main(String[] args) throws Exception {
		start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null; ) {
			try {
				System.out.println("> " + line + "\n" + call(line));
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		System.exit(0);
	}

	public static synchronized void start() throws Exception {
		if (_framework != null) return;

		Properties props = new Properties();
		props.load(PortalStandIn.class.getResourceAsStream("/portal-ext.properties"));
		props.setProperty(EIPImplApiUtil.URL_PROPERTY, BackOffice.start());
		PropsUtil.setProps(stub(Map.of("get", a -> props.getProperty((String)a[0])), Props.class));

		new JSONFactoryUtil().setJSONFactory(stub(Map.of(
			"createJSONObject", a -> json(a.length == 0 ? new org.json.JSONObject() : new org.json.JSONObject((String)a[0])),
			"createJSONArray", a -> json(a.length == 0 ? new org.json.JSONArray() : new org.json.JSONArray((String)a[0]))),
			JSONFactory.class));
		// A name without a dot gives the whole name here, unlike Liferay's FileUtil, which gives
		// an empty string.
		new FileUtil().setFile(stub(Map.of("getExtension", a -> {
			String name = (String)a[0];
			return name.substring(name.lastIndexOf('.') + 1);
		}), com.liferay.portal.kernel.util.File.class));
		// No mail is sent, unlike Liferay's MailService. The message is only appended to the
		// printed output, and only the first recipient is shown.
		new MailServiceUtil().setService(stub(Map.of("sendEmail", a -> {
			MailMessage mailMessage = (MailMessage)a[0];
			return _out.append("mail from " + mailMessage.getFrom().getAddress() + " to " + mailMessage.getTo()[0].getAddress() +
				": " + mailMessage.getSubject() + "\n" + mailMessage.getBody() + "\n");
		}), MailService.class));
		// Any group id gives this one site with a fixed friendly URL, unlike the portal's group
		// service, which looks the group up.
		Group site = stub(Map.of("getFriendlyURL", a -> "/customer"), Group.class);
		GroupLocalServiceUtil.setService(stub(Map.of("getGroup", a -> site), GroupLocalService.class));
		// Every portlet is reported as coming from a WAR file, whatever portlet is asked about.
		PortletApp portletApp = stub(Map.of("isWARFile", a -> true), PortletApp.class);
		PortletLocalServiceUtil.setService(stub(Map.of("getPortletApp", a -> portletApp), PortletLocalService.class));
		new PortalUtil().setPortal(stub(Map.of(
			"getHttpServletRequest", a -> _httpServletRequest, "getOriginalServletRequest", a -> a[0],
			"getLiferayPortletRequest", a -> a[0], "getPortletId", a -> _portletName,
			"getUploadPortletRequest", a -> _uploadPortletRequest), Portal.class));

		JDBCDataSource dataSource = new JDBCDataSource();
		dataSource.setUrl("jdbc:hsqldb:mem:portal");
		InfrastructureUtil.setDataSource(dataSource);
		for (String script : new String[] {"/META-INF/sql/tables.sql", "/META-INF/sql/parameters.sql", "/sample.sql"}) {
			String sql = new String(PortalStandIn.class.getResourceAsStream(script).readAllBytes(), StandardCharsets.UTF_8);
			for (String statement : sql.split(";\\s*\n")) {
				CommonUtil.execute(statement, null);
			}
		}

		_framework = new FrameworkFactory().newFramework(
			Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
		_framework.start();

		try (Stream<Path> descriptors = Files.list(_resource("/OSGI-INF"))) {
			for (Path descriptor : descriptors.collect(Collectors.toList())) {
				Element component = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor.toFile()).getDocumentElement();
				Hashtable<String, Object> properties = new Hashtable<>();
				NodeList nodes = component.getElementsByTagName("property");
				for (int i = 0; i < nodes.getLength(); i++) {
					properties.put(((Element)nodes.item(i)).getAttribute("name"), ((Element)nodes.item(i)).getAttribute("value"));
				}
				Object instance = Class.forName(_attribute(component, "implementation", "class")).getConstructor().newInstance();
				if (instance instanceof MVCPortlet) {
					_init((MVCPortlet)instance, properties);
				}
				else {
					_framework.getBundleContext().registerService(_attribute(component, "provide", "interface"), instance, properties);
				}
			}
		}
	}

	/**
	 * Dispatches one request line through the portlet's own MVCPortlet methods and answers what it printed.
	 */
	public static synchronized String call(String line) throws Exception {
		_out.setLength(0);
		String[] words = line.trim().split("\\s+");
		String kind = words[0];
		_portletName = words[1];
		int first = kind.equals("render") ? 2 : 3;

		Map<String, String[]> params = new HashMap<>();
		Map<String, File> files = new HashMap<>();
		if (kind.equals("action")) params.put("javax.portlet.action", new String[] {words[2]});
		for (int i = first; i < words.length; i++) {
			String[] keyValue = words[i].split("=", 2);
			String value = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
			if (value.startsWith("@")) {
				Path source = Paths.get(value.substring(1));
				String name = source.getFileName().toString();
				Path upload = Files.createTempFile("upload", name.substring(name.lastIndexOf('.')));
				files.put(keyValue[0], Files.copy(source, upload, StandardCopyOption.REPLACE_EXISTING).toFile());
			}
			else {
				params.merge(keyValue[0], new String[] {value},
					(a, b) -> Stream.concat(Stream.of(a), Stream.of(b)).toArray(String[]::new));
			}
		}

		String screenName = System.getProperty("user", "jdoe");
		long userId = CommonUtil.execute("select userId from User_ where screenName = ?", resultSet -> resultSet.getLong(1), screenName)
			.stream().findFirst().orElse(0L);
		ThemeDisplay themeDisplay = new ThemeDisplay();
		themeDisplay.setUser(stub(Map.of("getScreenName", a -> screenName, "getUserId", a -> userId), User.class));
		themeDisplay.setLocale(Locale.US);
		themeDisplay.setPathFriendlyURLPrivateGroup("/group");
		themeDisplay.setSiteGroupId(_SITE_GROUP_ID);

		_attributes.clear();
		_attributes.put(WebKeys.THEME_DISPLAY, themeDisplay);
		Answer parameter = a -> params.containsKey(a[0]) ? params.get(a[0])[0] : null;
		Answer parameterValues = a -> params.get(a[0]);
		_httpServletRequest = stub(Map.of(
			"getParameter", parameter, "getParameterValues", parameterValues, "getSession", a -> _session,
			"getAttribute", a -> _attributes.get(a[0])),
			HttpServletRequest.class);
		_uploadPortletRequest = stub(Map.of("getFile", a -> files.get(a[0])), UploadPortletRequest.class);

		Class<?>[] types = kind.equals("render") ? new Class<?>[] {RenderRequest.class, RenderResponse.class} :
			kind.equals("resource") ? new Class<?>[] {ResourceRequest.class, ResourceResponse.class} :
				new Class<?>[] {ActionRequest.class, ActionResponse.class};
		// Window state and portlet mode are always NORMAL and VIEW, unlike a portal, where they
		// follow the request.
		PortletRequest request = stub(Map.of(
			"getParameter", parameter, "getParameterValues", parameterValues,
			"getAttribute", a -> _attributes.get(a[0]), "setAttribute", a -> _attributes.put((String)a[0], a[1]),
			"getPortletSession", a -> _session, "getResourceID", a -> words[2], "getPortletName", a -> _portletName,
			"getWindowState", a -> WindowState.NORMAL, "getPortletMode", a -> PortletMode.VIEW),
			types[0], LiferayPortletRequest.class);
		StringWriter body = new StringWriter();
		PrintWriter writer = new PrintWriter(body);
		// sendRedirect only records the target in the output, and no redirect is followed.
		Object response = stub(Map.of(
			"getNamespace", a -> "_" + _portletName + "_", "getWriter", a -> writer,
			"sendRedirect", a -> _out.append("redirect " + a[0] + "\n")), types[1]);

		MVCPortlet portlet = _portlets.get(_portletName);
		if (kind.equals("render")) {
			portlet.render((RenderRequest)request, (RenderResponse)response);
		}
		else if (kind.equals("resource")) {
			portlet.serveResource((ResourceRequest)request, (ResourceResponse)response);
			writer.flush();
			_out.append(body);
		}
		else {
			portlet.processAction((ActionRequest)request, (ActionResponse)response);
			_out.append("messages " + SessionMessages.keySet(request) + "\nerrors " + SessionErrors.keySet(request) + "\n");
			SessionMessages.clear(request);
			SessionErrors.clear(request);
		}
		return _out.toString();
	}

	@SuppressWarnings("unchecked")
	public static <T> T stub(Map<String, Answer> answers, Class<?>... types) {
		return (T)Proxy.newProxyInstance(PortalStandIn.class.getClassLoader(), types, (proxy, method, args) -> {
			Answer answer = answers.get(method.getName());
			if (answer != null) return answer.apply(args == null ? new Object[0] : args);
			if (method.getName().equals("equals")) return proxy == args[0];
			if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);

			Class<?> type = method.getReturnType();
			return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
		});
	}

	@Override
	public Bundle getSystemBundle() {
		return _framework;
	}

	/**
	 * A Liferay JSONObject or JSONArray handing on to org.json: getX answers as org.json's optX, which is
	 * what Liferay's JSON answers for a missing key.
	 */
	private static Object json(Object value) {
		if (!(value instanceof org.json.JSONObject) && !(value instanceof org.json.JSONArray)) return value;

		return Proxy.newProxyInstance(PortalStandIn.class.getClassLoader(),
			new Class<?>[] {value instanceof org.json.JSONObject ? JSONObject.class : JSONArray.class}, new JSONHandler(value));
	}

	private static class JSONHandler implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
			Class<?>[] types = method.getParameterTypes();
			for (int i = 0; i < types.length; i++) {
				if (types[i] == JSONObject.class || types[i] == JSONArray.class) {
					types[i] = Object.class;
					args[i] = ((JSONHandler)Proxy.getInvocationHandler(args[i]))._value;
				}
			}
			Class<?> clazz = _value.getClass();
			Method target;
			try {
				target = clazz.getMethod(method.getName().replaceFirst("^get", "opt"), types);
			}
			catch (NoSuchMethodException noSuchMethodException) {
				target = clazz.getMethod(method.getName(), types);
			}
			return json(target.invoke(_value, args));
		}

		private JSONHandler(Object value) {
			_value = value;
		}

		private final Object _value;

	}

	private static String _attribute(Element element, String tagName, String name) {
		return ((Element)element.getElementsByTagName(tagName).item(0)).getAttribute(name);
	}

	private static void _init(MVCPortlet portlet, Map<String, Object> properties) throws Exception {
		String name = (String)properties.get("javax.portlet.name");
		Path resources = _resource("/META-INF/resources");
		PortletContext portletContext = stub(Map.of(
			"getPortletContextName", a -> "claim-history",
			"getResourcePaths", a -> {
				Path directory = resources.resolve(((String)a[0]).substring(1));
				if (!Files.isDirectory(directory)) return null;
				try (Stream<Path> paths = Files.list(directory)) {
					return paths.map(path -> "/" + resources.relativize(path) + (Files.isDirectory(path) ? "/" : ""))
						.collect(Collectors.toSet());
				}
			},
			"getRequestDispatcher", a -> !Files.isRegularFile(resources.resolve(((String)a[0]).substring(1))) ? null :
				stub(Map.of("include", b -> _include((String)a[0])), PortletRequestDispatcher.class)),
			PortletContext.class);
		portlet.init(stub(Map.of(
			"getPortletName", a -> name, "getPortletId", a -> name, "getPortletContext", a -> portletContext,
			"getInitParameter", a -> properties.get("javax.portlet.init-param." + a[0])), LiferayPortletConfig.class));
		_portlets.put(name, portlet);
	}

	/**
	 * Including a JSP does not render it, unlike a portlet container. This prints only the path
	 * and the request attributes other than the theme display, with non-string values as JSON.
	 */
	private static Object _include(String path) {
		_out.append("include " + path + "\n");
		_attributes.forEach((name, value) -> {
			if (!name.equals(WebKeys.THEME_DISPLAY)) _out.append("  " + name + " = " + (value instanceof String ? value : GsonUtil.toJson(value)) + "\n");
		});
		return null;
	}

	private static Path _resource(String name) throws Exception {
		return Paths.get(PortalStandIn.class.getResource(name).toURI());
	}

	private static final long _SITE_GROUP_ID = 20121;

	private static final Map<String, Object> _attributes = new LinkedHashMap<>();
	private static Framework _framework;
	private static HttpServletRequest _httpServletRequest;
	private static final StringBuilder _out = new StringBuilder();
	private static String _portletName;
	private static final Map<String, MVCPortlet> _portlets = new HashMap<>();
	private static final Map<String, Object> _sessionAttributes = Collections.synchronizedMap(new HashMap<>());
	private static final Object _session = stub(Map.of(
		"getAttribute", a -> _sessionAttributes.get(a[0]), "setAttribute", a -> _sessionAttributes.put((String)a[0], a[1])),
		HttpSession.class, PortletSession.class);
	private static UploadPortletRequest _uploadPortletRequest;

}
