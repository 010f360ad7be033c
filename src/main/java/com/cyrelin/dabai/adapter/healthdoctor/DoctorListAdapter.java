/*
 * Shows doctors as rows with avatar, name, a numeric score mirrored by a RatingBar, a skills line,
 * and hospital plus department. Unlike the other list adapters here, its whole list can be read
 * through getmDoctorLists or swapped through setmDoctorLists. It has two ways to empty it:
 * clearData redraws at once, while clearDoctorData leaves the redraw to the caller, who can refill
 * first and then notify once.
 */
package com.cyrelin.dabai.adapter.healthdoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyrelin.dabai.R;
import com.cyrelin.dabai.model.DoctorLists;
import com.cyrelin.dabai.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class DoctorListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DoctorLists> mDoctorLists;
    private Context mContext;

    public DoctorListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDoctorLists = new ArrayList<DoctorLists>();
    }

    /**
     * Returns the live list, not a copy; a caller's edits show up after the next
     * notifyDataSetChanged.
     */
    public List<DoctorLists> getmDoctorLists() {
        return mDoctorLists;
    }

    /**
     * Adopts the given list as is and does not notify, so the caller must call
     * notifyDataSetChanged. The argument must not be null, because getCount calls size on it.
     */
    public void setmDoctorLists(List<DoctorLists> mDoctorLists) {
        this.mDoctorLists = mDoctorLists;
    }

    public void clearData() {
        mDoctorLists.clear();
        notifyDataSetChanged();
    }

    /**
     * Leaves the displayed rows stale until someone calls notifyDataSetChanged.
     */
    public void clearDoctorData() {
        mDoctorLists.clear();
    }

    @Override
    public int getCount() {
        return mDoctorLists.size();
    }


    @Override
    public Object getItem(int position) {
        return mDoctorLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can be told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DoctorLists doctor = mDoctorLists.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_doctor_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mImgUserPhoto = (ImageView) convertView
                    .findViewById(R.id.mImgUserPhoto);
            viewHolder.mTvDoctorName = (TextView) convertView
                    .findViewById(R.id.mTvDoctorName);
            viewHolder.mTvPoint = (TextView) convertView
                    .findViewById(R.id.mTvPoint);
            viewHolder.mTvTitle = (TextView) convertView
                    .findViewById(R.id.mTvTitle);
            viewHolder.mTvHospitalAndDepartment = (TextView) convertView
                    .findViewById(R.id.mTvHospitalAndDepartment);
            viewHolder.mRatingBar = (RatingBar) convertView.findViewById(R.id.mRatingBar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTvDoctorName.setText(doctor.getTrueName());
        // Appending an empty string turns the score into text, so the call goes to setText with a
        // CharSequence.
        viewHolder.mTvPoint.setText(doctor.getRaty() + "");
        // The same score drives the stars, measured against the bar's own star count and step
        // size.
        viewHolder.mRatingBar.setRating(doctor.getRaty());

        ImageLoader.getInstance().displayImage(doctor.getAvatar(), viewHolder.mImgUserPhoto, ImageLoaderOptions.optionsSomeRound);

        // Hospital and department share one line, separated by four spaces.
        viewHolder.mTvHospitalAndDepartment.setText(doctor.getHospital() + "    " +
                doctor.getDepartment());
        viewHolder.mTvTitle.setText(doctor.getSkilled());

        return convertView;
    }

    class ViewHolder {
        ImageView mImgUserPhoto;
        TextView mTvDoctorName;
        TextView mTvPoint;
        RatingBar mRatingBar;
        TextView mTvTitle;
        TextView mTvHospitalAndDepartment;
    }
}
