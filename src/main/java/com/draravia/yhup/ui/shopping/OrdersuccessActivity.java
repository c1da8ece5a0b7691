/*
 * Shows the result of a paid order passed in as a serialized OrderItem: its goods list, the amount
 * paid, the order number and the item count, plus two ways out. The check button opens the order's
 * info screen and closes this one. The back-to-home button finishes every tracked activity other
 * than MainActivity and sets MainActivity.isBacktoMain.
 */
package com.draravia.yhup.ui.shopping;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draravia.yhup.R;
import com.draravia.yhup.adapter.OrderGoodsAdapter;
import com.draravia.yhup.bean.OrderItem;
import com.draravia.yhup.ui.common.BaseActivity;
import com.draravia.yhup.ui.common.MainActivity;
import com.draravia.yhup.ui.my.OrderInfoActivity;
import com.draravia.yhup.utils.AnimUtils;
import com.draravia.yhup.utils.AppManager;
import com.draravia.yhup.widget.Title;

import java.util.Stack;

public class OrdersuccessActivity extends BaseActivity {
	private Title title;
	private OrderGoodsAdapter adapter;

	private ListView lvGoods;
	private TextView tvPrice;
	private TextView tvOrdernum;
	private TextView tvListnum;
	private TextView tvCheck;
	private TextView tvBack;

	private OrderItem orderItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersuccess);
		initUI();
	}

	private void initUI() {
		Resources res = getResources();

		// The starting intent must carry extras holding an "orderItem"; both are used here without
		// null checks.
		orderItem = (OrderItem) getIntent().getExtras().getSerializable(
				"orderItem");
		title = (Title) findViewById(R.id.title);
		title.setTitle(R.drawable.ic_back, R.string.pay_success, 0, false);
		title.setIvBackOnClickListener(new Title.OnIvBackListener() {

			@Override
			public void OnClick() {
				finish();
				AnimUtils.slideRight(OrdersuccessActivity.this);
			}
		});

		lvGoods = (ListView) findViewById(R.id.lv_goods);
		adapter = new OrderGoodsAdapter(orderItem.getList(), this);
		lvGoods.setAdapter(adapter);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		// getTotalPrice is parsed as a double, so it must be a numeric string. For example, "12.5"
		// is shown as "12.50" after %.2f, which formats in the default locale.
		double totalPrice = Double.valueOf(orderItem.getTotalPrice());
		tvPrice.setText(res.getString(R.string.pay_haspay)
				+ res.getString(R.string.shoppingcart_symbol)
				+ String.format("%.2f", totalPrice));
		tvOrdernum = (TextView) findViewById(R.id.tv_ordernum);
		tvOrdernum.setText(res.getString(R.string.pay_ordernum)
				+ orderItem.getOrderNO());
		tvListnum = (TextView) findViewById(R.id.tv_listnum);
		// Counts entries in the goods list, not their quantities: three entries read as pay_all +
		// 3 + pay_num.
		tvListnum.setText(res.getString(R.string.pay_all)
				+ orderItem.getList().size() + res.getString(R.string.pay_num));
		tvCheck = (TextView) findViewById(R.id.tv_check);
		tvCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrdersuccessActivity.this,
						OrderInfoActivity.class);
				// The status is set to "2" before the item is serialized into the bundle, so the
				// info screen receives the updated value.
				orderItem.setStatus("2");
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderItem", orderItem);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				AnimUtils.slideLeft(OrdersuccessActivity.this);
			}
		});

		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Close every open activity except the main screen
				Stack<Activity> stack = AppManager.getActivityStack();
				// Matching uses toString, which for an activity without its own override begins
				// with its class name. This screen is finished too, since its name does not
				// contain the text.
				if (stack != null) {
					for (int i = 0; i < stack.size(); i++) {
						Activity activity = stack.get(i);
						if (activity.toString().indexOf("MainActivity") == -1) {
							activity.finish();
						}
					}
				}
				AnimUtils.slideRight(OrdersuccessActivity.this);
				MainActivity.isBacktoMain = true;
			}
		});

	}
}
