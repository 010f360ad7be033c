/*
 * Shows health notes as list rows, holding them in an in-memory list that addDatas appends to and
 * clearDatas empties, and each of those calls tells the list view to redraw. getView reuses row
 * views through a holder stored in the view tag, fills in each note's creation time and content,
 * and parses the note's attachment JSON to show the first attachment's name with an icon picked by
 * its type. A note with no attachment text gets its attachment line blanked, so a reused row does
 * not keep the previous note's attachment.
 */
package com.cyrelin.dabai.ui.healthdocument;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.Attach;
import com.cyrelin.dabai.model.HealthNote;
import com.cyrelin.dabai.util.JsonUtil;
import com.cyrelin.dabai.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthDocumentAdapter extends BaseAdapter {
	
	/**
	 * The adapter's own list: positions index straight into it, and it starts empty, so getCount
	 * is 0 until addDatas is called.
	 */
	private List<HealthNote> notes = new ArrayList<HealthNote>();
	
	private Context mContext;

	private BitmapUtils mBitmapUtils;

	public HealthDocumentAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public HealthNote getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same note gets a different id after the list is
		// cleared and refilled in another order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HealthNote doc = notes.get(position);

		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and searched for its views; a reused row brings back the
		// ViewHolder set as its tag below, so findViewById runs once per row view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_health_document, null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_document_name);
			viewHolder.tvEdit = (TextView) convertView
					.findViewById(R.id.tv_edit);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_document_time);
			viewHolder.tvText= (TextView)convertView.findViewById(R.id.tv_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tvTime.setText(doc.getCreateTime());
		
		// The attachment is parsed as a JSON array of Attach, and only its first element is shown.
		String attachJson=doc.getAttachment();
		if(!StringUtil.isNullOrEmpty(attachJson)){
			List<Attach> lists=JsonUtil.parseArray(attachJson, Attach.class);
			// If the parse yields null or an empty list, type stays empty and none of the icon
			// branches below runs.
			String type = "";
			if(lists!=null&&lists.size()!=0){
				viewHolder.tvText.setText(lists.get(0).getAttachName());
				type=lists.get(0).getAttachType();
			}
			// "img", "video" and "file" each get their own icon beside the text; "text" removes
			// the icon; any other type leaves the icon as it is.
			if("img".equals(type)){
				setRightIcon(viewHolder.tvText, R.drawable.img);
			}else if("video".equals(type)){
				setRightIcon(viewHolder.tvText, R.drawable.vedio);
			}else if("file".equals(type)){
				setRightIcon(viewHolder.tvText, R.drawable.file);
			}else if("text".equals(type)){
				viewHolder.tvText.setCompoundDrawables(null, null, null, null);
			}
		}else{
			// Both the text and the icon are cleared, because a reused row may still show the
			// previous note's attachment.
			viewHolder.tvText.setText("");
			viewHolder.tvText.setCompoundDrawables(null, null, null, null);
		}

		viewHolder.tvName.setText(doc.getContent());
		return convertView;
	}
	/**
	 * 设置左边图标
	 */
	private void setRightIcon(TextView tv,int id){
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without them the icon would have zero size.
		Drawable drawable= mContext.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The drawable goes in the first slot, the left one, and the other three slots are
		// cleared.
		tv.setCompoundDrawables(drawable, null, null, null);
	}
	
	public void addDatas(List<HealthNote> rows) {
		// New notes are appended after the existing ones and duplicates are kept, so paged loading
		// can call this repeatedly.
		notes.addAll(rows);
		notifyDataSetChanged();
	}
	
	public void clearDatas() {
		notes.clear();
		notifyDataSetChanged();
	}

	/**
	 * Caches the four TextViews of one inflated row so they are looked up only once.
	 */
	class ViewHolder {
		TextView tvName, tvEdit, tvTime,tvText;
	}
}
