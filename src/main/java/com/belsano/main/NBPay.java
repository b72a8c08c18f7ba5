/*
 * Builds a full-screen payment dialog and routes the chosen pay method to its handler. start reads
 * the "pay" array from the server order JSON and keeps entries whose method is in the supported
 * set. It lists them with one selected row and wires the close and submit buttons. "alipay" and
 * "weixin" go to NBPayAli or NBPayWx, whose outcome returns through an inner NBResult that swaps
 * in a success or failure page. The dialog, the method list and the adapter's checked index are
 * shared by all these callbacks, and any dismissal clears the paying flag on NB.getInstance().
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名：NBPay<br>
 * 功能：NB支付主页
 */
@SuppressLint("InflateParams")
class NBPay {

	private final String TAG = "NBPay";
	/**
	 * Static, so each new NBPay replaces the activity seen by every instance; all inflating and
	 * resource lookups in this class go through it.
	 */
	private static Activity sContext;
	private Dialog mPayDialog;
	/**
	 * Only config entries whose "method" is in this set become list rows, and each needs a
	 * drawable named "nb_pay_icon_" plus the method.
	 */
	private Set<String> mSupportAllPayMethodNames = new HashSet<String>(Arrays.asList(
			"pf", "alipay", "weixin"));
	/**
	 * One map per listed method, with keys method, name, intro, img (drawable id) and checked; the
	 * code below keeps at most one entry checked.
	 */
	private List<Map<String, Object>> mPayMethods = new ArrayList<Map<String, Object>>();
	private NBPayInfo mPayInfo;
	/**
	 * Server order data; the fields read are pay, sdk_order_id, sdk_order_amount and pf_goods_id.
	 */
	private JSONObject mSdkPayInfo;
	private NBResult mBelsanoResult;

	protected NBPay(final Activity context, NBPayInfo payInfo, JSONObject sdkPayInfo, NBResult belsanoResult) {
		sContext = context;
		mPayInfo = payInfo;
		mSdkPayInfo = sdkPayInfo;
		mBelsanoResult = belsanoResult;
	}

	/**
	 * 方法名：start()<br>
	 * 功能：NB支付主页开始
	 */
	protected void start() {
		NBUtils.log(TAG, "NBPay开始");

		// Precondition: "pay" must be present as an array, since optJSONArray yields null
		// otherwise and length() is called on it directly.
		JSONArray payConfigs = mSdkPayInfo.optJSONArray("pay");
		// Cleared because the failure page's switch button calls start again, and the list must be
		// rebuilt rather than appended to.
		mPayMethods.clear();
		for (int i = 0; i < payConfigs.length(); ++i) {
			JSONObject payConfig;
			try {
				// A non-object element yields null, so optString throws; the catch below skips
				// that entry and logs its index.
				payConfig = payConfigs.optJSONObject(i);
				String method = payConfig.optString("method");
				if (mSupportAllPayMethodNames.contains(method)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("method", method);
					map.put("name", payConfig.optString("name"));
					map.put("intro", payConfig.optString("intro"));
					map.put("img", GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_pay_icon_" + method));
					// Unsupported entries never grow the list, so pay = [unknown, weixin, alipay]
					// gives weixin checked and alipay unchecked.
					map.put("checked", mPayMethods.size() == 0); // 默认选中第一个支付项
					mPayMethods.add(map);
				}
			} catch (Exception e) {
				NBUtils.log(TAG, "支付配置错误，忽略此支付项:" + i);
				e.printStackTrace();
			}

		}
		LayoutInflater inflater = LayoutInflater.from(sContext);
		final View v = inflater.inflate(GetResourceIDUtils.getResourceId(sContext, "layout", "nbpay"), null);

		TextView tv_kf = (TextView)v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "tv_kf"));

		NB.getInstance().processingKFText(tv_kf);

		// 商品标题
		TextView goodsNameTextView = (TextView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_goods_name"));
		goodsNameTextView.setText(mPayInfo.getGoodsName());
		// 付款金额
		TextView amountTextView = (TextView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_amount"));
		// The amount is an integer in hundredths and is shown with two decimals: 650 becomes
		// "6.50元", and a missing key gives "0.00元".
		amountTextView.setText(String.format("%.2f元", mSdkPayInfo.optInt("sdk_order_amount") / 100.0));

		// 支付方式List
		ListView methodListView = (ListView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "pay_method"));
		final PayAdapter adapter = new PayAdapter(sContext);
		methodListView.setAdapter(adapter);
		// 设置ListView的高度
		int totalHeight = 0;
		// Builds and measures every row so the list is tall enough to show all methods at once.
		// Because getView runs for each row, this loop also records the checked position in the
		// adapter.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, methodListView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = methodListView.getLayoutParams();
		// Adds one divider between each pair of rows: three 60px rows with a 1px divider give 180
		// + 2 = 182.
		params.height = totalHeight + (methodListView.getDividerHeight() * (adapter.getCount() - 1));
		methodListView.setLayoutParams(params);
		// getCurrChecked is right here only because the measuring loop above already ran getView
		// on the checked row.
		methodListView.setItemChecked(adapter.getCurrChecked(), true);
		methodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 取消所有的选中项
				for (int i = 0; i < mPayMethods.size(); i++) {
					// Clearing every flag before setting the tapped one keeps a single row
					// checked. notifyDataSetChanged then reruns getView, which refreshes the radio
					// buttons and currChecked.
					mPayMethods.get(i).put("checked", false);
				}
				// 选中当前选择项
				mPayMethods.get(position).put("checked", true);
				adapter.notifyDataSetChanged();
			}
		});

		// 关闭
		v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_close")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Dismissing runs the dismiss listener, which clears the paying flag, and then 306
				// is sent with the order id, amount and goods id.
				mPayDialog.dismiss();
				Map<String, String> payData = new HashMap<String, String>();
				payData.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
				payData.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
				payData.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
				mBelsanoResult.onResult(306, payData); // 退出支付
			}

		});

		// 支付操作结束回调
		final NBResult nbpayResult = new NBResult() {

			@Override
			public void onResult(int nbResultCode, Map<String, String> data) {
				// Handles the result from NBPayAli or NBPayWx: 304 shows the success page and 306
				// leaves the method list as it is. 305 and any other code show the failure page.
				switch (nbResultCode) {
				// 支付成功
				case 304:
					showNBPaySuccess(data);
					break;
				// 支付失败
				case 305:
					showNBPayFailed(data);
					break;
				// 支付取消
				case 306:
					break;

				default:
					showNBPayFailed(data);
					break;
				}
			}
		};

		// 提交支付
		v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_submit")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses the last checked index recorded by the adapter's getView, which the click
				// listener's notifyDataSetChanged keeps current.
				String method = (String) mPayMethods.get(adapter.getCurrChecked()).get("method");
				NBUtils.log(TAG, "NBPay:选择支付方式：" + method);
				if ("alipay".equals(method)) {
					NBPayAli nbpayAli = new NBPayAli(sContext);
					nbpayAli.start(mPayInfo, mSdkPayInfo, nbpayResult);
				} else if ("weixin".equals(method)) {
					NBPayWx nbpayWx = new NBPayWx(sContext);
					nbpayWx.start(mPayInfo, mSdkPayInfo, nbpayResult);
				} else {
					// "pf", or any other supported method besides the two above, closes this
					// dialog and reports 302 with the order data.
					mPayDialog.dismiss();
					Map<String, String> payData = new HashMap<String, String>();
					payData.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
					payData.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
					payData.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
					mBelsanoResult.onResult(302, payData);
				}
			}

		});

		// 显示
		if (mPayDialog == null) {
			// 获取屏宽高
			DisplayMetrics metric = new DisplayMetrics();
			// Screen metrics are read so the dialog window can be set to the full display width
			// and height.
			sContext.getWindowManager().getDefaultDisplay().getMetrics(metric);

			// Only the first start creates and shows the dialog. A later start, from the failure
			// page, swaps the content of the existing dialog instead.
			mPayDialog = new Dialog(sContext, GetResourceIDUtils.getResourceId(sContext, "style","FullScreen"));
			mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mPayDialog.setContentView(v);
			mPayDialog.getWindow().setLayout(metric.widthPixels, metric.heightPixels);

			// 支付窗口关闭时恢复支付状态
			mPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal path, whether from close, submit or a finish page,
					// so the paying flag is reset once the dialog goes away.
					NB.getInstance().setPaying(false);
				}

			});
			mPayDialog.show();
		} else {
			mPayDialog.setContentView(v);
		}
		// 向下滚动一下
		ScrollView scrollView = (ScrollView)v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_scrollview"));
		// Scrolls the new content 20 pixels down once it is in place.
		scrollView.smoothScrollTo(0, 20);
	}

	/**
	 * 方法名：showNBPaySuccess()<br>
	 * 功能：显示页：充值成功<br>
	 * 参数：Map<String, String> data
	 */
	private void showNBPaySuccess(Map<String, String> data) {
		// Replaces the dialog content with the finish layout in its success form, and reports 304
		// to the caller as soon as it is shown.
		View v = LayoutInflater.from(sContext).inflate(GetResourceIDUtils.getResourceId(sContext, "layout", "nbpay_finish"), null);

		// 关闭
		v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_close")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both this close button and the return button below only dismiss, since 304 has
				// already been reported below.
				mPayDialog.dismiss();
			}
		});
		// 图标
		v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_icon"));
		// 标题
		TextView title = (TextView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_title"));
		title.setText("充值成功");
		title.setTextColor(0xff00ff00);
		// 说明
		TextView intro = (TextView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_intro"));
		intro.setText("如超过5分钟仍未到帐，请尝试重新登录游戏");
		// 按钮
		Button btn = (Button) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_btn"));
		btn.setText("返回游戏");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPayDialog.dismiss();
			}
		});
		// 更新视图
		mPayDialog.setContentView(v);

		Map<String, String> payData = new HashMap<String, String>();
		payData.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
		payData.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
		payData.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
		mBelsanoResult.onResult(304, payData); // 支付成功
	}

	/**
	 * 方法名：showNBPayFailed()<br>
	 * 功能：显示支付失败<br>
	 * 参数：Map<String, String> data
	 */
	private void showNBPayFailed(Map<String, String> data) {
		// Unlike the success page, the 305 report is sent only when the user closes this page, so
		// the switch button can restart without any report.
		View v = LayoutInflater.from(sContext).inflate(GetResourceIDUtils.getResourceId(sContext, "layout", "nbpay_finish"), null);

		// 关闭
		v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPayDialog.dismiss();
				Map<String, String> payData = new HashMap<String, String>();
				payData.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
				payData.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
				payData.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
				mBelsanoResult.onResult(305, payData); // 支付失败
			}
		});

		// 图标
		ImageView icon = (ImageView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_icon"));
		// The icon is set only on failure; the success page keeps the layout's own icon.
		icon.setImageResource(GetResourceIDUtils.getResourceId(sContext, "drawable", "nb_icon_no"));
		// 标题
		TextView title = (TextView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_title"));
		title.setText("充值失败");
		title.setTextColor(0xffff0000);
		// 说明
		TextView intro = (TextView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_intro"));
		intro.setText("如支付平台已扣费，请勿重复发起支付");
		// 附加信息
		TextView extra = (TextView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_extra"));
		extra.setText("仍有问题，请联系客服");
		// 按钮
		Button btn = (Button) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_finish_btn"));
		btn.setText("切换支付方式");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the method list from mSdkPayInfo and puts it back into the same dialog,
				// so the user can choose another method.
				NBPay.this.start();
			}
		});
		// 更新视图
		mPayDialog.setContentView(v);
	}

	/**
	 * 类名：PayAdapter<br>
	 * 功能：支付方式适配器
	 */
	private class PayAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * The position of the last row drawn with checked true. It starts at 0 and changes only
		 * inside getView.
		 */
		private int currChecked;

		/**
		 * 方法名：PayAdapter()<br>
		 * 功能：支付方式适配器<br>
		 * 参数：Context context
		 */
		public PayAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPayMethods.size();
		}

		@Override
		public Object getItem(int position) {
			return mPayMethods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their views kept in a ViewHolder tag, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(GetResourceIDUtils.getResourceId(sContext, "layout", "nbpay_method"), null);
				holder.img = (ImageView) convertView.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "pay_method_img"));
				holder.name = (TextView) convertView.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "pay_method_name"));
				holder.intro = (TextView) convertView.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "pay_method_intro"));
				holder.radioBtn = (RadioButton) convertView.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "pay_method_radio"));
				holder.name.setTextColor(Color.parseColor("#000000"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every map gets "checked" in start, so unboxing here has a value to read.
			Boolean isChecked = (Boolean)mPayMethods.get(position).get("checked");
			if (isChecked) {
				currChecked = position;
			}
			holder.img.setImageResource((Integer)mPayMethods.get(position).get("img"));
			holder.name.setText((String)mPayMethods.get(position).get("name"));
			holder.intro.setText((String)mPayMethods.get(position).get("intro"));
			holder.radioBtn.setChecked(isChecked);
			return convertView;
		}

		public int getCurrChecked() {
			return currChecked;
		}
	}

	/**
	 * Holds the four views of one method row, stored as its tag.
	 */
	private final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView intro;
		public RadioButton radioBtn;
	}
}
