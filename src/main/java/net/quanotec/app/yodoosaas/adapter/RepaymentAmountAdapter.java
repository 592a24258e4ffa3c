/*
 * Lists advance amounts per currency, showing the currency code, the amount formatted with
 * AMOUNT_FORMAT, and the currency's logo. The logo arrives asynchronously: each bind asks
 * CurrencyController2 for the currency and, on success, Universal Image Loader draws its logo into
 * the row's icon.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.controller.CurrencyController2;
import net.quanotec.app.yodoosaas.entity.AdvanceInfo;
import net.quanotec.app.yodoosaas.entity.Currency;

public class RepaymentAmountAdapter extends ArrayAdapter<AdvanceInfo> {

	/**
	 * One option set is shared by all rows: RGB_565 bitmaps plus memory and disk caching, so a
	 * logo shown before can come from cache.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.build();

	public RepaymentAmountAdapter(Context context) {

		super(context, 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RepaymentViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_repayment_amount, null);
			holder = new RepaymentViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.cny = (TextView) convertView.findViewById(R.id.tv_cny);
			convertView.setTag(holder);
		} else
			holder = (RepaymentViewHolder) convertView.getTag();

		// The amount view stays hidden on every row, and the formatted amount goes into cny
		// instead.
		holder.amount.setVisibility(View.GONE);
		AdvanceInfo info = getItem(position);

		CurrencyController2 controller = CurrencyController2.getInstance(getContext());
		// The callback writes into the holder captured here. Errors are ignored, so a failed
		// lookup leaves the icon as it was.
		controller.getCurrency(info.getCurrency(), new HttpRequest.ResultCallback<Currency>() {
			@Override
			public void onSuccess2(Currency currency) {

				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(
						currency.getLogo(), holder.icon, displayOptions);
			}

			@Override
			public void onError2(int errorCode, String errorAlert) {

			}
		});

		holder.name.setText(info.getCurrency());
		holder.cny.setText(DateFormats.AMOUNT_FORMAT.format(info.getAmount()));

		return convertView;
	}

	static class RepaymentViewHolder {

		ImageView icon;
		TextView name, amount, cny;
	}

}
