/*
 * Builds a dialog that lists areas fetched from the SUBAREA endpoint and posts the one the user
 * taps. The constructor records the query type. builder() inflates the layout, wires the close
 * button and the list, and starts the request. show() and dismiss() act on the dialog that
 * builder() creates, so builder() must run first. Type 1 asks for the top level with an empty
 * areaID; any other type asks for the children of the given Provincialcity. Results are appended
 * to list, which the adapter displays, and each item is tagged with the type.
 */
package com.draravia.yhup.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.ProvincialcityAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Provincialcity;
import com.draravia.yhup.common.COMMONURLYHUP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ToastHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddressDialog {
    private Context context;
    private Dialog dialog;

    private LinearLayout lLayout_bg;

    private Display display;

    private ImageView ivClose;

    private ListView lvAddress;

    private ProgressBar pb;

    private ProvincialcityAdapter adapter;

    private List<Provincialcity> list = new ArrayList<Provincialcity>();

    private Provincialcity provincialcity;

    private int type;

    private Callback.Cancelable cancelable;

    /**
     * Without a Provincialcity this constructor suits only type 1, because every other type reads
     * provincialcity's area ID in getData.
     */
    public AddressDialog(Context context, int type) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.type = type;
    }

    public AddressDialog(Context context, int type, Provincialcity provincialcity) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.type = type;
        this.provincialcity = provincialcity;
    }

    public AddressDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.widget_addressdialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The background is then sized to 70% of the display width, with the height wrapping its
        // content; on a 1080-pixel-wide display that is (int)(1080 * 0.7) = 756.
        dialog.setContentView(view);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.7), FrameLayout.LayoutParams.WRAP_CONTENT));

        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        lvAddress = (ListView) view.findViewById(R.id.lv_address);
        // Tapping an item posts that Provincialcity object on the default EventBus and closes the
        // dialog. The adapter shares the same list, so position indexes it directly.
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //通知地址选择列表地址变更
                EventBus.getDefault().post(list.get(position));
                dialog.dismiss();
            }
        });
        // The progress bar stays up until a successful parse or a request error hides it.
        pb = (ProgressBar) view.findViewById(R.id.pb_load);
        pb.setVisibility(View.VISIBLE);
        adapter = new ProvincialcityAdapter(list, context);
        lvAddress.setAdapter(adapter);
        getData();
        return this;
    }

    /**
     * 网络请求
     */
    private void getData() {
        // Any request still running is cancelled first, so cancelable always points at the latest
        // request.
        if (cancelable != null) {
            cancelable.cancel();
        }
        // With no network, only a toast is shown; no request is made and the progress bar stays
        // visible.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            //无网络
            ToastHelper.showToast(context, R.string.networkerror, Toast.LENGTH_SHORT);
        } else {
            //有网络
            JSONObject obj = new JSONObject();
            String json = "";
            try {
                // default is listed first, but case 1 still matches type 1; every other value
                // falls to default.
                switch (type) {
                    default:
                        obj.put("areaID", provincialcity.getAreaID());
                        obj.put("initial", "");
                        obj.put("isHot", "");
                        break;
                    case 1: //查询省份
                    	obj.put("areaID", "");
                        obj.put("initial", "");
                        obj.put("isHot", "");
                        break;
                }
                // The JSON is URL-encoded and appended to the URL as the query. If building or
                // encoding throws, json stays empty and the bare URL is requested.
                json = URLEncoder.encode(obj.toString(), "utf-8");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestParams params = new RequestParams(COMMONURLYHUP.SUBAREA + json);
            // Every request carries these five headers. The access key comes from App and is null
            // after a logout.
            params.addHeader("AccessKey", App.getApplication().getAccesskey());
            params.addHeader("Timestamp", App.getApplication().getData());
            params.addHeader("Version",
                    String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc", "5");
            params.addHeader("Language", "CN");
            cancelable = x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    System.out.print(result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        String retCode = jsonObject.getString("retCode");
                        // Only retCode "0" fills the list; any other code leaves the list and the
                        // progress bar unchanged.
                        switch (retCode) {
                            case "0":
                                //成功
                                JSONArray jsonArray = jsonObject.getJSONObject("data")
                                        .getJSONArray("areaList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject objs = jsonArray.getJSONObject(i);
                                    Provincialcity address = new Provincialcity();
                                    address.setAreaID(objs.getString("areaID"));
                                    address.setAreaName(objs.getString("areaName"));
                                    address.setInitial(objs.getString("initial"));
                                    address.setType(type);
                                    // Items are appended without clearing, so each getData call
                                    // adds to what is already listed.
                                    list.add(address);
                                }
                                adapter.notifyDataSetChanged();
                                pb.setVisibility(View.GONE);
                                break;
                            default:
                                //失败
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is shown to the user as the exception text.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                // A failed request hides the progress bar and says so; cancellation and finish do
                // nothing here.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    pb.setVisibility(View.GONE);
                    ToastHelper.showToast(context, R.string.networkerror, Toast.LENGTH_SHORT);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
