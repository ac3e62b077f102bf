package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import rentebex.baseframe.kengsdk.R;
import rentebex.data.ProductData;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.utils.Utils;

/**
 * 订单补发界面：列出未发放道具的订单，玩家可凭订单号找客服补发
 */
public class PayOrderIDExchangeActivity extends Activity {

	public static void show() {
		Context context = Utils.getContext();
		context.startActivity(new Intent(context, PayOrderIDExchangeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("未发放道具的订单");
		setContentView(R.layout.kengsdk_pay_order);
		ArrayList<String> items = new ArrayList<>();
		JSONObject orders = PayOrderIDHandler.getWaiting();
		for (Iterator<String> it = orders.keys(); it.hasNext();) {
			String oid = it.next();
			ProductData product = PayHandler.getInstance().payCodes.getProductData(orders.optInt(oid));
			items.add("订单号：" + oid + (product == null ? "" : "，" + product.getName()));
		}
		((ListView) findViewById(R.id.kengsdk_order_list))
				.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
		findViewById(R.id.kengsdk_order_close).setOnClickListener(v -> finish());
	}
}
