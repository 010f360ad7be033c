package com.cyrelin.dabai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.model.Message;
import com.cyrelin.dabai.model.attachment;
import com.cyrelin.dabai.ui.message.DownAttachActivity;
import com.cyrelin.dabai.ui.healthdocument.PhotoActivity;
import com.cyrelin.dabai.util.FileUtils;
import com.cyrelin.dabai.util.ImageLoaderOptions;
import com.cyrelin.dabai.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount is 0 before any data arrives; setMessages swaps in the caller's
	 * list by reference and does not notify, so the caller must trigger the redraw.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private LayoutInflater inflater;
	/**
	 * Shared by every getView call and overwritten at its start, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	private Context mContext;
	// 文件是否是下载到本地的
	private boolean isFileFromLocal;

	public boolean isFileFromLocal() {
		return isFileFromLocal;
	}

	public void setFileFromLocal(boolean isFileFromLocal) {
		this.isFileFromLocal = isFileFromLocal;
	}

	/**
	 * The context is kept because the click handlers start activities from it after getView has
	 * returned.
	 */
	public MyMessageAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a message when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_msg_item, null);
			holder.mImgSenderPhoto = (ImageView) convertView
					.findViewById(R.id.mImgSenderPhoto);
			holder.mImgDoctorPhoto = (ImageView) convertView
					.findViewById(R.id.mImgDoctorPhoto);
			holder.mTvsendContent = (EditText) convertView
					.findViewById(R.id.mTvsendContent);
			holder.mTvReplayContent = (EditText) convertView
					.findViewById(R.id.mTvReplayContent);
			holder.mTvSendTime = (TextView) convertView
					.findViewById(R.id.mTvSendTime);
			holder.mTvReplayTime = (TextView) convertView
					.findViewById(R.id.mTvReplayTime);
			holder.mllSender = (LinearLayout) convertView
					.findViewById(R.id.mllSender);
			holder.mRlReceiver = (RelativeLayout) convertView
					.findViewById(R.id.mRlReceiver);
			holder.mIvReplayImg = (ImageView) convertView
					.findViewById(R.id.mIvReplayImg);
			holder.mIvSendImg = (ImageView) convertView
					.findViewById(R.id.mIvSendImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may carry the underline paint of a file row or the link mask of a URL
			// row. These are cleared before rebinding. setFlags(0) also drops anti-aliasing until
			// a branch sets it again.
			holder.mTvReplayContent.setAutoLinkMask(0);
			holder.mTvReplayContent.getPaint().setFlags(0);
			holder.mTvsendContent.getPaint().setFlags(0);
			holder.mTvsendContent.setAutoLinkMask(0);
		}
		// Guards against a null list; with an empty list getCount is already 0, so this is not
		// reached.
		if (messages != null && messages.size() > 0) {
			Message mMsg = messages.get(position);
			// Turns the numeric id into a string so it can be compared with the message's string
			// userid; for example 42 becomes "42".
			final String userid = Constants.getUserBean().getUser_id() + "";
			String senderid = mMsg.getUserid();
			if (userid.equals(senderid)) {

				holder.mllSender.setVisibility(View.GONE);
				holder.mRlReceiver.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mMsg.getAvatar(),
						holder.mImgDoctorPhoto, ImageLoaderOptions.ROUND_OPTION);
				holder.mTvReplayTime.setText(mMsg.getCreatetime());
				final List<attachment> attachments = mMsg.getAttachments();

				// Only the first attachment is looked at, and its type must be non-null for equals
				// to be called.
				if (attachments != null && attachments.size() > 0
						&& attachments.get(0).getAttachType().equals("img")) {
					holder.mTvReplayContent.setVisibility(View.GONE);
					holder.mIvReplayImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							attachments.get(0).getAttachUrl(),
							holder.mIvReplayImg, ImageLoaderOptions.MSG_OPTION);
					// The listener captures this message's final attachment list, so a tap opens
					// the URL of the message bound at that time. Rebinding the row replaces the
					// listener.
					holder.mIvReplayImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							PhotoActivity.startActivity(mContext,
									attachments.get(0).getAttachUrl());
						}
					});
				} else if (attachments != null && attachments.size() > 0
						&& attachments.get(0).getAttachType().equals("file")) {
					holder.mTvReplayContent.setVisibility(View.VISIBLE);
					holder.mIvReplayImg.setVisibility(View.GONE);
					Logger.i("file",
							"attachments.get(0).getAttachName():"
									+ attachments.get(0).getAttachName());
					holder.mTvReplayContent.setText(attachments.get(0)
							.getAttachName());
					// setFlags replaces all paint flags with underline only, which is why
					// anti-aliasing is switched back on in the next step.
					holder.mTvReplayContent.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					holder.mTvReplayContent.getPaint().setAntiAlias(true);
					// The flag applies to the whole adapter, not to each row. When it is true,
					// attachUrl is treated as a local file path.
					if (isFileFromLocal) {
						holder.mTvReplayContent
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										FileUtils.openFile(new File(attachments
												.get(0).getAttachUrl()));
									}
								});
					} else {
						holder.mTvReplayContent
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The remote case hands both the attachment name and its
										// URL to the download screen rather than opening the URL
										// here.
										String url = attachments.get(0)
												.getAttachUrl();
										DownAttachActivity.startActivity(
												mContext, attachments.get(0)
														.getAttachName(), url);
									}
								});
					}

				} else {
					holder.mTvReplayContent.setVisibility(View.VISIBLE);
					holder.mIvReplayImg.setVisibility(View.GONE);
					if (mMsg.getText().startsWith("http://")
							|| mMsg.getText().startsWith("www.")) {
						holder.mTvReplayContent.setAutoLinkMask(Linkify.ALL);
					}

					holder.mTvReplayContent.setText(mMsg.getText());
					// Kerning-only flags overwrite any underline left by a recycled file row. This
					// also keeps anti-aliasing off for plain text.
					holder.mTvReplayContent
							.getPaint()
							.setFlags(Paint.DEV_KERN_TEXT_FLAG);
					// A recycled file row's listener would open that file.
					holder.mTvReplayContent.setOnClickListener(null);
				}
			} else {
				// Messages from the other party use the sender block, and the receiver block is
				// hidden. The steps mirror the receiver branch above.
				holder.mRlReceiver.setVisibility(View.GONE);
				holder.mllSender.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mMsg.getAvatar(),
						holder.mImgSenderPhoto, ImageLoaderOptions.ROUND_OPTION);
				holder.mTvSendTime.setText(mMsg.getCreatetime());
				final List<attachment> attachments = mMsg.getAttachments();
				if (attachments != null && attachments.size() > 0
						&& attachments.get(0).getAttachType().equals("img")) {
					holder.mTvsendContent.setVisibility(View.GONE);
					holder.mIvSendImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							attachments.get(0).getAttachUrl(),
							holder.mIvSendImg, ImageLoaderOptions.MSG_OPTION);
					holder.mIvSendImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							PhotoActivity.startActivity(mContext,
									attachments.get(0).getAttachUrl());
						}
					});
				} else if (attachments != null && attachments.size() > 0
						&& attachments.get(0).getAttachType().equals("file")) {
					holder.mTvsendContent.setVisibility(View.VISIBLE);
					holder.mIvSendImg.setVisibility(View.GONE);
					Logger.i("file",
							"attachments.get(0).getAttachName():"
									+ attachments.get(0).getAttachName());

					holder.mTvsendContent.setText(attachments.get(0)
							.getAttachName());
					holder.mTvsendContent.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					holder.mTvsendContent.getPaint().setAntiAlias(true);
					if (isFileFromLocal) {
						holder.mTvsendContent
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										FileUtils.openFile(new File(attachments
												.get(0).getAttachUrl()));
									}
								});
					} else {
						holder.mTvsendContent
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String url = attachments.get(0)
												.getAttachUrl();
										DownAttachActivity.startActivity(
												mContext, attachments.get(0)
														.getAttachName(), url);
									}
								});
					}
				} else {
					holder.mTvsendContent.setVisibility(View.VISIBLE);
					holder.mIvSendImg.setVisibility(View.GONE);
					if (mMsg.getText().startsWith("http://")
							|| mMsg.getText().startsWith("www.")) {
						holder.mTvsendContent.setAutoLinkMask(Linkify.ALL);
					}

					holder.mTvsendContent.setText(mMsg.getText());
					holder.mTvsendContent
							.getPaint()
							.setFlags(Paint.DEV_KERN_TEXT_FLAG);
					// Without clearing it, a tap on plain text could still open the attachment of
					// whatever file message this row last showed.
					holder.mTvsendContent.setOnClickListener(null);
				}
			}
		}
		return convertView;
	}

	/**
	 * Builds a VIEW intent for the given URL and starts it from the adapter's stored context.
	 */
	public void startOpenUrl(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		mContext.startActivity(intent);
	}

	/**
	 * Caches the row's views so that reused rows skip findViewById; an instance is stored as the
	 * row's tag.
	 */
	class ViewHolder {
		ImageView mImgSenderPhoto;// 发送者头像
		ImageView mImgDoctorPhoto;// 医生头像
		EditText mTvsendContent;// 发送的内容
		EditText mTvReplayContent;// 回复的内容
		TextView mTvSendTime;// 发送时间
		TextView mTvReplayTime;// 问题回复的时间
		LinearLayout mllSender;// 发送者的内容
		RelativeLayout mRlReceiver;// 接收者的内容
		ImageView mIvReplayImg;
		ImageView mIvSendImg;
	}

}
