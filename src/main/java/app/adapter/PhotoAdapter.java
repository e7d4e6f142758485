/*
 * Shows the user's chosen photos as tiles. Index 0 is always an add tile, and every other index
 * shows the image at its SelectedPhoto path. Taps go to OnPhotoClickListener with a flag telling
 * which control was hit. Because index 0 is treated as the add tile whatever it holds, the caller
 * must keep a placeholder entry at the front of photos.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.passportphotouk.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.model.SelectedPhoto;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public ArrayList<SelectedPhoto> photos = new ArrayList<>();
	public final Context context;
	public OnPhotoClickListener listener;

	public PhotoAdapter(Context context, ArrayList<SelectedPhoto> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selected_photos, parent, false);
		return new PhotoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		try {

			final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

			final SelectedPhoto selectedPhoto = photos.get(holder.getAdapterPosition());

			// Index 0 is the add tile. The icon is drawn with 60px padding on each side and the
			// remove icon is hidden, so this entry's path is never shown.
			if (holder.getAdapterPosition() == 0) {
				Glide.with(context).asDrawable().load(context.getResources().getDrawable(R.drawable.ic_add_person)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).apply(new RequestOptions()).into(photoViewHolder.photoView);
				photoViewHolder.photoView.setPadding(60, 60, 60, 60);
				photoViewHolder.removeButton.setVisibility(View.GONE);
			} else {
				Log.e("Final Path..", selectedPhoto.path + "_");

				photoViewHolder.removeButton.setVisibility(View.VISIBLE);
				// Loads from the stored file path. A tenth-size thumbnail shows first, and the add
				// icon stands in while loading or when the file cannot be read.
				Glide.with(context).asDrawable().load(selectedPhoto.path).thumbnail(0.1f).apply(new RequestOptions().placeholder(R.drawable.ic_add_person).error(R.drawable.ic_add_person)).into(photoViewHolder.photoView);
			}

			// Flag 1 means remove. The position passed is the one captured at bind time.
			photoViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position, v, 1);
					}
				}
			});

			photoViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on ordinary photos do nothing; only the add tile reports flag 2.
					if (holder.getAdapterPosition() == 0) if (listener != null) {
						listener.onItemClick(position, v, 2);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	public class PhotoViewHolder extends RecyclerView.ViewHolder {

		public ImageView removeButton, photoView;

		public PhotoViewHolder(View view) {
			super(view);

			removeButton = view.findViewById(R.id.imgRemove);
			photoView = view.findViewById(R.id.imgSelectedImage);
		}
	}

	public interface OnPhotoClickListener {
		/**
		 * flag is 1 for the remove icon and 2 for the add tile.
		 */
		void onItemClick(int position, View view, int flag);
	}
}
