/*
 * Shows a conversation as list rows, each drawn either as an outgoing bubble or as an incoming
 * bubble with reply and attachment links. The branch is chosen by comparing the logged-in user's
 * id from Constants with the message's sender id. Row views are inflated only when no recycled
 * view is given, and their child lookups are cached in a ViewHolder kept as the view's tag. Every
 * bind sets the visibility of both bubble containers and re-attaches click listeners, so a
 * recycled row never keeps state from the other branch or from an earlier message. Attachment taps
 * open AttachmentActivcity and reply taps open AddConsultActivity.
 */
package com.cyrelin.dabai.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.config.Constants;
import com.cyrelin.dabai.model.MyMessage;
import com.cyrelin.dabai.ui.health_consult.AddConsultActivity;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext ;
	/**
	 * Starts empty so getCount returns 0 before any list is supplied; setMessages stores the
	 * caller's list itself, and passing null would make getCount throw.
	 */
	private List<MyMessage> messages = new ArrayList<MyMessage>();
	
	
	public MyMessageAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		mContext = context ;
	}

	public List<MyMessage> getMessages() {
		return messages;
	}

	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setMessages(List<MyMessage> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list contents change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		final MyMessage myMessage = messages.get(position);
		
		
		if(convertView == null){
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_my_message, null);
			holder.mImgSenderPhoto = (ImageView) convertView.findViewById(R.id.mImgSenderPhoto) ;
			holder.mImgReceiverPhoto = (ImageView) convertView.findViewById(R.id.mImgReceiverPhoto);
			holder.mTvsendContent = (TextView) convertView.findViewById(R.id.mTvsendContent);
			holder.mTvReceiverContent = (TextView) convertView.findViewById(R.id.mTvReceiverContent);
			holder.mTvReceiverName = (TextView)convertView.findViewById(R.id.mTvReceiverName);
			holder.mTvReplay = (TextView) convertView.findViewById(R.id.mTvReplay);
			holder.mTvReceiveTime = (TextView) convertView.findViewById(R.id.mTvReceiveTime);
			holder.mTvSendTime = (TextView) convertView.findViewById(R.id.mTvSendTime);
			holder.mTvRefer = (TextView) convertView.findViewById(R.id.mTvRefer);
			holder.mTvAttach = (TextView) convertView.findViewById(R.id.mTvAttach);
			holder.mTvReceiveAttach = (TextView) convertView.findViewById(R.id.mTvReceiveAttach);
			holder.mRlReceiver = (RelativeLayout) convertView.findViewById(R.id.mRlReceiver);
			holder.mllSender = (LinearLayout) convertView.findViewById(R.id.mllSender);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The numeric user id is turned into a string so equals can compare it with the string
		// sender id; for example 42 becomes "42". A null sender id makes equals false and the row
		// is drawn as incoming.
		String userid = Constants.getUserBean().getUser_id() + "";
		String senderid = myMessage.getSenderid();
		
		
		if(userid.equals(senderid) ){
			// A null or empty attachment list hides the attachment link; one or more attachments
			// show it.
			if(myMessage.getAttachment()== null || myMessage.getAttachment().size()==0){
				holder.mTvAttach.setVisibility(View.GONE);
			}else{
				holder.mTvAttach.setVisibility(View.VISIBLE);
			}
			// Both containers are set on every bind because a recycled row may last have been
			// drawn by the other branch.
			holder.mRlReceiver.setVisibility(View.GONE);
			holder.mllSender.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(myMessage.getSender_photo_url(),holder.mImgSenderPhoto , ImageLoaderOptions.optionsSomeRound);
			holder.mTvsendContent.setText(myMessage.getText());
			holder.mTvSendTime.setText(myMessage.getCreatetime());
			// Shows a fixed prefix followed by the receiver's name.
			holder.mTvRefer.setText("咨询:"+myMessage.getRecievername());
			
			// A new listener replaces the old one on every bind, capturing this row's message so a
			// recycled row opens the current message's attachments.
			holder.mTvAttach.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					List<MyMessage.attachment> attachments = myMessage.getAttachment();
					AttachmentActivcity.startActivity(mContext, attachments);
				}
			});
			
		}else{
			if(myMessage.getAttachment() == null|| myMessage.getAttachment().size() == 0){
				holder.mTvReceiveAttach.setVisibility(View.GONE);
			}else{
				holder.mTvReceiveAttach.setVisibility(View.VISIBLE);
			}
			
			holder.mRlReceiver.setVisibility(View.VISIBLE);
			holder.mllSender.setVisibility(View.GONE);
			holder.mTvReceiverName.setText(myMessage.getSendername());
			// In the incoming branch the sender is the other party, so the sender photo fills the
			// receiver-side image.
			ImageLoader.getInstance().displayImage(myMessage.getSender_photo_url(), holder.mImgReceiverPhoto,ImageLoaderOptions.optionsSomeRound);
			holder.mTvReceiverContent.setText(myMessage.getText());
			holder.mTvReplay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the sender id from the adapter's list at click time by position, not
					// from the message captured at bind time.
					AddConsultActivity.startActivity(mContext,messages.get(position).getSenderid());
				}
			});
			holder.mTvReceiveAttach.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<MyMessage.attachment> mAttachments  = myMessage.getAttachment();
					AttachmentActivcity.startActivity(mContext, mAttachments);
				}
			});

			holder.mTvReceiveTime.setText(myMessage.getCreatetime());
		}
		return convertView;
	}
	
	/**
	 * Holds each row's child views so getView skips repeated findViewById calls on recycled rows.
	 */
	class ViewHolder{
		ImageView mImgSenderPhoto;
		ImageView mImgReceiverPhoto;
		TextView mTvsendContent;
		TextView mTvReceiverContent;
		TextView mTvReceiverName;
		TextView mTvReplay;
		TextView mTvReceiveTime;
		TextView mTvSendTime;
		TextView mTvRefer;
		TextView mTvAttach;
		TextView mTvReceiveAttach;
		RelativeLayout mRlReceiver;
		LinearLayout mllSender;
	}
}
