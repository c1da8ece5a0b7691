/*
 * Binds shopping-cart entries to list rows, keeps a position-keyed map of checkbox states, and
 * reports changes to the hosting screen through the supplied Handler. Message 10 carries the
 * selected total as a Float, 11 carries a Boolean for whether every row is checked, and 12 is sent
 * with no payload. The plus and minus buttons change an item's quantity locally, post the new
 * total, then send a PUT with that quantity. The delete button asks for confirmation, then sends a
 * DELETE; only a success reply removes the item and rebuilds the selection map. Only the latest
 * request is tracked, so starting one cancels any earlier one still pending.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.ShoppingCart;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.ui.shopping.GoodDetailActivity;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.MyAlertDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShoppingCartAdapter extends BaseAdapter {
	private List<ShoppingCart> listshoppingcart;
	private Context context;
	private ViewHolder viewHolder;
	/**
	 * Checkbox state keyed by list position; it must hold an entry for every index or
	 * isAllSelected will unbox a null.
	 */
	private HashMap<Integer, Boolean> isSelected;
	/**
	 * Handle of the most recent PUT or DELETE, cancelled before each new request and when the
	 * progress dialog is cancelled.
	 */
	private Callback.Cancelable cancelable;
	private Handler mHandler;
	private ListView lv;
	/**
	 * Scratch quantity shared by the button listeners; it is reloaded from the item on each click.
	 */
	private int number = 0;
	private Resources res;

	public ShoppingCartAdapter(List<ShoppingCart> shoppingcart, Context context,
			Handler mHandler, ListView lv) {
		this.listshoppingcart = shoppingcart;
		this.context = context;
		this.mHandler = mHandler;
		this.lv = lv;
		isSelected = new HashMap<Integer, Boolean>();
		// Runs before any row is drawn so getView finds an entry for each position.
		initData();
		res = App.getApplication().getResources();
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
	}

	/**
	 * Every row starts unchecked, whatever the items' own chosen flags hold.
	 */
	private void initData() {
		for (int i = 0; i < listshoppingcart.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return listshoppingcart.size();
	}

	@Override
	public Object getItem(int position) {
		return listshoppingcart.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row; recycled rows reuse the holder kept in the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_shoppingcart, null);
			viewHolder = new ViewHolder();
			viewHolder.llShoppingcart = (LinearLayout) convertView
					.findViewById(R.id.ll_shoppingcart);
			viewHolder.ivPic = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_pic);
			ViewGroup.LayoutParams params = viewHolder.ivPic.getLayoutParams();
			// The picture is a square a quarter of the app-reported width, e.g. a width of 1080
			// gives 270 by 270.
			params.height = App.getApplication().getWidth() / 4;
			params.width = App.getApplication().getWidth() / 4;
			viewHolder.ivPic.setLayoutParams(params);
			viewHolder.cb = (CheckBox) convertView
					.findViewById(R.id.cb_selection);
			viewHolder.tvColor = (TextView) convertView
					.findViewById(R.id.tv_color);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tvSize = (TextView) convertView
					.findViewById(R.id.tv_size);
			viewHolder.ivAdd = (ImageView) convertView
					.findViewById(R.id.iv_add);
			viewHolder.ivRed = (ImageView) convertView.findViewById(R.id.iv_red);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.tvDelete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHolder.ivFailure = (ImageView) convertView
					.findViewById(R.id.iv_failure);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ShoppingCart shoppingcartinfo = listshoppingcart.get(position);
		viewHolder.tvColor.setText(res.getString(R.string.shoppingcart_color)
				+ shoppingcartinfo.getColor());
		viewHolder.tvSize
				.setText(res.getString(R.string.shoppingcart_size)
						+ shoppingcartinfo.getSize());
		viewHolder.tvNum.setText(String.valueOf(shoppingcartinfo.getNumber()));
		// Positions go into view tags because recycled rows are rebound, so each click reads the
		// row's current position rather than the one from first inflation.
		viewHolder.ivPic.setTag(position);
		viewHolder.ivPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Items flagged as failed keep their picture but never open the detail screen.
				if (!shoppingcartinfo.isIfFailure()) {
					int position = (Integer) v.getTag();
					String productId = listshoppingcart.get(position)
							.getProductId();
					Intent intent = new Intent(context, GoodDetailActivity.class);
					intent.putExtra("productId", productId);
					context.startActivity(intent);
				}
			}
		});
		viewHolder.tvDelete.setTag(position);
		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				showDialogDelete(position);
			}
		});
		viewHolder.tvTitle.setText(shoppingcartinfo.getProductName());
		viewHolder.ivPic.setImageURI(Uri.parse(shoppingcartinfo.getImg()));
		viewHolder.ivAdd.setOnClickListener(new ButtonClickListener());
		viewHolder.ivAdd.setTag(position);
		viewHolder.ivRed.setOnClickListener(new ButtonClickListener());
		viewHolder.ivRed.setTag(position);
		viewHolder.tvNum.setText(String.valueOf(shoppingcartinfo.getNumber()));
		viewHolder.tvNum.setTag(position);
		// Shows the line total, e.g. a price of 12.5 with quantity 3 gives the symbol followed by
		// "37.50".
		viewHolder.tvPrice.setText(res.getString(R.string.shoppingcart_symbol)
				+ String.format("%.2f", (shoppingcartinfo.getPriceShow() * shoppingcartinfo.getNumber())));
		// The tag is set before setChecked so that a listener left on a recycled checkbox, if it
		// fires, writes the stored value back to the same position.
		if (getIsSelected().get(position) != null) {
			viewHolder.cb.setTag(position);
			viewHolder.cb.setChecked(getIsSelected().get(position));
			viewHolder.cb.setOnCheckedChangeListener(new CheckBoxChangedListener());
		}
		// Failed items hide the checkbox (keeping its space with INVISIBLE), show the failure
		// marker and use a different background; the else branch restores all three because rows
		// are reused.
		if (shoppingcartinfo.isIfFailure()) {
			viewHolder.ivFailure.setVisibility(View.VISIBLE);
			viewHolder.cb.setVisibility(View.INVISIBLE);
			viewHolder.llShoppingcart.setBackgroundResource(R.color.background);
		} else {
			viewHolder.ivFailure.setVisibility(View.GONE);
			viewHolder.cb.setVisibility(View.VISIBLE);
			viewHolder.llShoppingcart.setBackgroundResource(R.color.white);
		}
		return convertView;
	}

	/**
	 * Handles both quantity buttons, told apart by view id, with the row position taken from the
	 * tag.
	 */
	private final class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int i = (Integer) v.getTag();
			number = listshoppingcart.get(i).getNumber();
			if (v.getId() == R.id.iv_red) {
				// Quantity never drops below 1. A tap on minus at 1 changes nothing locally but
				// still reaches the PUT below, resending the same quantity.
				if(number > 1){
				number -= 1;
				listshoppingcart.get(i).setNumber(number);
				mHandler.sendMessage(mHandler.obtainMessage(10,
						Float.valueOf(getTotalPrice())));
				mHandler.sendMessage(mHandler.obtainMessage(12));
				}
			} else if(v.getId() == R.id.iv_add){
				// Caps quantity at the stock count, e.g. with invNum 5 adding works up to 5; at 5
				// the test 5 > 4 shows the toast and returns before any request.
				if(number > (listshoppingcart.get(i).getInvNum() - 1)){
					ToastHelper.showToast(context, R.string.shoppingcart_inventory, Toast.LENGTH_SHORT);
					return;
				}
				number += 1;
				listshoppingcart.get(i).setNumber(number);
				mHandler.sendMessage(mHandler.obtainMessage(10,
						Float.valueOf(getTotalPrice())));
				mHandler.sendMessage(mHandler.obtainMessage(12));
			}
			deleteOrEdit(true, i);
		}

	}

	/**
	 * Sums quantity times shown price over items whose chosen flag is set, e.g. 2 × 9.50 plus 1 ×
	 * 3.00 gives 22.00. It reads the item flags, not the map, so the two must be kept in step.
	 */
	private float getTotalPrice() {
		float totalPrice = 0;
		for (int i = 0; i < listshoppingcart.size(); i++) {
			ShoppingCart bean = listshoppingcart.get(i);
			if (bean.isChoosed()) {
				totalPrice += bean.getNumber()
						* bean.getPriceShow();
				Log.i("totalPrice>>>>>>>>>>", String.valueOf(totalPrice));
			}
		}
		return totalPrice;
	}

	private final class CheckBoxChangedListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean flag) {
			// Updates both the map and the item's flag, so isAllSelected and getTotalPrice agree
			// after each toggle.
			int position = (Integer) cb.getTag();
			getIsSelected().put(position, flag);
			ShoppingCart bean = listshoppingcart.get(position);
			bean.setChoosed(flag);
			mHandler.sendMessage(mHandler.obtainMessage(10,
					Float.valueOf(getTotalPrice())));
			mHandler.sendMessage(mHandler.obtainMessage(11,
					Boolean.valueOf(isAllSelected())));
		}

	}


	/**
	 * Stops at the first unchecked position; an empty list counts as all selected.
	 */
	private boolean isAllSelected() {
		boolean isAllSelected = true;
		for (int i = 0; i < listshoppingcart.size(); i++) {
			if (!getIsSelected().get(i)) {
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

	private void showDialogDelete(final int position) {
		new MyAlertDialog(context).builder()
				.setTitle(R.string.shoppingcart_delete)
				.setPositiveButton(R.string.ok, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteOrEdit(false, position);
					}
				})
				.setNegativeButton(R.string.cancle, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	/**
	 * One method serves both actions: isEdit true sends a PUT with the item's current quantity,
	 * false sends a DELETE. Both go to the same URL built from the user id and the cart entry id.
	 */
	private void deleteOrEdit(final boolean isEdit, final int position) {
		// Cancels any pending request first, so rapid taps leave only the last one running.
		if (cancelable != null) {
			cancelable.cancel();
		}
		// Without a network only a toast is shown and local quantity changes are not sent.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			ToastHelper.showToast(context, R.string.networkerror,
					Toast.LENGTH_SHORT);
		} else {
			// The dialog is only shown and hidden for deletes; cancelling it aborts the request
			// through the shared handle.
			final CustomProgressDialog progressDialog = CustomProgressDialog
					.createDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (cancelable != null) {
								cancelable.cancel();
							}
						}
					});
			RequestParams params = null;
			if (isEdit) {
				JSONObject obj = new JSONObject();
				String json = "";
				try {
					obj.put("number", listshoppingcart.get(position).getNumber());
					// The body is the JSON {"number": n} URL-encoded as UTF-8; if encoding throws,
					// the body stays the empty string.
					json = URLEncoder.encode(obj.toString(), "utf-8");
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				params = new RequestParams(COMMONURLYHUP.SHOPCAR
						+ App.getApplication().getId() + "/shopcar/"
						+ listshoppingcart.get(position).getId());
				params.setBodyContent(json);
			} else {
				params = new RequestParams(COMMONURLYHUP.SHOPCAR
						+ App.getApplication().getId() + "/shopcar/"
						+ listshoppingcart.get(position).getId());
			}
			// Every request carries the app's access key, timestamp, version, a fixed source code
			// and language.
			params.addHeader("AccessKey", App.getApplication().getAccesskey());
			params.addHeader("Timestamp", App.getApplication().getData());
			params.addHeader("Version",
					String.valueOf(App.getApplication().getCurrentVersion()));
			params.addHeader("CallSrc", "5");
			params.addHeader("Language", "CN");
			HttpMethod method;
			if (isEdit) {
				method = HttpMethod.PUT;
			} else {
				method = HttpMethod.DELETE;
			}
			cancelable = x.http().request(method, params,
					new Callback.CommonCallback<String>() {
						@Override
						public void onSuccess(String result) {
							System.out.print(result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								Log.i("success>>>>>>>>>>>>>>",
										jsonObject.toString());
								String retCode = jsonObject.getString("retCode");
								switch (retCode) {
								// A retCode of "0" means success. Edits need nothing more because
								// the quantity was already changed locally.
								case "0":
									if (!isEdit) {
										// Deletion removes the item by the position captured when
										// the dialog opened. The map is then rebuilt from each
										// remaining item's chosen flag, since positions after the
										// removed one shift down by one.
										listshoppingcart.remove(position);
										getIsSelected().clear();
										for (int i = 0; i < listshoppingcart.size(); i++) {
											getIsSelected().put(i,
													listshoppingcart.get(i)
															.isChoosed());
										}
										Log.i("size>>>>>>>>>>>>>>>>>>>>adapter",
												getIsSelected().size() + "");
										mHandler.sendMessage(mHandler
												.obtainMessage(
														10,
														Float.valueOf(getTotalPrice())));
										mHandler.sendMessage(mHandler
												.obtainMessage(12));
									}
									break;
								// Any other retCode shows a failure toast; a reply without retCode
								// ends in the JSONException catch.
								default:
									ToastHelper.showToast(context,
											R.string.failure, Toast.LENGTH_SHORT);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							System.out.print(ex.toString());
							ToastHelper.showToast(context, R.string.failure,
									Toast.LENGTH_SHORT);

						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
							// Mirrors the show at the end of this method, since the dialog is only
							// shown for deletes.
							if (!isEdit) {
								progressDialog.hideProgressDialog();
							}
						}
					});
			if (!isEdit) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Holds one row's views so getView can skip repeated lookups when a row is recycled.
	 */
	public class ViewHolder {

		public SimpleDraweeView ivPic;
		public CheckBox cb;
		public TextView tvColor;
		public TextView tvPrice;
		public TextView tvTitle;
		public TextView tvSize;
		public TextView tvNum;
		public ImageView ivRed;
		public ImageView ivAdd;
		public TextView tvDelete;
		public ImageView ivFailure;
		public LinearLayout llShoppingcart;

	}

}
