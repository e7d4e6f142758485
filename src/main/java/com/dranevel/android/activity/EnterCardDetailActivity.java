/*
 * Takes card details for an order, turns them into a Stripe card token, charges that token through
 * a server endpoint and, once the charge reports success, posts the order to a second endpoint
 * with customer details, the saved country selection and the cart photos. onCreate reads the
 * customer and charge extras, then initPaymentView loads the cart from PhotoDatabase and wires the
 * pay button. A tap creates a token whose callback starts StripePayTask. That task's onPostExecute
 * either starts SendOrderEmailTask or opens OrderStatusActivity directly. The two tasks share
 * state only through activity fields such as token, amountInCents, paymentResult, paymentStatus,
 * paypalTransactionId and the photo files.
 */
package com.dranevel.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.passportphotouk.R;
import app.database.PhotoDatabase;
import app.ui.handlers.NoopCardDetailListener;
import app.model.SelectedPhoto;
import app.util.ActivityUtils;
import app.util.CommonUtils;
import app.util.ProgressRequestBody;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EnterCardDetailActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public CommonUtils appHelper;

    /**
     * These start empty, but when extras exist each one is replaced by Bundle.getString, which
     * returns null for a key the caller did not put.
     */
    public String token = "", firstName = "", lastName = "", email = "", phoneNumber = "", address = "",
            addressTwo = "", city = "", postCode = "", shippingType = "";
    public Stripe stripe;
    /**
     * Derived once in onCreate from the two charges and sent as the amount by StripePayTask.
     */
    public int amountInCents;
    public double totalAmount, shippingCharge, processCharge;
    public SimpleArcDialog progressDialog;
    public TextView payButton;

    public PhotoDatabase cartDatabase;
    public Cursor cartCursor;
    public ArrayList<SelectedPhoto> cartPhotos = new ArrayList<>();
    /**
     * Hold the paths of the first cart photos, filled by initPaymentView and attached by
     * SendOrderEmailTask.
     */
    public File photo1, photo2, photo3, photo4;
    /**
     * Written on StripePayTask's background thread and read in its onPostExecute. AsyncTask makes
     * the write visible to the main thread there.
     */
    public int paymentResult;
    public String paypalTransactionId = "", paymentStatus = "";

    /**
     * Blanks the four country-selection preferences before leaving. SendOrderEmailTask reads those
     * same keys in doInBackground and calls this method only afterwards, from onPostExecute. The
     * current paypalTransactionId is passed along and stays empty when no charge returned one.
     */
    public static void openOrderStatus(EnterCardDetailActivity context, int status_code) {
        context.appHelper.savePreference("SELECTION_COUNTRY_NAME", "");
        context.appHelper.savePreference("SELECTION_COUNTRY_BG_COLOR", "");
        context.appHelper.savePreference("SELECTION_COUNTRY_DIMENSIONS", "");
        context.appHelper.savePreference("SELECTION_COUNTRY_PHOTO_KIND", "");
        Intent intent = new Intent(context, OrderStatusActivity.class);
        intent.putExtra("status_code", status_code);
        intent.putExtra("paypal_transaction_id", context.paypalTransactionId);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entercarddetail);

        ActivityUtils.setStatusBarColor(this);
        try {
            appHelper = new CommonUtils(this);
            Bundle extras = getIntent().getExtras();
            // Without extras both charges stay 0.0, so totalAmount and amountInCents are zero.
            if (extras != null) {
                firstName = extras.getString("strCustomerFirstname");
                lastName = extras.getString("strCustomerLastname");
                email = extras.getString("strCustomerEmail");
                phoneNumber = extras.getString("strCustomerPhonenumber");
                address = extras.getString("strCustomerAddress");
                addressTwo = extras.getString("strCustomerAddressTwo");
                city = extras.getString("strCustomerCity");
                postCode = extras.getString("strCustomerPostCode");

                shippingType = extras.getString("strPreferredPhotoOption");

                shippingCharge = extras.getDouble("shippingCharge");
                processCharge = extras.getDouble("processCharge");
            }

            // Example: shippingCharge 2.5 plus processCharge 12.99 gives 15.49. Times 100 that is
            // close to 1549 but may land just under it in binary floating point, and the rounding
            // below turns it into 1549.
            totalAmount = shippingCharge + processCharge;
            // Amount sent to the payment API in the smallest currency unit, rounded to the nearest penny
            amountInCents = (int) Math.round(totalAmount * 100);

            toolbar = findViewById(R.id.toolbar);
            TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
            txtToolbarTitle.setText(getResources().getString(R.string.title_payment_process));
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because setSupportActionBar ran on the line
            // before.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            initPaymentView();

        } catch (Exception e) {
            // An exception anywhere above is only printed, and initPaymentView does not run if an
            // earlier step threw.
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it gets the same reverse slide
            // as the system back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the shared progress dialog, copies the cart rows into cartPhotos and File fields,
     * then wires the pay button. It must run before any tap, because both tasks use progressDialog
     * and the photo fields.
     */
    public final void initPaymentView() {
        progressDialog = new SimpleArcDialog(this);
        ArcConfiguration loadingDialogConfig = new ArcConfiguration(this);
        loadingDialogConfig.setColors(new int[]{getResources().getColor(R.color.colorPrimary)});
        loadingDialogConfig.setText(getString(R.string.verify_payment));
        progressDialog.setConfiguration(loadingDialogConfig);
        // Not cancelable, so the user cannot dismiss it while a request is still running. Only the
        // tasks' onPostExecute methods dismiss it.
        progressDialog.setCancelable(false);

        cartDatabase = new PhotoDatabase(this);
        cartCursor = cartDatabase.getAllPhotos();
        if (cartCursor.getCount() > 0) {
            cartCursor.moveToFirst();
            while (!cartCursor.isAfterLast()) {
                // Columns 1 to 3 of each row feed the SelectedPhoto constructor, and column 0 is
                // not read.
                SelectedPhoto photo = new SelectedPhoto(cartCursor.getString(1),
                        cartCursor.getString(2),
                        cartCursor.getString(3));
                cartPhotos.add(photo);
                cartCursor.moveToNext();
            }
        }
        cartCursor.close();

        // Up to four saved photos are uploaded with the order
        if (cartPhotos.size() == 1) {
            // With an empty cart or more than four rows no branch matches and all four files stay
            // null. SendOrderEmailTask applies the same size test, so in that case it attaches no
            // image.
            photo1 = new File(cartPhotos.get(0).path);
        } else if (cartPhotos.size() == 2) {
            photo1 = new File(cartPhotos.get(0).path);
            photo2 = new File(cartPhotos.get(1).path);
        } else if (cartPhotos.size() == 3) {
            photo1 = new File(cartPhotos.get(0).path);
            photo2 = new File(cartPhotos.get(1).path);
            photo3 = new File(cartPhotos.get(2).path);
        } else if (cartPhotos.size() == 4) {
            photo1 = new File(cartPhotos.get(0).path);
            photo2 = new File(cartPhotos.get(1).path);
            photo3 = new File(cartPhotos.get(2).path);
            photo4 = new File(cartPhotos.get(3).path);
        }

        payButton = findViewById(R.id.txtMakePayment);
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CardInputWidget mCardInputWidget = findViewById(R.id.cardInputWidget);
                Card card = mCardInputWidget.getCard();
                // A null card leaves the tap without effect and the button stays enabled.
                if (card != null) {
                    // One payment per tap: the button comes back only when no charge was started
                    payButton.setEnabled(false);
                    // A new Stripe instance is made per tap from the publishable key held by
                    // PaymentConfiguration.
                    stripe = new Stripe(getApplicationContext(),
                            PaymentConfiguration.getInstance(getApplicationContext()).getPublishableKey());
                    stripe.createCardToken(card, new ApiResultCallback<Token>() {
                        @Override
                        public void onSuccess(Token token) {
                            // The token is stored before StripePayTask starts, so its background
                            // thread sends the value from this tap.
                            EnterCardDetailActivity.this.token = token.getId();
                            if (appHelper.isNetworkAvailable()) {
                                new StripePayTask().execute();
                            } else {
                                payButton.setEnabled(true);
                                appHelper.showToast(getString(R.string.no_internet));
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Tokenising failed, so the button is enabled again and the error text
                            // is shown.
                            payButton.setEnabled(true);
                            appHelper.showToast(e.getMessage());
                        }
                    });
                }

            }
        });
    }

    /**
     * Sends the token and amount to the payment endpoint and records the outcome in activity
     * fields. onPostExecute then routes to the next step.
     */
    public class StripePayTask extends AsyncTask {
        public String responseBody = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://snapco.example/snapco/api/Stripepay/Pay");
                String credentialsToEncode = getString(R.string.api_credentials);
                // NO_WRAP keeps the Base64 text on one line, which a header value requires.
                String basicAuth = Base64.encodeToString(credentialsToEncode.getBytes(), Base64.NO_WRAP);
                httpPost.setHeader("Authorization", "Basic " + basicAuth);

                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    // Sent as whole pence in GBP, e.g. "1549" for 15.49.
                    nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(amountInCents)));
                    nameValuePairs.add(new BasicNameValuePair("currency", "GBP"));
                    nameValuePairs.add(new BasicNameValuePair("token", token));
                    nameValuePairs.add(new BasicNameValuePair("description", firstName + " - SNAPCO - Android - Card - 4.2"));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity entity1 = response.getEntity();
                    // Any status other than 200 skips parsing, leaving paymentResult,
                    // paymentStatus and paypalTransactionId as they were.
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        responseBody = EntityUtils.toString(entity1);
                        JSONObject resObj = new JSONObject(responseBody);
                        // A missing or non-numeric "status" throws here and is caught below. The
                        // fields then keep their earlier values.
                        paymentResult = resObj.getInt("status");
                        if (paymentResult == 1) {
                            JSONObject dataObj = resObj.getJSONObject("data");
                            // The id comes from data.payment_method when present, otherwise from
                            // data.source.id. If neither exists, a JSONException ends parsing.
                            if (dataObj.has("payment_method")) {
                                paypalTransactionId = dataObj.getString("payment_method");
                            } else {
                                JSONObject dataObj2 = dataObj.getJSONObject("source");
                                paypalTransactionId = dataObj2.getString("id");
                            }
                            // With no data.status, paymentStatus stays empty and onPostExecute
                            // takes the 101 path.
                            if (dataObj.has("status")) {
                                paymentStatus = dataObj.getString("status");
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    responseBody = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            // The return value reaches onPostExecute, but only the fields set above decide what
            // happens there.
            return responseBody;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                progressDialog.dismiss();

                // Example: {"status":1,"data":{"status":"succeeded",...}} starts
                // SendOrderEmailTask. Status 1 with any other data.status opens the status screen
                // with 101, and any other status opens it with 102. If there is no network after a
                // successful charge, only a toast appears and the screen stays open.
                if (paymentResult == 1) {
                    if (paymentStatus.equalsIgnoreCase("succeeded")) {
                        if (appHelper.isNetworkAvailable()) {
                            new SendOrderEmailTask().execute();
                        } else {
                            appHelper.showToast(getString(R.string.nonetwork));
                        }
                    } else {
                        openOrderStatus(EnterCardDetailActivity.this, 101);
                    }
                } else {
                    openOrderStatus(EnterCardDetailActivity.this, 102);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the order as a multipart body with customer fields, country selection, photos and
     * shipping details. It then opens the status screen with the server's status_code.
     */
    public class SendOrderEmailTask extends AsyncTask {
        public String responseBody = "";
        public String message = "";
        public String transactionDate = "";
        public int statusCode;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The timestamp is taken on the main thread just before upload, in the device's local
            // time zone.
            transactionDate = sdf.format(new Date());
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://snapco.example/snapco/api/orders/sendMail");
                String credentialsToEncode = getString(R.string.api_credentials);
                String basicAuth = Base64.encodeToString(credentialsToEncode.getBytes(), Base64.NO_WRAP);
                httpPost.setHeader("Authorization", "Basic " + basicAuth);

                try {
                    ProgressRequestBody entity = new ProgressRequestBody(new NoopCardDetailListener(this));
                    entity.addPart("paypal_transaction_id", new StringBody(paypalTransactionId, ContentType.TEXT_PLAIN));
                    entity.addPart("transaction_date", new StringBody(transactionDate, ContentType.TEXT_PLAIN));
                    // Only processCharge goes in "amount", e.g. "12.99". shippingCharge travels
                    // separately in cst_shipping_amount.
                    entity.addPart("amount", new StringBody(String.valueOf(processCharge), ContentType.TEXT_PLAIN));
                    entity.addPart("cst_firstname", new StringBody(firstName, ContentType.TEXT_PLAIN));
                    entity.addPart("cst_lastname", new StringBody(lastName, ContentType.TEXT_PLAIN));
                    entity.addPart("cst_mobilenumber", new StringBody(phoneNumber, ContentType.TEXT_PLAIN));
                    entity.addPart("cst_email", new StringBody(email, ContentType.TEXT_PLAIN));
                    entity.addPart("plateform", new StringBody("1", ContentType.TEXT_PLAIN));

                    // These keys are read here, before openOrderStatus blanks them in
                    // onPostExecute. Each defaults to an empty string if it was never saved.
                    String strCountry = PreferenceManager.getDefaultSharedPreferences(
                            appHelper.context).getString("SELECTION_COUNTRY_NAME", "");
                    String strCountryBgColor = PreferenceManager.getDefaultSharedPreferences(
                            appHelper.context).getString("SELECTION_COUNTRY_BG_COLOR", "");
                    String strCountryDimensions = PreferenceManager.getDefaultSharedPreferences(
                            appHelper.context).getString("SELECTION_COUNTRY_DIMENSIONS", "");
                    String strCountryPhotoKind = PreferenceManager.getDefaultSharedPreferences(
                            appHelper.context).getString("SELECTION_COUNTRY_PHOTO_KIND", "");

                    entity.addPart("country", new StringBody(strCountry, ContentType.TEXT_PLAIN));
                    entity.addPart("background_color", new StringBody(strCountryBgColor, ContentType.TEXT_PLAIN));
                    entity.addPart("dimensions", new StringBody(strCountryDimensions, ContentType.TEXT_PLAIN));
                    entity.addPart("photo_kind", new StringBody(strCountryPhotoKind, ContentType.TEXT_PLAIN));

                    // Every photo is added under the same "cst_image[]" name, so the server
                    // receives them as one repeated field in cart order.
                    if (cartPhotos.size() == 1) {
                        FileBody fileBody = new FileBody(photo1);
                        entity.addPart("cst_image[]", fileBody);
                    } else if (cartPhotos.size() == 2) {
                        FileBody fileBody1 = new FileBody(photo1);
                        entity.addPart("cst_image[]", fileBody1);
                        FileBody fileBody2 = new FileBody(photo2);
                        entity.addPart("cst_image[]", fileBody2);
                    } else if (cartPhotos.size() == 3) {
                        FileBody fileBody1 = new FileBody(photo1);
                        entity.addPart("cst_image[]", fileBody1);
                        FileBody fileBody2 = new FileBody(photo2);
                        entity.addPart("cst_image[]", fileBody2);
                        FileBody fileBody3 = new FileBody(photo3);
                        entity.addPart("cst_image[]", fileBody3);
                    } else if (cartPhotos.size() == 4) {
                        FileBody fileBody1 = new FileBody(photo1);
                        entity.addPart("cst_image[]", fileBody1);
                        FileBody fileBody2 = new FileBody(photo2);
                        entity.addPart("cst_image[]", fileBody2);
                        FileBody fileBody3 = new FileBody(photo3);
                        entity.addPart("cst_image[]", fileBody3);
                        FileBody fileBody4 = new FileBody(photo4);
                        entity.addPart("cst_image[]", fileBody4);
                    }

                    // The address parts are joined with single spaces, so an empty addressTwo
                    // leaves two spaces in a row.
                    entity.addPart("cst_address", new StringBody(address + " " + addressTwo + " " + city + " " + postCode, ContentType.TEXT_PLAIN));
                    entity.addPart("cst_shipping_method", new StringBody(shippingType, ContentType.TEXT_PLAIN));
                    entity.addPart("cst_shipping_amount", new StringBody(String.valueOf(shippingCharge), ContentType.TEXT_PLAIN));

                    httpPost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity1 = response.getEntity();

                    // This local shadows the field: it holds the HTTP code, while this.statusCode
                    // below holds the server's status_code.
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        responseBody = EntityUtils.toString(entity1);
                        JSONObject resObj = new JSONObject(responseBody);
                        String status = resObj.getString("status");
                        // getInt throws if status_code is missing. The field then stays 0, and 0
                        // is what onPostExecute passes on.
                        this.statusCode = resObj.getInt("status_code");
                        message = resObj.getString("message");
                        if (this.statusCode == 100) {
                            JSONObject dataObj = resObj.getJSONObject("data");
                            String transactionId = dataObj.getString("paypal_transaction_id");
                        }
                    }
                } catch (ClientProtocolException e) {
                    responseBody = e.toString();
                } catch (Exception e) {
                    // Adding "_" keeps the logged text non-null even when the exception has no
                    // message.
                    responseBody = e.toString();
                    Log.e("Exception", e.getMessage() + "_");
                }
            } catch (Exception e) {
                message = e.getMessage();
            }
            return responseBody;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                progressDialog.dismiss();
                // message may be empty or an exception's text when the request failed. statusCode
                // is whatever the server returned, or 0.
                appHelper.showToast(message);
                openOrderStatus(EnterCardDetailActivity.this, statusCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
