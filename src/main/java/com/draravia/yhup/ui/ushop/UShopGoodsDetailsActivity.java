/*
 * Shows one product's details for the id passed in the launching intent: name, price, commission,
 * two groups of specification values as wrapping tags, a banner of "top" images and a list of the
 * remaining images. onCreate reads the id, initUI binds views and sizes the banner, and getData
 * issues a GET whose success body goes to successData. successData parses the JSON into a
 * UShopGoodsDetails object and passes it to setData, which builds the views; parse failures and
 * other retCodes end in a toast instead. The pending request is kept in cancelable so that both
 * getData and onDestroy can cancel it.
 */
package com.draravia.yhup.ui.ushop;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;
import com.draravia.yhup.adapter.ImageAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Image;
import com.draravia.yhup.bean.StandValue;
import com.draravia.yhup.bean.Standard;
import com.draravia.yhup.bean.UShopGoodsDetails;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.GoodsImageCycleView;
import com.draravia.yhup.widget.LinearLineWrapLayout;
import com.draravia.yhup.widget.ListViewForScrollView;
import com.draravia.yhup.widget.Title;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UShopGoodsDetailsActivity extends BaseActivity{
    private Title title;
    private GoodsImageCycleView myPager;
    private ListViewForScrollView lvContent;
    private LinearLineWrapLayout llAuto1;
    private LinearLineWrapLayout llAuto2;
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvCommission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ushopgoodsdetails);
        // The id must be read before getData, which appends it to the detail URL; it comes from
        // the "id" string extra of the launching intent.
        id = getIntent().getStringExtra("id");
        initUI();
        getData();
    }

    private void initUI() {
        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.goodsdetails_title, R.string.next, false);
        // The back arrow closes this screen with the slide-right animation pair.
        title.setIvBackOnClickListener(new Title.OnIvBackListener() {

            @Override
            public void OnClick() {
                UShopGoodsDetailsActivity.this.finish();
                UShopGoodsDetailsActivity.this.overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });
        llAuto1 = (LinearLineWrapLayout) findViewById(R.id.ll1);
        llAuto2 = (LinearLineWrapLayout) findViewById(R.id.ll2);
        tvTitle = (TextView) findViewById(R.id.tv_titleg);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvCommission = (TextView) findViewById(R.id.tv_commission);
        lvContent = (ListViewForScrollView) findViewById(R.id.lv_pic);
        lvContent.setFocusable(false);
        myPager = (GoodsImageCycleView) findViewById(R.id.myvp);
        // Banner is shown as a square of screen width
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myPager.getLayoutParams();
        // Both sides come from App's width, e.g. 1080 gives a 1080×1080 banner; the cast requires
        // the pager's parent to be a RelativeLayout, or a ClassCastException is thrown here.
        params.width = App.getApplication().getWidth();
        params.height = App.getApplication().getWidth();
        myPager.setLayoutParams(params);
    }

    /**
     * Pending detail request; it is set in getData and cancelled there before a new request is
     * made, or in onDestroy.
     */
    private Cancelable cancelable;
    private String id;
    private void getData() {
        if (cancelable != null) {
            cancelable.cancel();
        }
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
        }

        else {
            // Detail URL is PRODUCTS_CONTENT followed directly by the id with no separator added
            // here; the headers match those of UShopActivity's income request.
            RequestParams params = new RequestParams(COMMONURLUSHOP.PRODUCTS_CONTENT + id);
            params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
            params.addHeader("Timestamp", App.getApplication().getData());
            params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
            params.addHeader("CallSrc","1");
            params.addHeader("Language", "CN");

            cancelable = x.http().request(HttpMethod.GET, params,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // Every success body, null included, goes to successData, which
                            // chooses between setData and a failure toast; onError and onCancelled
                            // show nothing.
                            successData(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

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

    /**
     * Last parsed product, replaced on each successful parse.
     */
    private UShopGoodsDetails goods;
    /**
     * Parses the detail reply into a UShopGoodsDetails and hands it to setData. A null body or a
     * retCode other than "0" shows a failure toast. A missing or mistyped key throws
     * JSONException, which shows the same toast.
     */
    private void successData(String result) {
        if (result != null){
            try {
                JSONObject jsonObject = new JSONObject(result);
                String retCode = jsonObject.getString("retCode");
                switch (retCode){
                    case "0":
                        JSONObject obj = jsonObject.getJSONObject("data");
                        goods = new UShopGoodsDetails();
                        // Because the parse stops at the first bad key, setData only receives a
                        // goods object whose fields and lists are all filled.
                        goods.setId(obj.getString("id"));
                        goods.setCategoryID(obj.getString("categoryID"));
                        goods.setCategoryName(obj.getString("categoryName"));
                        goods.setBrandID(obj.getString("brandID"));
                        goods.setBrandname(obj.getString("brandName"));
                        goods.setProductName(obj.getString("productName"));
                        // priceShow is what setData displays; priceValue is stored but not shown
                        // here.
                        goods.setPriceShow(obj.getDouble("priceShow"));
                        goods.setPriceValue(obj.getDouble("priceValue"));
                        goods.setOnlineTime(obj.getString("onlineTime"));
                        goods.setSortOrder(obj.getString("sortOrder"));
                        goods.setSellNum(obj.getString("sellNum"));
                        goods.setCommission(obj.getString("commission"));
                        // stand is an array of specification groups, each with a standName and a
                        // standValue array; e.g. a colour group of three values and a size group
                        // of two yields two Standard objects holding 3 and 2 StandValues.
                        JSONArray arrayStandard = obj.getJSONArray("stand");
                        List<Standard> listStandard = new ArrayList<Standard>();
                        for (int i = 0; i<arrayStandard.length();i++){
                            JSONObject objStandard = arrayStandard.getJSONObject(i);
                            Standard standard = new Standard();
                            standard.setId(objStandard.getString("id"));
                            standard.setName(objStandard.getString("standName"));
                            List<StandValue> listValue = new ArrayList<>();
                            JSONArray arrayStandValue = objStandard.getJSONArray("standValue");
                            for (int j = 0;j<arrayStandValue.length();j++){
                                JSONObject objStandvalue = arrayStandValue.getJSONObject(j);
                                StandValue standValue = new StandValue();
                                standValue.setValue(objStandvalue.getString("value"));
                                // only the first standard carries images
                                if (i == 0){
                                    // Each value in group 0 must have an img key, whose path is
                                    // prefixed with COMMON_PIC to form a full URL; values in later
                                    // groups are not asked for img.
                                    standValue.setImageUrl(COMMONURLUSHOP.COMMON_PIC +  objStandvalue.getString("img"));
                                }
                                listValue.add(standValue);
                            }
                            standard.setListValue(listValue);
                            listStandard.add(standard);
                        }
                        goods.setListStandard(listStandard);
                        // Each img entry must supply bimg, mimg and simg paths, each prefixed with
                        // COMMON_PIC; setData reads only the mimg URL.
                        JSONArray arrayImage = obj.getJSONArray("img");
                        List<Image> listImage = new ArrayList<Image>();
                        for (int k = 0;k<arrayImage.length();k++){
                            JSONObject objImage = arrayImage.getJSONObject(k);
                            Image image = new Image();
                            image.setbImage(COMMONURLUSHOP.COMMON_PIC +  objImage.getString("bimg"));
                            image.setmImage(COMMONURLUSHOP.COMMON_PIC + objImage.getString("mimg"));
                            image.setsImage(COMMONURLUSHOP.COMMON_PIC + objImage.getString("simg"));
                            // setData later sends "top" images to the banner and every other value
                            // to the content list.
                            image.setPosition(objImage.getString("position"));
                            listImage.add(image);
                        }
                        goods.setListImage(listImage);
                        setData(goods);
                        break;
                    default:
                        ToastHelper.showToast(this, "获取数据失败", Toast.LENGTH_SHORT);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastHelper.showToast(this, "获取数据失败", Toast.LENGTH_SHORT);
            }
        }else {
            ToastHelper.showToast(this, "获取数据失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Fills the views from parsed goods. Specification group 0 fills llAuto1 and group 1 fills
     * llAuto2; a group the reply does not have leaves its layout empty.
     */
    private void setData(UShopGoodsDetails goods) {
        tvTitle.setText(goods.getProductName());
        // Price is shown with two decimals after a fixed label, e.g. 12.5 becomes 12.50.
        tvPrice.setText("价格:   " + String.format("%.2f", goods.getPriceShow()));
        tvCommission.setText("佣金:   " + StringUtils.ifNull(goods.getCommission()));
        List<String> listColor = new ArrayList<>();
        // Group 0 values become tags in llAuto1; with an empty stand array an empty list is used,
        // so the loop adds nothing.
        List<StandValue> colorValues = goods.getListStandard().size() > 0 ? goods.getListStandard().get(0).getListValue() : new ArrayList<StandValue>();
        for (int i = 0 ; i< colorValues.size(); i++){
            listColor.add(colorValues.get(i).getValue());
        }
        for (int i = 0; i < listColor.size(); i++) {
            // Each tag wraps its text and gets right and bottom margins of space_10, so tags stay
            // apart when the layout wraps them onto new rows; padding is 10/5 px and text size is
            // 12 sp.
            LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams(LinearLineWrapLayout.LayoutParams.WRAP_CONTENT, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
            int sp10 = getResources().getDimensionPixelSize(R.dimen.space_10);
            lp.setMargins(0, 0, sp10, sp10);
            TextView tvAdd = new TextView(this);
            tvAdd.setId(i);
            tvAdd.setLayoutParams(lp);
            tvAdd.setBackgroundResource(R.drawable.bg_grayfang);
            tvAdd.setGravity(Gravity.CENTER);
            tvAdd.setText(listColor.get(i));
            tvAdd.setPadding(10, 5, 10, 5);
            tvAdd.setTextColor(getResources().getColor(R.color.gray2));
            tvAdd.setTextSize(12);
            tvAdd.setSingleLine(true);
            llAuto1.addView(tvAdd);
        }

        List<String> listSize = new ArrayList<>();
        // Group 1 is built the same way into llAuto2 and needs at least two groups; any third or
        // later group is not shown.
        List<StandValue> sizeValues = goods.getListStandard().size() > 1 ? goods.getListStandard().get(1).getListValue() : new ArrayList<StandValue>();
        for (int i = 0 ; i< sizeValues.size(); i++){
            listSize.add(sizeValues.get(i).getValue());
        }
        for (int i = 0; i < listSize.size(); i++) {
            LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams(LinearLineWrapLayout.LayoutParams.WRAP_CONTENT, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
            int sp10 = getResources().getDimensionPixelSize(R.dimen.space_10);
            lp.setMargins(0, 0, sp10, sp10);
            TextView tvAdd = new TextView(this);
            tvAdd.setId(i);
            tvAdd.setLayoutParams(lp);
            tvAdd.setBackgroundResource(R.drawable.bg_grayfang);
            tvAdd.setGravity(Gravity.CENTER);
            tvAdd.setText(listSize.get(i));
            tvAdd.setPadding(10, 5, 10, 5);
            tvAdd.setTextColor(getResources().getColor(R.color.gray2));
            tvAdd.setTextSize(12);
            tvAdd.setSingleLine(true);
            llAuto2.addView(tvAdd);
        }
        List<Image> listImage = goods.getListImage();
        List<String> listBanner = new ArrayList<>();
        List<String> listContent = new ArrayList<>();
        // Order within each list follows the img array, e.g. positions top, top, detail give two
        // banner URLs and one content URL.
        for (int i = 0; i< listImage.size(); i++){
            if (listImage.get(i).getPosition().equals("top")){
                listBanner.add(listImage.get(i).getmImage());
            }else{
                listContent.add(listImage.get(i).getmImage());
            }

        }
        // The split lists are stored on goods, and the pager and the adapter read them back from
        // it.
        goods.setListBanner(listBanner);
        goods.setListContent(listContent);
        // The banner list is passed as both list arguments; each page loads its URL into a
        // SimpleDraweeView through setImageURI, and taps on a page do nothing.
        myPager.setImageResources(goods.getListBanner(), goods.getListBanner(), new GoodsImageCycleView.ImageCycleViewListener() {

            @Override
            public void displayImage(String imageURL, SimpleDraweeView imageView) {
                imageView.setImageURI(Uri.parse(imageURL));
            }

            @Override
            public void onImageClick(int position, View imageView) {

            }
        });
        // Content images go to an ImageAdapter held in a field.
        adapter = new ImageAdapter(goods.getListContent(), this);
        lvContent.setAdapter(adapter);
    }

    private ImageAdapter adapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight when the screen is destroyed.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
