/*
 * Shares ShareBean content to the SINA, QQ, WEIXIN and WEIXIN_CIRCLE targets through the Umeng
 * ShareAction builder; shareMsg instead opens a plain Android share chooser. The Activity is held
 * in a static field, so every instance and the listener's toasts use the Activity given to the
 * most recently built ShareUtils. Each set*Content call builds and fires a new ShareAction at
 * once. Results come back to umShareListener, which only shows a short toast for success, error or
 * cancellation.
 */
package com.draravia.yhup.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.draravia.yhup.bean.ShareBean;

import java.io.File;

public class ShareUtils {

    private static  Activity context;    //上下文
    private ShareBean bean;             //分享方式及内容

    //初始化
    public ShareUtils(Activity context, ShareBean bean){
        ShareUtils.context = context;
        this.bean = bean;
    }

    /**
     * SINA and QQ both send the title, text, target URL and image; the two methods differ only in
     * the platform.
     */
    public  void setSinaContent(){
        new ShareAction(context).setPlatform(SHARE_MEDIA.SINA)
                .withTitle(bean.getTitle())
                //Callback
                .setCallback(umShareListener)
                //内容
                .withText(bean.getContent())
                //网址
                .withTargetUrl(bean.getUrl())
                //图片
                .withMedia(bean.getImage())
                .share();
    }

    public void setQQContent(){
        new ShareAction(context).setPlatform(SHARE_MEDIA.QQ)
                .withTitle(bean.getTitle())
                //回调
                .setCallback(umShareListener)
                //内容
                .withText(bean.getContent())
                //网址
                .withTargetUrl(bean.getUrl())
                //图片
                .withMedia(bean.getImage())
                .share();
    }

    /**
     * Sends only the title and image; no text or target URL is added.
     */
    public void setWXContent(){
        new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN)
                //标题
                .withTitle(bean.getTitle())
                //回调
                .setCallback(umShareListener)
                //图片
                .withMedia(bean.getImage())
                .share();
    }

    /**
     * Sends the target URL and image, but no title or text.
     */
    public  void setWXFContent(){
        new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                //回调
                .setCallback(umShareListener)
                //网址
                .withTargetUrl(bean.getUrl())
                //图片
                .withMedia(bean.getImage())
                .share();
    }

    //友盟分享  回调监听
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context,"分享失败",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context,"分享取消了",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 分享
     *
     * @param context       上下文
     * @param activityTitle 选择器显示的title
     * @param msgTitle      消息标题
     * @param msgText       消息内容
     * @param imgPath       图片路径(路径为空则不分享图片)
     */
    public static void shareMsg(Activity context, String activityTitle, String msgTitle, String msgText,
                                String imgPath) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Null and empty paths both share text only.
        if (imgPath == null || imgPath.equals("")) {
            //不分享图片
            intent.setType("text/plain");
        } else {
            File f = new File(imgPath);
            // A path that is missing or names a directory attaches no image and shares text only.
            if (f != null && f.exists() && f.isFile()) {
                //分享图片 与 文字
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            } else {
                intent.setType("text/plain");
            }
        }
        // Subject and text are added whether or not an image was attached.
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // activityTitle becomes the chooser's heading, and NEW_TASK starts the chooser as a new
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, activityTitle));
    }


    //判断是否有微博客户端
    public boolean isHasWeibo(Activity activity) {
        // isInstall reports whether the platform's client app is installed. isHasWechat is static;
        // the other two checks need an instance.
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        return mShareAPI.isInstall(activity, SHARE_MEDIA.SINA);
    }

    //判断是否有QQ客户端
    public boolean isHasQQ(Activity activity) {
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        return mShareAPI.isInstall(activity, SHARE_MEDIA.QQ);
    }

    //判断是否有微信客户端
    public static boolean isHasWechat(Activity activity) {
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        return mShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
    }
}
