/*
 * Lets a user attach photos to a service order, taken with the camera or picked from the gallery.
 * onCreateView picks the layout: with no project pictures it shows a grid of the order's Picture
 * records and an add button. Otherwise it lists the project pictures, whose adapter calls back
 * into pickPhoto with a target path and ImageView. Both paths open the same source dialog.
 * onActivityResult decodes, scales and re-encodes the image as JPEG, writes it to the target path
 * and refreshes the grid. currentPath and currentImageView carry the target from the pick to the
 * result.
 */
package btime.appcore.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import btime.appcore.R;
import btime.appcore.activities.CoreActivity;
import btime.appcore.adapters.AddPictureAdapter;
import btime.appcore.adapters.PictureOptionDialogAdapter;
import btime.appcore.adapters.ProjectPictureAdapter;
import btime.appcore.database.Database;
import btime.appcore.model.Picture;
import btime.appcore.model.ServiceOrder;
import btime.appcore.utils.ImageUtils;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoFragment extends Fragment implements ProjectPictureAdapter.PickPhoto {

	/**
	 * Passed to ImageUtils.scaleImage as the size bound for every stored photo.
	 */
	private static final float                MAX_IMAGE_SIZE  = 1024;
	/**
	 * The two pick codes tell onActivityResult where the image comes from; REQUEST_CAMERA only
	 * matches permission answers.
	 */
	private static final int                  PICK_FROM_CAMERA  = 2;
	private static final int                  PICK_FROM_GALLERY = 1;
	private static final int                  REQUEST_CAMERA = 44;

	private AddPictureAdapter adapter;
	/**
	 * Shared capture file: the camera writes into it, onActivityResult reads from it, and
	 * onDestroyView deletes it.
	 */
	private File photoFile;
	private ImageView currentImageView;
	/**
	 * Null means the next result creates a new Picture record; otherwise the result overwrites the
	 * file at this path.
	 */
	private String currentPath;

	private ServiceOrder serviceOrder;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo, null);

		// A fixed path, so every camera capture overwrites the same file on external storage.
		final String TEMP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "photo.jpg";
		photoFile = new File(TEMP_PATH);

		serviceOrder = Database.getServiceOrder(((CoreActivity) getActivity()).realm, getActivity().getIntent().getStringExtra("serviceOrder"));

		FloatingActionButton addButton = (FloatingActionButton) view.findViewById(R.id.fab);
		// The order's project pictures decide the mode: none means free-form photos added through
		// the button.
		if(serviceOrder.realmGet$projectPictures().isEmpty()) {
			addButton.setVisibility(View.VISIBLE);
			view.findViewById(R.id.main_content).setVisibility(View.VISIBLE);
			RealmRecyclerView gridView = (RealmRecyclerView) view.findViewById(R.id.gridview);
			gridView.setVisibility(View.VISIBLE);
			// adapter is only set in this branch, so in project-picture mode it stays null and
			// onActivityResult skips the grid refresh.
			RealmResults<Picture> pictures = Database.getPictures(((CoreActivity)getActivity()).realm, serviceOrder.realmGet$id());
			adapter = new AddPictureAdapter(getContext(), pictures);
			gridView.setAdapter(adapter);

			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPhotoPickDialog();
				}
			});
		} else {
			view.findViewById(R.id.main_content).setVisibility(View.GONE);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new ProjectPictureAdapter(serviceOrder, this));
			addButton.setVisibility(View.GONE);
		}

		return view;
	}

	private void showPhotoPickDialog() {
		// The order of items and icons must match the switch below: index 0 is the camera, 1 the
		// gallery.
		final String[] items = new String[] { "Câmera", "Galeria de fotos" };
		final Integer icons[] = { R.drawable.ic_camera_alt, R.drawable.ic_photo_library };

		ListAdapter adapter = new PictureOptionDialogAdapter(getActivity(), items, icons);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
					case 0:
						fromCamera();
						break;
					case 1:
						fromCard();
						break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void pickPhoto(String picture, ImageView imageView) {
		// Remembers the target so the coming result overwrites this picture's path and refreshes
		// this view instead of creating a new record.
		currentImageView = imageView;
		currentPath = picture;
		showPhotoPickDialog();
	}

	public void fromCamera() {
		// Both permissions are required because the capture is written to a file on external
		// storage. The fragment asks, so the answer comes back to its onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_CAMERA);
		} else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "New Picture");
			values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file is created ahead of time so the Uri handed to the camera points at an
			// existing file.
			if(!photoFile.exists()) {
				try {
					photoFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Bundle newExtras = new Bundle();
			// With EXTRA_OUTPUT the camera writes the image into photoFile, which is why
			// onActivityResult reads that file instead of the returned data.
			newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			newExtras.putBoolean("return-data", true);
			intent.putExtras(newExtras);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
										   @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CAMERA: {
				// With both granted the camera starts as a tap would start it, with its output file.
				if (grantResults.length > 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					fromCamera();
				}
				break;
			}
		}
	}

	public void fromCard() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		// The picked image arrives as a content Uri in the result's data.
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, PICK_FROM_GALLERY);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results skip everything, including the reset of currentPath at the end.
		if (resultCode == Activity.RESULT_OK) {
			try {
				Bitmap photo = null;
				// An unknown request code or a failed decode leaves photo null; the byte stream
				// then stays empty and a zero-byte file is written to the target.
				if(requestCode == PICK_FROM_CAMERA) {
					InputStream imageStream = new FileInputStream(photoFile);
					photo = BitmapFactory.decodeStream(imageStream);
					imageStream.close();
					photo = ImageUtils.scaleImage(photoFile.getAbsolutePath(), photo, MAX_IMAGE_SIZE);
				} else if(requestCode == PICK_FROM_GALLERY) {
					Uri selectedImage = data.getData();
					InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
					photo = BitmapFactory.decodeStream(imageStream);
					imageStream.close();
					// The path resolved from the content Uri is given to scaleImage along with the
					// decoded bitmap.
					String outputPath = ImageUtils.getRealPathFromURI(getActivity(), selectedImage);
					photo = ImageUtils.scaleImage(outputPath, photo, MAX_IMAGE_SIZE);
				}

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				if(photo != null)
					photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				if (currentPath == null) {
					Picture picture = new Picture();
					picture.realmSet$serviceOrder(serviceOrder);
					picture.realmSet$projectPicture(null);
					RealmResults<Picture> pictures = Database.getPictures(((CoreActivity) getActivity()).realm, serviceOrder.realmGet$id());
					// The id joins the order id and the current picture count: order "42" with 3
					// pictures gives "42_3".
					picture.realmSet$id(serviceOrder.realmGet$id() + "_" + pictures.size());

					// Photos go to the app's internal files directory, in a folder named by the
					// order id, e.g. files/42/42_3.jpg.
					File projectPath = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + serviceOrder.realmGet$id());
					if (!projectPath.exists()) {
						projectPath.mkdirs();
					}

					picture.realmSet$path(projectPath.getAbsolutePath() + File.separator + picture.realmGet$id() + ".jpg");
					currentPath = picture.realmGet$path();
					// The record is stored before the image bytes are written to its path.
					Database.updateRealmObject(((CoreActivity) getActivity()).realm, picture);
				}

				File file = new File(currentPath);

				if (!file.exists()) {
					file.createNewFile();
				}

				// FileOutputStream truncates an existing file, so a replaced photo is fully
				// overwritten.
				FileOutputStream fo = new FileOutputStream(file);
				try {
					fo.write(bytes.toByteArray());
				} finally {
					fo.close();
				}

				if (currentImageView != null) {
					try {
						// Caching is turned off so Picasso reads the rewritten file from disk
						// instead of showing an older image cached for the same path.
						Picasso.with(getContext())
								.load(Uri.fromFile(new File(currentPath)))
								.fit()
								.memoryPolicy(MemoryPolicy.NO_CACHE)
								.networkPolicy(NetworkPolicy.NO_CACHE)
								.centerCrop()
								.error(R.drawable.placeholder_camera)
								.placeholder(R.drawable.placeholder_camera)
								.into(currentImageView);
					} catch (Exception e) {
						currentImageView.setImageResource(R.drawable.placeholder_camera);
					}
				}
			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), getString(R.string.error_sth_went_wrong), Toast.LENGTH_LONG).show();
			}

			if(adapter != null) {
				// The grid is re-queried so a newly created Picture appears.
				adapter.pictures = Database.getPictures(((CoreActivity)getActivity()).realm, serviceOrder.realmGet$id());
				adapter.notifyDataSetChanged();
			}

			// Reset so the next pick through the add button creates a new record.
			currentPath = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes the temporary capture file when the view goes away.
		if(photoFile.exists()) {
			photoFile.delete();
		}
	}
}
