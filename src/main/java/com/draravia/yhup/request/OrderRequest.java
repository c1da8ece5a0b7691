/*
 * Sends order requests to the server through xUtils HTTP and acts on the reply in the UI. Each
 * instance serves one of two calls. The five-argument constructor supplies the type, desc and
 * order item that order() PUTs as JSON to the order's refund path. The three-argument constructor
 * supplies the Evaluation that evaluate() POSTs to the product's evaluate path. Both methods
 * cancel any pending request, check the network, show a progress dialog that can cancel the call,
 * and hide it in onFinished; a retCode of "0" finishes screens and posts EventBus events, and
 * anything else shows a failure toast.
 */
package com.draravia.yhup.request;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Evaluation;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.utils.AppManager;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderRequest {
	 /**
	  * Handle of the request this instance last started. A new call cancels it first, and the
	  * progress dialog's cancel listener cancels it too.
	  */
	 private Callback.Cancelable cancelable;
	 /**
	  * Sent as "type" in the order() body. On success it also chooses which follow-up branch runs
	  * (1, 2 or 3).
	  */
	 private int type;
	 private String desc;
	 private Context context;
	 private OrderItem orderitem;
	 private Activity activity;
	 private Evaluation evaluation;
	 /**
	  * Constructor for order(). It leaves evaluation unset, and only order() reads the values it
	  * stores.
	  */
	 public OrderRequest(Activity activity,int type,String desc,Context context,OrderItem orderitem) {
		 this.type=type;
		 this.desc=desc;
		 this.context=context;
		 this.orderitem=orderitem;
		 this.activity=activity;
	 }
	 /**
	  * Constructor for evaluate(). It leaves type at 0 and desc and orderitem unset, and only
	  * evaluate() reads what it provides.
	  */
	 public OrderRequest(Activity activity,Context context,Evaluation evaluation){
		 this.context=context;
		 this.evaluation=evaluation;
		 this.activity=activity;
	 }
	 /**
	    * 申请退款
	    */
	 @SuppressWarnings("deprecation")
	 public void order() {
	        // Dropping a still-running request keeps two replies from acting on the same screens.
	        if (cancelable != null) {
	            cancelable.cancel();
	        }
	        // Without a network no dialog is shown and no request is made.
	        if (!NetWorkUtil.isNetworkAvailable(context)) {
	            ToastHelper.showToast(context, R.string.networkerror,
	                    Toast.LENGTH_SHORT);
	        } else {
	            final CustomProgressDialog progressDialog = CustomProgressDialog
	                    .createDialog(context);
	            // Back can still dismiss the dialog, which reaches the listener below and cancels
	            // the HTTP call.
	            progressDialog.setCanceledOnTouchOutside(false);
	            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	                @Override
	                public void onCancel(DialogInterface dialog) {
	                    if (cancelable != null) {
	                        cancelable.cancel();
	                    }
	                }
	            });
	            JSONObject obj = new JSONObject();
	            String json="";
	            // If building the JSON throws, json keeps its initial empty value and the request
	            // is still sent.
	            try {
					obj.put("type", type);
					obj.put("desc", desc);
					json=obj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
	            
	            // For example, order number 123 gives ORDERS + "/123/refund", sent with PUT and a
	            // body holding type and desc.
	            RequestParams params = new RequestParams(COMMONURLYHUP.ORDERS+"/"+orderitem.getOrderNO()+"/refund");
	            params.setBodyContent(json);
	            // Both methods in this class send the same five headers, with values read from App
	            // at call time.
	            params.addHeader("AccessKey", App.getApplication().getAccesskey());
	            params.addHeader("Timestamp", App.getApplication().getData());
	            params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
				params.addHeader("CallSrc", "5");
				params.addHeader("Language", "CN");
	             
	            cancelable = x.http().request(HttpMethod.PUT, params,
	                    new Callback.CommonCallback<String>() {

		                        @Override
		                        public void onSuccess(String result) {
		                            System.out.print(result);
		                            try {
		    							JSONObject jsonObject = new JSONObject(result);
		    							Log.i("success>>>>>>>>>>>>>>",
		    									jsonObject.toString());
		    							// getString throws JSONException when retCode is absent.
		    							// The catch below only prints it, so no toast appears in
		    							// that case.
		    							String retCode=jsonObject.getString("retCode");
		    							switch (retCode) {
										case "0":
											// The stack is fetched once and used by the type 1 and
											// type 3 branches; type 2 ignores it.
											Stack<Activity> stack = AppManager.getActivityStack();
											switch (type) {
											// Type 1 shows a toast, closes the current screen,
											// posts the paid and returned order events, then
											// finishes matching order detail screens.
											case 1:
												ToastHelper.showToast(context, R.string.refund_tips,Toast.LENGTH_SHORT);
												activity.finish();
												EventBusUtils.haspayorder();
												EventBusUtils.returnorder();
												if(stack!=null){
			    	    							 for (int i = 0; i < stack.size(); i++) {
			    	    								 // indexOf(...) > 0 matches when the activity's
			    	    								 // toString contains the name after its first
			    	    								 // character, as the default class-qualified toString
			    	    								 // does.
			    	    								 if(stack.get(i).toString().indexOf("OrderInfoActivity")>0){
			    	    									 stack.get(i).finish();
			    	    								 }
			    	    							 }
			    	    						 }
												break;
											// Type 2 only posts an event, and the current screen
											// stays open.
											case 2:
												EventBusUtils.nopayorder();
												break;
											// Type 3 posts the ended and evaluation events and
											// closes matching detail screens. Unlike type 1, it
											// keeps the current activity and shows no toast. Any
											// other type does nothing on success.
											case 3:
												EventBusUtils.hasendorder();
												EventBusUtils.evaluationorder();
												if(stack!=null){
			    	    							 for (int i = 0; i < stack.size(); i++) {
			    	    								 if(stack.get(i).toString().indexOf("OrderInfoActivity")>0){
			    	    									 stack.get(i).finish();
			    	    								 }
			    	    							 }
			    	    						 }
												
												break;
											}
			    									
											break;
										// Any retCode other than "0" shows the generic failure
										// toast and leaves the screen open.
										default:
											ToastHelper.showToast(context, R.string.failure,Toast.LENGTH_SHORT);
											break;
										}
		    						} 
									catch (JSONException e) {
										e.printStackTrace();
									}	

		                        }

		                    
		                        @Override
		                        public void onError(Throwable ex, boolean isOnCallback) {
		                        	 // Network or HTTP errors get the same toast as a rejected
		                        	 // retCode.
		                        	 System.out.print(ex.toString());
		                        	 ToastHelper.showToast(context, R.string.failure,Toast.LENGTH_SHORT);

		                        }

		                        @Override
		                        public void onCancelled(Callback.CancelledException cex) {
		                        
		                        }


		                
		                        @Override
		                        public void onFinished() {
		                            // Runs after success, error or cancellation, so the dialog is
		                            // hidden in each case.
		                            progressDialog.hideProgressDialog();
		                        }
	                });
	            // The dialog is shown after the request is queued. The callbacks arrive later on
	            // the UI thread, so it is already up when onFinished hides it.
	            progressDialog.show();
	        }

	    }
	 /**
	    * 提交评价
	    */
	 @SuppressWarnings("deprecation")
	  public void evaluate() {
		 // Empty content stops here with a prompt toast, before any pending request is cancelled.
		 if(TextUtils.isEmpty(evaluation.getContent())){
			 ToastHelper.showToast(activity, R.string.evaluation_say,Toast.LENGTH_SHORT); 
		 }else{
		 	 if (cancelable != null) {
		            cancelable.cancel();
		        }
		        if (!NetWorkUtil.isNetworkAvailable(activity)) {
		            ToastHelper.showToast(activity, R.string.networkerror,
		                    Toast.LENGTH_SHORT);
		        } else {
		            final CustomProgressDialog progressDialog = CustomProgressDialog
		                    .createDialog(activity);
		            progressDialog.setCanceledOnTouchOutside(false);
		            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

		                @Override
		                public void onCancel(DialogInterface dialog) {
		                    if (cancelable != null) {
		                        cancelable.cancel();
		                    }
		                }
		            });
		            // The body carries the detail id, the face, comfort and service values and the
		            // text. A failure leaves json empty, as in order().
		            JSONObject obj = new JSONObject();
		            String json="";
		            try {
		            	obj.put("orderDetailId", evaluation.getOrderDetailId());
		            	obj.put("face", evaluation.getFace());
		            	obj.put("comfort", evaluation.getComfort());
		            	obj.put("service", evaluation.getService());
		            	obj.put("content", evaluation.getContent());
						json=obj.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
		            
		            // Here the path is EVALUATE directly followed by the product id, with no
		            // separator added, then "/evaluate". The method is POST.
		            RequestParams params = new RequestParams(COMMONURLYHUP.EVALUATE+evaluation.getProductId()+"/evaluate");
		            params.setBodyContent(json);
		            params.addHeader("AccessKey", App.getApplication().getAccesskey());
		            params.addHeader("Timestamp", App.getApplication().getData());
		            params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
					params.addHeader("CallSrc", "5");
					params.addHeader("Language", "CN");
		             
		            cancelable = x.http().request(HttpMethod.POST, params,
		                    new Callback.CommonCallback<String>() {

			                        @Override
			                        public void onSuccess(String result) {
			                            System.out.print(result);
			                            try {
			    							JSONObject jsonObject = new JSONObject(result);
			    							Log.i("success>>>>>>>>>>>>>>",
			    									jsonObject.toString());
			    							String retCode=jsonObject.getString("retCode");
			    							switch (retCode) {
											// On success the current screen closes, and the
											// complete and evaluation order events are posted.
											case "0":
												activity.finish();
												EventBusUtils.completeorder();
												EventBusUtils.evaluationorder();
												break;
											// Both a rejected retCode and onError show the
											// evaluation failure message instead of the generic
											// one.
											default:
												ToastHelper.showToast(activity, R.string.evaluation_failed,Toast.LENGTH_SHORT);
												break;
											}
			    						} catch (JSONException e) {
											e.printStackTrace();
										}
			                        }

			                    
			                        @Override
			                        public void onError(Throwable ex, boolean isOnCallback) {
			                        	 System.out.print(ex.toString());
			                        	 ToastHelper.showToast(activity, R.string.evaluation_failed,Toast.LENGTH_SHORT);
			                        }

			                        @Override
			                        public void onCancelled(Callback.CancelledException cex) {
			                        
			                        }


			                
			                        @Override
			                        public void onFinished() {
			                            progressDialog.hideProgressDialog();
			                        }
		                });
		            progressDialog.show();
		        }
	 	}
	    }

}
