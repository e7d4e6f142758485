/*
 * Summarises the saved photos for a non-UK order and lets the user pick one of three price options
 * before checkout. onCreate fills selectedPhotos with an entry whose id is "1", followed by one
 * entry per database row, and shows them in a three-column grid. The three radio buttons are kept
 * exclusive by their own listeners. Checking one sets unitPrice and selectedOption, unchecks the
 * other two, and calls updateSubTotal, which sets total to unitPrice times the current row count.
 * The adapter listener either deletes a photo or opens the camera while fewer than four rows
 * exist. Submit sends selectedOption and total to CheckoutActivity. Every requery of the shared
 * cursor closes the previous one first, and onDestroy closes the last one.
 */
package com.dranevel.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.passportphotouk.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.handlers.OtherCountryDismissListener;
import app.adapter.PhotoAdapter;
import app.util.ActivityUtils;
import app.util.PriceConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.database.PhotoDatabase;
import app.model.SelectedPhoto;
import app.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OtherCountrySummaryActivity extends AppCompatActivity {

    public PhotoAdapter photoAdapter;
    public ArrayList<SelectedPhoto> selectedPhotos = new ArrayList<>();
    public RecyclerView photosList;
    public RadioButton photoCodeOnlyOption, fourPrintedOption, bothOptions;
    public ImageView photoCodeInfoButton;
    public Toolbar toolbar;
    public PhotoDatabase database;
    public CommonUtils preferences;
    public TextView subTotalText;
    public String selectedOption = "";
    public TextView submitOrderButton;
    /**
     * Only updateSubTotal recomputes this, so it stays 0.00 until an option is checked.
     */
    public double total = 0.00D;
    /**
     * 0.00 until an option is chosen, so deleting a photo before choosing recomputes total as 0.
     */
    public double unitPrice = 0.00D;
    /**
     * Opened in onCreate, replaced on each requery, and closed in onDestroy.
     */
    public Cursor cursor;

    /**
     * Used as the "no rows" threshold when loading photos.
     */
    public final static int DEFAULT_INDEX = 0;

    @SuppressLint("SetTextI18n")
    public static void updateSubTotal(OtherCountrySummaryActivity activity, double unitPrice) {

        // Logs the count of the old cursor, taken before any deletion that triggered this call.
        Log.e("cursorUserImages", activity.cursor.getCount() + "_");
        activity.cursor.close();
        // A fresh query is needed because the old cursor's count does not reflect rows deleted
        // since it was opened.
        activity.cursor = activity.database.getAllPhotos();
        // For example, a unit price of 4.5 with 3 rows gives 13.5. The text becomes the pound
        // string, a space and Double.toString of the total, so 15 shows as "15.0".
        activity.total = unitPrice * activity.cursor.getCount();
        activity.subTotalText.setText(activity.getString(R.string.pound) + " " + activity.total);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othercountrysummary);
        ActivityUtils.setStatusBarColor(this);

        preferences = new CommonUtils(OtherCountrySummaryActivity.this);

        // This entry goes in before any database rows, so in selectedPhotos the row entries start
        // at position 1.
        selectedPhotos.add(new SelectedPhoto("1", "", ""));

        toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText(getResources().getString(R.string.title_summary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new PhotoDatabase(OtherCountrySummaryActivity.this);

        cursor = database.getAllPhotos();

        photosList = findViewById(R.id.rvSelectedPhotosList);
        // Three photos per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(OtherCountrySummaryActivity.this, 3);
        photosList.setLayoutManager(gridLayoutManager);

        photoCodeOnlyOption = findViewById(R.id.rbPhotoCodeOnly);
        fourPrintedOption = findViewById(R.id.rbFourPrintedPhotoOnly);
        bothOptions = findViewById(R.id.rbBothOptions);
        photoCodeInfoButton = findViewById(R.id.imgPhotoCodeInfo);
        subTotalText = findViewById(R.id.txtSubTotal);
        submitOrderButton = findViewById(R.id.txtSubmitOrder);
        // All three start unchecked, so selectedOption stays "" and submit is refused until a
        // choice is made.
        photoCodeOnlyOption.setChecked(false);
        fourPrintedOption.setChecked(false);
        bothOptions.setChecked(false);
        photoCodeOnlyOption.setTypeface(null, Typeface.BOLD);
        fourPrintedOption.setTypeface(null, Typeface.BOLD);
        bothOptions.setTypeface(null, Typeface.BOLD);
        subTotalText.setTypeface(null, Typeface.BOLD);

        photoAdapter = new PhotoAdapter(OtherCountrySummaryActivity.this, selectedPhotos);
        photosList.setAdapter(photoAdapter);

        cursor.close();
        cursor = database.getAllPhotos();
        // moveToFirst and the loop run only when at least one row exists.
        if (cursor.getCount() > DEFAULT_INDEX) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns 1 to 3 are passed to SelectedPhoto in order; column 0 is not read here.
                SelectedPhoto selectedPhoto = new SelectedPhoto(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3));
                selectedPhotos.add(selectedPhoto);
                cursor.moveToNext();
            }
            // One full refresh after all rows are added, instead of one per row.
            photoAdapter.notifyDataSetChanged();
            Log.e("Now Size", selectedPhotos.size() + "_");

        }

        photoCodeOnlyOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only a check acts. Unchecking the other two buttons below fires their listeners
                // with false, which do nothing, so the calls do not loop.
                if (isChecked) {
                    unitPrice = PriceConstants.PRICE_PHOTO_CODE;
                    // The subtotal is updated before selectedOption changes, using the new
                    // unitPrice.
                    updateSubTotal(OtherCountrySummaryActivity.this, unitPrice);
                    selectedOption = getString(R.string.photo_code_only);
                    // The button is already checked here, so this call does not fire the listener
                    // again.
                    photoCodeOnlyOption.setChecked(true);
                    fourPrintedOption.setChecked(false);
                    bothOptions.setChecked(false);
                }
            }
        });

        fourPrintedOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    unitPrice = PriceConstants.PRICE_FOUR_PRINTED;
                    // Same order as the first option: price, subtotal, label, then exclusivity.
                    updateSubTotal(OtherCountrySummaryActivity.this, unitPrice);
                    selectedOption = getString(R.string.four_printed);
                    photoCodeOnlyOption.setChecked(false);
                    fourPrintedOption.setChecked(true);
                    bothOptions.setChecked(false);
                }
            }
        });

        bothOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    unitPrice = PriceConstants.PRICE_SPECIAL;
                    // The third option follows the same steps with its own constant.
                    updateSubTotal(OtherCountrySummaryActivity.this, unitPrice);
                    selectedOption = getString(R.string.both_options);
                    photoCodeOnlyOption.setChecked(false);
                    fourPrintedOption.setChecked(false);
                    bothOptions.setChecked(true);
                }
            }
        });

        submitOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requeried so the count includes deletions made since onCreate.
                cursor.close();
                cursor = database.getAllPhotos();
                // The checks run in order: no photos first, then no option, and only then
                // checkout.
                if (cursor.getCount() == 0) {

                    preferences.showToast(getString(R.string.err_select_photo));

                } else if (selectedOption.isEmpty()) {

                    preferences.showToast(getString(R.string.err_choose_option));

                } else {

                    Intent intent = new Intent(OtherCountrySummaryActivity.this, CheckoutActivity.class);
                    intent.putExtra("selectedOption", selectedOption);
                    // Sent as a double. It holds the value from the most recent updateSubTotal.
                    intent.putExtra("summaryValue", total);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        photoCodeInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(OtherCountrySummaryActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_photo_code_info, null);
                    builder.setView(dialogView);
                    // show() builds and displays the dialog. The returned instance is what the OK
                    // button's listener receives.
                    final AlertDialog dialog = builder.show();

                    TextView dismissDialog = dialogView.findViewById(R.id.txtOk);
                    dismissDialog.setOnClickListener(new OtherCountryDismissListener(dialog));

                    builder.show();

                } catch (Exception e) {
                    // Any failure while building the dialog is printed and nothing is shown.
                    e.printStackTrace();
                }
            }
        });

        // Assigned after setAdapter, so it replaces whatever listener the adapter held.
        photoAdapter.listener = new PhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onItemClick(int position, View v, int from) {

                try {

                    // from = 1 deletes the photo, any other value takes a new photo
                    if (from == 1) {

                        // get selected photo
                        SelectedPhoto selectedPhoto = selectedPhotos.get(position);

                        // delete photo from app_directory
                        File photo = new File(selectedPhoto.path);
                        if (photo.exists()) {
                            try {
                                // Deletes through the canonical path. If the file still exists
                                // afterwards, Context.deleteFile is tried with the bare name,
                                // which only looks in this app's private files directory.
                                photo.getCanonicalFile().delete();
                                if (photo.exists()) {
                                    getApplicationContext().deleteFile(photo.getName());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // delete photo from database
                        database.deletePhoto(selectedPhoto.id);

                        // remove from list
                        photoAdapter.photos.remove(position);
                        // notifyItemRemoved animates the gap, and notifyDataSetChanged then
                        // rebinds every item so the positions after it are current.
                        photoAdapter.notifyItemRemoved(position);
                        photoAdapter.notifyDataSetChanged();

                        // update subtotal
                        updateSubTotal(OtherCountrySummaryActivity.this, unitPrice);

                    } else {

                        // take photo again
                        cursor.close();
                        cursor = database.getAllPhotos();
                        // For example, 3 rows open the camera, while 4 rows show the limit
                        // message.
                        if (cursor.getCount() < 4) {
                            Intent intent = new Intent(OtherCountrySummaryActivity.this, CameraActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        } else {
                            // The toast uses the context held by CommonUtils, not this activity.
                            Toast.makeText(preferences.context, "Maximum 4 photos are allowed", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {

                    // Any exception, such as a position outside the list, is printed and the tap
                    // otherwise has no effect.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onResume() {
        // Nothing is reloaded here, so the list and subtotal keep their values from onCreate and
        // the last tap when this screen returns.
        super.onResume();


    }

    @Override
    public void onDestroy() {
        // Closes whichever cursor the last requery left open.
        cursor.close();
        super.onDestroy();
    }


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide for a backward move.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow shares the back path and its transition.
        if (id == android.R.id.home) {

            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
