/*
 * Shows one type of purchase order as a paged list with pull-to-refresh and automatic load-more.
 * onCreateView wires the views and then calls getData, which sends a GET for page currPage, 20
 * orders per page, with the order type as the search value. successData turns each order's detail
 * items into rows in list and notifies the adapter. The refresh and load-more handlers only change
 * currPage and isFresh before calling getData, and failures step currPage back. The show methods
 * switch between three screens: loading, an empty or no-network background, and the list.
 */
package com.draravia.yhup.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.UShopOrderAdapter;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.UShopOrder;
import com.draravia.yhup.bean.UShopOrderItem;
import com.draravia.yhup.common.COMMONURLUSHOP;
import com.draravia.yhup.loadmore.LoadMoreContainer;
import com.draravia.yhup.loadmore.LoadMoreHandler;
import com.draravia.yhup.loadmore.LoadMoreListViewContainer;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ScreenUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.LoadingBackGround;
import com.draravia.yhup.widget.NoBackGround;
import com.draravia.yhup.widget.TTRefreshHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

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

/**
 * 采购订单
 * A simple {@link Fragment} subclass.
 */
public class UShopOrderFragment extends Fragment {
    /**
     * Inflated once and kept, so a fragment whose view is re-created reuses the same view tree
     * instead of inflating a new one.
     */
    private View view; //View
    private ListView lvOrder;
    private LoadingBackGround loadingBg;//初始化背景
    private NoBackGround noBg;//无网络背景
    private RelativeLayout rlAll;//最外层
    private PtrClassicFrameLayout refresh_list_layout;//refresh
    private LoadMoreListViewContainer listViewContainer;//加载
    private UShopOrderAdapter adapter;
    /**
     * Rows shown by the adapter, one per order detail item; successData fills it and then calls
     * notifyDataSetChanged.
     */
    private List<UShopOrderItem> list=new ArrayList<>();
    /**
     * The request in flight, if any; getData and onDestroy cancel it, and its onCancelled does
     * nothing.
     */
    private Callback.Cancelable cancelable;
    /**
     * True only for refresh and load-more, so those calls skip the full-screen loading background;
     * getData sets it back to false, so a later retry shows loading again.
     */
    private boolean isFresh=false;//是否是刷新
    /**
     * 1-based page sent to the server; a successful page 1 replaces all rows, while a later page
     * appends to them.
     */
    private int currPage=1;//当前显示页数
    private String orderType;//订单类型

    /**
     * The platform uses this constructor when it re-creates the fragment; onCreateView then reads
     * the type from the arguments.
     */
    public UShopOrderFragment() {
    }

    /**
     * The type is sent as searchValue in every order request this fragment makes. It is kept in the
     * arguments, so a fragment the system re-creates asks for the same orders.
     */
    public UShopOrderFragment(String type) {
        orderType = type;
        Bundle args = new Bundle();
        args.putString("orderType", type);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(null == view) {
            view = inflater.inflate(R.layout.fragment_ushoporder,container, false);
        }
        // A view can have only one parent, so the kept view is detached from its old container
        // before it is returned again; otherwise adding it would throw.
        final ViewGroup parent = (ViewGroup) view.getParent();
        if(null != parent) {
            parent.removeView(view);
        }
        // This order is required: getData uses the backgrounds set in initUI and the adapter and
        // container set in initListView. A re-created view starts again from page 1, which clears
        // the rows kept from before.
        orderType = getArguments().getString("orderType");
        currPage = 1;
        initUI();
        initListView();
        getData();
        return view;
    }
    private void initUI(){
        loadingBg=(LoadingBackGround) view.findViewById(R.id.loading);
        noBg=(NoBackGround) view.findViewById(R.id.nobg);
        rlAll=(RelativeLayout) view.findViewById(R.id.rl_goodsoldout);
    }
    private void initListView() {
        refresh_list_layout=(PtrClassicFrameLayout) view.findViewById(R.id.refresh_list_view_ptr_frame);
        refresh_list_layout.setVisibility(View.VISIBLE);
        listViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.list_view_container);
        listViewContainer.useDefaultFooter();
        //设置自动加载更多
        listViewContainer.setAutoLoadMore(true);
        // Fires as the user nears the end of the list: it asks for the next page without the
        // loading screen, and loadMoreFailed undoes the increment if the request fails.
        listViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                isFresh=true;
                currPage=currPage+1;
                getData();
            }
        });
        lvOrder = (ListView) view.findViewById(R.id.list_cards);
        // Built over list, which successData changes later, so rows appear only after
        // notifyDataSetChanged.
        adapter=new UShopOrderAdapter(list, getActivity());
        lvOrder.setAdapter(adapter);
        //自定义加载动画
        refresh_list_layout.setPullToRefresh(true);
        TTRefreshHeader header = new TTRefreshHeader(getActivity());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, ScreenUtils.dip2px(getActivity(), 15), 0, ScreenUtils.dip2px(getActivity(), 10));
        // The header stays at least 1000 ms and takes 800 ms to close. This matters because
        // refreshComplete is called as soon as the request is sent, not when the reply arrives.
        refresh_list_layout.setLoadingMinTime(1000);
        refresh_list_layout.setDurationToCloseHeader(800);
        refresh_list_layout.setHeaderView(header);
        refresh_list_layout.addPtrUIHandler(header);
        refresh_list_layout.setPullToRefresh(false);
        refresh_list_layout.isKeepHeaderWhenRefresh();
        refresh_list_layout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh starts again from page 1, so a successful reply replaces every row
                // instead of appending.
                isFresh=true;
                currPage=1;
                getData();
                frame.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvOrder, header);
            }
        });
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }
    /**
     * 获取数据
     */
    private void getData(){
        // Only the latest request may deliver rows; for example, a refresh during a load-more
        // cancels the load-more so its page is not appended after page 1.
        if(cancelable!=null){
            cancelable.cancel();
        }
        // With no network, a pending page increment is undone and the no-network screen appears
        // only if there are no rows; a toast is shown in both cases.
        if(!NetWorkUtil.isNetworkAvailable(getActivity())){
            loadMoreFailed();
            showNoWifi();
            ToastHelper.showToast(getActivity(), getResources().getString(R.string.networkerror),Toast.LENGTH_SHORT);
            return;
        }
        if(!isFresh){
            showLoading();
        }
        isFresh=false;
        // Builds {"searchList":[{"searchValue":type,"searchType":"3"}]} and URL-encodes it. If
        // that throws, jsonData stays empty and the request is still sent.
        JSONObject obj = new JSONObject();
        String jsonData = "";
        try {
            JSONArray arrays = new JSONArray();
            JSONObject objs = new JSONObject();
            objs.put("searchValue", orderType);
            objs.put("searchType", "3");
            arrays.put(objs);
            obj.put("searchList", arrays);
            jsonData = URLEncoder.encode(obj.toString(), "utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The encoded search is appended to the ORDERS URL; for example, page 3 ends with
        // "&perPage=20&page=3".
        RequestParams params = new RequestParams(COMMONURLUSHOP.ORDERS +jsonData+"&perPage=20"+"&page="+currPage);
        params.addHeader("AccessKey", App.getApplication().getuShopaccesskey());
        params.addHeader("Timestamp", App.getApplication().getData());
        params.addHeader("Version", String.valueOf(App.getApplication().getCurrentVersion()));
        params.addHeader("CallSrc", "1");
        params.addHeader("Language", "CN");

        cancelable=x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                successData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadMoreFailed();
                if(list.size()>0) {
                    showData();
                }else{
                    showNoWifi();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    private void successData(String result){
        // A null body is treated like a network failure, but unlike the other failure paths it
        // does not undo the page increment.
        if (result == null) {
            showNoWifi();
        }else{
            try {
                JSONObject jsonObject = new JSONObject(result);
                String retCode = jsonObject.getString("retCode");
                // Only retCode "0" fills rows; any other code falls through to the failure
                // handling below the switch.
                switch (retCode) {
                    case "0":
                        //重新赋值
                        if(currPage==1){
                            list.clear();
                        }
                        JSONArray jsonArray=jsonObject.getJSONObject("data").getJSONArray("orderList");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject objs=jsonArray.getJSONObject(i);
                            // The list holds one row per detail item, not per order. order is never
                            // added to it.
                            UShopOrder order=new UShopOrder();
                            order.setOrderNO(objs.getString("orderNO"));
                            order.setCreateTime(objs.getString("createTime"));
                            order.setUserID(objs.getString("userID"));
                            order.setUserName(objs.getString("userName"));
                            order.setBusiID(objs.getString("busiID"));
                            order.setBusiName(objs.getString("busiName"));
                            order.setTotalPrice(objs.getDouble("totalPrice"));
                            order.setStatus(objs.getString("status"));
                            order.setBusiName(objs.getString("busiName"));
                            order.setOrderNO(objs.getString("orderNO"));
                            order.setLinkMan(objs.getString("linkMan"));
                            order.setAddress(objs.getString("address"));
                            order.setUserName(objs.getString("userName"));
                            order.setTelephone(objs.getString("telephone"));

                            JSONArray detailArray=objs.getJSONArray("detailList");
                            //订单详情
                            List<UShopOrderItem> detailList=new ArrayList<>();
                            for(int j=0;j<detailArray.length();j++){
                                JSONObject objDetail=detailArray.getJSONObject(j);
                                UShopOrderItem itemDetail=new UShopOrderItem();
                                itemDetail.setId(objDetail.getString("id"));
                                itemDetail.setProductID(objDetail.getString("productID"));
                                itemDetail.setProductName(objDetail.getString("productName"));
                                // The server gives a relative picture path, so the common picture
                                // prefix is added to it.
                                itemDetail.setProductPic(COMMONURLUSHOP.COMMON_PIC+objDetail.getString("productPic"));
                                itemDetail.setProductPrice(objDetail.getDouble("productPrice"));
                                itemDetail.setBuyNum(objDetail.getString("buyNum"));
                                itemDetail.setTotalMoney(objDetail.getDouble("totalMoney"));
                                itemDetail.setLogisticsID(objDetail.getString("logisticsID"));
                                itemDetail.setLogisticsCompany(objDetail.getString("logisticsCompany"));
                                itemDetail.setLogisticsNO(objDetail.getString("logisticsNO"));
                                itemDetail.setStatus(objDetail.getString("status"));

                                // Each row is a detail item, so it carries its order's address,
                                // contact, phone and creation time for display.
                                itemDetail.setAddress(order.getAddress());
                                itemDetail.setLinkMan(order.getLinkMan());
                                itemDetail.setTelephone(order.getTelephone());
                                itemDetail.setTime(order.getCreateTime());
                                detailList.add(itemDetail);
                                list.add(itemDetail);
                            }
                            order.setDetailList(detailList);
                        }

                        adapter.notifyDataSetChanged();
                        // Whether to keep loading more is judged only by this page having any
                        // orders, not by whether it reached the 20-per-page size.
                        if(jsonArray.length()>0){
                            listViewContainer.loadMoreFinish(false, true);
                        }else{
                            listViewContainer.loadMoreFinish(true, false);
                        }
                        // After a successful page 1 with no orders, the list is empty and the
                        // no-data screen replaces it.
                        if(list.size()>0) {
                            showData();
                        }else{
                            showNodata();
                        }
                        return;
                }
                // A non-zero retCode gets the same handling as a failed request.
                loadMoreFailed();
                if(list.size()>0){
                    showData();
                }else{
                    showNoWifi();
                }
            } catch (JSONException e) {
                // A parse error or a missing key lands here, and the error is handled as a failed
                // request.
                e.printStackTrace();
                loadMoreFailed();
                if(list.size()>0){
                    showData();
                }else{
                    showNoWifi();
                }
            }
        }
    }
    /**
     * A failed load-more puts the page number back and stops the footer, so reaching the end of
     * the list asks for the same page again.
     */
    private void loadMoreFailed() {
        // Only a load-more has moved the page past 1, so a failure on page 1 leaves the page
        // number and the footer alone.
        if(currPage>1){
            currPage=currPage-1;
            listViewContainer.loadMoreFinish(false, true);
        }
    }
    private void showNoWifi() {
        // Replaces the list only when there are no rows to show; with rows present the screen is
        // left as it is.
        if(list!=null&&list.size()==0) {
            loadingBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);
            noBg.setBgContent(R.drawable.ic_nowifi, R.string.networkerror, true, R.string.loadagain);
            noBg.setBtnOnClickListener(new NoBackGround.OnBtnClickListener() {
                @Override
                public void OnClick() {
                    // Retries the current page; isFresh is false at this point, so the loading
                    // background is shown.
                    getData();
                }
            });
            rlAll.setVisibility(View.GONE);
        }
    }
    private void showNodata() {
        if(list!=null&&list.size()==0) {
            loadingBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);
            // Unlike the no-network screen, this one sets no button listener, so it offers no
            // retry.
            noBg.setBgContent(R.drawable.ic_nodata, R.string.nodata, false, R.string.add);
            rlAll.setVisibility(View.GONE);
        }
    }
    /**
     * Hides both backgrounds and shows the outer layout that holds the list.
     */
    private void showData(){
        loadingBg.setVisibility(View.GONE);
        noBg.setVisibility(View.GONE);
        rlAll.setVisibility(View.VISIBLE);
    }
    /**
     * Used only for a first load or a retry, never for refresh or load-more, so rows already shown
     * are not hidden during those.
     */
    private void showLoading() {
        loadingBg.setVisibility(View.VISIBLE);
        noBg.setVisibility(View.GONE);
        rlAll.setVisibility(View.GONE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight when the fragment is destroyed, so its reply does not
        // update this fragment's views afterwards.
        if(cancelable!=null){
            cancelable.cancel();
        }
    }
}
