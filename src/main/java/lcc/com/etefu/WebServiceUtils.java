/*
 * Runs one SOAP 1.1 call per request on a new thread and hands the reply text back through a
 * callback on the thread that called callMethod. Callers pass only the method name. The request
 * parameters are read from GlobalInfo fields chosen by that name, so callers set those fields
 * before calling. The callback receives the first property of the reply as text, or 'error' when
 * the call throws, returns a SOAP fault or comes back with no properties.
 */
package lcc.com.etefu;

import android.os.Handler;
import android.os.Message;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtils {
	/**
	 * 调用WebService方法,结果通过回调返回
	 */
	public static void callMethod( final String methodName,
			final CallBack callBack) {
		// 创建Handler
		Handler mHandler = new Handler() {
			// Runs on the looper of the thread that created the Handler. callMethod therefore
			// needs a looper thread such as the UI thread, and the callback may then update views.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.result((String) msg.obj);
			}
		};

		// The SOAP exchange blocks on network I/O, so it runs off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 命名空间
				String nameSpace = "http://service.example/";
				// EndPoint; the system property etefu.endpoint points it at another server
				String endPoint = System.getProperty("etefu.endpoint", "\nhttp://203.0.113.12:5555/Service1.asmx?wsdl");
				// SOAP Action
				String soapAction = nameSpace + methodName;


				// 指定WebService的命名空间和调用的方法名
				SoapObject rpc = new SoapObject(nameSpace, methodName);
				// Each branch adds the parameters of one service method, read from GlobalInfo when
				// this worker thread runs; a name that matches no branch is sent without
				// parameters.
				if(methodName=="findServ")
				{
					   rpc.addProperty("city", GlobalInfo.City);
					   rpc.addProperty("area", GlobalInfo.Area);
				}
				if (methodName=="denglu") {
					rpc.addProperty("device",GlobalInfo.DeviceID);
					rpc.addProperty("city",GlobalInfo.City);
					rpc.addProperty("area",GlobalInfo.Area);
					rpc.addProperty("username",GlobalInfo.userName);
					rpc.addProperty("password",GlobalInfo.passWord);
				}
				if(methodName=="Login")
				{
					rpc.addProperty("userName",GlobalInfo.userName);
					rpc.addProperty("passWord",GlobalInfo.passWord);
					rpc.addProperty("phoneNumber",GlobalInfo.phoneNumber);
					rpc.addProperty("DeviceID",GlobalInfo.DeviceID);
				}
				if(methodName=="CheckLogin")
				{
					rpc.addProperty("deviceid",GlobalInfo.DeviceID);
				}
				if(methodName=="childServList")
				{
					rpc.addProperty("phoneNumber",GlobalInfo.serv_phone);
				}
				if(methodName=="cheak_is_serv")
				{
					rpc.addProperty("deviceid",GlobalInfo.DeviceID);
				}
				if(methodName=="uploadImage")
				{
					rpc.addProperty("shopName",GlobalInfo.shopName);
					rpc.addProperty("uploadBitmapBuffer",GlobalInfo.uploadBitmapBuffer);
					rpc.addProperty("imageName",GlobalInfo.imageName);
					rpc.addProperty("DeviceID",GlobalInfo.DeviceID);
				}
				if(methodName=="addServ")
				{
					rpc.addProperty("deviceid",GlobalInfo.DeviceID);
					rpc.addProperty("xiangmu",GlobalInfo.xiangmu );
					rpc.addProperty("shuoming",GlobalInfo.shuoming );
					rpc.addProperty("shichang",GlobalInfo.shichang);
					rpc.addProperty("jiage", GlobalInfo.jiage);		
				}
				if(methodName=="checkMyserv")
				{
					 rpc.addProperty("deviceid",GlobalInfo.DeviceID);
				}
				if(methodName=="deleteServ")
				{
					rpc.addProperty("servName",GlobalInfo.deleteServ);
					rpc.addProperty("deviceID", GlobalInfo.DeviceID);
				}
				if(methodName == "getShopInfo")
				{
					rpc.addProperty("deviceID",GlobalInfo.DeviceID);
				}
				if(methodName=="my_Info")
				{
					rpc.addProperty("device", GlobalInfo.DeviceID);
				}
				if(methodName=="upload_My_Info")
				{
					rpc.addProperty("username",GlobalInfo.userName);
					rpc.addProperty("password", GlobalInfo.passWord);
					rpc.addProperty("phonenumber", GlobalInfo.phoneNumber);
					rpc.addProperty("deviceid",GlobalInfo.DeviceID);
				}
				if(methodName=="changeShopStatus")
				{
					rpc.addProperty("deviceid",GlobalInfo.DeviceID);
					rpc.addProperty("status",GlobalInfo.shop_status);
					rpc.addProperty("city",GlobalInfo.City);
					rpc.addProperty("area",GlobalInfo.Area);
				}
				if(methodName=="IfCallserv")
				{
					rpc.addProperty("phoneNumber",GlobalInfo.serv_phone);
				}
				if(methodName=="downloadPhoto")
				{
					 rpc.addProperty("deviceid",GlobalInfo.DeviceID);
				}
				
				if(methodName=="deletePhoto")
				{
					rpc.addProperty("deviceid",GlobalInfo.DeviceID);
					rpc.addProperty("photoName",GlobalInfo.deletePhoto);
				}
				// Sends the file name and Base64 data that PhotoActivity stores just before
				// calling.
				if(methodName=="uploadPhoto")
				{
					rpc.addProperty("device",GlobalInfo.DeviceID);
					rpc.addProperty("path",GlobalInfo.addPhotoName);
					rpc.addProperty("buffer",GlobalInfo.addPhotoBuffer);
				}
				// This request, like childServList, IfCallserv and rememberCall, keys on
				// serv_phone, which ServDisplay sets when it is created.
				if(methodName=="downLoadPhotoByPhone")
				{
					rpc.addProperty("phone",GlobalInfo.serv_phone);
				}
				if(methodName=="rememberCall")
				{
					rpc.addProperty("deviceid",GlobalInfo.DeviceID);
					rpc.addProperty("servPhone",GlobalInfo.serv_phone);
				}

				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// Makes ksoap2 encode the request in the form .NET web services expect.
				soapEnvelope.dotNet = true;
				soapEnvelope.bodyOut = rpc;
				soapEnvelope.setOutputSoapObject(rpc);
				HttpTransportSE httpTransportSE = new HttpTransportSE(endPoint);
				try {
					// 调用webservice
					httpTransportSE.call(soapAction, soapEnvelope);
				} catch (Exception e) {
					// 如果有异常，则以"error"通知操作失败
					mHandler.sendMessage(mHandler.obtainMessage(-1,
							"error"));
					// Returning here keeps the reply handling below from sending a second message.
					return;
				}
				if (soapEnvelope.bodyIn instanceof SoapFault) {
					// 调用失败，以"error"通知
					mHandler.sendMessage(mHandler.obtainMessage(0,
							"error"));
				} else {
					// Only property 0 reaches the callback; a reply whose first property is 1
					// passes the text '1'.
					SoapObject result = (SoapObject) soapEnvelope.bodyIn;
					
					
					// 通知操作成功并传递返回结果; 没有返回值同样按失败处理
					mHandler.sendMessage(mHandler.obtainMessage(1, result != null && result.getPropertyCount() > 0 ? result
							.getProperty(0).toString() : "error"));

				}
			}
		}).start();
	}

	/**
	 * Receives either the reply text or the literal 'error', on the thread that called callMethod.
	 */
	public interface CallBack {
		void result(String result);

	}

}
