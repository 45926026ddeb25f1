/*
 * Lists the project pictures of one service order, one entry per place, each with its own GridView
 * of pictures. getView reuses the row's holder, sets the place title and gives the grid a fresh
 * PictureAdapter for that place's pictures. It then sizes the grid with
 * setGridViewHeightBasedOnChildren and forwards a tapped picture's path and image view to the
 * PickPhoto callback. Count and items are read from serviceOrder on every call.
 */
package btime.appcore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import btime.appcore.R;
import btime.appcore.model.ProjectPicture;
import btime.appcore.model.ServiceOrder;
import btime.appcore.utils.Log;

public class ProjectPictureAdapter extends BaseAdapter {
	private ServiceOrder serviceOrder;
	private PickPhoto pickPhoto;

	public ProjectPictureAdapter(ServiceOrder serviceOrder, PickPhoto pickPhoto) {

		this.serviceOrder = serviceOrder;
		this.pickPhoto = pickPhoto;
	}

	@Override
	public int getCount() {
		return serviceOrder.realmGet$projectPictures().size();
	}

	@Override
	public ProjectPicture getItem(int i) {
		return serviceOrder.realmGet$projectPictures().get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ProjectHolder projectHolder;
		final ProjectPicture projectPicture = serviceOrder.realmGet$projectPictures().get(i);
		if (view == null) {

			LayoutInflater vi = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.grid_photo, viewGroup, false);
			projectHolder = new ProjectHolder();
			projectHolder.gridView = (GridView) view.findViewById(R.id.gridview);
			projectHolder.title = (TextView) view.findViewById(R.id.title);
			view.setTag(projectHolder);
		} else {
			projectHolder = (ProjectHolder) view.getTag();
		}

		projectHolder.title.setText(projectPicture.realmGet$place().toUpperCase());


		Log.d("pictures", "qtd :" + projectPicture.realmGet$pictures().size());
		// A new PictureAdapter is built on every call, even for a recycled row, so the grid always
		// shows the current place's pictures.
		final PictureAdapter adapter = new PictureAdapter(projectPicture.realmGet$pictures());

		projectHolder.gridView.setAdapter(adapter);

		setGridViewHeightBasedOnChildren(projectHolder.gridView, adapter, 3);
		projectHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				pickPhoto.pickPhoto(adapter.getItem(i).realmGet$path(), (ImageView) view.findViewById(R.id.image));
			}
		});

		return view;
	}

	static class ProjectHolder {

		private GridView gridView;
		private TextView title;
	}

	/**** Method for Setting the Height of the GridView dynamically.
	 *****/
	public void setGridViewHeightBasedOnChildren(GridView gridView, PictureAdapter listAdapter, int column) {
		// The grid's height is the first item's measured height times the row count, which assumes
		// every item is as tall as the first. Any exception is printed and the height is left
		// unchanged.
		try {
			int items = listAdapter.getCount(); // get number of items in gridview

			View listItem = listAdapter.getView(0, null, gridView);
			listItem.measure(0, 0); // measure the first item without constraints
			int totalHeight = listItem.getMeasuredHeight();

			// With 3 columns, 7 items give (7 + 2) / 3 = 3 rows, so the height is three item
			// heights. Three items or fewer keep a single item's height.
			if (items > column) {
				// round up so a partially filled last row is counted
				int rows = (items + column - 1) / column;
				totalHeight *= rows;
			}

			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.height = totalHeight;
			gridView.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by the caller to handle a tapped picture; it receives the stored file path and
	 * the tapped cell's image view.
	 */
	public interface PickPhoto {
		void pickPhoto(String path, ImageView imageView);
	}
}
