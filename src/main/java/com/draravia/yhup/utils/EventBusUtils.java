/*
 * Names the events the app passes over the default greenrobot EventBus and posts them. Every event
 * here is either a bare String or an Address object, so String subscribers tell the string events
 * apart only by value. Each notify method posts one fixed constant with no payload, and nothing is
 * stored between calls.
 */
package com.draravia.yhup.utils;

import com.draravia.yhup.bean.Address;
import de.greenrobot.event.EventBus;

public class EventBusUtils {

    /**
     * 用于购物车数量更新
     */
    public static final String SHOPPINGCARTUPDATE = "shoppingcartupdate";

    public static final String BALANCEADDRESSUPDATE = "balanceaddressupdate";

    /**
     * 地址删除更新
     */
    public static final String ADDRESS_DELETEUPDATE = "addressdeleteupdate";

    /**
     * 地址添加或修改更新
     */
    public static final String ADDRESS_ADDORMODIFYUPDATE = "addressaddormodifyupdate";

    /**
     * 商品详情更新
     */
    public static final String GOODDETAILUPDATE = "gooddetailupdate";

    /**
     * 个人信息更新
     */
    public static final String USERINFOUPDATE = "userinfoupdate";

    /**
     * 待付款状态订单
     */
    public static final String NOPAYORDER = "1";

    /**
     * 已付款、未发货状态订单
     */
    public static final String HASPAYORDER = "2";

    /**
     * 已发货、待收货状态订单
     */
    public static final String HASENDORDER = "3";

    /**
     * 待评价状态订单
     */
    public static final String EVALUATIONORDER = "4";

    /**
     * 完成，评价后的订单
     */
    public static final String COMPLETEORDER = "5";

    /**
     * 退货状态订单
     */
    public static final String RETURNORDER = "6,7,8";

    /**
     * 收藏更新动态
     */
    public static final String COLLECTUPDATE = "collectupdate";

    //更正验证码
    public static final String CORRECTCODE = "correctcode";

    /**
     * 推送购物车更新
     */
    public static void notifyShoppingcartUpdate(){
        // AccountUtils calls this on saving a user and on logout.
        EventBus.getDefault().post(SHOPPINGCARTUPDATE);
    }

    public static void notifyBalanceAddressUpdate(){ EventBus.getDefault().post(BALANCEADDRESSUPDATE);}

    /**
     * 通知地址删除更新
     */
    public static void notifyAddressDeleteupdate(){
        EventBus.getDefault().post(ADDRESS_DELETEUPDATE);
    }

    /**
     * 通知地址添加或修改更新
     */
    public static void notifyAddressModifyupdate(){
        EventBus.getDefault().post(ADDRESS_ADDORMODIFYUPDATE);
    }

    /**
     * 通知商品详情更新
     */
    public static void notifyGooddetailUpdate(){
        EventBus.getDefault().post(GOODDETAILUPDATE);
    }

    /**
     * 通知用户信息更新
     */
    public static void notifyUserinfoUpdate(){
        EventBus.getDefault().post(USERINFOUPDATE);
    }

    /**
     * 通知未付款订单更新
     */
    public static void nopayorder(){
        // The order-status events are the plain numeric strings "1" to "5", so a String subscriber
        // must compare against these constants to tell them apart.
        EventBus.getDefault().post(NOPAYORDER);
    }

    /**
     * 通知已付款未发货订单更新
     */
    public static void haspayorder(){
        EventBus.getDefault().post(HASPAYORDER);
    }

    /**
     * 通知已发货待收货订单更新
     */
    public static void hasendorder(){
        EventBus.getDefault().post(HASENDORDER);
    }

    /**
     * 通知待评论订单更新
     */
    public static void evaluationorder(){
        EventBus.getDefault().post(EVALUATIONORDER);
    }

    /**
     * 通知完成,评价后订单更新
     */
    public static void completeorder(){
        EventBus.getDefault().post(COMPLETEORDER);
    }

    /**
     * 通知退货订单更新
     */
    public static void returnorder(){
        // RETURNORDER goes out as the single string "6,7,8", as one event, not three.
        EventBus.getDefault().post(RETURNORDER);
    }

    /**
     * 通知收藏产品更新
     */
    public static void notifyCollectUpdate(){
        EventBus.getDefault().post(COLLECTUPDATE);
    }

    /**
     *  手机验证码
     */
    public static void notifyCode(String code){
        // The code itself is the event, typed String like every constant above, so it reaches the
        // same String handlers.
        EventBus.getDefault().post(code);
    }

    /**
     *
     * 添加或者选择地址
     */
    public static void postAddress(Address address) {
        // This is posted as an Address, so it reaches Address subscribers rather than the String
        // ones.
        EventBus.getDefault().post(address);
    }

}
