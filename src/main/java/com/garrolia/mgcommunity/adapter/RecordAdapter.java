/*
 * Builds the rows of an exchange-record list, each showing a record's name, friendly use time,
 * coloured price and code. getView inflates item_find_exchange_record once per new row and caches
 * its children in a ViewHolder. On each bind the copy-code and message controls get the current
 * position as their tag and a fresh listener, and their clicks go to RecordOnItemClick if one is
 * set.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.longzhiye.lib.util.DateUtil;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.RecordModel;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports no rows.
	 */
	private ArrayList<RecordModel> recordModels;
	private Context context;

	public RecordAdapter(Context context,ArrayList<RecordModel> recordModels) {
		this.context = context;
		this.recordModels = recordModels;
	}

	public class ViewHolder {
		private TextView recordTitle;//记录名字
		private TextView recordTime;
		private TextView recordMoney;
		private TextView recordCode;
		private TextView copyRecordCode;
		private TextView record_msg;
	}

	@Override
	public int getCount() {
		return recordModels == null?0:recordModels.size();
	}

	@Override
	public Object getItem(int position) {
		return recordModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_find_exchange_record, null);
			vHolder = new ViewHolder();

			vHolder.recordTitle = convertView.findViewById(R.id.record_title);
			vHolder.recordTime = convertView.findViewById(R.id.record_time);
			vHolder.recordMoney = convertView.findViewById(R.id.record_money);
			vHolder.recordCode = convertView.findViewById(R.id.record_code);
			vHolder.copyRecordCode = convertView.findViewById(R.id.copy_record_code);
			vHolder.record_msg = convertView.findViewById(R.id.record_msg);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		RecordModel item = recordModels.get(position);
		vHolder.recordTitle.setText(item.name);

		String time = DateUtil.getStrTime(item.used_time);
		// used_time goes through getStrTime and then friendlyTime before the label is added.
		vHolder.recordTime.setText("兑换时间: "+DateUtil.friendlyTime(time));

		// The price sits inside a font tag, and Html.fromHtml renders it in colour after the plain
		// label.
		vHolder.recordMoney.setText(Html.fromHtml("消耗她币：<font color=\"#ff3367\"> "+item.money_price+" </font>"));

		vHolder.recordCode.setText("兑换码: "+item.bonus_sn);

		// The tag and listener are reset on every bind, so a recycled row reports its current
		// position.
		vHolder.copyRecordCode.setTag(position);
		vHolder.copyRecordCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before setRecordOnItemClick is called does nothing.
				if (recordOnItemClick != null) {
					recordOnItemClick.copyCode(v, (int) v.getTag());
				}

			}
		});

		vHolder.record_msg.setTag(position);
		vHolder.record_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recordOnItemClick != null) {
					recordOnItemClick.lockMsg(v, (int) v.getTag());
				}
			}
		});
		return convertView;
	}

	public RecordOnItemClick recordOnItemClick;


	public void setRecordOnItemClick(RecordOnItemClick recordOnItemClick) {
		this.recordOnItemClick = recordOnItemClick;
	}


	/**
	 * Both callbacks receive the clicked view and the row position read from its tag, which
	 * indexes recordModels.
	 */
	public interface RecordOnItemClick {
		public void copyCode(View view, int position);
		public void lockMsg(View view, int position);
	}
}
