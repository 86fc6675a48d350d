package com.lanvilio.umspay.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.umspay.util.Utils;

/**
 * 交易查询列表中的一条订单
 */
public class OrderItemView extends RelativeLayout {

	private TextView tv_merchant, tv_amount, tv_time, tv_orderid, tv_remark, tv_status;

	public OrderItemView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(Utils.getResourceId(Utils.rPackageName, "layout", "umspay_order_item"), null);
		tv_merchant = (TextView) view.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_order_merchant"));
		tv_amount = (TextView) view.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_order_amount"));
		tv_time = (TextView) view.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_order_time"));
		tv_orderid = (TextView) view.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_order_id"));
		tv_remark = (TextView) view.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_order_remark"));
		tv_status = (TextView) view.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "tv_order_status"));
		RelativeLayout lay = (RelativeLayout) view.findViewById(Utils.getResourceId(Utils.rPackageName, "id", "re_order"));
		this.addView(lay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOrderData(String merchantName, String amount, String orderTime, String orderId, String remark,
			String status, int index) {
		tv_merchant.setText(merchantName);
		tv_amount.setText(AppConfig.formatAmount(amount) + "元");
		tv_time.setText(Utils.formatDateTime(orderTime));
		tv_orderid.setText("订单号: " + orderId);
		tv_remark.setText(remark);
		tv_status.setText("1".equals(status) ? "支付成功" : "未支付");
	}
}
