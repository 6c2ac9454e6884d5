/*
 * Lets the user customize the keyboard with a theme index, a letter tint color and a cropped
 * background image, shows each choice on overlay image views, and writes them to default shared
 * preferences when Done is tapped. onCreate reads the stored theme and image location, and
 * initializeViews wires the click listeners and restores the stored color, theme highlight and
 * background preview. Camera and gallery picks come back through onActivityResult, which decodes a
 * downscaled, EXIF-rotated bitmap and hands it to CropDialog. After the dialog closes, its dismiss
 * listener reads the static cropDone and croppedImage fields. SaveCustomization writes
 * croppedImage to a PNG in internal storage, stores the theme, color and path, then finishes with
 * RESULT_OK.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.commonlib.ads.MyBigAd;
import com.dalnonia.backemojikeyboardfreeapps.GlobalKeyboardSettings;
import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.SharedPreferencesCompat;
import com.dalnonia.backemojikeyboardfreeapps.customComponents.CropDialog;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class CustomizeActivity extends MasterActivity implements View.OnClickListener{

	/**
	 * The eight theme tiles; changeThemeButton maps currentTheme 0 to 7 onto buttonTheme1 to
	 * buttonTheme8 in order.
	 */
	RelativeLayout buttonTheme1, buttonTheme2, buttonTheme3, buttonTheme4, buttonTheme5, buttonTheme6, buttonTheme7, buttonTheme8;
	RelativeLayout doneButton;
	
	TextView fontColorText, buttonShapeText, backgroundText, btnDoneText;
	
	Typeface typeface;
	/**
	 * Selected theme index, shared statically; it is read from and saved back to
	 * PREF_KEYBOARD_LAYOUT as a string.
	 */
	public static int currentTheme;
	ImageView cameraButton, galleryButton, pickColorImage;
	ImageView keyboardThemeOverlay, keyboardLettersOverlay;
	ImageView keyboardBackground;
	/**
	 * ARGB tint for the letters overlay. It is replaced by the stored preference in
	 * initializeViews and by picker results, and saved with %06X, so opaque white (-1) is stored
	 * as "#FFFFFFFF", alpha included.
	 */
	int color = Color.WHITE;
	
	/**
	 * imagePath is the saved background file, or "" when there is none; chosenImagePath is the
	 * camera target or the gallery result path.
	 */
	String imagePath, chosenImagePath;
	Uri chosenImageUri;
	
	Drawable lettersDrawable;
	ColorFilter letterColorFilter;
	
	/**
	 * Read by the crop dialog's dismiss listeners. croppedImage is also filled by getStoredImage,
	 * so pressing Done without a new crop rewrites the existing background.
	 */
	public static boolean cropDone;
	public static Bitmap croppedImage;
	
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	public static final String PREF_KEYBOARD_LAYOUT = "pref_keyboard_layout";
	
	/**
	 * The image file being handled: the camera target made by getImageFileUri, or the gallery
	 * file. decodeSampledBitmapFromResource reads EXIF from it when type is not 1.
	 */
	File output;
	
	ImageView headerBackBtn;
	View header;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize);
		MyBigAd.show(this, null);
		AdView adView = findViewById(R.id.adView);
		loadBannerAd(adView);
		setBackButtonId(getString(R.string.CustomizeKbBack));
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		// The theme is stored as a string, so it is parsed here; a non-numeric stored value throws
		// NumberFormatException.
		currentTheme = Integer.valueOf(sp.getString(PREF_KEYBOARD_LAYOUT, "0"));
		// getStoredImage only looks for the background file when this location is non-empty.
		GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = sp.getString("CUSTOM_IMAGE_LOCATION", "");
		// Must run after sp and currentTheme are set, because initializeViews reads both.
		initializeViews();	
	}
	
	private void initializeViews()
	{
		typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
		fontColorText = findViewById(R.id.font_color_text);
		fontColorText.setTypeface(typeface);
		buttonShapeText = findViewById(R.id.pick_button_text);
		buttonShapeText.setTypeface(typeface);
		backgroundText = findViewById(R.id.select_background_text);
		backgroundText.setTypeface(typeface);
		btnDoneText = findViewById(R.id.btn_done_text);
		btnDoneText.setTypeface(typeface);
		
		header = findViewById(R.id.header);
		headerBackBtn = header.findViewById(R.id.back_button);
		headerBackBtn.setOnClickListener(this);
		
		pickColorImage = findViewById(R.id.font_color_image);
		pickColorImage.setOnClickListener(this);
		// Getting last set color
		color = Color.parseColor(sp.getString("COLOR_PICKER_COLOR", "#ffffff"));
		lettersDrawable = getResources().getDrawable(R.drawable.letters_overlay);
		// SRC_ATOP tints only the non-transparent pixels of the letters drawable, so the glyph
		// shapes keep their outlines while taking the color.
		letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		lettersDrawable.setColorFilter(letterColorFilter);
		pickColorImage.setColorFilter(color);
		
		buttonTheme1 = findViewById(R.id.pick_button_bg_1);
		buttonTheme2 = findViewById(R.id.pick_button_bg_2);
		buttonTheme3 = findViewById(R.id.pick_button_bg_3);
		buttonTheme4 = findViewById(R.id.pick_button_bg_4);
		buttonTheme5 = findViewById(R.id.pick_button_bg_5);
		buttonTheme6 = findViewById(R.id.pick_button_bg_6);
		buttonTheme7 = findViewById(R.id.pick_button_bg_7);
		buttonTheme8 = findViewById(R.id.pick_button_bg_8);
		buttonTheme1.setOnClickListener(this);
		buttonTheme2.setOnClickListener(this);
		buttonTheme3.setOnClickListener(this);
		buttonTheme4.setOnClickListener(this);
		buttonTheme5.setOnClickListener(this);
		buttonTheme6.setOnClickListener(this);
		buttonTheme7.setOnClickListener(this);
		buttonTheme8.setOnClickListener(this);
		
		galleryButton = findViewById(R.id.select_background_gallery);
		galleryButton.setOnClickListener(this);
		
		cameraButton = findViewById(R.id.select_background_camera);
		cameraButton.setOnClickListener(this);
		
		keyboardBackground = findViewById(R.id.select_background_image);
		keyboardThemeOverlay = findViewById(R.id.theme_buttons_overlay);
		keyboardLettersOverlay = findViewById(R.id.font_color_overlay);
		keyboardLettersOverlay.setImageDrawable(lettersDrawable);
		
		doneButton = findViewById(R.id.btn_done_customize);
		doneButton.setOnClickListener(this);
		// Reset before getStoredImage, which sets imagePath only if the background file exists.
		imagePath = "";
		// Must come after keyboardThemeOverlay is found, because changeThemeButton swaps its
		// image.
		changeThemeButton(currentTheme);
		getStoredImage();
	}
	
	/**
	 * Clears all eight tiles to transparent, then greys the chosen tile and swaps the preview
	 * overlay; for example, theme 2 greys buttonTheme3 and shows theme_overlay_3. Any value
	 * outside 0 to 7 leaves every tile clear and the overlay unchanged.
	 */
	public void changeThemeButton(int theme)
	{
		buttonTheme1.setBackgroundColor(Color.parseColor("#00000000"));
		buttonTheme2.setBackgroundColor(Color.parseColor("#00000000"));
		buttonTheme3.setBackgroundColor(Color.parseColor("#00000000"));
		buttonTheme4.setBackgroundColor(Color.parseColor("#00000000"));
		buttonTheme5.setBackgroundColor(Color.parseColor("#00000000"));
		buttonTheme6.setBackgroundColor(Color.parseColor("#00000000"));
		buttonTheme7.setBackgroundColor(Color.parseColor("#00000000"));
		buttonTheme8.setBackgroundColor(Color.parseColor("#00000000"));
		
		switch(theme)
		{
		case 0:
			buttonTheme1.setBackgroundColor(getResources().getColor(R.color.grey));
			keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_1);
			break;
		case 1:
			buttonTheme2.setBackgroundColor(getResources().getColor(R.color.grey));
			keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_2);
			break;
		case 2:
			buttonTheme3.setBackgroundColor(getResources().getColor(R.color.grey));
			keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_3);
			break;
		case 3:
			buttonTheme4.setBackgroundColor(getResources().getColor(R.color.grey));
			keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_4);
			break;
		case 4:
			buttonTheme5.setBackgroundColor(getResources().getColor(R.color.grey));
			keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_5);
			break;
		case 5:
			buttonTheme6.setBackgroundColor(getResources().getColor(R.color.grey));
			keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_6);
			break;
		case 6:
			buttonTheme7.setBackgroundColor(getResources().getColor(R.color.grey));
			keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_7);
			break;
		case 7:
			buttonTheme8.setBackgroundColor(getResources().getColor(R.color.grey));
			keyboardThemeOverlay.setImageResource(R.drawable.theme_overlay_8);
			break;
		default:
			break;
		}
	}
	
	// get set background image
		private void getStoredImage()
		{
					
			// The stored string is only checked for emptiness; the file read is always
			// keyboard_background.png under filesDir/<package name>, not the stored path.
			if(!GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION.equalsIgnoreCase(""))
			{
				File swipeDir = new File(getFilesDir().getAbsolutePath() + File.separator + getPackageName());
				if( ! swipeDir.exists() ){
					swipeDir.mkdirs();
				}
				File swipeFile = new File(swipeDir, "keyboard_background.png");
				if(swipeFile.exists())
				{
					Bitmap myBitmap = BitmapFactory.decodeFile(swipeFile.getAbsolutePath());
					// Kept in croppedImage so that a save without a new crop writes the same image
					// back and keeps imagePath set.
					croppedImage = myBitmap;
					
					keyboardBackground.setImageBitmap(myBitmap);
					imagePath = swipeFile.getAbsolutePath();
					Log.v("CROP_TEST", "file exists");
				}
				else
				{
					// An empty imagePath makes SaveCustomization store "" as the image location.
					imagePath = "";
					Log.v("CROP_TEST", "file doesn't exist");
				}
			}
		}
		
		/**
		 * Writes croppedImage as a PNG to the same fixed file that getStoredImage reads. PNG is
		 * lossless, so the quality value of 100 has no effect. imagePath changes only after the
		 * write succeeds; when croppedImage is null or the write throws, imagePath keeps its
		 * earlier value.
		 */
		public void setStoredImage()
		{
			if(croppedImage != null)
			{
				File swipeDir = new File(getFilesDir().getAbsolutePath() + File.separator + getPackageName());
				if( ! swipeDir.exists() ){
					swipeDir.mkdirs();
				}
				File swipeFile = new File(swipeDir, "keyboard_background.png");
				try{
					FileOutputStream out = new FileOutputStream(swipeFile);
					croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					imagePath = swipeFile.getAbsolutePath();
					Log.v("SET_BACKGROUND_TEST", "location saved in editor!");
					// Asks the media scanner to index the written file; the completion callback
					// does nothing.
					MediaScannerConnection.scanFile(this,
					  new String[] { swipeFile.toString() }, null,
					  new MediaScannerConnection.OnScanCompletedListener() {
					    @Override
					    public void onScanCompleted(String path, Uri uri) {
					    }
					  });
				}
				catch(Exception e)
				{
					Log.e("CROP_TEST", e.toString());
				}
			}
		}
	
	/**
	 * Opens the color picker seeded with the current color. OK replaces color and refreshes the
	 * preview; Cancel keeps the old color.
	 */
	public void openDialog(boolean supportsAlpha) {
		 
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int selectedColor) {
                color = selectedColor;
                displayColor();
            }

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
        });
 
        dialog.show();
    }
    
    public void displayColor()
    {
    	Log.v("COLOR_TEST", "color: " + String.format("#%06X", color));
    	pickColorImage.setColorFilter(color);
    	// A new filter is built and the drawable is set again so the letters overlay redraws with
    	// the new tint.
    	letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    	lettersDrawable.setColorFilter(letterColorFilter);
    	keyboardLettersOverlay.setImageDrawable(lettersDrawable);
    }
    
	// OPENING GALLERY ACTIVITY
	public void openGallery()
	{
		// Request code 1; onActivityResult expects the chosen file path in the "result" string
		// extra.
		Intent intent = new Intent(this, GalleryActivity.class);
		startActivityForResult(intent, 1);
	}
	
	// OPENING CAMERA APP
	public void openCamera()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri capturedImageUri = getImageFileUri();
			// getImageFileUri returns null when the pictures folder cannot be made; in that case
			// the camera is simply not launched.
			if(capturedImageUri != null)
			{
				chosenImageUri = capturedImageUri;
				// Kept for the media-scan broadcast in onActivityResult with request code 0. The
				// content Uri's path is not a file path, so the file getImageFileUri made is used.
				chosenImagePath = output.getAbsolutePath();
				// The camera app writes the full-size photo into the file behind this content Uri,
				// so the result intent carries no image data.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
				
				// A FileProvider Uri is unreadable to other apps until granted, so read and write
				// access is given to every activity that can handle the capture intent.
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for(ResolveInfo resolveInfo : resInfoList){
				    String packageName = resolveInfo.activityInfo.packageName;
				    grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				
				startActivityForResult(takePictureIntent, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates an empty JPEG file in a folder named after the app under the public Pictures
	 * directory, and returns a FileProvider content Uri for it.
	 */
	private Uri getImageFileUri() {
	    // Determine Uri of camera image to save.
	    File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
	    // output briefly holds the folder and is then replaced by the file inside it; openCamera
	    // reads output afterward.
	    output = imagesFolder;

	    // Returns null only when the folder is missing and cannot be created.
	    if (!imagesFolder.exists() && !imagesFolder.mkdirs()) {
	            return null;
	    }
	    else
	    {
	    	// Generate a name for the Image
			String imageFileName = "IMAGE_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
			// Names follow IMAGE_yyyyMMdd_HHmmss.jpeg, so two captures within the same second
			// share one file.
			output = new File(output, imageFileName);
			if (!output.exists()) {
				try {
					output.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	    // The authority is the package name plus ".provider" and has to match a FileProvider
	    // declared with that authority, or getUriForFile throws IllegalArgumentException.
	    return FileProvider.getUriForFile(this,
                getPackageName() + ".provider",
                output);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.font_color_image:
			// font color
			openDialog(false);
			break;
		case R.id.pick_button_bg_1:
			currentTheme = 0;
			changeThemeButton(currentTheme);
			break;
		case R.id.pick_button_bg_2:
			currentTheme = 1;
			changeThemeButton(currentTheme);
			break;
		case R.id.pick_button_bg_3:
			currentTheme = 2;
			changeThemeButton(currentTheme);
			break;
		case R.id.pick_button_bg_4:
			currentTheme = 3;
			changeThemeButton(currentTheme);
			break;
		case R.id.pick_button_bg_5:
			currentTheme = 4;
			changeThemeButton(currentTheme);
			break;
		case R.id.pick_button_bg_6:
			currentTheme = 5;
			changeThemeButton(currentTheme);
			break;
		case R.id.pick_button_bg_7:
			currentTheme = 6;
			changeThemeButton(currentTheme);
			break;
		case R.id.pick_button_bg_8:
			currentTheme = 7;
			changeThemeButton(currentTheme);
			break;
		case R.id.select_background_gallery:
			// Both background sources are gated on the storage permission with request code 122;
			// denial does nothing.
			checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
				
				@Override
				public void permissionDenied() {
				}
				
				@Override
				public void permissionAllowed() {
					openGallery();
				}
			});
			break;
		case R.id.select_background_camera:
			checkPermision(Manifest.permission.WRITE_EXTERNAL_STORAGE, 122, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new IPermissionInterface() {
				
				@Override
				public void permissionDenied() {
				}
				
				@Override
				public void permissionAllowed() {
					openCamera();
				}
			});
			break;
		case R.id.btn_done_customize:
			// A new task is needed on each tap, because an AsyncTask instance can only be executed
			// once.
			SaveCustomization save = new SaveCustomization();
			save.execute();
			break;
		case R.id.back_button:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results that are not OK, such as a cancelled camera or gallery, are ignored.
		if (resultCode == RESULT_OK) {
			
			// Request code 0 is the camera launched by openCamera.
			if (requestCode == 0) {
				if(hasCamera(this))
				{
					// Broadcasts a file Uri so the system media index picks up the new photo.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					File f = new File(chosenImagePath);
					Uri contentUri = Uri.fromFile(f);
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
					
					try
					{
						// Type 0 makes the decoder read EXIF from output, which is the camera file
						// here; the target size is 720 by 720.
						Bitmap croppingBitmap = decodeSampledBitmapFromResource(Uri.fromFile(new File(output.getAbsolutePath())), 720, 720, 0);
						Log.v("BITMAP_DECODE_TEST", croppingBitmap.getWidth()+"x"+croppingBitmap.getHeight());
						
						CropDialog cropDialog = new CropDialog(this, croppingBitmap);
						cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

							@Override
							public void onDismiss(DialogInterface dialog) {
								System.gc();
								
								// The preview changes only when the crop finished; otherwise the
								// previous background stays.
								if(cropDone)
									keyboardBackground.setImageBitmap(croppedImage);
							}
							});
						cropDialog.show();
					}
					catch(Exception e)
					{
						// Any failure, including a null bitmap that throws in the log line above,
						// ends in this toast.
						Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
					}
				}
		}
		else if(requestCode == 1)
		{
			try {
				// output is pointed at the gallery file because the type-0 decode reads its EXIF
				// orientation from output.
				chosenImagePath = data.getStringExtra("result");
				output = new File(chosenImagePath);
				Bitmap croppingBitmap = decodeSampledBitmapFromResource(Uri.fromFile(new File(chosenImagePath)), 720, 720, 0);
				if(croppingBitmap != null)
				{
					CropDialog cropDialog = new CropDialog(this, croppingBitmap);
					cropDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							System.gc();
							
							if(cropDone)
								keyboardBackground.setImageBitmap(croppedImage);
						}
						});
					cropDialog.show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}
	}
	
	/**
	 * Resolves a media content Uri to a file path through the DATA column; it is only used when
	 * decode type is 1. managedQuery ties the cursor to the activity's lifecycle.
	 */
	public String getPath(Uri uri) 
	{
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}// end function
	

	/**
	 * Decodes the image in two passes over the same bytes: first bounds only, then at a
	 * power-of-two sample size. It then rotates the result to match the EXIF orientation tag,
	 * treating a missing tag as normal.
	 */
	public Bitmap decodeSampledBitmapFromResource(Uri res, int reqWidth, int reqHeight, int type) throws IOException{
		
		String path = "";
		if(type == 1)
			path = getPath(res);
		else
			path = output.getAbsolutePath();
		// EXIF is read from a file path, not from the Uri, so path must point at the same image as
		// res.
		ExifInterface ei = new ExifInterface(path);
		Log.v("ROTATION_TEST", "res.getPath() = "+res.getPath());
		String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
		
		int orientation = orientString != null ? Integer.parseInt(orientString) :  ExifInterface.ORIENTATION_NORMAL;
		// The stream is read fully into memory so both decode passes can use the same bytes
		// without reopening the Uri.
		InputStream is = getContentResolver().openInputStream(res);
		byte[] imageBytes = convertInputStreamToByteArray(is);
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		is.close();
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		
		int rotationAngle = 0;
		// Only the three rotation tags are handled; flipped orientations leave the angle at 0 and
		// the bitmap unrotated.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
		
		Log.v("ROTATION_TEST", "rotation angle = "+rotationAngle);
		
		Bitmap resultBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		
		if(rotationAngle == 0)
			return resultBitmap;
		else
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationAngle);
			// Creates a rotated copy, filtered for smoother scaling; a 90 or 270 degree turn swaps
			// width and height.
			return Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
		}
	}// end function
	
	/**
	 * Doubles the sample size while half the image still exceeds both requested sides. For a
	 * 4000x3000 image at 720x720, halves are 2000x1500: 2000 and 1500 exceed 720 so it becomes 2;
	 * 1000 and 750 exceed 720 so it becomes 4; 500 does not, so 4 is returned and the decode is
	 * about 1000x750.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		Log.v("CROP_TEST", width+"x"+height);
		// Images that already fit within both limits keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		
		Log.v("CROP_TEST", "inSampleSize = "+inSampleSize);

		return inSampleSize;
	}//end function
	
	/**
	 * Shows a non-cancelable progress dialog on the UI thread, saves in the background, then
	 * dismisses the dialog and finishes with RESULT_OK.
	 */
	class SaveCustomization extends AsyncTask<Integer, Integer, Integer> {
		 
	        ProgressDialog progressDialog;
	        
	        @Override
	        public void onPreExecute() {
	            super.onPreExecute();
	            progressDialog = new ProgressDialog(CustomizeActivity.this);
	            progressDialog.setMessage("Almost done.");
	            progressDialog.setCancelable(false);
	            progressDialog.setIndeterminate(true);
	            progressDialog.show();
	        }
	 
	        @Override
	        public void onPostExecute(Integer result) {
	            super.onPostExecute(result);
	            
	            System.gc();
	            if(progressDialog != null){
	            	progressDialog.dismiss();
	            }
	            setResult(Activity.RESULT_OK);
	            finish();
	        }
	 
	        @Override
	        public void onProgressUpdate(Integer... values) {
	            super.onProgressUpdate(values);
	            Log.v("PROGRESS_TEST", "progress: "+values);
	        }
	 
	        @Override
	        public Integer doInBackground(Integer... params) {
	        	// Runs first so that imagePath points at the freshly written file before it is
	        	// stored.
	        	setStoredImage();
	        	// The two keys are cleared and applied, then overwritten by a second apply on the
	        	// same editor with the final values.
	        	editor.putString("CUSTOM_IMAGE_LOCATION", "");
	        	editor.putString("COLOR_PICKER_COLOR", "");
	        	SharedPreferencesCompat.apply(editor);
	        	Log.v("IMAGE_TEST", imagePath);
	            editor.putString("CUSTOM_IMAGE_LOCATION", imagePath);
	            editor.putString(PREF_KEYBOARD_LAYOUT, String.valueOf(currentTheme));
	            // Saved with alpha as an 8-digit hex string, which initializeViews parses back
	            // with Color.parseColor.
	            editor.putString("COLOR_PICKER_COLOR", String.format("#%06X", color));
	            SharedPreferencesCompat.apply(editor);
	 
	            return null;
	        }
	    }
	
	/**
	 * Copies the stream in 1 KB chunks and closes it. On an IOException it returns null, and the
	 * caller's imageBytes.length then throws a NullPointerException.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream inputStream) {
		ByteArrayOutputStream bis;
		try {
			bis = new ByteArrayOutputStream();
			int next = 0;

			byte[] buffer = new byte[1024];
			while ((next = inputStream.read(buffer)) != -1) {
				bis.write(buffer, 0, next);
			}

			bis.flush(); // redundant
			bis.close();
			inputStream.close();

			return bis.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reports whether the device declares the camera system feature; only this result gates the
	 * camera-result handling.
	 */
	public static boolean hasCamera(Context context){
	    if(context.getPackageManager().hasSystemFeature(
	            PackageManager.FEATURE_CAMERA)){
	        return true;
	    }else{
	        return false;
	    }
	}	
}
