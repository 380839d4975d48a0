// Stand-in for the online payment gateway (not a real one): shows the order the app hands over and answers it unpaid.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves {@code /paymentGateway/onlinePayment.jsp?PAYMENT_REQUEST_MODEL=<AES/CBC, URL-safe Base64>}, decrypted
 * with settings paymentSecretKey / paymentIv (the app's own key and IV). It takes no money: the page shows
 * the order and its status, which stays UNPAID; only a test's own call to {@link #markPaid} changes it.
 */
public final class PaymentGateway {

	public static final String UNPAID = "UNPAID";

	private PaymentGateway() {
	}

	static void handle(HttpExchange exchange, StandInServer server) throws java.io.IOException {
		String model = null;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("PAYMENT_REQUEST_MODEL=")) model = URLDecoder.decode(pair.substring(22), StandardCharsets.UTF_8);
			}
		}
		JsonObject order = null;
		synchronized (server.data()) {
			try {
				JsonObject settings = server.data().settings();
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Data.str(settings, "paymentSecretKey").getBytes(StandardCharsets.UTF_8), "AES"),
						new IvParameterSpec(Data.str(settings, "paymentIv").getBytes(StandardCharsets.UTF_8)));
				JsonObject request = JsonParser.parseString(new String(cipher.doFinal(Base64.getUrlDecoder().decode(model)), StandardCharsets.UTF_8)).getAsJsonObject();
				order = server.data().find("paymentOrders", "ORDER_ID", Data.str(request, "ORDER_ID"));
			} catch (Exception e) {
				order = null;
			}
			String page = order == null ? "<html><body><h1>Invalid payment request</h1></body></html>"
					: "<html><body><h1>Payment gateway (stand-in)</h1><p>Order " + Data.str(order, "ORDER_ID") + "</p><p>Amount "
							+ Data.str(order, "TXN_AMOUNT") + "</p><p>Status " + Data.str(order, "status") + "</p></body></html>";
			StandInServer.send(exchange, order == null ? 400 : 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** For tests only: marks an order paid (the dues themselves stay as they are). */
	public static void markPaid(StandInServer server, String orderId) {
		synchronized (server.data()) {
			for (JsonElement element : server.data().list("paymentOrders")) {
				if (orderId.equals(Data.str(element.getAsJsonObject(), "ORDER_ID"))) element.getAsJsonObject().addProperty("status", "PAID");
			}
		}
	}
}
