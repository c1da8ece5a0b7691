/*
 * Lets the user rate and review one purchased item, which arrives in the launching intent under
 * "orderGoods". initUI reads the item and wires the views, and setData then renders the product
 * summary from it. When the submit label is tapped, the three ratings, the typed text and the
 * item's detail and product ids are packed into an Evaluation, which OrderRequest submits.
 */
package com.draravia.yhup.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.draravia.yhup.R;
import com.draravia.yhup.application.App;
import com.draravia.yhup.bean.Evaluation;
import com.draravia.yhup.bean.OrderGoods;
import com.draravia.yhup.request.OrderRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.widget.Title;

/**
 * 订单评价Activity
 */
public class EvaluationActivity extends BaseActivity
{

    private Title title;
    /**
     * Set once in initUI from the extras. setData skips rendering when it is null, but the submit
     * handler reads it without a check.
     */
    private OrderGoods orderGoods;

    public SimpleDraweeView ivPic;
    private EditText etContent;
    private TextView tvTitle, tvPrice, tvSize, tvColor, tvNum;
    private RatingBar rbFace, rbComfort, rbService;
    private TextView tvEvaluation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);

        initUI();
        setData();

    }

    private void initUI()
    {
        Intent intent = getIntent();
        // getExtras() must be non-null, so the launching intent has to carry extras.
        orderGoods = ((OrderGoods) intent.getExtras().getSerializable(
                "orderGoods"));

        title = (Title) findViewById(R.id.title);
        title.setTitle(R.drawable.ic_back, R.string.evaluation_title, 0, false);
        title.setIvBackOnClickListener(new Title.OnIvBackListener()
        {
            @Override
            public void OnClick()
            {
                EvaluationActivity.this.finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        });

        etContent = (EditText) findViewById(R.id.et_content);
        tvTitle = (TextView) findViewById(R.id.tv_titles);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvSize = (TextView) findViewById(R.id.tv_size);
        tvColor = (TextView) findViewById(R.id.tv_color);
        tvNum = (TextView) findViewById(R.id.tv_num);
        ivPic = (SimpleDraweeView) findViewById(R.id.iv_pic);
        ViewGroup.LayoutParams params = ivPic.getLayoutParams();
        // Sizes the picture as a square a quarter of the app's screen width, for example 180 by
        // 180 on a 720-pixel width.
        params.height = App.getApplication().getWidth() / 4;
        params.width = App.getApplication().getWidth() / 4;

        rbFace = (RatingBar) findViewById(R.id.rb_face);
        // All three ratings start at full marks, so a submit with no changes sends 5 for each of
        // them.
        rbFace.setRating(5);
        rbComfort = (RatingBar) findViewById(R.id.rb_comfort);
        rbComfort.setRating(5);
        rbService = (RatingBar) findViewById(R.id.rb_service);
        rbService.setRating(5);
        tvEvaluation = (TextView) findViewById(R.id.tv_evaluation);
        tvEvaluation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Evaluation evaluation = new Evaluation();
                // Ratings are floats turned into text, so a rating of 4 is sent as "4.0".
                evaluation.setComfort(String.valueOf(rbComfort.getRating()));
                evaluation.setContent(etContent.getText().toString());
                evaluation.setFace(String.valueOf(rbFace.getRating()));
                evaluation.setOrderDetailId(orderGoods.getId());
                evaluation.setService(String.valueOf(rbService.getRating()));
                evaluation.setProductId(orderGoods.getProductID());
                OrderRequest orderRequest = new OrderRequest(activity,
                        activity, evaluation);
                // Sending the request and handling its reply are left to OrderRequest.
                orderRequest.evaluate();
            }
        });

    }

    private void setData()
    {
        if (orderGoods != null)
        {
            tvTitle.setText(orderGoods.getProductName());
            // The price string is parsed as a double and shown with two decimals after the
            // currency-sign escape, so "39.9" shows as 39.90. A non-numeric price throws
            // NumberFormatException.
            tvPrice.setText("\u00a5"
                    + String.format("%.2f", Double.valueOf(orderGoods.getProductPrice())));
            // Size, colour and quantity each append the raw value to a localized label.
            tvSize.setText(getResources()
                    .getString(R.string.shoppingcart_size)
                    + orderGoods.getSize());
            tvColor.setText(getResources().getString(
                    R.string.shoppingcart_color)
                    + orderGoods.getColor());
            tvNum.setText(getResources().getString(R.string.shoppingcart_num)
                    + orderGoods.getBuyNum());
            // The picture address is handed to the Fresco view as a Uri.
            ivPic.setImageURI(Uri.parse(orderGoods.getProductPic()));
        }
    }

}
