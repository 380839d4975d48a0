// Stand-in for the institute's server (not the real one): loginModule/GET_PAYMENT_DETAILS, the hand-over to the payment gateway.
package standin;

import com.google.gson.JsonObject;

/**
 * Records each payment the app asks for in "paymentOrders" (orderId, studentId, the fields the app sent,
 * status UNPAID) and answers the gateway address with the request data the gateway page receives.
 * The gateway address is the system property standin.paymentGatewayUrl, else this server's own
 * stand-in gateway ({@link PaymentGateway}).
 */
public final class LoginModulePayment extends Module {

	private static final String[] FIELDS = { "TXN_AMOUNT", "LATE_FINE_AMOUNT", "BOUNCE_CHQ_FINE_AMOUNT", "BILL_TYPE", "CURRENCY",
			"CURRENCY_TYPE", "GATEWAY_ID", "REGISTRATION_FOR", "HEAD_ID", "SUB_HEAD_ID", "SERIAL_ID" };

	public LoginModulePayment() {
		super("loginModule");
		op("GET_PAYMENT_DETAILS", this::paymentDetails);
	}

	private Answer paymentDetails(Request r) {
		double amount;
		try {
			amount = Double.parseDouble(r.get("TXN_AMOUNT", ""));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) return Answer.error("Nothing to pay");
		JsonObject request = obj("ORDER_ID", "ORD" + r.data.nextId("paymentOrder"), "STUDENT_ID", Data.str(r.user(), "userId"),
				"INST_ID", r.data.instId());
		for (String field : FIELDS) {
			if (r.has(field)) put(request, field, r.get(field));
		}
		JsonObject order = request.deepCopy();
		put(order, "status", PaymentGateway.UNPAID);
		r.data.list("paymentOrders").add(order);
		String gateway = System.getProperty("standin.paymentGatewayUrl", r.baseUrl() + "/paymentGateway");
		return Answer.ok(obj("PAYMENT_GATEWAY_URL", gateway, "REQUEST_DATA", request));
	}
}
