/*
 * Adapts a list of account names to rows, each with a name, a selected mark and a delete icon. The
 * list is held by reference: setList swaps it and redraws, while changes made elsewhere to the
 * same list need notifyDataSetChanged. A tap on the delete icon passes its position to the
 * DeleteListener; the adapter removes nothing itself.
 */
package com.lannoria.sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 登录界面下拉列表中的已登录账号
 */
public class AccountListAdapter extends BaseAdapter {

	public interface DeleteListener {
		void onDelete(int position);
	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tvAccount;
		ImageView ivDelete;
		ImageView ivSelected;
	}

	private List<String> list;
	private DeleteListener listener;
	/**
	 * The row drawn with the mark; it starts at 0, so the first row is marked until changed, and
	 * setSelected does not redraw.
	 */
	private int selected;

	public AccountListAdapter(List<String> list) {
		this.list = list;
	}

	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setListener(DeleteListener listener) {
		this.listener = listener;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvAccount.setText(list.get(position));
		holder.ivSelected.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		// The listener is set again on each bind because a recycled row may show another position;
		// it reports the position at bind time.
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});
		return convertView;
	}
}
