/*
 * Reads payment details from the launching intent, asks the server for the gateway data in the
 * background, and opens the payment page in the activity's WebView. The request body goes in the
 * URL as an encrypted string. onCreate starts the fetch and then saves the key and IV strings into
 * the preferences that LoginUtils.saveSecretValue returns. The render methods read them back from
 * there when they encrypt. renderView and renderView1 build other gateway URLs from the same
 * intent extras: renderView encrypts an enriched copy of the server data, and renderView1 appends
 * plain query parameters to LoginUtils.PAYMENT_URL. isEmpty guards each optional extra before it
 * is parsed.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.system.common.Constants;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.EncryptionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends ActionBarBaseClass {
    /**
     * Set in onCreate, but onPostExecute looks the WebView up again by id instead of using this
     * field.
     */
    WebView view;

    /**
     * onCreate saves these under "SecretKey" and "iv". The render methods read them back from that
     * store and fall back to "deffvalue" when a key is absent.
     */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY_";
    private static final String INIT_VECTOR = "YOUR_INIT_VECTOR";

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        view = (WebView) findViewById(R.id.webView);

        // The key and IV saved below are read only by the render methods, not by the request that
        // this call builds.
        fetchNewPaymentDetails();

        // Each line fetches the preferences again, opens its own editor and applies it, so the two
        // values are saved in separate commits.
        LoginUtils.saveSecretValue(getApplicationContext()).edit().putString("SecretKey", SECRET_KEY).apply();
        LoginUtils.saveSecretValue(getApplicationContext()).edit().putString("iv", INIT_VECTOR).apply();
    }

    private void fetchNewPaymentDetails() {

        Intent intent = getIntent();
        // REGISTRATION_FOR must be present and numeric, because it goes through Integer.parseInt
        // here and again in doInBackground, and a null or non-numeric extra makes parseInt throw.
        final String registrationFor = intent.getStringExtra("REGISTRATION_FOR");
        // Read as a double extra that defaults to 0 when absent, and sent to the server as
        // String.valueOf of that double, for example "1500.0".
        final double txnAmt = intent.getDoubleExtra("TXN_AMOUNT", 0);
        final String finalLateFineAmnt = intent.getStringExtra("LATE_FINE_AMOUNT");

        // Each value keeps its default when its branch does not set it, so every field below is
        // still sent: for type 13 the bill fields go out as "" and the currency type and gateway
        // id as "0".
        short headId = 0;
        short subId = 0;
        short serialId = 0;
        String billType = "";
        String bounceChequeAmount = "";
        String currency = "";
        int currencyType = 0;
        int gatewayId = 0;

        // Registration type 13 is paid against a fee head instead of a bill
        if (Integer.parseInt(registrationFor) == 13) {
            // An empty or missing id becomes 0. A number outside the short range, such as "40000",
            // makes Short.parseShort throw.
            headId = isEmpty(intent.getStringExtra("HEAD_ID")) ? 0 : Short.parseShort(intent.getStringExtra("HEAD_ID"));
            subId = isEmpty(intent.getStringExtra("SUB_HEAD_ID")) ? 0 : Short.parseShort(intent.getStringExtra("SUB_HEAD_ID"));
            serialId = isEmpty(intent.getStringExtra("SERIAL_ID")) ? 0 : Short.parseShort(intent.getStringExtra("SERIAL_ID"));
        } else {
            // Any of these extras that is absent stays null and is passed into the request as a
            // null value.
            billType = intent.getStringExtra("BILL_TYPE");
            bounceChequeAmount = intent.getStringExtra("BOUNCE_CHQ_FINE_AMOUNT");
            currencyType = intent.getIntExtra("CURRENCY_TYPE", 0);
            gatewayId = intent.getIntExtra("GATEWAY_ID", 0);
            currency = intent.getStringExtra("CURRENCY");
        }

        // The anonymous DoAsASyncTask can capture only effectively final locals, and the originals
        // are reassigned inside the branches, so final copies are taken here.
        final int finalCurrencyType = currencyType;
        final int finalGatewayId = gatewayId;
        final String finalBillType = billType;
        final String finalBounceChequeAmount = bounceChequeAmount;
        final String finalCurrency = currency;
        final short finalHeadId = headId;
        final short finalSubId = subId;
        final short finalSerialId = serialId;

        LSAsyncTask task = new LSAsyncTask(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground(Object... params) {

                // Builds the form fields for the GET_PAYMENT_DETAILS operation. The fee-head ids
                // are added only for registration type 13.
                ArrayList<BasicNameValuePair> data = new ArrayList<>();
                data.add(new BasicNameValuePair("moduleId", "loginModule"));
                data.add(new BasicNameValuePair("operationId", "GET_PAYMENT_DETAILS"));

                data.add(new BasicNameValuePair("CURRENCY_TYPE", String.valueOf(finalCurrencyType)));
                data.add(new BasicNameValuePair("GATEWAY_ID", String.valueOf(finalGatewayId)));

                data.add(new BasicNameValuePair("BILL_TYPE", finalBillType));
                data.add(new BasicNameValuePair("LATE_FINE_AMOUNT", finalLateFineAmnt));
                data.add(new BasicNameValuePair("BOUNCE_CHQ_FINE_AMOUNT", finalBounceChequeAmount));
                data.add(new BasicNameValuePair("TXN_AMOUNT", String.valueOf(txnAmt)));
                data.add(new BasicNameValuePair("CURRENCY", finalCurrency));

                data.add(new BasicNameValuePair("REGISTRATION_FOR", registrationFor));
                if (Integer.parseInt(registrationFor) == 13) {

                    data.add(new BasicNameValuePair("HEAD_ID", String.valueOf(finalHeadId)));
                    data.add(new BasicNameValuePair("SUB_HEAD_ID", String.valueOf(finalSubId)));
                    data.add(new BasicNameValuePair("SERIAL_ID", String.valueOf(finalSerialId)));
                }
                // Whatever the server call returns becomes the response that onPostExecute
                // receives.
                return ServerMethods.connectToServer(data);
            }


            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object response) {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public void onPostExecute(Object response) {
                // Only a JSONObject reply is rendered. Any other reply is dropped without a
                // message, and the WebView stays as it was.
                if (response instanceof JSONObject) {
                    try {
                        // Parsing the string form gives a separate JSONObject, so adding INST_ID
                        // does not touch the object returned by the server call.
                        JSONObject responseObject = new JSONObject(response.toString());
                        // Concatenating with "" stores INST_ID as a string rather than a number.
                        responseObject.put("INST_ID", LoginUtils.INST_ID + "");
                        WebView webView = (WebView) findViewById(R.id.webView);
                        webView.setVisibility(View.VISIBLE);
                        newRenderView(webView, responseObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        task.execute();

    }

    /**
     * Builds the URL as PAYMENT_GATEWAY_URL + "/onlinePayment.jsp?PAYMENT_REQUEST_MODEL=" + the
     * encrypted text of the REQUEST_DATA object, then loads it with JavaScript enabled.
     */
    private void newRenderView(WebView webView, JSONObject paymentData) {
        String url = "";
        try {
            url = paymentData.getString("PAYMENT_GATEWAY_URL");
            // Encrypts only the REQUEST_DATA sub-object, not the whole reply. The key and IV come
            // from the preferences that onCreate wrote.
            String encodeObject = EncryptionUtils.encryptText(paymentData.getJSONObject("REQUEST_DATA").toString(), LoginUtils.saveSecretValue(getApplicationContext()).getString("SecretKey", "deffvalue"), LoginUtils.saveSecretValue(getApplicationContext()).getString("iv", "deffvalue"));
            url = url + "/onlinePayment.jsp?PAYMENT_REQUEST_MODEL=" + encodeObject;

        } catch (JSONException e) {
            // A missing key is only logged, and url keeps whatever it held when the exception was
            // thrown.
            e.printStackTrace();
        }

        // Setting a WebViewClient keeps link navigation inside this WebView. Page starts are
        // logged, and load errors are shown as a short toast with the error description.
        webView.setWebViewClient(new WebViewClient() {
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                     }

                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         super.onPageStarted(view, url, favicon);
                                         Log.v("url-----------> ", url);
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                         Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                                     }
                                 }
        );
        webView.getSettings().setJavaScriptEnabled(true);
        // url is still empty only when PAYMENT_GATEWAY_URL could not be read.
        if (url.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Error in opening payment gateway", Toast.LENGTH_SHORT).show();
        } else {
            Log.v("URL", url);
            webView.loadUrl(Uri.parse(url).toString());
        }
    }


    /**
     * Copies the intent extras and the saved "context" preference into paymentData, encrypts the
     * whole object, and sends it as REQUEST_DATA to the servlet named by
     * REDIRECTION_SERVLET_MAPPING.
     */
    private void renderView(WebView webView, JSONObject paymentData) {


        String url = "";
        try {
            Intent intent = getIntent();
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constants.SHARED_PREFERENCES, Activity.MODE_PRIVATE);
            // When "context" is absent this is null, and org.json's put with a null value removes
            // CONTEXT instead of storing it.
            String context = sharedPreferences.getString("context", null);

            short billType = isEmpty(intent.getStringExtra("BILL_TYPE")) ? 0 : Short.parseShort(intent.getStringExtra("BILL_TYPE"));
            double lateFineAmount = isEmpty(intent.getStringExtra("LATE_FINE_AMOUNT")) ? 0 : Double.parseDouble(intent.getStringExtra("LATE_FINE_AMOUNT"));
            double bounceChequeFineAmount = isEmpty(intent.getStringExtra("BOUNCE_CHQ_FINE_AMOUNT")) ? 0 : Double.parseDouble(intent.getStringExtra("BOUNCE_CHQ_FINE_AMOUNT"));
            // A missing registration type is sent as "-1".
            String registrationFor = isEmpty(intent.getStringExtra("REGISTRATION_FOR")) ? "-1" : intent.getStringExtra("REGISTRATION_FOR");
            double txnAmount = isEmpty(intent.getStringExtra("TXN_AMOUNT")) ? 0 : Double.parseDouble(intent.getStringExtra("TXN_AMOUNT"));
            short serialId = isEmpty(intent.getStringExtra("SERIAL_ID")) ? 0 : Short.parseShort(intent.getStringExtra("SERIAL_ID"));
            short headId = isEmpty(intent.getStringExtra("HEAD_ID")) ? 0 : Short.parseShort(intent.getStringExtra("HEAD_ID"));
            short subHeadId = isEmpty(intent.getStringExtra("SUB_HEAD_ID")) ? 0 : Short.parseShort(intent.getStringExtra("SUB_HEAD_ID"));
            // JSONObject.get throws when STUDENT_ID is absent. The catch below handles it, and url
            // stays empty.
            String studentId = String.valueOf(paymentData.get("STUDENT_ID"));
            String currency = isEmpty(intent.getStringExtra("CURRENCY")) ? "" : intent.getStringExtra("CURRENCY");
            paymentData.put("INST_ID", LoginUtils.INST_ID);
            paymentData.put("STUDENT_ID", studentId);
            paymentData.put("LATE_FINE_AMOUNT", lateFineAmount);
            paymentData.put("BOUNCE_CHQ_FINE_AMOUNT", bounceChequeFineAmount);
            // The sent amount includes both fines: for example, 1000 + 50 bounce fine + 25 late
            // fine gives 1075.0.
            paymentData.put("TXN_AMOUNT", txnAmount + bounceChequeFineAmount + lateFineAmount);
            paymentData.put("SERIAL_ID", serialId);
            paymentData.put("HEAD_ID", headId);
            paymentData.put("SUB_HEAD_ID", subHeadId);
            paymentData.put("BILL_TYPE", billType);
            paymentData.put("REGISTRATION_FOR", registrationFor);
            paymentData.put("CURRENCY", currency);
            paymentData.put("CONTEXT", context);

            url = paymentData.getString("PAYMENT_GATEWAY_URL");
            // Drops everything from the last "/" on, so a URL ending in "/app/pay" keeps only the
            // part up to "/app". A URL without "/" makes substring(0, -1) throw, and the catch
            // below handles it.
            url = url.substring(0, url.lastIndexOf("/"));
            // The encrypted text covers every key in paymentData, including those the server
            // returned, such as PAYMENT_GATEWAY_URL.
            url = url + "/" + paymentData.getString("REDIRECTION_SERVLET_MAPPING") + "?REQUEST_DATA=" + EncryptionUtils.encryptText(paymentData.toString(), LoginUtils.saveSecretValue(getApplicationContext()).getString("SecretKey", "deffvalue"), LoginUtils.saveSecretValue(getApplicationContext()).getString("iv", "deffvalue"));

        } catch (Exception e) {
            // Any parse, JSON or index failure is only logged. url keeps its last value, which is
            // empty if the gateway URL was never read.
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient() {
                                     public void onPageFinished(WebView view, String url) {
                                         super.onPageFinished(view, url);
                                     }

                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         super.onPageStarted(view, url, favicon);
                                         Log.v("url-----------> ", url);
                                     }

                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                         Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                                     }
                                 }
        );
        webView.getSettings().setJavaScriptEnabled(true);
        if (url.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Error in opening payment gateway", Toast.LENGTH_SHORT).show();
        } else {
            Log.v("URL", url);
            webView.loadUrl(Uri.parse(url).toString());
        }
    }


    /**
     * Appends the intent values as query parameters to LoginUtils.PAYMENT_URL through
     * Utility.urlBuilder, without encryption, and loads the result in the given WebView.
     */
    private void renderView1(HashMap<String, String> paymentParams, WebView webView, double amount) {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        Intent intent = getIntent();
        short billType = isEmpty(intent.getStringExtra("BILL_TYPE")) ? 0 : Short.parseShort(intent.getStringExtra("BILL_TYPE"));
        double lateFineAmount = isEmpty(intent.getStringExtra("LATE_FINE_AMOUNT")) ? 0 : Double.parseDouble(intent.getStringExtra("LATE_FINE_AMOUNT"));
        double txnAmount = isEmpty(intent.getStringExtra("TXN_AMOUNT")) ? 0 : Double.parseDouble(intent.getStringExtra("TXN_AMOUNT"));
        short serialId = isEmpty(intent.getStringExtra("SERIAL_ID")) ? 0 : Short.parseShort(intent.getStringExtra("SERIAL_ID"));
        short headId = isEmpty(intent.getStringExtra("HEAD_ID")) ? 0 : Short.parseShort(intent.getStringExtra("HEAD_ID"));
        short subHeadId = isEmpty(intent.getStringExtra("SUB_HEAD_ID")) ? 0 : Short.parseShort(intent.getStringExtra("SUB_HEAD_ID"));

        params.add(new BasicNameValuePair("BILL_TYPE", String.valueOf(billType)));
        params.add(new BasicNameValuePair("LATE_FINE_AMOUNT", String.valueOf(lateFineAmount)));
        params.add(new BasicNameValuePair("TXN_AMOUNT", String.valueOf(txnAmount)));
        params.add(new BasicNameValuePair("STUDENT_ID", intent.getStringExtra("STUDENT_ID")));
        params.add(new BasicNameValuePair("SERIAL_ID", String.valueOf(serialId)));
        params.add(new BasicNameValuePair("HEAD_ID", String.valueOf(headId)));
        params.add(new BasicNameValuePair("SUB_HEAD_ID", String.valueOf(subHeadId)));
        // INST_ID is sent here as the literal "1".
        params.add(new BasicNameValuePair("INST_ID", "1"));
        params.add(new BasicNameValuePair("REGISTRATION_FOR", intent.getStringExtra("REGISTRATION_FOR")));

        String Url = LoginUtils.PAYMENT_URL + Utility.urlBuilder(params);
        Log.v("URL", Url);
        webView.loadUrl(Uri.parse(Url).toString());
    }

    /**
     * Returns true for null or a zero-length string. Whitespace such as " " counts as not empty,
     * so it reaches parseShort or parseDouble and makes them throw.
     */
    private boolean isEmpty(String string) {

        if (string == null || string.isEmpty() || string.equalsIgnoreCase("")) {
            return true;
        } else {
            return false;
        }
    }
}
