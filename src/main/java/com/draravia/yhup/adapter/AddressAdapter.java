/*
 * Backs a list of saved addresses: each row shows name, phone, the joined region names with the
 * detail text, and a checkbox that mirrors isCheck. Each row's edit and delete buttons carry the
 * row position as a tag. Edit opens AddORModifyAddressActivity with that Address. Delete asks for
 * confirmation, then sends an HTTP DELETE through xUtils; on a success code the item leaves the
 * backing list and EventBus notifications go out. Only one request handle is kept in cancelable at
 * a time.
 */
package com.draravia.yhup.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Address;
import com.draravia.yhup.common.COMMONURLYHUP;
import com.draravia.yhup.ui.my.AddORModifyAddressActivity;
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

public class AddressAdapter extends BaseAdapter{
    private List<Address> list;
    private Context context;
    /**
     * Passed to the edit screen as fromorder. When it is 1, a successful delete also sends the
     * balance-address notification.
     */
    private int from;

    public AddressAdapter(List<Address> list,Context context,int from){
        this.list=list;
        this.context=context;
        this.from=from;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Shared field that holds the holder of the row bound most recently; getView reassigns it at
     * the start of each call.
     */
    private ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder stored in the view tag, skipping the inflate and the view
        // lookups.
        if(convertView==null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_list_address, null);
            viewHolder = new ViewHolder();
            viewHolder.cb=(CheckBox)convertView.findViewById(R.id.cb_selection);
            viewHolder.tvName  =(TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.tvAddress=(TextView)convertView.findViewById(R.id.tv_address);
            viewHolder.tvPhone  =(TextView)convertView.findViewById(R.id.tv_phone);
            viewHolder.tvEdit   =(TextView)convertView.findViewById(R.id.tv_edit);
            viewHolder.tvDelete =(TextView)convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Address address= list.get(position);
        // Positions are stored as tags and read back on click, so the handlers act on the position
        // the view was last bound to, not on the captured final position.
        viewHolder.tvEdit.setTag(position);
        viewHolder.tvDelete.setTag(position);
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MyAlertDialog(context).builder().setTitle(R.string.address_delete)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the tag of the clicked delete view at the moment the confirm
                            // button is pressed.
                            int positions=(Integer)view.getTag();
                            delete(positions);
                        }
                    }).setNegativeButton(R.string.cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        });
        viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int positions=(Integer)view.getTag();
                Intent intent = new Intent(context,AddORModifyAddressActivity.class);
                // addresstype 1 and the serialized Address are what the edit screen receives for
                // this row.
                intent.putExtra("addresstype",1);
                intent.putExtra("fromorder",from);
                Bundle mBundle =new Bundle();
                mBundle.putSerializable("address", list.get(positions));
                intent.putExtras(mBundle);
                context.startActivity(intent);
            }
        });
        viewHolder.tvName.setText(address.getPutName());
        viewHolder.tvPhone.setText(address.getPutMobile());
        // The parts are joined with no separator. For example, province "A", city "B", area "C"
        // and detail "12 Road" show as "ABC12 Road".
        viewHolder.tvAddress.setText(
                new StringBuilder()
                        .append(address.getProvin().getAreaName())
                        .append(address.getCity().getAreaName())
                        .append(address.getArea().getAreaName())
                        .append(address.getAddress()).toString());
        viewHolder.cb.setChecked(address.isCheck());
        return convertView;
    }

    public class ViewHolder {
        public CheckBox cb;
        public TextView tvName;
        public TextView tvAddress;
        public TextView tvPhone;
        public TextView tvEdit;
        public TextView tvDelete;
    }

    private org.xutils.common.Callback.Cancelable cancelable;

    private void delete(final int position) {
        // Cancels any earlier delete still in flight before starting a new one, since only one
        // request handle is kept.
        if(cancelable!=null)
            cancelable.cancel();
        // With no network only a toast shows; no dialog or request is created.
        if(!NetWorkUtil.isNetworkAvailable(context))
            ToastHelper.showToast(context, R.string.networkerror, 0);
        else {
            final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling the progress dialog cancels the pending request; touches outside the
            // dialog are ignored.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(cancelable!=null)
                        cancelable.cancel();
                }
            });
            // The path is ADDRESSES, then the user id, then "/addresses/" and the address id. For
            // example, user 42 and address 7 give ADDRESSES followed by "42/addresses/7".
            RequestParams params=new RequestParams(new StringBuilder()
                    .append(COMMONURLYHUP.ADDRESSES)
                    .append(App.getApplication().getId())
                    .append("/addresses").append("/")
                    .append(list.get(position).getId())
                    .toString());
            // Each request carries the access key, timestamp and app version, plus fixed CallSrc
            // and Language values, as headers.
            params.addHeader("AccessKey",App.getApplication().getAccesskey());
            params.addHeader("Timestamp",App.getApplication().getData());
            params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc","5");
            params.addHeader("Language","CN");
            cancelable= x.http().request(HttpMethod.DELETE,params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    System.out.print(result);
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        Log.i("success>>>>>>>>>>>>>>",jsonObject.toString());
                        // retCode "0" means success, and any other code shows the failure toast. A
                        // body that is not JSON or lacks retCode only prints a stack trace.
                        String retCode=jsonObject.getString("retCode");
                        switch (retCode){
                            case "0":
                                // Removes the item at the position captured when delete was
                                // called; other screens learn of the change through EventBus.
                                list.remove(list.get(position));
                                EventBusUtils.notifyAddressDeleteupdate();
                                if(from==1)
                                    EventBusUtils.notifyBalanceAddressUpdate();
                                break;
                            default:
                                ToastHelper.showToast(context, R.string.failure, 0);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastHelper.showToast(context, R.string.failure, 0);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // xUtils calls this after success, error or cancellation, so the dialog closes
                    // in each case.
                    progressDialog.hideProgressDialog();
                }
            });
            // The dialog is shown only after the request has been issued and its handle stored.
            progressDialog.show();
        }
    }
}
