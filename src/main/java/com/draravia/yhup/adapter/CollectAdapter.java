/*
 * Lists the user's favorited products with picture, name and price, and lets each row remove its
 * favorite on the server. Tapping a row's delete text opens a confirm dialog, and confirming calls
 * delete, which sends an HTTP DELETE through xUtils while a progress dialog is shown. When retCode
 * is "0" the item is dropped from the caller's list and an EventBus notice is posted through
 * EventBusUtils. At most one delete request is kept in cancelable at a time.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Collect;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.utils.EventBusUtils;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.MyAlertDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收藏的商品，可取消收藏
 */
public class CollectAdapter extends BaseAdapter {
	private List<Collect> list;
	private Context context;
	private ViewHolder viewHolder;
	/**
	 * Handle of the latest delete request; delete cancels it before starting another, and
	 * cancelling the progress dialog cancels it too.
	 */
	private Callback.Cancelable cancelable;

	public CollectAdapter(List<Collect> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_collect, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
			// 图片为屏幕宽度的四分之一见方
			ViewGroup.LayoutParams params = viewHolder.ivPic.getLayoutParams();
			// The picture is a square a quarter of the screen width on each side, e.g. a 1080 px
			// wide screen gives 270 x 270 px; this is set once per inflated view because it does
			// not depend on the row.
			params.height = App.getApplication().getWidth() / 4;
			params.width = App.getApplication().getWidth() / 4;
			viewHolder.ivPic.setLayoutParams(params);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Collect collect = list.get(position);
		viewHolder.ivPic.setImageURI(Uri.parse(collect.getProdImg()));
		viewHolder.tvTitle.setText(collect.getProdName());
		// Price text is the currency symbol string followed by the raw price string, with no
		// number formatting.
		viewHolder.tvPrice.setText(context.getResources().getString(R.string.shoppingcart_symbol)
				+ collect.getProdPrice());
		// The row position goes on the delete view because the view is recycled and position is
		// not final; the confirm handler reads this tag when OK is pressed, so it picks the item
		// the view shows at that moment.
		viewHolder.tvDelete.setTag(position);
		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				new MyAlertDialog(context).builder().setTitle(R.string.shoppingcart_delete)
						.setPositiveButton(R.string.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Looks the item up by the stored index at the moment OK is
								// pressed, so the list must still hold that index then.
								delete(list.get((Integer) view.getTag()));
							}
						}).setNegativeButton(R.string.cancle, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public SimpleDraweeView ivPic;
		public TextView tvTitle;
		public TextView tvPrice;
		public TextView tvDelete;
	}

	/**
	 * 取消收藏：成功后从列表移除并通知收藏列表刷新
	 */
	private void delete(final Collect collect) {
		// Drops any earlier request first, so two deletes never run over the same list at once.
		if (cancelable != null) {
			cancelable.cancel();
		}
		// With no network nothing is sent and no dialog appears, only a toast.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			ToastHelper.showToast(context, R.string.networkerror, Toast.LENGTH_SHORT);
			return;
		}
		final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(context);
		// Only back or cancel can close the dialog, and doing so cancels the request through the
		// listener below.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (cancelable != null) {
					cancelable.cancel();
				}
			}
		});
		// The endpoint is the FAVORITE base, then the mall user id, "/favorite/", and the
		// favorite's own id.
		RequestParams params = new RequestParams(COMMONURLYHUP.FAVORITE + App.getApplication().getId()
				+ "/favorite/" + collect.getFavId());
		// Headers carry the mall account's access key, a yyyyMMddHHmmss timestamp and the
		// versionCode, all taken from App.
		params.addHeader("AccessKey", App.getApplication().getAccesskey());
		params.addHeader("Timestamp", App.getApplication().getData());
		params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
		params.addHeader("CallSrc", "5");
		params.addHeader("Language", "CN");
		cancelable = x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// A body that is not JSON or has no retCode throws JSONException, which is
					// only logged: no toast is shown and the item stays in the list.
					String retCode = new JSONObject(result).getString("retCode");
					switch (retCode) {
					case "0":
						// Removes by object rather than index, so it still hits the right item if
						// positions shifted while the request ran.
						list.remove(collect);
						EventBusUtils.notifyCollectUpdate();
						break;
					default:
						ToastHelper.showToast(context, R.string.failure, Toast.LENGTH_SHORT);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastHelper.showToast(context, R.string.failure, Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Runs after success, error or cancel, so the progress dialog is hidden in each of
				// those cases.
				progressDialog.hideProgressDialog();
			}
		});
		// Shown once the request has been queued.
		progressDialog.show();
	}
}
