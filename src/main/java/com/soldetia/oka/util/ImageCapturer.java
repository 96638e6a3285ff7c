/*
 * Gets an image for a host Activity from the gallery, the camera or a crop activity, and hands it
 * back as a scaled-down Bitmap plus a File. Each start method stores the callback and launches an
 * activity for result under one of three request codes. The host then forwards onActivityResult to
 * onCaptureResult, which dispatches on that code. The camera and crop paths write to a temp file
 * on external storage whose Uri is kept in the static tmpUri. A later camera or crop request
 * therefore replaces the Uri of an earlier pending one, across all instances.
 */
package com.soldetia.oka.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.soldetia.oka.R;

import java.io.File;
import java.io.IOException;

/**
 * 图片获取  从摄像头或者图库中
 *
 */
public class ImageCapturer {

	/**
	 * Passed to startActivityForResult and matched in onCaptureResult; they must not collide with
	 * other request codes the host Activity uses.
	 */
	public static final int IMAGE_REQUEST_CODE = 0x111;
    public static final int CAMERA_REQUEST_CODE = 0x112;
    public static final int RESIZE_REQUEST_CODE = 0x113;
    
    /**
     * the image picked or captured  with back size
     *
     */
    public interface CaptureResultCallback {
        /**
         * onCaptureResult calls both overloads for one image: first the Bitmap, then the File
         * written from that Bitmap.
         */
        void onResult( Bitmap bitmap );
        void onResult( File file );
    }
    /**
     * Replaced by every start method and by setCaptureCallback. It must be set before a result
     * arrives, because the camera and gallery branches call it without checking for null.
     */
    private CaptureResultCallback callback;
    private Activity mActivity;
    
    private static Uri tmpUri;
    
    public ImageCapturer(Activity activity){
    	mActivity = activity;
    }
    public void setCaptureCallback(CaptureResultCallback callback){
    	this.callback = callback;
    }
    
    /**
     * from image gallery or others
     * equal Intent: android.intent.action.GET_CONTENT
     * @param callback
     */
    public void getImgFromGallery(CaptureResultCallback callback){
    	this.callback = callback;
    	 // Asks for an openable JPEG document; the chosen item comes back as a content Uri in
    	 // data.getData().
    	 Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		 getImage.addCategory(Intent.CATEGORY_OPENABLE);
		 getImage.setType("image/jpeg");
		 mActivity.startActivityForResult(getImage, IMAGE_REQUEST_CODE);
    }
    
    /**
     * get image from default camera
     * equal Intent: android.media.action.IMAGE_CAPTURE;
     * @param callback
     */
    public void getImgFromCamera(CaptureResultCallback callback){
    	this.callback = callback;
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");  
		
		try {
			// createTempFile makes an empty file in the external storage root, named with a
			// timestamp prefix and a random part. The camera app fills it through EXTRA_OUTPUT, so
			// onCaptureResult reads the image from tmpUri instead of from the result Intent.
			File imagFile = File.createTempFile(System.currentTimeMillis()
					+ "", ".jpg", Environment.getExternalStorageDirectory());
			tmpUri = Uri.fromFile(imagFile);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);  
	        mActivity.startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
			
		} catch (IOException e) {
			// If the file cannot be created, no activity starts and the callback is not called.
			e.printStackTrace();
		}  
			
        
    }
    /**
     * start to get image from gallery or  camera
     * @param callback
     */
    public void startCapture(CaptureResultCallback callback){
    	this.callback = callback;
    	 // Lists the items of R.array.pic_resource_option. Index 1 starts the camera and any other
    	 // index starts the gallery, repeating the two methods above inline.
    	 AlertDialog dialog = new AlertDialog.Builder(mActivity)
         .setTitle("选择照片")
         .setItems(R.array.pic_resource_option,new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
            	 if (which==1) {
            		 
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");  
					
					try {
						File imagFile = File.createTempFile(System.currentTimeMillis()
								+ "", ".jpg", Environment.getExternalStorageDirectory());
						tmpUri = Uri.fromFile(imagFile);
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);  
				        mActivity.startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
						
					} catch (IOException e) {
						e.printStackTrace();
					}  
				}else{
					 Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					 getImage.addCategory(Intent.CATEGORY_OPENABLE);
					 getImage.setType("image/jpeg");
					 mActivity.startActivityForResult(getImage, IMAGE_REQUEST_CODE);
				}
                 // Dismissed only after the chosen activity has been launched.
                 dialog.dismiss();
             }
         })
         .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
         .create();
         dialog.show();
    }
    /**
     * The host Activity must forward onActivityResult here. Results are dispatched by request code;
     * a cancelled one is dropped.
     */
    public void onCaptureResult(int requestCode, int resultCode, Intent data){
    	 		if (resultCode != Activity.RESULT_OK) {
    	 			return;
    	 		}
    	 		if( requestCode == IMAGE_REQUEST_CODE ) {
					
    	 			try {
    	 				// Resolves the content Uri to a file path by querying the MediaStore DATA
    	 				// column, because ImageUtil.getScaleDownImage is given a path.
    	 				Uri selectedImage =  data.getData();
    	 				
    	 				ContentResolver cr = GlobalVar.appContext.getContentResolver();
    	 				Cursor cursor = cr.query(selectedImage,null,null,null,null);
    	 				if(cursor.moveToFirst()) {
    	 					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    	 					Bitmap bmp = ImageUtil.getScaleDownImage(path);
    	 					
    	 					File scaleDownImgFile = ImageUtil.createImgLimitSize(bmp);
    	 					
    	 					callback.onResult(bmp);
    	 					callback.onResult(scaleDownImgFile);
    	 					
    	 				} else {
    	 					// When the query returns no row, a toast shows the Uri and no callback
    	 					// fires.
    	 					ToastUtil.toast("没有查询到相册uri="+selectedImage.toString());
    	 				}
    	 				cursor.close();
    	 			} catch (Exception e) {
    	 				// Any failure in this branch is only logged, including a null cursor or a
    	 				// missing DATA column, which getColumnIndexOrThrow rejects.
    	 				e.printStackTrace();
    	 			}
    	 			
				} else if( requestCode == CAMERA_REQUEST_CODE ){
					  Uri uri = getImageUri();
					  String fileName = uri.toString().replace("file://", "");
					  
					  
					  LogX.print( "image file name======="+fileName);
					  
					  Bitmap bmp = ImageUtil.getScaleDownImage( fileName );
					  
					  callback.onResult(bmp);
					
					  // The File is made from the already scaled Bitmap, not from the camera's
					  // full-size file.
					  File newFile = ImageUtil.createImgLimitSize(bmp);
					  callback.onResult(newFile);
				}else if(requestCode == RESIZE_REQUEST_CODE){
					// The crop activity writes the image to the EXTRA_OUTPUT file that
					// getResizeIntent gives it.
					Bitmap resultBitmap = ImageUtil.getScaleDownImage(getImageUri().getPath());
					// Unlike the other two branches, this one checks for a null bitmap and a null
					// callback, and writes the File with saveToTempFile.
					if(resultBitmap != null && callback!=null){
						callback.onResult(resultBitmap);
						File file = ImageUtil.saveToTempFile(resultBitmap);
						callback.onResult(file);
					}
				}
    }
    /**
     * Crops to a 3:5 aspect ratio and outputs 480x800, which is the same ratio (480/800 = 3/5), into
     * a new file: a bitmap that size is too large to come back inline in the result.
     */
    public static Intent getResizeIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 800);
        intent.putExtra("return-data", false);
        try {
            // Also replaces the shared tmpUri, which the RESIZE branch of onCaptureResult reads.
            // If file creation fails, the intent has no EXTRA_OUTPUT and tmpUri keeps its previous
            // value.
            tmpUri = Uri.fromFile(File.createTempFile(System.currentTimeMillis() + "", ".jpg",
                    Environment.getExternalStorageDirectory()));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return intent;
    }
    /**
     * The cropped result arrives through onCaptureResult under RESIZE_REQUEST_CODE.
     */
    public void cropImage(Uri uri){
    	Intent resizeIntent = getResizeIntent(uri);
    	mActivity.startActivityForResult(resizeIntent, RESIZE_REQUEST_CODE);
    }
    /**
     * Returns the Uri of the most recent camera or crop output file, or null if neither has been
     * started in this process.
     */
    public static Uri getImageUri(){
    	return tmpUri;
    }
}
