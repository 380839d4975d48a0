// Stand-in for the institute's server (not the real one): a small in-memory replacement used by tests and runs.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves {@code <any context>/MobileServlet} (form fields moduleId, operationId, ...) and answers
 * {"errorFlag", "message", "screenObj"} from the data it keeps ({@link Data}, seeded from seed.json).
 * Each module is one class; {@link #registerModules()} lists them. Other paths (downloads, CDN, ...)
 * are added in {@link #registerRoutes()}.
 */
public final class StandInServer {

	public static final String SESSION_COOKIE = "JSESSIONID";

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final HttpServer http;
	private final Data data;
	private final List<Module> modules = new ArrayList<>();
	private final Map<String, HttpHandler> routes = new LinkedHashMap<>();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, String> otps = new ConcurrentHashMap<>();
	private final KeyPair rsaKeys;
	private final SecureRandom random = new SecureRandom();

	private StandInServer(int port, Data data) throws IOException {
		this.data = data;
		this.rsaKeys = newRsaKeys();
		registerModules();
		registerRoutes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::dispatch);
		http.start();
	}

	/** The modules the app calls; a part of the app may add its own class for a moduleId: one file plus one line here. */
	private void registerModules() {
		add(new LoginModule());
		add(new AttendanceModule());
		add(new LearningMgmtModule());
		add(new StaffToDoModule());
		add(new AlertNtcsModule());
		add(new ClgStudentSearchModule());
		add(new NotificationModule());
		add(new StudentTimeTableModule());
		add(new StudentSearchModule());
		add(new StaffStudentAttendanceModule());
		add(new StaffStudentPerformanceModule());
		add(new LearningMgmtStudentProfile());
		add(new MarksModuleStudentClasses());
		add(new StaffToDoModuleEdits());
		add(new AlertNtcsModuleUpdates());
		add(new StaffModuleTimetable());
		add(new CalenderModule());
		add(new TimeTableModule());
		add(new StaffProfileModule());
		add(new LoginModuleProfilePic());
		add(new NotificationModuleStudent());
		add(new NewsFeedModule());
		add(new StudentProfileModule());
		add(new ClassSectionModule());
		add(new LearningMgmtModuleClasses());
		add(new MarksModuleEntry());
		add(new LearningMgmtStudentCourses());
		add(new StudentAcademicsPlans());
		add(new StudentPerformanceStudent());
		add(new StudentAttendanceOverall());
		add(new StudentModuleAppeals());
		add(new StaffModuleAnnouncements());
		add(new StaffModulePolls());
		add(new StudentModulePolls());
		add(new ComplaintsModule());
		add(new CollegeNewsFeedCnq());
		add(new FileCirculationModule());
		add(new StaffModuleLor());
		add(new LeavesModule());
		add(new StaffModuleLoad());
		add(new GuestModule());
		add(new GuestModule.StudentProfile());
		add(new StaffModuleRequests());
		add(new VehicleModule());
		add(new VenueModule());
		add(new IcsrModule());
		add(new IcsrModule.Downloads());
		add(new TeacherPayrollModule());
		add(new StudentModuleProjects());
		add(new AttendanceMarkingModule());
		add(new ExamAttendanceModule());
		add(new StaffModuleAttendance());
		add(new LearningMgmtModuleAttendance());
		add(new StudentLeaveModule());
		add(new StudentLeaveModule.Downloads());
		add(new FeePaymentModule());
		add(new LoginModulePayment());
		add(new StudentModuleRequests());
	}

	/** Paths other than MobileServlet, matched by the marker they contain (first match wins). */
	private void registerRoutes() {
		routes.put("/MobileServlet", this::mobileServlet);
		routes.put("/mobile_connect/LicensingServlet", exchange -> MobileConnect.handle(exchange, this));
		routes.put("/biometric/", new BiometricDevices(data));
		routes.put("/FetchProfilePic", exchange -> StudentProfileModule.fetchProfilePic(exchange, this));
		routes.put("/paymentGateway/", exchange -> PaymentGateway.handle(exchange, this));
		routes.put("/cdn/", new CdnFiles(this));
		HttpHandler classFiles = new FileDwnldServlet(this);
		downloads.put("download", classFiles);
		downloads.put("assgmntSol", classFiles);
		downloads.put("placementData", new StudentNoticeFiles(this));
		downloads.put("fileCirculation", exchange -> FileCirculationModule.download(exchange, this));
		route("/FileDwnldServlet", this::fileDownload);
	}

	/** FileDwnldServlet: each part of the app serves its files under its own requestType. */
	private final Map<String, HttpHandler> downloads = new HashMap<>();

	private void fileDownload(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?:^|&)requestType=([^&]*)").matcher(query == null ? "" : query);
		HttpHandler handler = type.find() ? downloads.get(type.group(1)) : null;
		if (handler != null) {
			handler.handle(exchange);
			return;
		}
		// else a module with id "FileDwnldServlet" whose operation is the requestType
		Request request = Request.read(exchange, this);
		Answer answer;
		synchronized (data) {
			answer = answer("FileDwnldServlet", request.get("requestType", ""), request);
		}
		if (answer.body != null) send(exchange, 200, answer.contentType, answer.body);
		else send(exchange, 404, "text/plain", answer.message.getBytes(StandardCharsets.UTF_8));
	}

	private void add(Module module) {
		modules.add(module);
	}

	/** Adds a path handler (e.g. "/FileDwnldServlet", "/cdn/"); a request goes to the first marker its path contains. */
	public void route(String marker, HttpHandler handler) {
		routes.put(marker, handler);
	}

	// ---------------------------------------------------------------- start / stop

	/** Starts on 127.0.0.1:port (0 = a free port) with the seed data file. */
	public static StandInServer start(int port) {
		return start(port, Data.load(seedPath()));
	}

	public static StandInServer start(int port, Data data) {
		try {
			return new StandInServer(port, data);
		} catch (IOException e) {
			throw new IllegalStateException("Stand-in server cannot listen on port " + port, e);
		}
	}

	/** The seed file: system property standin.seed, else stubs/server/seed.json under the working directory. */
	public static Path seedPath() {
		return Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json"));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8080"));
		StandInServer server = start(port);
		System.out.println("Stand-in server listening on http://127.0.0.1:" + server.port()
				+ "/<context>/MobileServlet (data from " + seedPath().toAbsolutePath() + ")");
	}

	// ---------------------------------------------------------------- hooks for tests

	/** The data the server answers from; tests may read and change it. */
	public Data data() {
		return data;
	}

	/** The last OTP issued to the user (by userId or login name), as the phone or mailbox would receive it. */
	public String lastOtp(String userId) {
		JsonObject user = data.user(userId);
		return user == null ? null : otps.get(Data.str(user, "userId"));
	}

	/** The userId of the session, or null when the session is unknown. */
	public String sessionUser(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	// ---------------------------------------------------------------- services for modules

	String newSession(String userId) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder id = new StringBuilder();
		for (byte b : bytes) id.append(String.format("%02X", b));
		sessions.put(id.toString(), userId);
		return id.toString();
	}

	void endSession(String sessionId) {
		if (sessionId != null) sessions.remove(sessionId);
	}

	String issueOtp(String userId) {
		String otp = String.format("%06d", random.nextInt(1000000));
		otps.put(userId, otp);
		return otp;
	}

	String otpOf(String userId) {
		return otps.get(userId);
	}

	void clearOtp(String userId) {
		otps.remove(userId);
	}

	/** RSA modulus in hex, as the app expects it in rsaKey / RSAKEY (public exponent 65537). */
	String rsaModulusHex() {
		return ((RSAPublicKey) rsaKeys.getPublic()).getModulus().toString(16);
	}

	KeyPair rsaKeys() {
		return rsaKeys;
	}

	private static KeyPair newRsaKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
				if (path.contains(route.getKey())) {
					route.getValue().handle(exchange);
					return;
				}
			}
			send(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void mobileServlet(HttpExchange exchange) throws IOException {
		Request request = Request.read(exchange, this);
		Answer answer;
		synchronized (data) {
			answer = answer(request);
		}
		for (String cookie : answer.cookies) {
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
		}
		if (answer.body != null) {
			send(exchange, 200, answer.contentType, answer.body);
			return;
		}
		send(exchange, 200, "application/json;charset=UTF-8", answer.toJson().getBytes(StandardCharsets.UTF_8));
	}

	private Answer answer(Request request) {
		return answer(request.get("moduleId", ""), request.get("operationId", ""), request);
	}

	private Answer answer(String moduleId, String operationId, Request request) {
		Module module = null;
		for (Module each : modules) {
			if (each.id().equals(moduleId) && each.has(operationId)) module = each;
		}
		if (module == null) {
			return Answer.error("Unknown operation " + moduleId + "/" + operationId);
		}
		try {
			return module.handle(operationId, request);
		} catch (Exception e) {
			e.printStackTrace();
			return Answer.error("Server error in " + moduleId + "/" + operationId + ": " + e);
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
