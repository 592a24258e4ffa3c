/*
 * Binds invoice messages to rows showing a category icon, date, number, tax amount, total, an
 * optional validity note and a source marker, and lets the user pick at most one invoice. The
 * choice lives in selectedId and selectedInvoice. A tap on a row's check box sets or clears both
 * and redraws the list so every other row unchecks. setCheckable decides whether the boxes are
 * shown at all.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;

public class InvoiceAdapter extends ArrayAdapter<InvoiceMsg> {

	/**
	 * Id of the chosen invoice, where 0 means nothing is chosen.
	 */
	private int selectedId;
	private boolean checkable;
	private InvoiceMsg selectedInvoice;
	private Context context;


	public InvoiceAdapter(Context context) {
		super(context, 1);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final InvoiceViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_invoice_item_adapter, null);
			holder = new InvoiceViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.outDate = (TextView) convertView.findViewById(R.id.tv_outdate);
			holder.invoiceNo = (TextView) convertView.findViewById(R.id.tv_invoice_no);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_invoice_amount);
			holder.countAmount = (TextView) convertView.findViewById(R.id.tv_invoice_count_amount);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.chooseBox = (CheckedTextView) convertView.findViewById(R.id.cbox_item_choose);
			holder.sourceIcon = (ImageView) convertView.findViewById(R.id.iv_invoice_item_adapter_source);
			convertView.setTag(holder);
		} else
			holder = (InvoiceViewHolder) convertView.getTag();

		holder.chooseBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
		// Here the line is hidden on the last row and shown on all others.
		holder.lineTop.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

		final InvoiceMsg invoice = getItem(position);
		String category = invoice.getInvoiceCategory();
		int type = 0;
		// With an empty category, type stays 0, which leaves the icon unchanged and later hides
		// the validity note. A non-numeric category makes Integer.valueOf throw
		// NumberFormatException.
		if(!TextUtils.isEmpty(category)) {
			type = Integer.valueOf(category);

			switch (type) {
			// Codes 10 and 40 share one icon, and 20 shares its icon with any unlisted code.
			case 10:
				holder.icon.setImageResource(R.drawable.z_invoice_only);
				break;
			case 20:
				holder.icon.setImageResource(R.drawable.z_invoice_comm);
				break;
			case 30:
				holder.icon.setImageResource(R.drawable.z_invoice_electror);
				break;
			case 40:
				holder.icon.setImageResource(R.drawable.z_invoice_only);
				break;
			case 60:
				holder.icon.setImageResource(R.drawable.z_invoice_slice);
				break;
			default:
				holder.icon.setImageResource(R.drawable.z_invoice_comm);
				break;
			}
		}

        String data = invoice.getInvoiceDate();
        long outdata = invoice.getValidityDay();

		//日期
		holder.date.setText(data);

		long countDay = outdata;  //相差的天数

		String invoiceNo = invoice.getInvoiceNo();	// 发票号码
		holder.invoiceNo.setText(invoiceNo);
		Double amount = invoice.getTaxAmount();

		// Concatenating a null Double gives the text "null", so this is a null test: a missing tax
		// amount shows "-".
		if("null".equals(""+amount)){
		    holder.amount.setText("-");

        }else{
            holder.amount.setText(String.valueOf(amount));
        }
		holder.countAmount.setText(String.valueOf(invoice.getInvoiceSummaryAmount()));
		// The validity note shows only when the application's retry count is exactly 1 and the
		// category is 10 or 40. Every other case hides it, so recycled rows do not keep it.
		if(YodooApplication.getInstance().getRetryCount() == 1){

			if (type == 10 || type == 40) {
				holder.outDate.setVisibility(View.VISIBLE);
				// A negative day count shows the error text. Otherwise the count fills the format,
				// so 5 days puts "5" into the template.
				if(countDay < 0){
					holder.outDate.setText(context.getString(R.string.lable_out_date_error));
				}else{
					String st = String.format(context.getString(R.string.lable_invoice_item_outdate),
							String.valueOf(countDay));
					holder.outDate.setText(st);
				}
			}else{
				holder.outDate.setVisibility(View.GONE);
			}
		}else{
			holder.outDate.setVisibility(View.GONE);
		}

		final int invoiceId = invoice.getId();
		holder.chooseBox.setChecked(selectedId == invoiceId);
		holder.chooseBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the chosen invoice clears the selection, and tapping any other replaces
				// it. notifyDataSetChanged rebinds all rows so the earlier choice loses its check
				// mark.
				boolean isChecked = selectedId != invoiceId;
				holder.chooseBox.setChecked(isChecked);
				setSelectedId(isChecked ? invoiceId : 0);
				setSelectedInvoice(isChecked ? invoice : null);
				notifyDataSetChanged();
			}
		});
		int sourceType = invoice.getSourceType();
		// Only sourceType 1 shows the source marker.
		if(sourceType == 1){
			holder.sourceIcon.setVisibility(View.VISIBLE);
		}else{
			holder.sourceIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public InvoiceMsg getSelectedInvoice() {
		return selectedInvoice;
	}

	public void setSelectedInvoice(InvoiceMsg selectedInvoice) {
		this.selectedInvoice = selectedInvoice;
	}

	private static class InvoiceViewHolder {
		private ImageView icon;
        private ImageView sourceIcon;
		private TextView date;
		private TextView invoiceNo;
		private TextView amount;
		private TextView outDate;
		private TextView countAmount;
		private CheckedTextView chooseBox;
		private View lineTop;
	}

}
