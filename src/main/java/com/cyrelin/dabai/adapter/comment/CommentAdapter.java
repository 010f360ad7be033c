/*
 * Feeds a list view with comment rows. The adapter owns its list: addDatas appends rows and
 * clearDatas empties the list, and both call notifyDataSetChanged so the list redraws. For each
 * row, getView inflates item_comment only when no recycled view is given, keeps its five child
 * views in a ViewHolder stored as the view's tag, and on reuse reads them back from the tag. It
 * then fills them from the Comment at that position.
 */
package com.cyrelin.dabai.adapter.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.Comment;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Private and never handed out whole, so it changes only through addDatas and clearDatas.
     */
    private List<Comment> list = new ArrayList<Comment>();
    private Context mContext;

    public CommentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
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
        // The position doubles as the row id, so ids move when the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Comment comment = list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the list view attaches the row itself.
            convertView = mInflater.inflate(R.layout.item_comment, null, false);
            viewHolder = new ViewHolder();

            viewHolder.mItFgHeaderIv = (ImageView) convertView.findViewById(R.id.mItFgHeaderIv);
            viewHolder.mIvTrueName = (TextView) convertView.findViewById(R.id.mIvTrueName);
            viewHolder.mTvfwtd = (TextView) convertView.findViewById(R.id.mTvfwtd);
            viewHolder.mTvText = (TextView) convertView.findViewById(R.id.mTvText);
            viewHolder.mTvCreatetime = (TextView) convertView.findViewById(R.id.mTvCreatetime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar goes through the shared ImageLoader singleton with the optionsSomeRound
        // display options.
        ImageLoader.getInstance().displayImage(comment.getDoctorAvatar(), viewHolder.mItFgHeaderIv, ImageLoaderOptions.optionsSomeRound);
        viewHolder.mIvTrueName.setText(comment.getTrueName());
        // Folds the three ratings into one line; for ratings 5, 4 and 3 it shows
        // 服务态度：5；专业水平：4；处方效果：3.
        viewHolder.mTvfwtd.setText("服务态度：" + comment.getRaty1() + "；专业水平：" + comment.getRaty2() + "；处方效果：" + comment.getRaty3());
        viewHolder.mTvText.setText(comment.getText());
        viewHolder.mTvCreatetime.setText(comment.getCreatetime());
        return convertView;
    }

    private class ViewHolder {
        ImageView mItFgHeaderIv;
        TextView mIvTrueName;
        TextView mTvfwtd;
        TextView mTvText;
        TextView mTvCreatetime;
    }

    /**
     * Appends instead of replacing, so repeated calls accumulate rows. Call clearDatas first to
     * start over.
     */
    public void addDatas(List<Comment> rows) {
        list.addAll(rows);
        notifyDataSetChanged();
    }

    public void clearDatas() {
        list.clear();
        notifyDataSetChanged();
    }
}
