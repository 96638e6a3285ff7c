/*
 * Crops a square region of an image file and returns it as bytes. init loads a scaled-down bitmap
 * of the file into the crop view, and rotate turns it in 90-degree steps. okBtn crops and encodes
 * on a background thread behind a progress dialog, then hands the bytes back under "data" with
 * RESULT_OK; cancelBtn closes without setting a result.
 */
package com.soldetia.oka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewTreeObserver;

import com.edmodo.cropper.CropImageView;
import com.soldetia.oka.util.DialogUtil;
import com.soldetia.oka.util.ImageUtil;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_crop_image)
public class CropImageActivity extends BaseActivity {
	/**
	 * Size limit for the encoded crop: 100 * 1024 = 102400 bytes.
	 */
	public static final int DEST_IMG_SIZE = 100 * 1024;
	public static final int WIDTH= 120;//图片压缩好后的大小
	public static final int HEIGHT = 120;
	@ViewById
	CropImageView cropImageView;
	@Extra
	String file;
	ProgressDialog dialog;
	/**
	 * Byte length of the source file; File.length gives 0 when the file does not exist.
	 */
	long originalSize;
	
	@AfterViews
	public void init(){
		cropImageView.setFixedAspectRatio(true);
		if(file!=null){
			Bitmap bmp = ImageUtil.getScaleDownImage(file);
			cropImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
				}
			});
			cropImageView.setImageBitmap(bmp);
			File thumb = new File(file);
			originalSize = thumb.length();
		}
	}
	
	@Click
	public void rotate(){
		cropImageView.rotateImage(90);
	}
	
	@Click
	public void okBtn(){
		new AsyncTask<Object,Object,byte[]>(){

			@Override
			protected void onPostExecute(byte[] data) {
				super.onPostExecute(data);
				// The dialog was created in onPreExecute on the UI thread, so it exists before the
				// background work starts.
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("data", data);
				setResult(RESULT_OK,intent);
				finish();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = DialogUtil.showLoading(CropImageActivity.this, "正在裁剪...");
			}

			@Override
			protected byte[] doInBackground(Object... params) {
				System.gc();
				Bitmap bmp = cropImageView.getCroppedImage();
				byte[] data = ImageUtil.bitmapToBytes(bmp);
				// A crop that encodes to 150000 bytes exceeds 102400, so it is re-encoded at 120 x
				// 120; the second result is returned without checking its size again.
				if (data.length > DEST_IMG_SIZE) {
					data = ImageUtil.bitmapToBytes(Bitmap
							.createScaledBitmap(bmp, WIDTH, HEIGHT, true));
				}
				return data;
			}
			
		}.execute();
		
	}
	
	@Click
	public void cancelBtn(){
		finish();
	}
	
}
