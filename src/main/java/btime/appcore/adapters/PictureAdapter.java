package btime.appcore.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import btime.appcore.R;
import btime.appcore.model.Picture;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.RealmList;

import java.io.File;

/**
 * The photos of one project picture place; a photo not taken yet shows the camera placeholder.
 */
public class PictureAdapter extends BaseAdapter {
	private RealmList<Picture> pictures;

	public PictureAdapter(RealmList<Picture> pictures) {
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Picture getItem(int i) {
		return pictures.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item, viewGroup, false);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		// Both caches are skipped, as a photo retaken is written again at the same path.
		Picasso.with(viewGroup.getContext())
				.load(Uri.fromFile(new File(getItem(i).realmGet$path())))
				.fit()
				.centerCrop()
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.networkPolicy(NetworkPolicy.NO_CACHE)
				.error(R.drawable.placeholder_camera)
				.placeholder(R.drawable.placeholder_camera)
				.into(imageView);
		return view;
	}
}
