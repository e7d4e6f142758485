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
import app.util.CommonUtils;
import app.util.ProgressRequestBody;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import k.a.a.b.a;
import k.a.a.b.b.l.c_2;
import k.a.a.b.b.l.d_2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class EnterCardDetailActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public CommonUtils appHelper;

    public String token = "", firstName = "", lastName = "", email = "", phoneNumber = "", address = "",
            addressTwo = "", city = "", postCode = "", shippingType = "";
    public Stripe stripe;
    public int amountInCents;
    public double totalAmount, shippingCharge, processCharge;
    public f.e.a.c_2 progressDialog;
    public TextView payButton;

    public PhotoDatabase cartDatabase;
    public Cursor cartCursor;
    public ArrayList<SelectedPhoto> cartPhotos = new ArrayList<>();
    public File photo1, photo2, photo3, photo4;
    public int paymentResult;
    public String paypalTransactionId = "", paymentStatus = "";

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

        f.d.a.d.a.h0(this);
        try {
            appHelper = new CommonUtils(this);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                firstName = extras.getString("strCustomerFirstname");
                lastName = extras.getString("strCustomerLastname");
                email = extras.getString("strCustomerEmail");
                phoneNumber = extras.getString("strCustomerPhonenumber");
                address = extras.getString("strCustomerAddress");
                addressTwo = extras.getString("strCustomerAddressTwo");
                city = extras.getString("strCustomerCity");
                postCode = extras.getString("strCustomerPostCode");
                extras.getString("strCustomerCounty");

                shippingType = extras.getString("strPreferredPhotoOption");
                extras.getString("strSelectedShippingType");

                shippingCharge = extras.getDouble("shippingCharge");
                processCharge = extras.getDouble("processCharge");
            }

            totalAmount = shippingCharge + processCharge;
            // Amount sent to the payment API in the smallest currency unit
            amountInCents = (int) (totalAmount * 100);

            toolbar = findViewById(R.id.toolbar);
            TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
            txtToolbarTitle.setText(getResources().getString(R.string.title_payment_process));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            initPaymentView();

        } catch (Exception e) {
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
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void initPaymentView() {
        progressDialog = new f.e.a.c_2(this);
        f.e.a.a loadingDialogConfig = new f.e.a.a(this);
        loadingDialogConfig.a(new int[]{getResources().getColor(R.color.colorPrimary)});
        loadingDialogConfig.b = getString(R.string.verify_payment);
        progressDialog.b = loadingDialogConfig;
        progressDialog.setCancelable(false);

        cartDatabase = new PhotoDatabase(this);
        cartCursor = cartDatabase.getAllPhotos();
        if (cartCursor.getCount() > 0) {
            cartCursor.moveToFirst();
            while (!cartCursor.isAfterLast()) {
                SelectedPhoto photo = new SelectedPhoto(cartCursor.getString(1),
                        cartCursor.getString(2),
                        cartCursor.getString(3));
                cartPhotos.add(photo);
                cartCursor.moveToNext();
            }
        }

        // Up to four saved photos are uploaded with the order
        if (cartPhotos.size() == 1) {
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
        new WeakReference<>(this);
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CardInputWidget mCardInputWidget = (CardInputWidget)
                        findViewById(R.id.cardInputWidget);
                Card card = mCardInputWidget.getCard();
                if (card != null) {
                    stripe = new Stripe(getApplicationContext(),
                            PaymentConfiguration.getInstance(getApplicationContext()).getPublishableKey());
                    stripe.createCardToken(card, new ApiResultCallback<Token>() {
                        @Override
                        public void onSuccess(Token token) {
                            EnterCardDetailActivity.this.token = token.getId();
                            if (appHelper.isNetworkAvailable()) {
                                new StripePayTask().execute();
                            } else {
                                appHelper.showToast(getString(R.string.no_internet));
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }

            }
        });
    }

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
                String credentialsToEncode = "API_USERNAME:API_PASSWORD";
                String basicAuth = Base64.encodeToString(credentialsToEncode.getBytes(), Base64.NO_WRAP);
                httpPost.setHeader("Authorization", "Basic " + basicAuth);

                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("amount", String.valueOf(amountInCents)));
                    nameValuePairs.add(new BasicNameValuePair("currency", "GBP"));
                    nameValuePairs.add(new BasicNameValuePair("token", token));
                    nameValuePairs.add(new BasicNameValuePair("description", firstName + " - SNAPCO - Android - Card - 4.2"));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity entity1 = response.getEntity();
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        responseBody = EntityUtils.toString(entity1);
                        JSONObject resObj = new JSONObject(responseBody);
                        paymentResult = resObj.getInt("status");
                        if (paymentResult == 1) {
                            JSONObject dataObj = resObj.getJSONObject("data");
                            if (dataObj.has("payment_method")) {
                                paypalTransactionId = dataObj.getString("payment_method");
                            } else {
                                JSONObject dataObj2 = dataObj.getJSONObject("source");
                                paypalTransactionId = dataObj2.getString("id");
                            }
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
            return responseBody;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            try {
                progressDialog.dismiss();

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

    public class SendOrderEmailTask extends AsyncTask {
        public String responseBody = "";
        public String message = "";
        public String transactionDate = "";
        public Integer statusCode;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            transactionDate = sdf.format(new Date());
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                String apiUrl = "https://snapco.example/snapco/api/orders/sendMail".replaceAll(" ", "%20");
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://snapco.example/snapco/api/orders/sendMail");
                String credentialsToEncode = "API_USERNAME:API_PASSWORD";
                String basicAuth = Base64.encodeToString(credentialsToEncode.getBytes(), Base64.NO_WRAP);
                httpPost.setHeader("Authorization", "Basic " + basicAuth);

                try {
                    ProgressRequestBody entity = new ProgressRequestBody(new NoopCardDetailListener(this));
                    entity.a("paypal_transaction_id", new d_2(paypalTransactionId, a.b));
                    entity.a("transaction_date", new d_2(transactionDate, a.b));
                    entity.a("amount", new d_2(String.valueOf(processCharge), a.b));
                    entity.a("cst_firstname", new d_2(firstName, a.b));
                    entity.a("cst_lastname", new d_2(lastName, a.b));
                    entity.a("cst_mobilenumber", new d_2(phoneNumber, a.b));
                    entity.a("cst_email", new d_2(email, a.b));
                    entity.a("plateform", new d_2("1", a.b));

                    String strCountry = PreferenceManager.getDefaultSharedPreferences(
                            appHelper.context).getString("SELECTION_COUNTRY_NAME", "");
                    String strCountryBgColor = PreferenceManager.getDefaultSharedPreferences(
                            appHelper.context).getString("SELECTION_COUNTRY_BG_COLOR", "");
                    String strCountryDimensions = PreferenceManager.getDefaultSharedPreferences(
                            appHelper.context).getString("SELECTION_COUNTRY_DIMENSIONS", "");
                    String strCountryPhotoKind = PreferenceManager.getDefaultSharedPreferences(
                            appHelper.context).getString("SELECTION_COUNTRY_PHOTO_KIND", "");

                    entity.a("country", new d_2(strCountry, a.b));
                    entity.a("background_color", new d_2(strCountryBgColor, a.b));
                    entity.a("dimensions", new d_2(strCountryDimensions, a.b));
                    entity.a("photo_kind", new d_2(strCountryPhotoKind, a.b));

                    if (cartPhotos.size() == 1) {
                        c_2 fileBody = new c_2(photo1);
                        entity.a("cst_image[]", fileBody);
                    } else if (cartPhotos.size() == 2) {
                        c_2 fileBody1 = new c_2(photo1);
                        entity.a("cst_image[]", fileBody1);
                        c_2 fileBody2 = new c_2(photo2);
                        entity.a("cst_image[]", fileBody2);
                    } else if (cartPhotos.size() == 3) {
                        c_2 fileBody1 = new c_2(photo1);
                        entity.a("cst_image[]", fileBody1);
                        c_2 fileBody2 = new c_2(photo2);
                        entity.a("cst_image[]", fileBody2);
                        c_2 fileBody3 = new c_2(photo3);
                        entity.a("cst_image[]", fileBody3);
                    } else if (cartPhotos.size() == 4) {
                        c_2 fileBody1 = new c_2(photo1);
                        entity.a("cst_image[]", fileBody1);
                        c_2 fileBody2 = new c_2(photo2);
                        entity.a("cst_image[]", fileBody2);
                        c_2 fileBody3 = new c_2(photo3);
                        entity.a("cst_image[]", fileBody3);
                        c_2 fileBody4 = new c_2(photo4);
                        entity.a("cst_image[]", fileBody4);
                    }

                    entity.a("cst_address", new d_2(address + " " + addressTwo + " " + city + " " + postCode, a.b));
                    entity.a("cst_shipping_method", new d_2(shippingType, a.b));
                    entity.a("cst_shipping_amount", new d_2(String.valueOf(shippingCharge), a.b));

                    httpPost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity1 = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        responseBody = EntityUtils.toString(entity1);
                        JSONObject resObj = new JSONObject(responseBody);
                        String status = resObj.getString("status");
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
            super.onPostExecute((String) o);
            try {
                progressDialog.dismiss();
                appHelper.showToast(message);
                openOrderStatus(EnterCardDetailActivity.this, statusCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
