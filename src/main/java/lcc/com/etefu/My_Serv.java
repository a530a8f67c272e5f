/*
 * Shows a shop's details and its list of services, and lets the user edit them. On creation it
 * asks the web service for the shop info and for the service list, then builds one table row per
 * service. Buttons upload the shop image, switch the shop between open and closed, add services,
 * and delete them by long press. Each request goes through WebServiceUtils.callMethod with only a
 * method name, so the GlobalInfo fields it reads (shopName, shop_status, deleteServ, xiangmu and
 * so on) are set before each call. Two paths fill GlobalInfo.imageName and
 * GlobalInfo.uploadBitmapBuffer and show the picture: the gallery picker (onActivityResult) and a
 * background download (getShopInfo, then getNetPicture, then mHandler).
 */
package lcc.com.etefu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class My_Serv extends Activity {
	
	/**
	 * One builder is shared by every long-press delete dialog; each long press overwrites its
	 * message and both buttons before showing it.
	 */
	AlertDialog.Builder builder;
	/**
	 * Set on each long press; the deleteServ reply removes whichever row this holds when the reply
	 * arrives.
	 */
	View deleteRow;
	
	Button addServ;
	/**
	 * The four input sections of the add-service form; ButtonListener shows and hides them
	 * together.
	 */
	LinearLayout xiangmu,shuoming,jiage,shichang;
	TextView shop_status;
	
	/**
	 * Taken from the "data" extra; ButtonListener allows adding services only when it contains
	 * "1".
	 */
	String isLogin="";
	
	/**
	 * Holds this activity so anonymous listeners can use it as a Context.
	 */
	public Context my_serv_content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		my_serv_content=this;
		setContentView(R.layout.my_serv);
		isLogin=this.getIntent().getStringExtra("data");
		Button btn=(Button) this.findViewById(R.id.upLoad_btn);	
		textview=(TextView) this.findViewById(R.id.shopName);
		imageview=(ImageView) this.findViewById(R.id.shopImage);
		shop_status=(TextView) this.findViewById(R.id.shopStatusbtn);
		// The status label and its caption stay hidden until getShopInfo receives a reply with at
		// least three fields.
		shop_status.setVisibility(View.GONE);
		((TextView)this.findViewById(R.id.shopStatus)).setVisibility(View.GONE);
		
		// The label text decides the new state: the closed text requests "1", any other text
		// requests "0". The status goes into GlobalInfo before the call, and a "1" reply reloads
		// the shop info so the label and its color are redrawn.
		shop_status.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View arg0) {
				TextView btn=(TextView)arg0;
				if(btn.getText().toString().equals("停业中...(点击营业)"))
				{
					GlobalInfo.shop_status="1";
				}else
				{
					GlobalInfo.shop_status="0";
				}
				WebServiceUtils.callMethod("changeShopStatus", 
						new WebServiceUtils.CallBack(){

							@Override
							public void result(String result) {
								if(result.equals("1"))
								{
	  								getShopInfo();
								}
							}
							
						});
				
			}
			
		});
	
					
		
		builder=new AlertDialog.Builder(this);
		builder.setMessage("确认删除信息吗？");
		builder.setTitle("提示:");
		
		
		
		setBold();
		
		// Fills the shop name, status and picture when its reply arrives.
		getShopInfo();
		
		TableLayout table=(TableLayout)this.findViewById(R.id.servdate);
		TableRow tablerow=(TableRow)this.getLayoutInflater().inflate(R.layout.serv_display_row, null).findViewById(R.id.rowmode);
		tablerow.setBackgroundColor(Color.parseColor("#000000"));
		table.addView(tablerow);
		
		// The reply holds records separated by ";", each with four "@" fields in the order name,
		// description, duration, price. For example, "a@b@c@d;e@f@g@h" adds two service rows, each
		// followed by a separator. A null reply, or one containing "error", adds nothing.
		WebServiceUtils.callMethod("checkMyserv", 
				new WebServiceUtils.CallBack(){

					@Override
					public void result(String result) {
						
						if(result!=null&&!result.contains("error"))
						{
						String strList[]=result.split(";");
						for(int i=0;i<strList.length;i++)
						{
							// A record with fewer than four "@" parts throws at the index 3
							// access.
							String resuleList[]=strList[i].split("@");
							String xiangmu=resuleList[0];
							String shuoming=resuleList[1];
							String shichang=resuleList[2];
							String jiage=resuleList[3];
							add(xiangmu, shuoming, shichang, jiage);
							
					}
						TableLayout table=(TableLayout)My_Serv.this.findViewById(R.id.servdate);
						// Visits every row after child 0, separators included; setting the
						// long-click listener again replaces the one add installed. Rows added
						// later through ButtonListener get no touch highlight.
						for(int i=1;i<table.getChildCount();i++)
						{
							View view=table.getChildAt(i);
							view.setOnLongClickListener(new deleteOnLongClick());
							
							
							
							// Gives press feedback: gray #aaaaaa on down, light #dddde7 on move
							// and up, applied to the row and to each cell.
							view.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
									if(event.getAction()==MotionEvent.ACTION_UP)
									{
										TableRow row=(TableRow)v;
										row.setBackgroundColor(Color.parseColor("#dddde7"));
										for(int i=0;i<row.getChildCount();i++)
										{
											View text= row.getChildAt(i);
											text.setBackgroundColor(Color.parseColor("#dddde7"));
										}
										
									}
									if(event.getAction()==MotionEvent.ACTION_MOVE)
									{
										TableRow row=(TableRow)v;
										row.setBackgroundColor(Color.parseColor("#dddde7"));
										for(int i=0;i<row.getChildCount();i++)
										{
											View text= row.getChildAt(i);
											text.setBackgroundColor(Color.parseColor("#dddde7"));
										}
									}
									if(event.getAction()==MotionEvent.ACTION_DOWN)
									{
										TableRow row=(TableRow)v;
										row.setBackgroundColor(Color.parseColor("#aaaaaa"));
										for(int i=0;i<row.getChildCount();i++)
										{
											View text= row.getChildAt(i);
											text.setBackgroundColor(Color.parseColor("#aaaaaa"));
										}
										
									}
									// Returning false passes the event on, so the long-click
									// listener can still fire.
									return false;
								}
							});
							
							
						}
					
					
					
				}
				}
		});
		
		
		// The form starts hidden; the first press of addServ shows it.
		xiangmu=(LinearLayout)this.findViewById(R.id.xiangmulayout);
		xiangmu.setVisibility(View.GONE);
		shuoming=(LinearLayout)this.findViewById(R.id.shuominglayout);
		shuoming.setVisibility(View.GONE);
		shichang=(LinearLayout)this.findViewById(R.id.shichanglayout);
		shichang.setVisibility(View.GONE);
		jiage=(LinearLayout)this.findViewById(R.id.jiagelayout);
		jiage.setVisibility(View.GONE);
		addServ=(Button)this.findViewById(R.id.addServ1);
		addServ.setOnClickListener(new ButtonListener());
		// Needs a non-empty shop name. A "1" reply to uploadImage then sets the status to open
		// through changeShopStatus. The success dialog appears only if that second call also
		// returns "1"; a failed status change shows nothing.
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				
				
				GlobalInfo.shopName=textview.getText().toString();
				if(GlobalInfo.shopName.equals(""))
				{
					showData("提示:","店铺名称不能为空!");
					return;
				}
					WebServiceUtils.callMethod("uploadImage", 
						new WebServiceUtils.CallBack(){

							@Override
							public void result(String result) {
								
								
								if(result.equals("1"))
								{
							 		GlobalInfo.shop_status="1";
									WebServiceUtils.callMethod("changeShopStatus", 
											new WebServiceUtils.CallBack(){

												@Override
												public void result(String result) {
													if(result.equals("1"))
													{
												 		showData("成功","店铺信息更新成功");
													}
												}
												
											});
									
								}else
								{
									 showData("提示:","店铺信息更新失败!");
								}
							}});	
			}	
				
		});
			
		// Picking an image also needs a shop name; the result comes back to onActivityResult under
		// IMAGE_CODE.
		imageview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				GlobalInfo.shopName=textview.getText().toString();
				if(!GlobalInfo.shopName.equals(""))
				{
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);  
                getAlbum.setType(IMAGE_TYPE);  
                startActivityForResult(getAlbum, IMAGE_CODE);
				}else
				{
					showData("提示:","店铺名称不能为空!");
				}
			}
			
		});
		
		// Opens PhotoActivity with "data" set to "1".
		Button photoBtn=(Button)this.findViewById(R.id.photo);
		photoBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();  
			    intent.setClass(my_serv_content, PhotoActivity.class);  
			    intent.putExtra("data", "1");
			    my_serv_content.startActivity(intent);  
				
			}
			
		});
	}
	private final String IMAGE_TYPE = "image/*";  
    /**
     * Request code matched in onActivityResult to tell the gallery result apart.
     */
    private final int IMAGE_CODE = 0;   
    String path="";
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	if(resultCode == RESULT_OK)
    	{
    		ContentResolver resolver = getContentResolver();
    		  if(requestCode == IMAGE_CODE)
    		  {
    		   try
    		   {
    		    Uri originalUri = data.getData();
    		    MediaStore.Images.Media.getBitmap(resolver, originalUri);  
    		    String[] proj = {MediaStore.Images.Media.DATA};
    		  
    		    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
    		    //获取图片路径所在列的索引
    		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    		    //将光标移至开头 ，这个很重要，不小心很容易引起越界
    		    cursor.moveToFirst();
    		    //最后根据索引值获取图片路径
    		      path= cursor.getString(column_index);
    		    String strList[]=path.split("/");
    		  
    		    
    		    GlobalInfo.imageName=strList[strList.length-1];
    		    Bitmap bitmap=BitmapTools.comp(this.getDiskBitmap(path), 50); 
    			GlobalInfo.uploadBitmapBuffer=BitmapTools.bitmapToBase64(bitmap);
		    	Bitmap bitmap1=BitmapTools.comp(this.getDiskBitmap(path), 100); 
		    	imageview.setImageBitmap(bitmap1);
    		    
    		   }
    		   catch (Exception e)
    		   {
    			   // 没有文件路径(如云端图片)或读取失败
    			   showData("提示:","图片读取失败!");
    		   }
    		  }
    		}

    } 
    /**
     * Shows a one-off dialog whose OK button only closes it.
     */
    private void showData(String title,String temp) 
	 {
		 new AlertDialog.Builder(My_Serv.this).setTitle(title).setMessage(temp)
	        .setPositiveButton("确定", null).show();  

	 }
    /**
     * Returns null when the file does not exist or cannot be decoded; exceptions are swallowed, so
     * callers see only null.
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
	 * Uses the first cell's text as the service name. GlobalInfo.deleteServ is set only on
	 * confirm, and the row is removed only when the reply is "1". The black separator row below it
	 * stays in the table.
	 */
	private class deleteOnLongClick implements View.OnLongClickListener
	{

		@Override
		public boolean onLongClick(View view) {
			
			final TableLayout table=(TableLayout)My_Serv.this.findViewById(R.id.servdate);
			TableRow tableRow=(TableRow)view;
			// 分隔行没有内容，不能删除
			if(tableRow.getChildCount()==0) return false;
			final TextView text=(TextView)tableRow.getChildAt(0);
			builder.setMessage("确定删除项目:"+text.getText().toString()+"吗?");
			deleteRow=view;
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GlobalInfo.deleteServ=text.getText().toString();
					WebServiceUtils.callMethod("deleteServ", 
							new WebServiceUtils.CallBack(){
								
								@Override
								public void result(String result) {
									
									
									if(result.equals("1"))
									{
										table.removeView(deleteRow);
									}
									
								}
								
								
							});
					
					
					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.create().show();
			
			
			// Consumes the long press, so no click follows it.
			return true;
		}
	}
	//添加服务
	public void add(String xiangmu,String shuoming,String shichang,String jiage)
    {
		TableLayout table=(TableLayout)this.findViewById(R.id.servdate);
		
		TableRow tablerow=(TableRow)this.getLayoutInflater().inflate(R.layout.serv_display_row, null).findViewById(R.id.rowmode);
		// A view can have only one parent, so each cell is inflated fresh.
		TextView textView=(TextView)this.getLayoutInflater().inflate(R.layout.serv_display_textview, null).findViewById(R.id.textmode);
		textView.setText(xiangmu);
		// Max widths are 250, 100, 250 and 250 for name, description, duration and price.
		textView.setMaxWidth(250);
		tablerow.addView(textView);
		
	
		TextView textView1=(TextView)this.getLayoutInflater().inflate(R.layout.serv_display_textview, null).findViewById(R.id.textmode);
		textView1.setText(shuoming);
		textView1.setMaxWidth(100);
		tablerow.addView(textView1);
		
		TextView textView2=(TextView)this.getLayoutInflater().inflate(R.layout.serv_display_textview, null).findViewById(R.id.textmode);
		textView2.setText(shichang);
		textView2.setMaxWidth(250);
		tablerow.addView(textView2);
		
		TextView textView3=(TextView)this.getLayoutInflater().inflate(R.layout.serv_display_textview, null).findViewById(R.id.textmode);
		textView3.setText(jiage);
		textView3.setMaxWidth(250);
		tablerow.addView(textView3);
		
		
		TableRow tablerow2=(TableRow)this.getLayoutInflater().inflate(R.layout.serv_display_row, null).findViewById(R.id.rowmode);
		tablerow2.setBackgroundColor(Color.parseColor("#000000"));
		
		
		// 每个服务行都可长按删除
		tablerow.setOnLongClickListener(new deleteOnLongClick());
		table.addView(tablerow);
		table.addView(tablerow2);

    }
	
	/**
	 * Draws the four column headers in fake bold.
	 */
	public void setBold()
	{
	    TextView tv_order = (TextView) this.findViewById(R.id.xiangmu);
	    TextPaint tp_order = tv_order.getPaint();
	    tp_order.setFakeBoldText(true);
	    
	    TextView tv_consume= (TextView) this.findViewById(R.id.shuoming);
	    TextPaint tp_consume = tv_consume.getPaint();
	    tp_consume.setFakeBoldText(true);
	    
	    TextView tv_phone= (TextView) this.findViewById(R.id.jiage);
	    TextPaint tp_phone = tv_phone.getPaint();
	    tp_phone.setFakeBoldText(true);
	    
	    TextView tv_bill= (TextView) this.findViewById(R.id.shichang);
	    TextPaint tp_bill  = tv_bill.getPaint();
	    tp_bill.setFakeBoldText(true);
	    
	}
	  
    /**
     * The button works in two states, told apart by its label. "添加服务" opens an empty form and
     * relabels the button. "确认添加服务" validates the input, sends addServ, closes the form and
     * restores the label. Users without "1" in isLogin get only a hint dialog.
     */
    private class ButtonListener implements View.OnClickListener
    {
		@Override
		public void  onClick(View v) {
			
			if(isLogin.contains("1"))
				{
				if(addServ.getText().equals("添加服务"))
				{
					xiangmu.setVisibility(View.VISIBLE);
					shuoming.setVisibility(View.VISIBLE);
					shichang.setVisibility(View.VISIBLE);
					jiage.setVisibility(View.VISIBLE);
				 	((TextView)My_Serv.this.findViewById(R.id.xiangmuedit)).setText("");
		    		((TextView)My_Serv.this.findViewById(R.id.shuomingedit)).setText("");
		    		((TextView)My_Serv.this.findViewById(R.id.shichangedit)).setText("");
			 		((TextView)My_Serv.this.findViewById(R.id.jiageedit)).setText("");
					addServ.setText("确认添加服务");
					// Posting defers the scroll until after the newly visible form has been laid
					// out, so it scrolls to the real bottom.
					Handler handler  =   new  Handler();
					 Runnable runnable  =   new  Runnable(){
					  public  void  run() {
						   ((ScrollView)My_Serv.this.findViewById(R.id.my_serv_scroll)).fullScroll(ScrollView.FOCUS_DOWN);
					  }
					 };
					 handler.post(runnable);
				}else if(addServ.getText().equals("确认添加服务"))
				{
					GlobalInfo.xiangmu="";
					GlobalInfo.shuoming="";
					GlobalInfo.shichang="";
					GlobalInfo.jiage="";
			    	GlobalInfo.xiangmu=((TextView)My_Serv.this.findViewById(R.id.xiangmuedit)).getText().toString();
		    		GlobalInfo.shuoming=((TextView)My_Serv.this.findViewById(R.id.shuomingedit)).getText().toString();
		    		// Units are appended before checking: "30" becomes "30分钟", while an empty
		    		// field becomes just "分钟" and counts as empty.
		    		GlobalInfo.shichang=((TextView)My_Serv.this.findViewById(R.id.shichangedit)).getText().toString()+"分钟";
			 		GlobalInfo.jiage=((TextView)My_Serv.this.findViewById(R.id.jiageedit)).getText().toString()+"元";
				 	// 时长和价格已追加单位，只剩单位即表示未填写
				 	if(GlobalInfo.xiangmu.equals("")||GlobalInfo.shuoming.equals("")||GlobalInfo.shichang.equals("分钟")||GlobalInfo.jiage.equals("元"))
				 	{
				 		showData("提示!","不能为空!");
				 		// 表单保持打开，已填内容不丢失
				 		return;
				 	}else {
				 	
				 		WebServiceUtils.callMethod("addServ", 
				 				new WebServiceUtils.CallBack(){

									@Override
									public void result(String result) {
											
										if(result.equals("1"))
				 						{
											// The row appears only after the server confirms with
											// "1".
											add(GlobalInfo.xiangmu,GlobalInfo.shuoming,GlobalInfo.shichang,GlobalInfo.jiage);
											
				 					} 
									}
							 		
															
							 		});
						
					}
					
					// The form closes right after sending, without waiting for the reply.
					xiangmu.setVisibility(View.GONE);
					shuoming.setVisibility(View.GONE);
					shichang.setVisibility(View.GONE);
					jiage.setVisibility(View.GONE);
					addServ.setText("添加服务");
				
				}
				
			}else
			{
				showData("提示:","请在上方填写店铺信息，开通店铺后在添加服务信息");
				
			}
		}
    	
    }
    
    /**
     * The reply is expected as "name;picture URL;status". Splitting with -1 keeps trailing empty
     * fields, so "S;U;" gives three parts with an empty status, shown as closed in red. The reply
     * "0", or one with fewer than three parts, changes nothing.
     */
    public void getShopInfo()
    {
		WebServiceUtils.callMethod("getShopInfo", 
				new WebServiceUtils.CallBack(){

					@Override
					public void result(String result) {
						// An empty status is kept as a field; a reply without all three fields shows nothing.
						final String[] strList=result.split(";",-1);
						if(!result.equals("0")&&strList.length>=3)
						{
							textview.setText(strList[0]);
		 					shop_status.setVisibility(View.VISIBLE);
		 			
		 					((TextView)My_Serv.this.findViewById(R.id.shopStatus)).setVisibility(View.VISIBLE);
		 					if(strList[2].equals("0")||strList[2].equals(""))
		 					{
		 						((TextView)My_Serv.this.findViewById(R.id.shopStatusbtn)).setText("停业中...(点击营业)");
		 						((TextView)My_Serv.this.findViewById(R.id.shopStatusbtn)).setTextColor(Color.parseColor("#ff2222"));
		 					}else
		 					{
		 						((TextView)My_Serv.this.findViewById(R.id.shopStatusbtn)).setText("营业中...(点击停业)");
		 						((TextView)My_Serv.this.findViewById(R.id.shopStatusbtn)).setTextColor(Color.parseColor("#22ff22"));
		 					}
		 					
							// The download runs on a worker thread because Android forbids network
							// access on the main thread. The thread sets imageName from the last
							// URL segment and the Base64 upload buffer, then sends message 1 so
							// mHandler displays the picture.
							Thread t=new Thread(new Runnable() {
								
								@Override
								public void run() {
									shopBitmap=My_Serv.this.getNetPicture(strList[1]);
									
									String str[]=strList[1].split("/");
				  					GlobalInfo.imageName=str[str.length-1];
					    			GlobalInfo.uploadBitmapBuffer="";
					    			GlobalInfo.uploadBitmapBuffer=BitmapTools.bitmapToBase64(shopBitmap);
					    			Message message=new Message();
									message.what=1;
									mHandler.sendMessage(message);
								}
							});
							t.start();
							
							
						}
						
					}
					
				});
    }
 /**
  * Makes a GET request with a 10 s connect timeout and a 5 s read timeout, and decodes the body
  * only on HTTP 200. Any other code, or an IOException (a malformed URL included), returns null.
  * The log shows the last response code, which is 0 if none was received, and the stream is closed
  * in finally.
  */
 private Bitmap getNetPicture(String picurl) {

	 	Bitmap bitmap=null;
	   InputStream is = null;
	   int responseCode=0;
	   
	   try {
	    URL url = new URL(picurl);
	    
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setRequestMethod("GET");
	    conn.setConnectTimeout(10000);
	    conn.setReadTimeout(5000);
	    conn.connect();
	    responseCode = conn.getResponseCode();
	    if(responseCode == 200) {
	     is = conn.getInputStream();
	     bitmap = BitmapFactory.decodeStream(is);
	    }
	   } catch (IOException e) {
	    Log.i("test", "访问失败：" + responseCode);
	    e.printStackTrace();
	   } finally {
	    if(is != null) {
	     try {
	      is.close();
	     } catch (IOException e) {
	      e.printStackTrace();
	     }
	    }
	   }
	   return bitmap;
	  }

 
	 /**
	  * The shop name field; its text becomes GlobalInfo.shopName before an upload or an image
	  * pick.
	  */
	 public TextView textview;	 
	 public ImageView imageview;  
	 /**
	  * Written by the download thread and read by mHandler after message 1.
	  */
	 Bitmap shopBitmap;
	 // 后台线程取到店铺图片后在主线程显示
	 public  Handler mHandler = new Handler()
	 {
	  @Override
	  public void handleMessage(Message msg)
	  {
	   switch(msg.what)
	   {
	   case 1:
	    imageview.setImageBitmap(shopBitmap);
	    break;
	   }
	   super.handleMessage(msg);
	  }
	 };
	 
}
