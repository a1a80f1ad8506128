/*
 * Shows the image files found under a "Screenshot" folder on external storage in a three-column
 * grid, with a sliding detail view for one image and a long-press selection mode for deleting
 * several at once. A background Scanner walks the folder tree, keeps files whose bounds decode,
 * and on completion replaces the shared data list that ImageAdapter reads. A tap reaches
 * onImageClick, which stores currentImageDetail and currentImagePosition; the share, delete and
 * crop buttons then act on them. onBackPressed closes the detail view first, then leaves selection
 * mode, then finishes. Cropped results are copied into the same folder and appended to the list.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class GalleryActivity extends AppCompatActivity {
	private AppCompatImageView imageDetail;
	private RecyclerView recyclerView;

	/**
	 * Absolute image paths, the one list the adapter binds from; the scan replaces it, crop
	 * results append to it and deletions shrink it.
	 */
	ArrayList<String> data = new ArrayList<>();
	ImageAdapter adapter;
	TextSwitcher textSwitcher;
	View header;
	ConstraintLayout layoutTool;
	View detailLayout;
	RelativeLayout bannerGalery;
	RelativeLayout bannerImageDetail;
	private AppCompatImageView iconBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		header = findViewById(R.id.header);
		textSwitcher = findViewById(R.id.headerTitle);
		layoutTool = findViewById(R.id.layoutTool);
		// The tool bar stays hidden until onImageClick opens an image.
		layoutTool.setVisibility(View.GONE);
		recyclerView = findViewById(R.id.recycler);
		imageDetail = findViewById(R.id.imageDetail);
		detailLayout = findViewById(R.id.detailLayout);
		bannerGalery = findViewById(R.id.bannerGallery);
		bannerImageDetail = findViewById(R.id.bannerImagerDetail);

		deleteBtn = findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(v -> onDelete());
		iconBack = findViewById(R.id.icon_back);
		iconBack.setOnClickListener(v -> onBackPressed());

		// The factory builds the two TextViews the switcher alternates between; setText animates
		// to the other view, while setCurrentText rewrites the visible one without animating.
		textSwitcher.setFactory(() -> {
			TextView tv = new TextView(GalleryActivity.this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(lp);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLines(1);
			tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			return tv;
		});
		textSwitcher.setInAnimation(this, android.R.anim.slide_in_left);
		textSwitcher.setOutAnimation(this, android.R.anim.slide_out_right);
		textSwitcher.getInAnimation().setDuration(200);
		textSwitcher.getOutAnimation().setDuration(200);
		textSwitcher.setCurrentText("Gallery");

		findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());
		findViewById(R.id.icon_share).setOnClickListener(v -> {
			Intent share = new Intent();
			share.setType("image/*");
			// Uses the path stored by onImageClick.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(currentImageDetail)));
			share.setAction(Intent.ACTION_SEND);
			startActivity(Intent.createChooser(share, "Share"));
		});
		findViewById(R.id.icon_delete).setOnClickListener(v -> {
			new ActionDialog(GalleryActivity.this, "Delete", "Do you want to delete this image", true, new ActionDialog.OnActionClick() {
				@Override
				public void onActionClick() {
					// On success, onBackPressed runs while isImageShow is still true, so it slides
					// the detail view away; the path is then removed at the stored index, that
					// index is notified, and both fields are reset.
					if (new File(currentImageDetail).delete()) {
						onBackPressed();
						data.remove(currentImagePosition);
						adapter.notifyItemRemoved(currentImagePosition);
						currentImageDetail = null;
						currentImagePosition = -1;
					} else {
						Toast.makeText(GalleryActivity.this, "Sorry, some errors happened, please try again later", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onCancel() {
				}
			}).show();

		});
		findViewById(R.id.icon_info).setOnClickListener(v -> {
			// The cropper's result comes back through onActivityResult under
			// CROP_IMAGE_ACTIVITY_REQUEST_CODE.
			CropImage.activity(Uri.fromFile(new File(currentImageDetail)))
					.start(GalleryActivity.this);
		});
		adapter = new ImageAdapter();
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		// 10 px spacing over 3 columns; the column count must match the GridLayoutManager span, or
		// the edge tests in GridItemDecoration misplace cells.
		recyclerView.addItemDecoration(new GridItemDecoration(10, 3));
		recyclerView.setAdapter(adapter);

		// If the folder is absent no scan runs and the grid stays empty.
		File screenShotDir = new File(Environment.getExternalStorageDirectory(), "Screenshot");
		if (screenShotDir.exists()) {
			// The thread pool lets the scan run alongside other AsyncTasks instead of queueing
			// behind them on the serial executor.
			new Scanner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, screenShotDir);
		}
	}

	private void onDelete() {
		// The count is the selection size when the dialog opens.
		new ActionDialog(GalleryActivity.this, "Delete", "Do you want to delete " + adapter.listImageSelected.size() + " images", true, new ActionDialog.OnActionClick() {
			@Override
			public void onActionClick() {
				// Whatever each delete returns, adapter.delete then drops every selected path from
				// data, and gotoNormal restores the header.
				for (String s : adapter.listImageSelected) {
					new File(s).delete();
				}
				adapter.delete();
				gotoNormal();
			}

			@Override
			public void onCancel() {
			}
		}).show();


	}

	String currentImageDetail;
	int currentImagePosition;

	/**
	 * The detail view starts shifted right by the header width and slides to 0 over 200 ms; with a
	 * 1080 px header it animates translationX from 1080 to 0. setText, unlike setCurrentText,
	 * animates the title change.
	 */
	private void onImageClick(String url, int position) {
		isImageShow = true;
		currentImageDetail = url;
		currentImagePosition = position;
		textSwitcher.setText(new File(url).getName());
		layoutTool.setVisibility(View.VISIBLE);
		detailLayout.setVisibility(View.VISIBLE);
		detailLayout.setTranslationX(header.getWidth());
		Glide.with(this)
				.load(currentImageDetail)
				.into(imageDetail);

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(header.getWidth(), 0.0f);
		valueAnimator.addUpdateListener(animation -> {
			float progress = (float) animation.getAnimatedValue();
			detailLayout.setTranslationX(progress);
		});
		valueAnimator.setDuration(200);
		valueAnimator.start();
	}

	/**
	 * True while the detail view is on screen; onBackPressed checks it before selection mode.
	 */
	boolean isImageShow = false;

	@Override
	public void onBackPressed() {
		if (isImageShow) {
			isImageShow = false;
			// Shows the other title view again, which still holds the title from before the file
			// name was set.
			textSwitcher.showPrevious();
			layoutTool.setVisibility(View.GONE);
			// Slides the detail view out to the right; it stays VISIBLE, only moved off screen.
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, header.getWidth());
			valueAnimator.addUpdateListener(animation -> {
				float progress = (float) animation.getAnimatedValue();
				detailLayout.setTranslationX(progress);
			});
			valueAnimator.setDuration(200);
			valueAnimator.start();

		} else if (adapter.selectMode) {
			adapter.unSelectAll();
			gotoNormal();
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				Uri resultUri = result.getUri();
				// Name pattern dd_MM_yyyy_HH_mm_ss with Locale.US so the digits are ASCII; two
				// crops in the same second share a name, createNewFile returns false and the error
				// toast is shown.
				File file = new File(Environment.getExternalStorageDirectory(), "Screenshot" + File.separator + "Crop_" + new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.US)
						.format(new Date(System.currentTimeMillis())) + ".png");
				boolean flag = false;
				try {
					if (file.createNewFile()) {
						// The cast needs the resolver to hand back a FileInputStream; any other
						// stream type throws ClassCastException, which the catch below turns into
						// the failure path.
						FileInputStream inStream = (FileInputStream) getContentResolver().openInputStream(resultUri);
						FileOutputStream outStream = new FileOutputStream(file);
						FileChannel inChannel = inStream.getChannel();
						FileChannel outChannel = outStream.getChannel();
						// A single channel transfer copies the whole source file, from offset 0 to
						// its size.
						inChannel.transferTo(0, inChannel.size(), outChannel);
						inStream.close();
						outStream.close();
						flag = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flag) {
					// this.data is needed because the Intent parameter named data shadows the
					// field.
					this.data.add(file.getAbsolutePath());
					adapter.notifyItemInserted(this.data.size() - 1);
					Toast.makeText(this, "Success", Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(this, "Sorry, some errors happened, please try again later", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Toast.makeText(this, "Sorry, some errors happened, please try again later", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Binds cells from the outer data list; selectMode switches taps from opening an image to
	 * toggling it in listImageSelected, a set of paths in which a repeated add counts once.
	 */
	class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
		boolean selectMode = false;
		HashSet<String> listImageSelected = new HashSet<>();

		private ImageAdapter() {
		}

		public void unSelectAll() {
			// adapter is the outer field, which holds this same instance.
			adapter.selectMode = false;
			listImageSelected.clear();
			notifyDataSetChanged();
		}

		/**
		 * Removes by path value rather than index, so positions that shifted since binding do not
		 * matter.
		 */
		public void delete() {
			selectMode = false;
			for (String s : listImageSelected) {
				if (data.contains(s)) {
					data.remove(s);
				}
			}
			listImageSelected.clear();
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Inflated without a parent; the layout manager assigns its layout params.
			return new ImageHolder(getLayoutInflater().inflate(R.layout.item_image, null, false));
		}

		@Override
		public void onBindViewHolder(@NonNull final ImageHolder holder, int position) {
			final String url = data.get(position);
			if (selectMode) {
				holder.layoutSelect.setVisibility(View.VISIBLE);
				// The selection count in the title is refreshed as each cell binds, so a deselect
				// lowers it too.
				textSwitcher.setCurrentText(listImageSelected.size() + " photo selected");
				if (listImageSelected.contains(url)) {
					holder.iconSelect.setImageResource(R.drawable.ic_selected);

				} else {
					holder.iconSelect.setImageResource(R.drawable.ic_unselect);
				}

			} else {
				holder.layoutSelect.setVisibility(View.GONE);
			}

			Glide.with(GalleryActivity.this)
					.load(url)
					.into(holder.image);
			// url is captured at bind time. The position is read at click time, because removals
			// shift later cells without rebinding them.
			holder.itemView.setOnClickListener(v -> {
				if (selectMode) {
					if (listImageSelected.contains(url)) {
						listImageSelected.remove(url);
					} else {
						listImageSelected.add(url);
					}
					// Rebinding this one cell also refreshes the selection count in the title.
					notifyItemChanged(holder.getAdapterPosition());

				} else {
					onImageClick(url, holder.getAdapterPosition());
				}
			});
			// A long press enters selection mode with this cell already selected and rebinds every
			// cell to show its select overlay; returning true consumes the press, so no click
			// follows.
			holder.itemView.setOnLongClickListener(v -> {
				if (!selectMode) {
					selectMode = true;
					listImageSelected.add(url);
					notifyDataSetChanged();
					changeHeaderToDelete();
				}
				return true;
			});
		}

		@Override
		public int getItemCount() {
			return data.size();
		}
	}

	/**
	 * Visible only in selection mode, between changeHeaderToDelete and gotoNormal.
	 */
	TextView deleteBtn;

	/**
	 * Switches the header to selection mode: close icon, count title and the delete button.
	 */
	public void changeHeaderToDelete() {
		iconBack.setImageResource(R.drawable.ic_closed);
		textSwitcher.setCurrentText(adapter.listImageSelected.size() + " photo selected");
		deleteBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * Restores the normal header; callers clear selectMode separately through the adapter.
	 */
	private void gotoNormal() {
		iconBack.setImageResource(R.drawable.ic_back);
		textSwitcher.setCurrentText("Gallery");
		deleteBtn.setVisibility(View.GONE);
	}

	private class ImageHolder extends RecyclerView.ViewHolder {
		public AppCompatImageView image;
		public AppCompatImageView iconSelect;
		public View layoutSelect;

		public ImageHolder(@NonNull View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.image);
			iconSelect = itemView.findViewById(R.id.iconSelect);
			layoutSelect = itemView.findViewById(R.id.layoutSelect);
		}
	}

	/**
	 * Collects paths into rs on the worker thread; onPostExecute runs on the main thread and swaps
	 * them into data in one step, so the adapter never sees a half-filled list.
	 */
	private class Scanner extends AsyncTask<File, Void, ArrayList<String>> {
		private ArrayList<String> rs = new ArrayList<>();

		@Override
		protected ArrayList<String> doInBackground(File... files) {
			scanner(files[0]);
			return rs;
		}

		@Override
		protected void onPostExecute(ArrayList<String> strings) {
			data.clear();
			data.addAll(strings);
			adapter.notifyDataSetChanged();
		}

		private void scanner(File file) {
			File[] children = file.listFiles();
			// listFiles() returns null for unreadable directories
			if (children == null) {
				return;
			}
			// Depth first; the order follows listFiles, which guarantees none, so grid order may
			// differ between runs.
			for (File f : children) {
				if (f.isDirectory()) {
					scanner(f);
				} else if (checkIsImage(f)) {
					rs.add(f.getAbsolutePath());
				}
			}
		}

		/**
		 * inJustDecodeBounds reads only the header and allocates no pixels; a file that cannot be
		 * decoded leaves the size non-positive and is rejected, as is a file whose opening throws
		 * IOException.
		 */
		private boolean checkIsImage(File file) {
			boolean rs = false;
			try {
				InputStream is = new FileInputStream(file.getAbsoluteFile());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				is.close();

				if (options.outWidth > 0 && options.outHeight > 0) {
					rs = true;
				}
			} catch (IOException ignored) {

			}
			return rs;
		}
	}

	/**
	 * Splits the spacing so three columns stay close to equal width; mNeedLeftSpacing carries
	 * state from one item's call to the next, so results depend on items arriving left to right.
	 */
	private class GridItemDecoration extends RecyclerView.ItemDecoration {

		private int mSizeGridSpacingPx;
		private int mGridSize;

		private boolean mNeedLeftSpacing = false;

		public GridItemDecoration(int gridSpacingPx, int gridSize) {
			mSizeGridSpacingPx = gridSpacingPx;
			mGridSize = gridSize;
		}

		@Override
		public void getItemOffsets(Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {

			// With a 1080 px parent, 10 px spacing and 3 columns: frameWidth = (1080 - 20) / 3 =
			// 353 after truncation, and padding = 360 - 353 = 7.
			int frameWidth = (int) ((parent.getWidth() - (float) mSizeGridSpacingPx * (mGridSize - 1)) / mGridSize);
			int padding = parent.getWidth() / mGridSize - frameWidth;
			int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
			// Cells in the first row get no top gap; every later row gets the full spacing above.
			if (itemPosition < mGridSize) {
				outRect.top = 0;
			} else {
				outRect.top = mSizeGridSpacingPx;
			}
			// For the 1080 px example, column 0 gets left 0 and right 7, column 2 gets left 7 and
			// right 0, and column 1 (position 1, with mNeedLeftSpacing set) gets left 10 - 7 = 3
			// and, since (1 + 2) % 3 == 0, right 3.
			if (itemPosition % mGridSize == 0) {
				outRect.left = 0;
				outRect.right = padding;
				mNeedLeftSpacing = true;
			} else if ((itemPosition + 1) % mGridSize == 0) {
				mNeedLeftSpacing = false;
				outRect.right = 0;
				outRect.left = padding;
			} else if (mNeedLeftSpacing) {
				mNeedLeftSpacing = false;
				outRect.left = mSizeGridSpacingPx - padding;
				if ((itemPosition + 2) % mGridSize == 0) {
					outRect.right = mSizeGridSpacingPx - padding;
				} else {
					outRect.right = mSizeGridSpacingPx / 2;
				}
			} else if ((itemPosition + 2) % mGridSize == 0) {
				mNeedLeftSpacing = false;
				outRect.left = mSizeGridSpacingPx / 2;
				outRect.right = mSizeGridSpacingPx - padding;
			} else {
				mNeedLeftSpacing = false;
				outRect.left = mSizeGridSpacingPx / 2;
				outRect.right = mSizeGridSpacingPx / 2;
			}
			outRect.bottom = 0;
		}
	}
}
