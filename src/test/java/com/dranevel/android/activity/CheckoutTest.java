/*
 * Runs CheckoutActivity against a local OrderServer under OrderServerRunner. The tests cover
 * delivery choices and totals, the keyboard hiding the pay bar, the card path's validation and
 * extras, and both Google Pay outcomes. PaymentsClient.setAnswers sets the readiness and payment
 * result each test needs. The server records the fields and uploaded files of every order it
 * receives, which the assertions read back.
 */
package com.dranevel.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.wallet.PaymentsClient;
import com.passportphotouk.R;

import app.database.PhotoDatabase;
import app.server.OrderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import static app.util.PriceConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(app.OrderServerRunner.class)
public class CheckoutTest {
    /**
     * FIELDS and VALUES are parallel arrays. Index 5 is address line two and index 8 is county,
     * the two fields checkout lets stay blank.
     */
    static final int[] FIELDS = {R.id.edtFirstName, R.id.edtLastName, R.id.edtEmail, R.id.edtPhoneNumber,
            R.id.edtAddress, R.id.edtAddressTwo, R.id.edtCity, R.id.edtPostCode, R.id.edtCounty};
    static final String[] VALUES = {"Ann", "Lee", "ann@x.uk", "0770", "1 High St", "Flat 2", "Leeds", "LS1", "Yorks"};
    OrderServer server;

    @Before
    public void start() throws Exception {
        server = OrderServer.start();
    }

    @After
    public void stop() {
        server.stop();
        // The answers are reset to not ready and no result, so a test that sets none, such as
        // deliveryChoicesSetChargeAndTotals, sees the Google Pay button hidden.
        PaymentsClient.setAnswers(false, null);
    }

    static <T> T waitFor(Supplier<T> s, int ms) throws InterruptedException {
        // The loop makes ms / 20 passes of 20 ms, running main-thread work before each check; for
        // example, 3000 gives 150 passes.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = s.get();
            if (v != null) return v;
            Thread.sleep(20);
        }
        return null;
    }

    /** Two taps by touch, each click run before the next tap, as a user's double tap. */
    static void doubleTap(View v) {
        for (int i = 0; i < 2; i++) {
            // Real touch events are used because a disabled view ignores touches, while
            // performClick would call the listener anyway.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            // Idling after each tap lets the first click disable the button before the second tap
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static byte[][] storePhotos() throws Exception {
        PhotoDatabase db = new PhotoDatabase(RuntimeEnvironment.getApplication());
        // The second photo holds CR, LF and dashes, the bytes that frame multipart parts, along
        // with 0 and 255, so the upload must carry them unchanged.
        byte[][] photos = {new byte[3000], {'\r', '\n', '-', '-', 0, (byte) 255}};
        for (int i = 0; i < photos[0].length; i++) photos[0][i] = (byte) (i * 7);
        for (int i = 0; i < 2; i++) {
            File f = File.createTempFile("photo", ".jpg");
            Files.write(f.toPath(), photos[i]);
            // The rows are inserted in order, so the uploads are expected in the same order.
            db.insertPhoto("id" + i, f.getPath(), "t");
        }
        return photos;
    }

    CheckoutActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
                .putExtra("selectedOption", "Standard").putExtra("summaryValue", 10.0);
        return Robolectric.buildActivity(CheckoutActivity.class, i).setup().get();
    }

    static void fill(CheckoutActivity a, String... v) {
        // The values go in FIELDS order, one per input.
        for (int i = 0; i < FIELDS.length; i++) ((EditText) a.findViewById(FIELDS[i])).setText(v[i]);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void deliver(CheckoutActivity a, int choice) {
        a.findViewById(R.id.txtDeliveryOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen handler must close the dialog it received.
        assertFalse(d.isShowing());
    }

    @Test
    public void deliveryChoicesSetChargeAndTotals() {
        CheckoutActivity a = open();
        assertEquals("£ 10.0", text(a, R.id.txtPhotoCharge));
        // Before any choice the delivery charge is the default 0.0, so the total equals the photo
        // charge.
        assertEquals("£ 0.0", text(a, R.id.txtDeliveryCharge));
        assertEquals("£ 10.0", text(a, R.id.txtTotalCharge));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.googlePayLayout).getVisibility());
        int[] choices = {R.id.txtRecordedDelivery, R.id.txtNextDayDelivery, R.id.txtFreeDelivery};
        int[] names = {R.string.recorded_delivery, R.string.next_day_delivery, R.string.free_delivery};
        double[] charges = {PRICE_STANDARD, PRICE_PREMIUM, PRICE_FREE};
        // Free delivery comes last, which shows that a later choice replaces the earlier charge
        // instead of adding to it.
        for (int i = 0; i < 3; i++) {
            deliver(a, choices[i]);
            assertEquals(a.getString(names[i]), a.selectedDeliveryOption);
            assertEquals(a.getString(names[i]), text(a, R.id.txtDeliveryOption));
            assertEquals("£ " + charges[i], text(a, R.id.txtDeliveryCharge));
            assertEquals("£ " + (10.0 + charges[i]), text(a, R.id.txtTotalCharge));
        }
    }

    @Test
    public void keyboardHidesBottomLayout() {
        CheckoutActivity a = open();
        View decor = a.getWindow().getDecorView(), bottom = a.findViewById(R.id.bottomLayout);
        int w = decor.getWidth(), h = decor.getHeight();
        // The decor view is made 1000 px taller and a global layout is dispatched, which hides the
        // bottom layout; restoring the size and dispatching again shows it.
        decor.layout(0, 0, w, h + 1000);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, bottom.getVisibility());
        decor.layout(0, 0, w, h);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void payByCardRefusesIncompleteDetailsThenOpensCardEntry() {
        CheckoutActivity a = open();
        View pay = a.findViewById(R.id.txtPayByCard);
        fill(a, VALUES);
        // All fields are filled, so the only thing missing is the delivery choice, and its toast
        // is the one expected.
        pay.performClick();
        assertEquals(a.getString(R.string.err_choose_delivery), ShadowToast.getTextOfLatestToast());
        deliver(a, R.id.txtNextDayDelivery);
        for (int f = 0; f < FIELDS.length; f++) {
            // The optional fields are skipped; each required field is blanked on its own.
            if (f == 5 || f == 8) continue;
            String[] v = VALUES.clone();
            v[f] = "";
            fill(a, v);
            // The reset means the assertion sees only the toast from this click.
            ShadowToast.reset();
            pay.performClick();
            assertEquals(a.getString(R.string.err_fill_details), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        String[] v = VALUES.clone();
        // With both optional fields blank, card entry still opens and receives the blank values.
        v[5] = v[8] = "";
        fill(a, v);
        pay.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EnterCardDetailActivity.class.getName(), next.getComponent().getClassName());
        Bundle e = next.getExtras();
        String[] keys = {"strCustomerFirstname", "strCustomerLastname", "strCustomerEmail", "strCustomerPhonenumber",
                "strCustomerAddress", "strCustomerAddressTwo", "strCustomerCity", "strCustomerPostCode", "strCustomerCounty"};
        for (int i = 0; i < keys.length; i++) assertEquals(v[i], e.getString(keys[i]));
        assertEquals("Standard", e.getString("strPreferredPhotoOption"));
        assertEquals(a.getString(R.string.next_day_delivery), e.getString("strSelectedShippingType"));
        // Next-day delivery costs 9.5 and travels apart from the 10.0 photo charge.
        assertEquals(9.5, e.getDouble("shippingCharge"), 0);
        assertEquals(10.0, e.getDouble("processCharge"), 0);
    }

    @Test
    public void googlePayUnpaidStaysOnCheckout() throws Exception {
        PaymentsClient.setAnswers(true, null);
        CheckoutActivity a = open();
        // Idling lets the readiness answer arrive, which is what makes the button visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.googlePayLayout).getVisibility());
        fill(a, VALUES);
        deliver(a, R.id.txtFreeDelivery);
        a.findViewById(R.id.googlePayLayout).performClick();
        assertNull(waitFor(() -> shadowOf(a).getNextStartedActivity(), 3000));
        assertTrue(server.mailFields().isEmpty());
        // A null payment result sends no order and enables the button again.
        assertTrue(a.findViewById(R.id.googlePayLayout).isEnabled());
    }

    @Test
    public void googlePayPaymentSendsOrderAndOpensStatus() throws Exception {
        PaymentsClient.setAnswers(true, "pay_123");
        byte[][] photos = storePhotos();
        CheckoutActivity a = open();
        fill(a, VALUES);
        deliver(a, R.id.txtRecordedDelivery);
        // Two taps must still produce only one order and one status screen.
        doubleTap(a.findViewById(R.id.googlePayLayout));
        Intent next = waitFor(() -> shadowOf(a).getNextStartedActivity(), 15000);
        assertEquals(OrderStatusActivity.class.getName(), next.getComponent().getClassName());
        // 100 is the status_code the local server returns for a successful order.
        assertEquals(100, next.getIntExtra("status_code", 0));
        assertEquals("pay_123", next.getStringExtra("paypal_transaction_id"));
        assertEquals("pay_123", server.mailFields().get("paypal_transaction_id"));
        assertEquals("Ann", server.mailFields().get("cst_firstname"));
        assertEquals("ann@x.uk", server.mailFields().get("cst_email"));
        // County is not part of the joined address.
        assertEquals("1 High St Flat 2 Leeds LS1", server.mailFields().get("cst_address"));
        assertEquals("4.99", server.mailFields().get("cst_shipping_amount"));
        assertEquals(2, server.uploads().size());
        // Both stored files arrive byte for byte, including the bytes that frame multipart parts.
        for (int i = 0; i < 2; i++) assertArrayEquals(photos[i], server.uploads().get(i));
        // A further three seconds without a started activity shows the second tap opened no second
        // status screen.
        assertNull(waitFor(() -> shadowOf(a).getNextStartedActivity(), 3000));
    }
}
