/*
 * Adds one product to the user's shopping cart on the server and, on success, opens the checkout
 * screen with that single item. addShoppingcart() first sends users without an access key to
 * LoginActivity. Otherwise it cancels any pending request, checks the network, shows a progress
 * dialog and POSTs the product, quantity and URL-decoded specification parsed from a JSON string.
 * It turns the reply's data object into a ShoppingCart, posts the cart-update event and starts
 * BalanceCenterActivity with a one-element list.
 */
package com.draravia.yhup.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.ShoppingCart;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.ui.other.LoginActivity;
import com.draravia.yhup.ui.shopping.BalanceCenterActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShoppingcartRequest {
	/**
	 * Supplied by the caller, so a request started elsewhere can be cancelled here. The new
	 * request's handle replaces it.
	 */
	private Callback.Cancelable cancelable;
	private Activity activity;
	/**
	 * Quantity from the last request, kept so onSuccess can set it on the cart item. It stays at
	 * its previous value (1 at first) if parsing fails before it is set.
	 */
	private int number=1;
	
	public ShoppingcartRequest(Activity activity,Callback.Cancelable cancelable) {
		this.activity=activity;
		this.cancelable=cancelable;
	}
	 @SuppressWarnings("deprecation")
	 public void addShoppingcart(String data) {
		 // A null access key means no login. The login screen opens and nothing is sent.
		 if (App.getApplication().getAccesskey() == null) {
			 //需要重新登录
			 Intent intent=new Intent(activity, LoginActivity.class);
	    	 activity.startActivity(intent);
	    	 AnimUtils.slideLeft(activity);
		 }
		 else{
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
		            JSONObject obj = new JSONObject();
		            String json="";
		            // Any failure here leaves json empty, but the POST is still made. If the
		            // failure comes after number is parsed, number is already updated.
		            try {
		            	// data must be a JSON object string with productId, number and stands.
		            	// number must hold a String, since it is cast before Integer.valueOf, so
		            	// "2" sets number to 2.
		            	JSONObject objdata = new JSONObject (data); 
		            	obj.put("productId", objdata.get("productId"));
		            	obj.put("number", objdata.get("number"));
		            	number=Integer.valueOf((String)objdata.get("number"));
		            	// stands arrives URL-encoded and is decoded as UTF-8 before sending, so
		            	// "red%23M" becomes "red#M".
		            	obj.put("stands", URLDecoder.decode(objdata.getString("stands"),"UTF-8"));
						json=obj.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
		            
		            // The path embeds the user id from App, so the item goes to that user's cart.
		            RequestParams params = new RequestParams(COMMONURLYHUP.SHOPCAR+App.getApplication().getId()+"/shopcar");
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
											case "0":
												// The list holds only the item just added and is
												// passed as a Serializable extra. Its quantity comes
												// from the request, not from the reply.
												List<ShoppingCart> list=new ArrayList<ShoppingCart>();
												JSONObject objs=jsonObject.getJSONObject("data");
												ShoppingCart shoppingcart=new ShoppingCart();
												shoppingcart.setId(objs.getString("id"));
												shoppingcart.setProductId(objs.getString("productId"));
												shoppingcart.setProductName(objs.getString("productName"));
												shoppingcart.setPriceShow(objs.getDouble("priceShow"));
												shoppingcart.setImg(COMMONURLYHUP.COMMON_PIC+objs.getString("img"));
												shoppingcart.setNumber(number);
												shoppingcart.setStands(objs.getString("stands"));
												// A missing field in data throws JSONException,
												// which is only printed, so no screen opens and no
												// toast shows.
												shoppingcart.setInvNum(objs.getInt("invNum"));
												// "red#M" gives color "red" and size "M". Without a
												// '#' the size is empty.
												String[] colorAndSize=shoppingcart.getStands().split("#");
												shoppingcart.setColor(colorAndSize[0]);
												shoppingcart.setSize(colorAndSize.length > 1 ? colorAndSize[1] : "");
												// The item starts unselected.
												shoppingcart.setChoosed(false);
												list.add(shoppingcart);
												// The update event is posted before the checkout
												// screen opens.
												EventBusUtils.notifyShoppingcartUpdate();
												Intent intent=new Intent(activity,BalanceCenterActivity.class);
												intent.putExtra("shoppingcart", (Serializable)list);
												activity.startActivity(intent);
												AnimUtils.slideLeft(activity);
												break;
											default:
												// Any retCode other than "0" shows the generic
												// failure toast and stays on the current screen.
												ToastHelper.showToast(activity, R.string.failure,Toast.LENGTH_SHORT);
												break;
											}
			    						} catch (JSONException e) {
											e.printStackTrace();
										}
			                        }

			                    
			                        @Override
			                        public void onError(Throwable ex, boolean isOnCallback) {
			                        	 System.out.print(ex.toString());
			                        	 ToastHelper.showToast(activity, R.string.failure,Toast.LENGTH_SHORT);
			                        }

			                        @Override
			                        public void onCancelled(Callback.CancelledException cex) {
			                        
			                        }


			                
			                        @Override
			                        public void onFinished() {
			                            // Hides the dialog after success, error or cancellation.
			                            progressDialog.hideProgressDialog();
			                        }
		                });
		            progressDialog.show();
		        }
		 }
        
	    }
	 

}
