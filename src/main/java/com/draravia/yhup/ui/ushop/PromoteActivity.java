/*
 * Shows the U-shop promotion page: a QR code image fetched from the server, the editable shop
 * name, and four buttons that share the QR code with a fixed message. onCreate builds the views,
 * then starts the QR code request and then the account-info request. The QR request's response is
 * used as an image address that Fresco loads into the drawee view, while a postprocessor keeps a
 * copy of the decoded bitmap in the shared bitmap field for the share handlers. onEvent fills in
 * the name from any UShopUser posted on EventBus while registered. Editing the name updates the
 * label at once and sends a change request; onDestroy cancels the QR request, unregisters from
 * EventBus and deletes any image file saved for a Weibo share.
 */
package com.draravia.yhup.ui.ushop;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.ShareBean;
import com.draravia.yhup.bean.UShopUser;
import com.draravia.yhup.bean.User;
import com.draravia.yhup.common.COMMONURLUSHOP;
import de.greenrobot.event.EventBus;
import com.draravia.yhup.request.AccountRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.BitmapHelper;
import com.draravia.yhup.utils.NetWorkUtil;
import com.draravia.yhup.utils.ShareUtils;
import com.draravia.yhup.utils.StringUtils;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.CustomProgressDialog;
import com.draravia.yhup.widget.PromoteNameDialog;
import com.draravia.yhup.widget.Title;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PromoteActivity extends BaseActivity implements View.OnClickListener {

    private Title title;
    private ImageView ivQQ;
    private ImageView ivWCF;
    private ImageView ivSina;
    private ImageView ivWechat;
    private RelativeLayout rlName;
    private TextView tvName;
    private SimpleDraweeView ivQrcode;
    private ImageView ivEdit;
    /**
     * Handle of the QR code request; it is cancelled before a new request starts, when the
     * progress dialog is cancelled, and in onDestroy.
     */
    private Cancelable cancelable;
    private Cancelable cancelableUser;
    /**
     * Written by the Fresco postprocessor on a pipeline thread and read by onClick on the main
     * thread, hence volatile; null until the QR image has been decoded.
     */
    private volatile Bitmap bitmap = null;
    /**
     * Raw response of the QR code request, used both as the image address and as the share link;
     * null until that request succeeds.
     */
    private String url;
    /**
     * File path of the bitmap saved for a Weibo share; it stays empty until such a share and is
     * passed to BitmapHelper.deleteImage in onDestroy.
     */
    private String path = "";
    private Cancelable cancelableUserChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        initUI();
        getData();
        getUShopUserData();
    }

    private void initUI() {
        // Registered here, before getUShopUserData is called from onCreate, so a UShopUser event
        // posted after that request can reach onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        title = (Title) this.findViewById(R.id.title);
        title.setTitleicon(R.drawable.ic_back, getResources().getString(R.string.setting_promote), false, R.drawable.ic_share);
        title.setIvBackOnClickListener(new Title.OnIvBackListener() {
            @Override
            public void OnClick() {
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
        tvName = (TextView) findViewById(R.id.tv_name);
        ivQrcode = (SimpleDraweeView) findViewById(R.id.iv_qrcode);
        // Sizes the QR code view to a square a third of the width reported by App; for example, a
        // width of 1080 gives a 360 by 360 view.
        ViewGroup.LayoutParams params = ivQrcode.getLayoutParams();
        params.height = App.getApplication().getWidth() / 3;
        params.width = App.getApplication().getWidth() / 3;
        ivQrcode.setLayoutParams(params);
        ivEdit = (ImageView) findViewById(R.id.tv_edit);
        ivQQ = (ImageView) findViewById(R.id.iv_qq);
        ivQQ.setOnClickListener(this);
        ivWechat = (ImageView) findViewById(R.id.iv_wechat);
        ivWechat.setOnClickListener(this);
        ivWCF = (ImageView) findViewById(R.id.iv_friend);
        ivWCF.setOnClickListener(this);
        ivSina = (ImageView) findViewById(R.id.iv_sina);
        ivSina.setOnClickListener(this);
        rlName = (RelativeLayout) findViewById(R.id.rl_name);
        rlName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the name dialog prefilled with the current label text.
                final PromoteNameDialog dialog = new PromoteNameDialog(PromoteActivity.this).builder();
                dialog.setMessage(tvName.getText().toString());
                dialog.setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // An empty entry keeps the dialog open and shows a prompt; otherwise the
                        // label changes right away, before the server has answered.
                        if (dialog.getData().equals("")) {
                            ToastHelper.showToast(PromoteActivity.this, "请输入U店名称", Toast.LENGTH_SHORT);
                        } else {
                            tvName.setText(dialog.getData());
                            dialog.dismiss();
                            // Only the shop name carries a value; the other user fields are set to
                            // empty strings and the request is sent with 5 and 0 as its other
                            // arguments.
                            AccountRequest request = new AccountRequest(activity, cancelableUserChange);
                            User user = new User();
                            user.setRealName("");
                            user.setNickname("");
                            user.setSex("");
                            user.setIdcard("");
                            user.setBusiName(dialog.getData());
                            request.changeUserInfo(5, user, 0);
                        }
                    }
                }).setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                }).setTitle("请输入U店名称").show();
            }
        });
    }

    private void getData() {
        // Cancels any earlier QR request so that only the newest one can write url and replace the
        // image.
        if (cancelable != null) {
            cancelable.cancel();
        }
        // Without a network only a toast is shown and the view keeps whatever image it had.
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastHelper.showToast(this, getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT);
        } else {
            final CustomProgressDialog progressDialog = CustomProgressDialog.createDialog(activity);
            // Touching outside does not dismiss the dialog, but cancelling it, for example with
            // the back key, cancels the request through the listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(R.string.getqrcode);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                }
            });
            // The shop id from App is appended directly to the GET_QRCODE address, followed by a
            // fixed type=2 parameter.
            RequestParams params = new RequestParams(COMMONURLUSHOP.GET_QRCODE + App.getApplication().getuShopid() + "&type=2");
            cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The whole response body is taken as the image address; it is also kept as
                    // the share link.
                    url = result;
                    Uri uri = Uri.parse(result);
                    // This postprocessor leaves the pixels unchanged and only keeps a copy of the
                    // decoded bitmap so the share buttons can send it; the pipeline owns and may
                    // recycle the bitmap it passes in.
                    Postprocessor copyPostprocessor = new BasePostprocessor() {
                        @Override
                        public String getName() {
                            return "redMeshPostprocessor";
                        }

                        @Override
                        public void process(Bitmap bitmaps) {
                            bitmap = bitmaps.copy(bitmaps.getConfig(), false);
                        }
                    };
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setPostprocessor(copyPostprocessor)
                            .build();
                    // Passing the old controller lets Fresco reuse it when the view is loaded
                    // again.
                    PipelineDraweeController controller = (PipelineDraweeController)
                            Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(request)
                                    .setOldController(ivQrcode.getController())
                                    .build();
                    ivQrcode.setController(controller);

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastHelper.showToast(activity, R.string.getqrcode_failed, Toast.LENGTH_SHORT);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the dialog closes once the request
                    // ends in any way.
                    progressDialog.hideProgressDialog();
                }
            });
            // The dialog is shown only after the request has been started.
            progressDialog.show();
        }
    }

    /**
     * 获取U店个人信息
     */
    private void getUShopUserData() {
        AccountRequest request = new AccountRequest(activity, cancelableUser);
        request.getUShopAccountInfo();
    }

    @Override
    public void onClick(View view) {
        // A new ShareBean is built on every tap, so the Weibo changes to url and image do not
        // carry over to the next share.
        ShareBean bean = new ShareBean();
        bean.setContent("我在衣合优品商城做消费商，不仅买到了喜欢的内衣，还能赚取利润分成。赶快扫描下方二维码，一起边购物边赚钱吧。");
        // If the QR image has not been decoded yet, the default QR drawable is shared instead and
        // stored in the field, so later taps reuse it until the postprocessor replaces it.
        if (bitmap == null) {
            bitmap = BitmapHelper.readBitMap(activity, R.drawable.def_qrcode);
        }
        bean.setImage(new UMImage(this, bitmap));
        bean.setTitle("");
        bean.setUrl(url);
        ShareUtils utils = new ShareUtils(this, bean);
        switch (view.getId()) {
            case R.id.iv_qq:
                if (utils.isHasQQ(activity)) {
                    utils.setQQContent();
                } else {
                    ToastHelper.showToast(activity, R.string.noqq, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_wechat:
                if (ShareUtils.isHasWechat(activity)) {
                    utils.setWXContent();
                } else {
                    ToastHelper.showToast(activity, R.string.nowechat, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_friend:
                if (ShareUtils.isHasWechat(activity)) {
                    utils.setWXFContent();
                } else {
                    ToastHelper.showToast(activity, R.string.nowechat, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_sina:
                // Weibo gets the bitmap saved to a file with an empty link instead of the
                // in-memory image and URL; the file path is kept so that onDestroy can delete it.
                if (utils.isHasWeibo(activity)) {
                    path = BitmapHelper.saveImage(bitmap);
                    bean.setUrl("");
                    bean.setImage(new UMImage(this, new File(path)));
                    utils.setSinaContent();
                } else {
                    ToastHelper.showToast(activity, R.string.noweibo, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share API so it can finish share flows that return through
        // onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancelable != null) {
            cancelable.cancel();
        }
        EventBus.getDefault().unregister(this);
        // path is still the empty string here if no Weibo share was made.
        BitmapHelper.deleteImage(path);
    }

    public void onEvent(UShopUser user) {
        setData(user);
    }

    private void setData(UShopUser user) {
        // The shop name goes through StringUtils.ifNull before it is shown.
        tvName.setText(StringUtils.ifNull(user.getBusiName()));
    }
}
