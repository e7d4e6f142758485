/*
 * Shows the outcome of an order, using two intent extras: a status code and a transaction id. A
 * code of 100 selects the success image and four success texts. Any other code selects the failure
 * texts, with the transaction id appended to the second one. The done button, the toolbar Up arrow
 * and the back key all end in onBackPressed. It deletes the direct files of an app-private folder,
 * empties the photo database, stores the string "null" under two image preferences, and restarts
 * CameraActivity.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.passportphotouk.R;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ActivityUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.database.PhotoDatabase;
import app.util.CommonUtils;

import java.io.File;

public class OrderStatusActivity extends AppCompatActivity {

    public Toolbar toolbar;

    public ImageView statusImage;
    public TextView messageOne;
    public TextView messageTwo;
    public TextView messageThree;
    public TextView paymentDoneButton;
    /**
     * Stays 0 when no extras arrive, because Bundle.getInt also returns 0 for a missing key; 0
     * leads to the failure layout.
     */
    public int statusCode;
    public String transactionId = "";
    public PhotoDatabase database;
    public CommonUtils preferences;

    public TextView messageFour;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes this activity first. The cleanup and the new CameraActivity
        // start below still run within this same call.
        super.onBackPressed();
        try {

            // The app-private folder, under this user's own data folder. Only its direct children
            // are deleted, and File.delete() returns false for a non-empty subfolder, leaving it
            // in place.
            File fdelete = new File(getApplicationInfo().dataDir, "app_Passport Photos App UK");
            if (fdelete.exists()) {

                if (fdelete.isDirectory()) {
                    // files and children list the same entries. files only decides whether any
                    // exist, and children supplies the names to delete.
                    File[] files = fdelete.listFiles();
                    String[] children = fdelete.list();
                    if (files.length > 0) {

                        // delete all files inside the folder
                        for (int i = 0; i < children.length; i++) {
                            Log.e("Its deleting", "Yess");
                            new File(fdelete, children[i]).delete();
                        }
                    }
                }
            }

            // The photo rows are cleared after their files, so nothing in the database still
            // points to this folder's contents.
            database.deleteAll();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // clear bitmap image preferences
        SharedPreferences.Editor editorBitmapImage = PreferenceManager.getDefaultSharedPreferences(preferences.context).edit();
        // The literal text "null" is stored, not a removed key, so later readers get "null" rather
        // than their own default. For example, PreviewActivity reading bitmap_image_absolute_path
        // with default "" would receive "null".
        editorBitmapImage.putString("bitmap_image", "null");
        editorBitmapImage.apply();

        // A second editor is opened and applied on its own. Each apply() writes to memory at once
        // and to disk in the background.
        SharedPreferences.Editor editorAbsolutePath = PreferenceManager.getDefaultSharedPreferences(preferences.context).edit();
        editorAbsolutePath.putString("bitmap_image_absolute_path", "null");
        editorAbsolutePath.apply();

        Intent intent = new Intent(OrderStatusActivity.this, CameraActivity.class);
        // CLEAR_TOP removes any activities sitting above an existing CameraActivity in the task,
        // so the camera screen returns without the order screens stacked over it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // Reverse slide: the camera screen enters from the left, matching a backward move.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_fail);
        ActivityUtils.setStatusBarColor(this);

        preferences = new CommonUtils(OrderStatusActivity.this);

        Bundle extras = getIntent().getExtras();
        // Without extras, both fields keep their defaults (0 and ""), which gives the failure
        // screen with nothing appended.
        if(extras!=null) {
            // Bundle.getString returns null when the key is absent, replacing the "" default. The
            // failure text would then end with "null".
            transactionId = extras.getString("paypal_transaction_id");
            statusCode = extras.getInt("status_code");
        }

        toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText(getResources().getString(R.string.title_payment));
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so getSupportActionBar returns this toolbar's
        // action bar, which shows the Up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new PhotoDatabase(OrderStatusActivity.this);

        statusImage = findViewById(R.id.imgOrderStatus);
        messageOne = findViewById(R.id.txtAlertMessage);
        messageTwo = findViewById(R.id.txtAlertMessageTwo);
        messageThree = findViewById(R.id.txtAlertMessageThree);
        paymentDoneButton = findViewById(R.id.txtPaymentDone);
        messageFour = findViewById(R.id.txtAlertMessageFour);

        // 100 is the only success value. For example, 0 or 200 both take the failure branch.
        if (statusCode == 100) {
            statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_order_success));
            messageOne.setText(getResources().getString(R.string.success_message_one));
            messageTwo.setText(getResources().getString(R.string.success_message_two));
            messageThree.setText(getResources().getString(R.string.success_message_three));
            messageFour.setVisibility(View.VISIBLE);
            messageFour.setTypeface(messageFour.getTypeface(), Typeface.BOLD);
            messageFour.setText(getResources().getString(R.string.success_message_four));

        } else {
            statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_order_fail));
            messageOne.setText(getResources().getString(R.string.fail_message_one));
            // The id is concatenated directly onto the resource text, with no separator added
            // here.
            messageTwo.setText(getResources().getString(R.string.fail_message_two) + transactionId);
            messageThree.setText(getResources().getString(R.string.fail_message_three));
            // GONE rather than INVISIBLE, so the fourth message takes up no space on failure.
            messageFour.setVisibility(View.GONE);

        }

        paymentDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button reuses the back path, so its cleanup and the camera restart
                // happen here too.
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        // The toolbar Up arrow is treated the same as the back key.
        if (id == android.R.id.home) {

            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
