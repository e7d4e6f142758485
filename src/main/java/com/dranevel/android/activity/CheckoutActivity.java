/*
 * Collects the customer's contact and address fields and a delivery choice, keeps the photo
 * charge, delivery charge and total on screen, and sends payment down one of two paths. Each
 * delivery handler from app.ui.handlers receives this activity and the dialog that was opened;
 * after a choice, selectedDeliveryOption and shippingCharge hold the new values and the labels
 * show them. Both pay paths run detailsComplete first. The card path forwards everything as
 * extras. The Google Pay path waits for a payment result, runs SendOrderEmailTask, and its
 * onPostExecute calls openOrderStatus. That method clears the country selection preferences only
 * after onPreExecute has read them.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.wallet.PaymentsClient;
import com.passportphotouk.R;

import app.database.PhotoDatabase;
import app.ui.handlers.DeliveryVisibilityListener;
import app.ui.handlers.FreeDeliveryClickListener;
import app.ui.handlers.NextDayDeliveryClickListener;
import app.ui.handlers.NoopCheckoutListener;
import app.ui.handlers.RecordedDeliveryClickListener;
import app.util.ActivityUtils;
import app.util.CommonUtils;
import app.util.KeyboardVisibilityListener;
import app.util.ProgressRequestBody;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Takes the customer's details and a delivery option, shows the totals, and pays by card
 * (EnterCardDetailActivity) or with Google Pay, which sends the order from here.
 */
public class CheckoutActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public CommonUtils appHelper;
    /**
     * These start as empty strings rather than null, so detailsComplete and updateTotals can call
     * isEmpty before any choice or payment; selectedDeliveryOption stays empty until a choice is
     * made in the delivery dialog.
     */
    public String selectedOption = "", selectedDeliveryOption = "", paypalTransactionId = "";
    /**
     * summaryValue is the photo charge taken from the intent. shippingCharge starts at 0.0, so the
     * first delivery label reads "£ 0.0".
     */
    public double summaryValue, shippingCharge;
    public EditText firstNameInput, lastNameInput, emailInput, phoneNumberInput, addressInput,
            addressTwoInput, cityInput, postCodeInput, countyInput;
    public TextView deliveryOptionText, photoChargeText, deliveryChargeText, totalChargeText, payByCardButton;
    public LinearLayout bottomLayout;
    public RelativeLayout googlePayLayout;
    public PaymentsClient paymentsClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        ActivityUtils.setStatusBarColor(this);
        appHelper = new CommonUtils(this);

        Bundle extras = getIntent().getExtras();
        // When the intent has no extras the defaults above stay in place, and summaryValue stays
        // 0.0.
        if (extras != null) {
            selectedOption = extras.getString("selectedOption");
            summaryValue = extras.getDouble("summaryValue");
        }

        toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText(getResources().getString(R.string.title_checkout));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstNameInput = findViewById(R.id.edtFirstName);
        lastNameInput = findViewById(R.id.edtLastName);
        emailInput = findViewById(R.id.edtEmail);
        phoneNumberInput = findViewById(R.id.edtPhoneNumber);
        addressInput = findViewById(R.id.edtAddress);
        addressTwoInput = findViewById(R.id.edtAddressTwo);
        cityInput = findViewById(R.id.edtCity);
        postCodeInput = findViewById(R.id.edtPostCode);
        countyInput = findViewById(R.id.edtCounty);
        deliveryOptionText = findViewById(R.id.txtDeliveryOption);
        photoChargeText = findViewById(R.id.txtPhotoCharge);
        deliveryChargeText = findViewById(R.id.txtDeliveryCharge);
        totalChargeText = findViewById(R.id.txtTotalCharge);
        payByCardButton = findViewById(R.id.txtPayByCard);
        bottomLayout = findViewById(R.id.bottomLayout);
        googlePayLayout = findViewById(R.id.googlePayLayout);

        // The pay controls hide while the keyboard is shown.
        new KeyboardVisibilityListener(this, new KeyboardVisibilityHandler(this));

        // Each tap builds a new dialog. Every handler receives that dialog so the choice can close
        // it.
        deliveryOptionText.setOnClickListener(v -> {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_delivery_option, null);
            AlertDialog dialog = new AlertDialog.Builder(CheckoutActivity.this).setView(dialogView).show();
            dialogView.findViewById(R.id.txtFreeDelivery).setOnClickListener(new FreeDeliveryClickListener(this, dialog));
            dialogView.findViewById(R.id.txtRecordedDelivery).setOnClickListener(new RecordedDeliveryClickListener(this, dialog));
            dialogView.findViewById(R.id.txtNextDayDelivery).setOnClickListener(new NextDayDeliveryClickListener(this, dialog));
        });

        payByCardButton.setOnClickListener(v -> {
            // The details are checked before the intent is built, so an incomplete form only shows
            // a toast and starts nothing.
            if (!detailsComplete()) {
                return;
            }
            Intent intent = new Intent(CheckoutActivity.this, EnterCardDetailActivity.class);
            // The keys are the names EnterCardDetailActivity reads. Trimmed values are sent, so a
            // field holding only spaces is never forwarded as content.
            intent.putExtra("strCustomerFirstname", text(firstNameInput));
            intent.putExtra("strCustomerLastname", text(lastNameInput));
            intent.putExtra("strCustomerEmail", text(emailInput));
            intent.putExtra("strCustomerPhonenumber", text(phoneNumberInput));
            intent.putExtra("strCustomerAddress", text(addressInput));
            intent.putExtra("strCustomerAddressTwo", text(addressTwoInput));
            intent.putExtra("strCustomerCity", text(cityInput));
            intent.putExtra("strCustomerPostCode", text(postCodeInput));
            intent.putExtra("strCustomerCounty", text(countyInput));
            intent.putExtra("strPreferredPhotoOption", selectedOption);
            intent.putExtra("strSelectedShippingType", selectedDeliveryOption);
            // The delivery charge and the photo charge travel as two separate extras; no total is
            // sent.
            intent.putExtra("shippingCharge", shippingCharge);
            intent.putExtra("processCharge", summaryValue);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        // The Google Pay button shows only when the client answers that it is ready.
        paymentsClient = new PaymentsClient(this);
        paymentsClient.isReadyToPay().addOnCompleteListener(new DeliveryVisibilityListener(this));
        // Validation comes before the button is disabled, so a refused tap leaves the button
        // usable.
        googlePayLayout.setOnClickListener(v -> {
            if (!detailsComplete()) {
                return;
            }
            // One payment per tap. A null result is unpaid, and the user stays on checkout.
            googlePayLayout.setEnabled(false);
            // The amount is the decimal string of the sum; for example, 10.0 plus a 9.5 delivery
            // charge gives "19.5".
            paymentsClient.loadPaymentData(String.valueOf(summaryValue + shippingCharge)).addOnCompleteListener(task -> {
                if (task.getResult() != null) {
                    // Once a result arrives the button is never enabled again, so a single payment
                    // can send at most one order.
                    paypalTransactionId = task.getResult();
                    new SendOrderEmailTask().execute();
                } else {
                    googlePayLayout.setEnabled(true);
                }
            });
        });

        // This fills the labels before any delivery choice, so the delivery and total labels show
        // 0.0 and the photo charge alone.
        updateTotals();
    }

    /**
     * The value is trimmed, so a field holding only whitespace counts as empty in detailsComplete.
     * The method is static so SendOrderEmailTask can use it as well.
     */
    public static String text(EditText input) {
        return input.getText().toString().trim();
    }

    /**
     * Refuses with a toast until a delivery option is chosen and every field but address line two
     * and county is filled.
     */
    public boolean detailsComplete() {
        // The delivery choice is checked first, so missing delivery wins over missing fields, and
        // only one toast is shown.
        if (selectedDeliveryOption.isEmpty()) {
            appHelper.showToast(getString(R.string.err_choose_delivery));
            return false;
        }
        // Address line two and county are left out, so they may be blank. The first empty field
        // stops the check.
        for (EditText input : new EditText[]{firstNameInput, lastNameInput, emailInput, phoneNumberInput, addressInput, cityInput, postCodeInput}) {
            if (text(input).isEmpty()) {
                appHelper.showToast(getString(R.string.err_fill_details));
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the photo charge, the delivery charge and their sum as the summaries write money.
     */
    public void updateTotals() {
        if (!selectedDeliveryOption.isEmpty()) {
            deliveryOptionText.setText(selectedDeliveryOption);
        }
        // Each value is the pound string followed by Java's double text. With a photo charge of
        // 10.0 and next-day delivery at 9.5, the labels read "£ 10.0", "£ 9.5" and "£ 19.5".
        photoChargeText.setText(getString(R.string.pound) + " " + summaryValue);
        deliveryChargeText.setText(getString(R.string.pound) + " " + shippingCharge);
        totalChargeText.setText(getString(R.string.pound) + " " + (summaryValue + shippingCharge));
    }

    /**
     * statusCode is whatever SendOrderEmailTask ended with, which is 0 when the server gave no
     * usable answer.
     */
    public void openOrderStatus(int statusCode) {
        // These are the same four keys that onPreExecute copies into the order, so they are
        // cleared only after sending.
        for (String key : new String[]{"SELECTION_COUNTRY_NAME", "SELECTION_COUNTRY_BG_COLOR", "SELECTION_COUNTRY_DIMENSIONS", "SELECTION_COUNTRY_PHOTO_KIND"}) {
            appHelper.savePreference(key, "");
        }
        Intent intent = new Intent(this, OrderStatusActivity.class);
        intent.putExtra("status_code", statusCode);
        // The status screen also receives the Google Pay result id. It is still empty if this
        // method is reached without a payment.
        intent.putExtra("paypal_transaction_id", paypalTransactionId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The checkout's keyboard listener. KeyboardVisibilityListener casts its listener to this class
     * and hides activity.bottomLayout while the keyboard is shown.
     */
    public static class KeyboardVisibilityHandler implements KeyboardVisibilityListener.KeyboardListener {

        /**
         * The listener reaches the bottom layout through this field, so the handler must be built
         * with the live activity.
         */
        public final CheckoutActivity activity;

        public KeyboardVisibilityHandler(CheckoutActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Sends the order with the Google Pay payment's id, the customer's details and up to four
     * stored photos, as EnterCardDetailActivity does after a card payment.
     */
    public class SendOrderEmailTask extends AsyncTask {
        /**
         * Each entry is a pair: part name, then text value. The array is built on the main thread
         * in onPreExecute because it reads the EditTexts and preferences there; doInBackground
         * only iterates over it.
         */
        public String[][] fields;
        public String message = "";
        /**
         * The status stays 0 unless a 200 response carries JSON with status_code.
         */
        public int statusCode;

        @Override
        public void onPreExecute() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CheckoutActivity.this);
            fields = new String[][]{
                    {"paypal_transaction_id", paypalTransactionId},
                    {"transaction_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())},
                    {"amount", String.valueOf(summaryValue)},
                    {"cst_firstname", text(firstNameInput)},
                    {"cst_lastname", text(lastNameInput)},
                    {"cst_mobilenumber", text(phoneNumberInput)},
                    {"cst_email", text(emailInput)},
                    {"plateform", "1"},
                    {"country", preferences.getString("SELECTION_COUNTRY_NAME", "")},
                    {"background_color", preferences.getString("SELECTION_COUNTRY_BG_COLOR", "")},
                    {"dimensions", preferences.getString("SELECTION_COUNTRY_DIMENSIONS", "")},
                    {"photo_kind", preferences.getString("SELECTION_COUNTRY_PHOTO_KIND", "")},
                    {"cst_address", text(addressInput) + " " + text(addressTwoInput) + " " + text(cityInput) + " " + text(postCodeInput)},
                    {"cst_shipping_method", selectedOption},
                    {"cst_shipping_amount", String.valueOf(shippingCharge)}};
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                HttpPost httpPost = new HttpPost("https://snapco.example/snapco/api/orders/sendMail");
                // NO_WRAP keeps the encoded value on one line, so the header holds no line break.
                String basicAuth = Base64.encodeToString(getString(R.string.api_credentials).getBytes(), Base64.NO_WRAP);
                httpPost.setHeader("Authorization", "Basic " + basicAuth);

                ProgressRequestBody entity = new ProgressRequestBody(new NoopCheckoutListener(this));
                // The text parts are added before the photos, all in the order of the fields
                // array.
                for (String[] field : fields) {
                    entity.addPart(field[0], new StringBody(field[1], ContentType.TEXT_PLAIN));
                }
                Cursor cursor = new PhotoDatabase(CheckoutActivity.this).getAllPhotos();
                // The position starts at -1, and each pass checks it before moving. Positions -1,
                // 0, 1 and 2 pass, so rows 0 to 3 are read, which is at most four photos; fewer
                // rows simply end the loop.
                while (cursor.getPosition() < 3 && cursor.moveToNext()) {
                    // Column 2 of the photo table holds the file path. Every photo goes under the
                    // same repeated part name.
                    entity.addPart("cst_image[]", new FileBody(new File(cursor.getString(2))));
                }
                cursor.close();
                httpPost.setEntity(entity);

                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                // Any other status leaves message as "" and statusCode as 0, so an empty toast is
                // shown and the status screen opens with 0.
                if (response.getStatusLine().getStatusCode() == 200) {
                    JSONObject resObj = new JSONObject(EntityUtils.toString(response.getEntity()));
                    statusCode = resObj.getInt("status_code");
                    message = resObj.getString("message");
                }
            } catch (Exception e) {
                // Network errors, missing photo files and JSON without the expected keys all end
                // here; the status screen still opens afterwards.
                message = e.toString();
            }
            return message;
        }

        @Override
        public void onPostExecute(Object o) {
            // This runs on the main thread. It ignores the returned object and reads the task's
            // own fields.
            appHelper.showToast(message);
            openOrderStatus(statusCode);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptors see every view this screen
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // These animations are the reverse of the slide used when moving forward from checkout.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back button, so it plays the same
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
