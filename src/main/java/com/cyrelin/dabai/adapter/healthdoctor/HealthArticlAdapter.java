/*
 * Binds each Article to a row from adapter_health_article, filling title, summary and time
 * TextViews through a ViewHolder kept in the row's tag. The list starts empty, so the adapter
 * reports zero rows until setArticles gives it one.
 */
package com.cyrelin.dabai.adapter.healthdoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the health article list: title, summary and day. setArticles keeps the caller's list (null
 * shows none) and leaves notifyDataSetChanged to the caller.
 */
public class HealthArticlAdapter extends BaseAdapter {

	private Context mContext;
	private List<Article> mArticles = new ArrayList<Article>();

	public HealthArticlAdapter(Context context) {
		mContext = context;
	}

	public void setArticles(List<Article> articles) {
		// Because the caller's list object itself is kept, changes the caller makes to it later
		// show on the next notifyDataSetChanged, and changing it without that call can leave the
		// list view with a stale count.
		mArticles = articles != null ? articles : new ArrayList<Article>();
	}

	@Override
	public int getCount() {
		return mArticles.size();
	}

	@Override
	public Article getItem(int position) {
		return mArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_health_article, null);
			holder = new ViewHolder();
			holder.mTvArticleTitle = (TextView) convertView.findViewById(R.id.mTvArticleTitle);
			holder.mTvArticleSummary = (TextView) convertView.findViewById(R.id.mTvArticleSummary);
			holder.mTvArticleTime = (TextView) convertView.findViewById(R.id.mTvArticleTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Article article = mArticles.get(position);
		holder.mTvArticleTitle.setText(article.getTitle());
		holder.mTvArticleSummary.setText(article.getSummary());
		// The creation time is shown as the model's raw string, with no formatting here.
		holder.mTvArticleTime.setText(article.getCreateTime());
		return convertView;
	}

	class ViewHolder {
		TextView mTvArticleTitle, mTvArticleSummary, mTvArticleTime;
	}
}
