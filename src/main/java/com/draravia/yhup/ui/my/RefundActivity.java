/*
 * Lets the user apply for a return on the order passed as the "orderItem" extra. It shows the
 * order total with the currency symbol and a trailing text, then sends the typed reason through
 * OrderRequest with operation 1.
 */
package com.draravia.yhup.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draravia.yhup.R;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.request.OrderRequest;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.utils.ToastHelper;
import com.draravia.yhup.widget.Title;

/**
 * 订单详情---申请退货
 * 
 */
public class RefundActivity extends BaseActivity {
	private Title title;
	private TextView tvMoney;
	private EditText etContent;
	private TextView tvRefund;

	private OrderItem orderItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_refund);
		initUI();
	}

	private void initUI() {
		
		Intent intent = this.getIntent();
		// The caller must supply extras holding the OrderItem under "orderItem"; getExtras()
		// returns null otherwise.
		orderItem = (OrderItem) intent.getExtras().getSerializable("orderItem");
		
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.myorder_refund, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {
			@Override
			public void OnClick() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		tvMoney = (TextView) this.findViewById(R.id.tv_money);
		// The total must be numeric text; for example, "8" is shown as the symbol, then "8.00",
		// then the trailing string.
		double total = Double.valueOf(orderItem.getTotalPrice());
		tvMoney.setText(new StringBuilder(getResources().getString(R.string.shoppingcart_symbol)).append(
				String.format("%.2f", total)).append(getResources().getString(R.string.myorder_expresss))
				+ "");
		etContent = (EditText) findViewById(R.id.et_content);
		tvRefund = (TextView) findViewById(R.id.tv_refund);
		tvRefund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only an empty field shows the prompt toast; text that is only spaces has a
				// length above 0 and is sent as the reason.
				if (etContent.getText().toString().length()>0) {
					OrderRequest refundRequest = new OrderRequest(activity, 1, etContent.getText().toString(), RefundActivity.this, orderItem);
					refundRequest.order();
				} else {
					ToastHelper.showToast(activity, "说点什么吧", Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
