/*
 * Keeps the signed-in user's fields in two places: the app's SharedPreferences and matching fields
 * on the App instance. saveData fills both and logOut clears both, and each ends by posting the
 * shopping-cart and user-info update events so listeners refresh. isLogin reads only the App copy
 * of the access key.
 */
package com.draravia.yhup.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.User;

public class AccountUtils {

    /**
     * 存储数据
     */
    public static void saveData(User user) {
        // commit() writes synchronously, so these six keys are stored before the App fields change
        // and before the events go out.
        SharedPreferences.Editor editor = App.getApplication().getSharedPreferences().edit();
        editor.putString("accesskey", user.getAccesskey());
        editor.putString("busiid", user.getBusId());
        editor.putString("id", user.getUserId());
        editor.putString("phone", user.getMobile());
        editor.putString("email", user.getEmail());
        editor.putString("userType",user.getUserType());
        editor.commit();
        App.getApplication().setAccesskey(user.getAccesskey());
        App.getApplication().setId(user.getUserId());
        App.getApplication().setPhone(user.getMobile());
        App.getApplication().setBusiid(user.getBusId());
        App.getApplication().setEmail(user.getEmail());
        App.getApplication().setUserType(user.getUserType());
        // These are posted after the App setters, so a subscriber that reads App on receipt sees
        // the new user.
        EventBusUtils.notifyShoppingcartUpdate();
        EventBusUtils.notifyUserinfoUpdate();
    }

    /**
     * 注销
     */
    public static void logOut(Activity activity) {
        // This also removes the three uShop keys, which saveData never writes, so a logout clears
        // them too.
        SharedPreferences.Editor ed = App.getApplication().getSharedPreferences().edit();
        ed.remove("accesskey");
        ed.remove("busiid");
        ed.remove("id");
        ed.remove("phone");
        ed.remove("email");
        ed.remove("userType");
        ed.remove("uShopaccesskey");
        ed.remove("uShopbusiid");
        ed.remove("uShopid");
        ed.commit();
        App.getApplication().setAccesskey(null);
        App.getApplication().setBusiid(null);
        App.getApplication().setId(null);
        App.getApplication().setPhone(null);
        App.getApplication().setEmail(null);
        App.getApplication().setUserType(null);
        App.getApplication().setuShopaccesskey(null);
        App.getApplication().setuShopbusiid(null);
        App.getApplication().setuShopid(null);
        activity.finish();
        // overridePendingTransition takes effect only right after finish(), so these two calls
        // must stay together. The animation is the same one AnimUtils.slideLeft plays.
        activity.overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
        EventBusUtils.notifyShoppingcartUpdate();
        EventBusUtils.notifyUserinfoUpdate();
    }

    /**
     * 是否已经登陆
     */
    public static boolean isLogin(){
        // A user saved with a null access key counts as logged out, as does anyone after logOut.
        return (App.getApplication().getAccesskey() != null);
    }
}
