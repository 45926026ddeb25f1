/*
 * Shows Picture rows from Realm results, each row as an image loaded from a file path on the
 * device. onCreateRealmViewHolder inflates row_item, and PictureHolder finds its image view.
 * onBindRealmViewHolder reads the row's path from the same results given to the superclass and
 * loads it with Picasso.
 */
package btime.appcore.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import btime.appcore.R;
import btime.appcore.model.Picture;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

import java.io.File;

public class AddPictureAdapter extends RealmBasedRecyclerViewAdapter<Picture, AddPictureAdapter.PictureHolder> {
	
	public RealmResults<Picture> pictures;

	private Context context;
	public AddPictureAdapter(Context context, RealmResults<Picture> pictures) {
        super(context, pictures, true, true);
		this.pictures = pictures;
		this.context = context;

	}
	@Override
	public PictureHolder onCreateRealmViewHolder(ViewGroup viewGroup, int i) {
		LayoutInflater vi = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.row_item, null);

		PictureHolder pictureHolder = new PictureHolder(v);
		return pictureHolder;
	}

	@Override
	public void onBindRealmViewHolder(PictureHolder pictureHolder, int position) {
        try {
            // Both caches are turned off, so a file rewritten at the same path is read again
            // rather than shown from memory. The camera placeholder covers both loading and load
            // errors.
            Picasso.with(context)
                    .load(Uri.fromFile(new File(pictures.get(position).realmGet$path())))
                    .fit()
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .error(R.drawable.placeholder_camera)
                    .placeholder(R.drawable.placeholder_camera)
                    .into(pictureHolder.imageView);
        } catch (Exception e) {
            // This catch covers failures before Picasso starts, such as a null path, which makes
            // the File constructor throw. The row then shows the placeholder.
            e.printStackTrace();
            pictureHolder.imageView.setImageResource(R.drawable.placeholder_camera);
        }
	}



	class PictureHolder extends RealmViewHolder {
		ImageView imageView;

		public PictureHolder(View v) {
			super(v);
			imageView = (ImageView) v.findViewById(R.id.image);

		}
	}
}
