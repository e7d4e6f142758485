/*
 * Builds the order summary: a three-column grid of photos loaded from PhotoDatabase, three
 * mutually exclusive price options, a subtotal, and a submit button that opens CheckoutActivity.
 * Every count the screen needs comes from a fresh database query. The cursor field is closed and
 * replaced on each query, and the last one is closed in onDestroy. The subtotal is the chosen
 * option's unit price times the current number of stored photos. The adapter's click callback
 * either deletes a photo or opens the camera.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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

import app.adapter.PhotoAdapter;
import app.database.PhotoDatabase;
import app.model.SelectedPhoto;
import app.ui.handlers.SummaryDismissListener;
import app.util.ActivityUtils;
import app.util.CommonUtils;
import app.util.PriceConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SummaryActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * An empty string means no option has been picked, and submit refuses to continue while it
     * stays empty.
     */
    public String selectedOption = "";
    public RecyclerView photosRecyclerView;
    public RadioButton photoCodeOnly, fourPrintedOnly, bothOptions;
    public TextView subTotalText, submitButton;
    public PhotoAdapter photoAdapter;
    public PhotoDatabase photoDao;
    public ImageView photoCodeInfoIcon;
    public Cursor cursor;
    public ArrayList<SelectedPhoto> selectedPhotos = new ArrayList<SelectedPhoto>();
    public CommonUtils preferences;
    /**
     * Sent to checkout as "summaryValue"; recomputed by updateSummary.
     */
    public double summaryTotal = 0.0;
    /**
     * Stays 0.0 until an option is checked, so a photo removed before that gives a subtotal of
     * 0.0.
     */
    public double unitPrice = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        ActivityUtils.setStatusBarColor(this);

        preferences = new CommonUtils(this);
        // The list starts with one entry built from "1" and two empty strings. Database rows are
        // appended after it, so cursor row k ends up at list index k + 1.
        selectedPhotos.add(new SelectedPhoto("1", "", ""));

        toolbar = findViewById(R.id.toolbar);
        ((TextView) (toolbar.findViewById(R.id.txtToolbarTitle))).setText(getResources().getString(R.string.title_summary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoDao = new PhotoDatabase(this);
        cursor = photoDao.getAllPhotos();

        photosRecyclerView = findViewById(R.id.rvSelectedPhotosList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photosRecyclerView.setLayoutManager(layoutManager);

        photoCodeOnly = findViewById(R.id.rbPhotoCodeOnly);
        fourPrintedOnly = findViewById(R.id.rbFourPrintedPhotoOnly);
        bothOptions = findViewById(R.id.rbBothOptions);
        photoCodeInfoIcon = findViewById(R.id.imgPhotoCodeInfo);
        subTotalText = findViewById(R.id.txtSubTotal);
        submitButton = findViewById(R.id.txtSubmitOrder);

        photoCodeOnly.setChecked(false);
        fourPrintedOnly.setChecked(false);
        bothOptions.setChecked(false);

        photoCodeOnly.setTypeface(null, Typeface.BOLD);
        fourPrintedOnly.setTypeface(null, Typeface.BOLD);
        bothOptions.setTypeface(null, Typeface.BOLD);

        subTotalText.setTypeface(null, Typeface.BOLD);

        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        photosRecyclerView.setAdapter(photoAdapter);

        // populate from db
        cursor.close();
        // The cursor opened above is closed and replaced so the row count and rows come from a
        // fresh query.
        this.cursor = photoDao.getAllPhotos();
        int cursorCount = cursor.getCount();

        if (cursorCount > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Builds each photo from cursor columns 1 to 3; column 0 is not read.
                SelectedPhoto photo = new SelectedPhoto(
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3)
                );
                // Adding photo to list
                selectedPhotos.add(photo);
                cursor.moveToNext();
            }

            photoAdapter.notifyDataSetChanged();
            Log.e("Now Size", selectedPhotos.size() + "_");
        }

        // The three listeners act the same way: on a check they set the unit price, recompute the
        // subtotal, store the option label and uncheck the other two. Unchecking fires the others'
        // listeners with isChecked false, which do nothing, so there is no loop.
        photoCodeOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unitPrice = PriceConstants.PRICE_PHOTO_CODE;
                    updateSummary(SummaryActivity.this, unitPrice);
                    selectedOption = getString(R.string.photo_code_only);
                    photoCodeOnly.setChecked(true);
                    fourPrintedOnly.setChecked(false);
                    bothOptions.setChecked(false);
                }
            }
        });

        fourPrintedOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unitPrice = PriceConstants.PRICE_FOUR_PRINTED;
                    updateSummary(SummaryActivity.this, unitPrice);
                    selectedOption = getString(R.string.four_printed);
                    photoCodeOnly.setChecked(false);
                    fourPrintedOnly.setChecked(true);
                    bothOptions.setChecked(false);
                }
            }
        });

        bothOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unitPrice = PriceConstants.PRICE_SPECIAL;
                    updateSummary(SummaryActivity.this, unitPrice);
                    selectedOption = getString(R.string.both_options);
                    photoCodeOnly.setChecked(false);
                    fourPrintedOnly.setChecked(false);
                    bothOptions.setChecked(true);
                }
            }
        });

        // Checks run in order. If no photo rows are stored, a toast asks the user to select a
        // photo. If no option is chosen, a toast asks for one. Otherwise checkout opens with the
        // option label and the total computed at the last update.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cursor.close();
                cursor = photoDao.getAllPhotos();
                int cursorCount = cursor.getCount();
                if (cursorCount == 0) {
                    preferences.showToast(getString(R.string.err_select_photo));
                } else if (selectedOption.isEmpty()) {
                    preferences.showToast(getString(R.string.err_choose_option));
                } else {
                    Intent intent = new Intent(SummaryActivity.this, CheckoutActivity.class);
                    intent.putExtra("selectedOption", selectedOption);
                    intent.putExtra("summaryValue", summaryTotal);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });


        photoCodeInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SummaryActivity.this);
                    View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_photo_code_info, null);

                    // set dialog view, show dialog
                    dialogBuilder.setView(dialogLayout);
                    // show() builds and displays the dialog in one call, and the returned dialog
                    // is the one handed to SummaryDismissListener for the OK text.
                    final AlertDialog codeInfoDialog = dialogBuilder.show();

                    TextView txtOkButton = dialogLayout.findViewById(R.id.txtOk);
                    txtOkButton.setOnClickListener(new SummaryDismissListener(codeInfoDialog));

                    dialogBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        photoAdapter.listener = new PhotoAdapter.OnPhotoClickListener() {

            @Override
            public void onItemClick(int position, View v, int action) {
                try {
                    // Action 1 removes the photo at position. Any other action opens the camera.
                    if (action == 1) {
                        // Remove item
                        SelectedPhoto item = selectedPhotos.get(position);
                        File file = new File(item.path);
                        if (file.exists()) {
                            //Delete the file using PATH
                            try {
                                // The file is deleted through its canonical path. If it still
                                // exists, Context.deleteFile retries by name in the app's private
                                // files directory.
                                file.getCanonicalFile().delete();
                                if (file.exists()) {
                                    getApplicationContext().deleteFile(file.getName());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The database row is deleted before the subtotal is recomputed, so the
                        // new count already excludes this photo.
                        photoDao.deletePhoto(item.id);
                        photoAdapter.photos.remove(position);
                        photoAdapter.notifyItemRemoved(position);
                        photoAdapter.notifyDataSetChanged();

                        // Keeps the chosen option's unit price. With 3 rows at 2.5, removing one
                        // gives 2 × 2.5 = 5.0.
                        updateSummary(SummaryActivity.this, unitPrice);
                    } else {

                        cursor.close();
                        cursor = photoDao.getAllPhotos();
                        int cursorSize = cursor.getCount();
                        // The camera opens only while fewer than 4 photos are stored. With 3 rows
                        // it opens; with 4 the limit toast appears instead.
                        if (cursorSize < 4) {
                            Intent intent = new Intent(SummaryActivity.this, CameraActivity.class);
                            startActivity(intent);

                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        } else {
                            Toast.makeText(preferences.context, "Maximum 4 photos are allowed", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Static, and works on the given activity's fields. It logs the old cursor's count, closes
     * that cursor, queries again and stores unitPrice × row count in summaryTotal. With 2 rows at
     * 4.5 the total is 9.0, shown as the pound string, a space and "9.0".
     */
    public static void updateSummary(SummaryActivity ctx, double unitPrice) {
        Log.e("cursorUserImages", ctx.cursor.getCount() + "_");

        ctx.cursor.close();
        ctx.cursor = ctx.photoDao.getAllPhotos();
        int cursorCount = ctx.cursor.getCount();
        ctx.summaryTotal = unitPrice * cursorCount;

        ctx.subTotalText.setText(ctx.getString(R.string.pound) + " " + ctx.summaryTotal);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the right-in, left-out slide used when checkout opens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up arrow shares onBackPressed and its animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Each query closes the cursor it replaces, so the cursor held here is the only one still
        // open.
        cursor.close();
        super.onDestroy();
    }

}
