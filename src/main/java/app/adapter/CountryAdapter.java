/*
 * Shows a list of country photo specifications in a RecyclerView and turns a row tap into a saved
 * selection. onCreateViewHolder inflates one row layout, CountryViewHolder looks up its views
 * once, and onBindViewHolder fills them from the CountryItem at the holder's adapter position,
 * loading the flag image with Glide. A tap stores the chosen item's name, dimensions, background
 * colour and photo kind as string preferences, then opens CameraActivity. Taps do nothing while
 * listener is null, so the owning screen must set it after construction.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dranevel.android.activity.CameraActivity;
import com.dranevel.android.activity.SelectCountryActivity;
import com.passportphotouk.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.model.CountryItem;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The constructor keeps the caller's list itself rather than a copy, so the caller's changes
	 * show up here once RecyclerView is notified.
	 */
	public ArrayList<CountryItem> countries = new ArrayList<>();
	public final Context context;
	/**
	 * Empty marker type; the click code casts it to the selection screen's handler to reach that
	 * screen's list, preferences and navigation.
	 */
	public OnCountrySelectedListener listener;

	public CountryAdapter(Context context, ArrayList<CountryItem> countries) {
		this.context = context;
		this.countries = countries;
	}

	@Override
	public long getItemId(int position) {
		// Each row's id is its index, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so one constant type is enough.
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_country, parent, false);
		return new CountryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		// Any failure while binding, such as a wrong holder type or index, is printed, and the row
		// stays partly filled instead of crashing the list.
		try {

			final CountryViewHolder countryViewHolder = (CountryViewHolder) holder;

			final CountryItem countryItem = countries.get(holder.getAdapterPosition());

			countryViewHolder.nameText.setText(countryItem.name);
			countryViewHolder.serviceNameText.setText(countryItem.photoKind);

			// Example: width "35" and height "45" shows "35-45", while an empty height shows just
			// "35". A null height throws here and ends up in the catch.
			if (countryItem.height.isEmpty()) {
				countryViewHolder.dimensionText.setText(countryItem.width);
			} else {
				countryViewHolder.dimensionText.setText(countryItem.width + "-" + countryItem.height);
			}

			countryViewHolder.bgColorText.setText(countryItem.bgColor);

			// A thumbnail at a tenth of full size shows first. The placeholder covers loading, and
			// the same drawable replaces a failed or missing URL.
			Glide.with(context).asDrawable().load(countryItem.imageUrl).thumbnail(0.1f).apply(new RequestOptions().placeholder(R.drawable.ic_splash_icon).error(R.drawable.ic_splash_icon)).into(countryViewHolder.flagImage);

			countryViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener must be a SelectCountryActivity.CountryClickHandler. This
						// runs outside the try above, so a wrong type throws.
						SelectCountryActivity.CountryClickHandler clickHandler = (SelectCountryActivity.CountryClickHandler) listener;
						CountryItem selectedItem = clickHandler.activity.countryList.get(position);
						SelectCountryActivity activity = clickHandler.activity;
						// All four preferences are saved before startActivity. apply() updates the
						// in-memory values at once, so the camera screen can read them as soon as
						// it starts.
						activity.commonUtils.savePreference("SELECTION_COUNTRY_NAME", selectedItem.name);
						// falls back to the height value when no width is set
						if (selectedItem.width.isEmpty()) {
							activity.commonUtils.savePreference("SELECTION_COUNTRY_DIMENSIONS", selectedItem.height);
						} else {
							activity.commonUtils.savePreference("SELECTION_COUNTRY_DIMENSIONS", selectedItem.width);
						}
						activity.commonUtils.savePreference("SELECTION_COUNTRY_BG_COLOR", selectedItem.bgColor);
						activity.commonUtils.savePreference("SELECTION_COUNTRY_PHOTO_KIND", selectedItem.photoKind);
						activity.startActivity(new Intent(activity, CameraActivity.class));
						// Replaces the default transition so the new screen slides in from the
						// right.
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return countries.size();
	}

	/**
	 * Holds one row's views, found once per inflated layout so rebinding does not search the view
	 * tree again.
	 */
	public class CountryViewHolder extends RecyclerView.ViewHolder {

		public CircularImageView flagImage;
		public TextView nameText, dimensionText,bgColorText,serviceNameText;
		public LinearLayout rootLayout;

		public CountryViewHolder(View view) {
			super(view);

			flagImage = view.findViewById(R.id.imgCountryFlag);
			nameText = view.findViewById(R.id.txtCountryName);
			dimensionText = view.findViewById(R.id.txtCountryDimension);
			bgColorText = view.findViewById(R.id.txtCountryBgColor);
			serviceNameText = view.findViewById(R.id.txtServiceName);
			rootLayout = view.findViewById(R.id.lvSelectCountry);
		}
	}

	public interface OnCountrySelectedListener {
    }
}
