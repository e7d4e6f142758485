/*
 * Tests the card payment flow from EnterCardDetailActivity to OrderStatusActivity against an
 * OrderServer that is started fresh before each test and stopped after it. open builds the card
 * screen from fixed customer extras and fills the card widget. pay taps the pay button and returns
 * the intent that opens the status screen. status builds that screen and checks its image and
 * messages, and assertCleared checks that the session was wiped and the camera reopened. The
 * server records the payment fields, mail fields and uploads that the app sent, and setPayment
 * chooses the payment outcome.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.passportphotouk.R;
import com.stripe.android.view.CardInputWidget;

import app.database.PhotoDatabase;
import app.server.OrderServer;
import app.util.ProgressRequestBody;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import static com.dranevel.android.activity.CheckoutTest.text;
import static com.dranevel.android.activity.CheckoutTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(app.OrderServerRunner.class)
public class PaymentTest {
    /**
     * Replaced in every test, so payFields, mailFields and uploads only ever hold what the current
     * test sent.
     */
    OrderServer server;

    @Before
    public void start() throws Exception {
        server = OrderServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Shipping is fixed at 9.5 and processCharge is the caller's, so the charged total is their
     * sum: 10.0 gives 19.5, sent as "1950" pence. The empty second address line is why the mail
     * test expects two spaces in "1 High St  Leeds LS1".
     */
    static EnterCardDetailActivity open(String card, double processCharge) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EnterCardDetailActivity.class)
                .putExtra("strCustomerFirstname", "Ann").putExtra("strCustomerLastname", "Lee")
                .putExtra("strCustomerEmail", "ann@x.uk").putExtra("strCustomerPhonenumber", "0770")
                .putExtra("strCustomerAddress", "1 High St").putExtra("strCustomerAddressTwo", "")
                .putExtra("strCustomerCity", "Leeds").putExtra("strCustomerPostCode", "LS1")
                .putExtra("strPreferredPhotoOption", "Standard").putExtra("shippingCharge", 9.5)
                .putExtra("processCharge", processCharge);
        // setup() runs create, start and resume, so the card widget exists before it is filled in.
        EnterCardDetailActivity a = Robolectric.buildActivity(EnterCardDetailActivity.class, i).setup().get();
        CardInputWidget w = a.findViewById(R.id.cardInputWidget);
        w.setCardNumber(card);
        // December of next year keeps the expiry date in the future whenever the test runs.
        w.setExpiryDate(12, Calendar.getInstance().get(Calendar.YEAR) + 1);
        w.setCvcCode("123");
        return a;
    }

    /**
     * Taps pay and polls the shadow with a limit of 15000 until an activity is started, then
     * requires it to be OrderStatusActivity. Callers read status_code from the returned intent:
     * 100 means paid, 101 and 102 are the failures seen below.
     */
    static Intent pay(EnterCardDetailActivity a) throws InterruptedException {
        a.findViewById(R.id.txtMakePayment).performClick();
        Intent next = waitFor(() -> shadowOf(a).getNextStartedActivity(), 15000);
        assertEquals(OrderStatusActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * one and three are string resource ids resolved on the status screen. two is literal text,
     * because the failure form appends the payment id. image is a drawable id matched against the
     * resource the ImageView's drawable was built from.
     */
    static OrderStatusActivity status(Intent i, int image, int one, String two, int three) {
        OrderStatusActivity s = Robolectric.buildActivity(OrderStatusActivity.class, i).setup().get();
        assertEquals(s.getString(one), text(s, R.id.txtAlertMessage));
        assertEquals(two, text(s, R.id.txtAlertMessageTwo));
        assertEquals(s.getString(three), text(s, R.id.txtAlertMessageThree));
        ImageView img = s.findViewById(R.id.imgOrderStatus);
        assertEquals(image, shadowOf(img.getDrawable()).getCreatedFromResId());
        return s;
    }

    static void assertCleared(OrderStatusActivity s) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(s);
        // The keys must hold the literal string "null" rather than be removed, because an absent
        // key would return the "" default and fail.
        assertEquals("null", p.getString("bitmap_image", ""));
        assertEquals("null", p.getString("bitmap_image_absolute_path", ""));
        try (Cursor c = new PhotoDatabase(s).getAllPhotos()) {
            assertEquals(0, c.getCount());
        }
        Intent camera = shadowOf(s).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Masking with both flags allows other flags on the intent but requires CLEAR_TOP and
        // CLEAR_TASK to both be set.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, camera.getFlags() & flags);
        assertTrue(s.isFinishing());
    }

    @Test
    public void paidCardSendsOrderWithPhotosThenSuccessScreenDoneClears() throws Exception {
        byte[][] photos = CheckoutTest.storePhotos();
        // Seeded with "x" and "/p" so that assertCleared proves the app overwrote them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("bitmap_image", "x").putString("bitmap_image_absolute_path", "/p").commit();
        server.setPayment("succeeded");
        EnterCardDetailActivity a = open("4242424242424242", 10.0);
        Intent next = pay(a);
        assertEquals(100, next.getIntExtra("status_code", 0));
        assertEquals(a.token, server.payFields().get("token"));
        // 10.0 process charge plus 9.5 shipping is 19.5 pounds, which is 1950 pence.
        assertEquals("1950", server.payFields().get("amount"));
        Map<String, String> m = server.mailFields();
        // The mail carries the token with a "pm_" prefix, while amount and shipping are sent
        // separately as the unsummed doubles 10.0 and 9.5.
        assertEquals("pm_" + a.token, m.get("paypal_transaction_id"));
        assertEquals("Ann", m.get("cst_firstname"));
        assertEquals("0770", m.get("cst_mobilenumber"));
        assertEquals("1 High St  Leeds LS1", m.get("cst_address"));
        assertEquals("10.0", m.get("amount"));
        assertEquals("9.5", m.get("cst_shipping_amount"));
        assertEquals(2, server.uploads().size());
        // Both stored photos must reach the server byte for byte and in storage order.
        for (int i = 0; i < 2; i++) assertArrayEquals(photos[i], server.uploads().get(i));

        Context c = RuntimeEnvironment.getApplication();
        OrderStatusActivity s = status(next, R.drawable.ic_order_success, R.string.success_message_one,
                c.getString(R.string.success_message_two), R.string.success_message_three);
        View four = s.findViewById(R.id.txtAlertMessageFour);
        assertEquals(View.VISIBLE, four.getVisibility());
        assertEquals(s.getString(R.string.success_message_four), text(s, R.id.txtAlertMessageFour));
        s.findViewById(R.id.txtPaymentDone).performClick();
        assertCleared(s);
    }

    @Test
    public void invalidCardDoesNothingUnpaidAndProcessingShowFailure() throws Exception {
        // Changing the last digit of the 4242 test card breaks its Luhn check, so the tap must
        // start nothing within 1000, show no dialog and send no payment request.
        EnterCardDetailActivity bad = open("4242424242424241", 10.0);
        bad.findViewById(R.id.txtMakePayment).performClick();
        assertNull(waitFor(() -> shadowOf(bad).getNextStartedActivity(), 1000));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.payFields().isEmpty());

        EnterCardDetailActivity a = open("4242424242424242", 10.0);
        // With no outcome set on the server, this run expects code 102. The same activity is then
        // paid again, so a failed attempt must leave the button usable.
        assertEquals(102, pay(a).getIntExtra("status_code", 0));
        server.setPayment("processing");
        Intent next = pay(a);
        assertEquals(101, next.getIntExtra("status_code", 0));
        // A payment that is still processing is not followed by the order mail.
        assertTrue(server.mailFields().isEmpty());
        OrderStatusActivity s = status(next, R.drawable.ic_order_fail, R.string.fail_message_one,
                a.getString(R.string.fail_message_two) + "pm_" + a.token, R.string.fail_message_three);
        assertEquals(View.GONE, s.findViewById(R.id.txtAlertMessageFour).getVisibility());
        s.onBackPressed();
        assertCleared(s);
    }

    @Test
    public void doubleTapPaysTheTotalToThePennyOnce() throws Exception {
        // 6.51 plus 9.5 shipping is 16.01, which must arrive as exactly "1601" pence.
        EnterCardDetailActivity a = open("4242424242424242", 6.51);
        CheckoutTest.doubleTap(a.findViewById(R.id.txtMakePayment));
        assertEquals(102, waitFor(() -> shadowOf(a).getNextStartedActivity(), 15000).getIntExtra("status_code", 0));
        assertEquals("1601", server.payFields().get("amount"));
        // A second started activity within 3000 would mean the double tap went through twice.
        assertNull(waitFor(() -> shadowOf(a).getNextStartedActivity(), 3000));
    }

    @Test
    public void paidOrderThatCannotBeSentShowsFailureWithPaymentId() throws Exception {
        // The file is deleted right away, so the database row points to a path that does not
        // exist. The payment succeeds but the order cannot be sent, which yields the failure
        // screen with the payment id.
        File gone = File.createTempFile("photo", ".jpg");
        gone.delete();
        new PhotoDatabase(RuntimeEnvironment.getApplication()).insertPhoto("id0", gone.getPath(), "t");
        server.setPayment("succeeded");
        EnterCardDetailActivity a = open("4242424242424242", 10.0);
        status(pay(a), R.drawable.ic_order_fail, R.string.fail_message_one,
                a.getString(R.string.fail_message_two) + "pm_" + a.token, R.string.fail_message_three);
    }

    @Test
    public void progressCountsEveryByteOfTheBody() throws Exception {
        long[] last = {0};
        // The callback keeps only the last count it was given, so after a write it must equal the
        // full body size.
        ProgressRequestBody body = new ProgressRequestBody(n -> last[0] = n);
        body.addPart("cst_firstname", new StringBody("Ann", ContentType.TEXT_PLAIN));
        File f = File.createTempFile("photo", ".jpg");
        Files.write(f.toPath(), new byte[5000]);
        body.addPart("cst_image[]", new FileBody(f));
        // Writing twice shows that the count restarts with each write. If it piled up, the second
        // pass would report double the bytes.
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            body.writeTo(out);
            assertEquals(out.size(), last[0]);
        }
    }
}
