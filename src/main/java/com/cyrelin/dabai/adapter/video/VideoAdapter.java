/*
 * Shows a list of Video entries, one row each with a thumbnail, name, 1-based order, duration and
 * last play time. Callers change the internal list only through addDatas, which appends, and
 * clearDatas, which empties it; each calls notifyDataSetChanged so the list redraws. getView
 * reuses rows through a ViewHolder tag and passes the thumbnail URL to the shared ImageLoader that
 * App configures.
 */
package com.cyrelin.dabai.adapter.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.Video;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Backing list; it starts empty and is never replaced, only appended to or cleared.
	 */
	private List<Video> videoList= new ArrayList<Video>( );
	public VideoAdapter(Context mContext){
		mLayoutInflater= LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return videoList.size( );
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when rows are cleared and re-added.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// First use inflates the row and caches its views in the tag; later calls reuse them.
		if(convertView==null ) {
			convertView= mLayoutInflater.inflate(R.layout.item_video,null , false);
			viewHolder= new ViewHolder( );
			viewHolder.mIvItemImageView=(ImageView) convertView.findViewById(R.id.mIvItemImageView);
			viewHolder.mTvItemName=(TextView) convertView.findViewById(R.id.mTvItemName);
			viewHolder.mTvItemSunxu=(TextView) convertView.findViewById(R.id.mTvItemSunxu);
			viewHolder.mTvItemTime=(TextView) convertView.findViewById(R.id.mTvItemTime);
			viewHolder.mTvLastPlayTime=(TextView) convertView.findViewById(R.id.mTvLastPlayTime);
			
			convertView.setTag(viewHolder);
		}else {
		    viewHolder=(ViewHolder) convertView.getTag( );
		}
		// The image loads in the background into the reused ImageView, using
		// ImageLoaderOptions.optionsSomeRound.
		ImageLoader.getInstance().displayImage(
				videoList.get(position).getVideo_image_url(), 
				viewHolder.mIvItemImageView,ImageLoaderOptions.optionsSomeRound);
		viewHolder.mTvItemName.setText("名称："+videoList.get(position).getVideo_name());
		// Order is the position plus one, so the first row reads 顺序：1.
		viewHolder.mTvItemSunxu.setText("顺序："+(position+1));
		String time=videoList.get(position).getVideo_time();
		// video_time must be a decimal long string; a null or non-numeric value makes
		// Long.parseLong throw NumberFormatException and the row is not built.
		time=StringUtil.get_ms_String(Long.parseLong(time));
		viewHolder.mTvItemTime.setText("时长："+time);
		viewHolder.mTvLastPlayTime.setText("最后播放："+videoList.get(position).getLastPlayTime());
		return convertView;
	}
	
	/**
	 * Appends after the existing items; a null list makes addAll throw.
	 */
	public void addDatas(List<Video> rows) {
		videoList.addAll(rows);
		notifyDataSetChanged();
	}
	
	public void clearDatas(){
		videoList.clear();
		notifyDataSetChanged();
	}

	class ViewHolder{
		//视频预览图片
		ImageView mIvItemImageView;
		//视频名称
		TextView mTvItemName;
		//视频顺序
		TextView mTvItemSunxu;
		//视频时长
		TextView mTvItemTime;
		//最后播放时间
		TextView mTvLastPlayTime;
	}
}
