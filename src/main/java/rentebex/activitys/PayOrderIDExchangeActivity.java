/*
 * Lists the orders that PayOrderIDHandler holds as waiting, with a product name where the pay
 * codes know the product. Tapping an order asks api/order/<id>. Only a body that parses with paid
 * true calls KengSDKEvents._onReissue and drops the row; anything else keeps the row and shows a
 * retry toast. The oids list and the adapter rows share positions, so both are removed together.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDKEvents;
import rentebex.data.ProductData;
import rentebex.handler.PayApiHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 订单补发界面：列出未发放道具的订单，玩家点击订单时向后台查询（api/order/订单号），
 * 后台确认已支付（{"paid":true}）则补发道具给游戏，否则订单继续等待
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
		ArrayList<String> oids = new ArrayList<>();
		// Maps each order id to a product id, which is read with optInt.
		JSONObject orders = PayOrderIDHandler.getWaiting();
		for (Iterator<String> it = orders.keys(); it.hasNext();) {
			String oid = it.next();
			oids.add(oid);
			ProductData product = PayHandler.getInstance().payCodes.getProductData(orders.optInt(oid));
			// An unknown product shows the order id alone.
			items.add("订单号：" + oid + (product == null ? "" : "，" + product.getName()));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
		ListView list = findViewById(R.id.kengsdk_order_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			// Both are read at tap time, so positions still match after earlier rows were removed.
			String oid = oids.get(position);
			String item = adapter.getItem(position);
			PayApiHandler.request("api/order/" + oid, null, body -> {
				boolean paid = false;
				try {
					// A null body (a failed request) or a body without paid counts as unpaid; bad
					// JSON is logged and also counts as unpaid.
					paid = body != null && new JSONObject(body).optBoolean("paid");
				} catch (JSONException e) {
					ZLog.warring("订单查询结果格式错误：" + body);
				}
				if (paid) {
					KengSDKEvents._onReissue(oid, orders.optInt(oid));
					// remove(Object) drops the entry by value, keeping oids in step with the
					// adapter's rows.
					oids.remove(oid);
					adapter.remove(item);
					Toast.makeText(this, "道具已补发", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "订单" + oid + "未支付或暂时无法查询，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		});
		findViewById(R.id.kengsdk_order_close).setOnClickListener(v -> finish());
	}
}
