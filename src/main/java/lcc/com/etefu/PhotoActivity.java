package lcc.com.etefu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import java.io.File;

public class PhotoActivity extends Activity {
	/**
	 * MIME filter handed to the picker; the wildcard admits any image subtype.
	 */
	private final String IMAGE_TYPE = "image/*";
	Button addPhotoBtn;
	/**
	 * File path of the last picked image, read from the provider; empty until a pick resolves.
	 */
	String path = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);	
		addPhotoBtn = (Button)findViewById(R.id.addPhotobtn);
		addPhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // Request code 0 must match the check in onActivityResult, or the picked image
				  // is ignored.
				  Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);  
			        getAlbum.setType(IMAGE_TYPE);  
			        startActivityForResult(getAlbum, 0);
			}
		});
		
	}
	
	 private void showData(String temp) {
	     	new AlertDialog.Builder(PhotoActivity.this).setTitle("提示").setMessage(temp).setPositiveButton("确定",null).show();
	     }
	 
	 @Override  
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
         // A cancelled picker returns a code other than RESULT_OK, so nothing happens and no
         // dialog appears.
         if (resultCode == RESULT_OK) {  
             ContentResolver resolver = getContentResolver();  
             if (requestCode == 0) {  
                 try {  
                     Uri originalUri = data.getData();
                     // The returned bitmap is discarded; if the Uri cannot be opened this call
                     // throws and the catch reports failure before any upload.
                     MediaStore.Images.Media.getBitmap(resolver, originalUri);


                 	 String[] proj = { MediaStore.Images.Media.DATA };  
                     // Asks the provider for the DATA column, which holds the file path; the
                     // single row is read after moveToFirst.
                     Cursor cursor = managedQuery(originalUri, proj, null, null, null);  
                     int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                     cursor.moveToFirst();
                     path = cursor.getString(column_index);
                     // The file name is the last path segment, e.g. /sdcard/DCIM/a.jpg gives
                     // a.jpg.
                     String [] strList = path.split("/");
                     
                     GlobalInfo.addPhotoName = strList[strList.length-1];
                     // The file is decoded from disk, passed to BitmapTools.comp with 60 and then
                     // Base64-encoded. Both GlobalInfo fields must be set before callMethod,
                     // because its worker thread reads them when it builds the request.
                     Bitmap myBitmap = BitmapTools.comp(getDiskBitmap(path), 60);
                     GlobalInfo.addPhotoBuffer = BitmapTools.bitmapToBase64(myBitmap);                     
                     WebServiceUtils.callMethod("uploadPhoto", new WebServiceUtils.CallBack() {
 						
 						@Override
 						public void result(String result) {
 							// Success is any reply containing '1'; the 'error' text that
 							// WebServiceUtils sends on failure has none, so it shows the failure
 							// dialog.
 							if(result.contains("1")){
 								showData("成功！");
 								refresh();
 							}else{
 								showData("失败!");
 							}
 						}
 					});
                     
                 } catch (Exception e) {
                	 // 没有文件路径(如云端图片)或读取失败
                	 showData("失败!");
      }  
         }  
           
     }} 
	 /**
	  * Returns the decoded bitmap, or null when the file does not exist or decoding throws,
	  * because the exception is swallowed.
	  */
	 private Bitmap getDiskBitmap(String pathString)
		{
			Bitmap bitmap = null;
			try
			{
				File file = new File(pathString);
				if(file.exists())
				{
					bitmap = BitmapFactory.decodeFile(pathString);
				}
			} catch (Exception e)
			{
			}

			return bitmap;
		}
	 /**
	  * setContentView replaces the whole view tree, so the button must be found again and given
	  * the same picker listener with request code 0.
	  */
	 private void refresh(){
		 setContentView(R.layout.photo_activity);	
			addPhotoBtn = (Button)findViewById(R.id.addPhotobtn);
			addPhotoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);  
				        getAlbum.setType(IMAGE_TYPE);  
				        startActivityForResult(getAlbum, 0);
				}
			});
	 }

}
