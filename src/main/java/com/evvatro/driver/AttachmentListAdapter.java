/*
 * Binds a list of damage attachments to rows that show each file name and bitmap, with controls to
 * show, delete or rename. Each click is forwarded with its row position to the matching callback
 * registered by the owner, so the adapter itself changes no data.
 */
package com.evvatro.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvatro.driver.syncdata.DamageAttachment;

import java.util.List;

public class AttachmentListAdapter extends ArrayAdapter<DamageAttachment> {
    private final Context context;
    private List<DamageAttachment> damageAttachmentList;
    private int resource;

    /**
     * Assigned through the setters below. getView's click handlers call them directly, so all
     * three must be registered before any row is clicked.
     */
    OnDeletePhotoListener mCallback;
    OnShowPhotoListener mShowPhotoCallback;
    OnFileNameChangeListener mFileNameChangeListenerCallback;

    public interface OnDeletePhotoListener {
        public void DeletePhoto(int position);
    }

    public interface OnShowPhotoListener {
        public void ShowPhoto(int position);
    }
    public interface OnFileNameChangeListener {
        public void ChangeFileName(int position);
    }

    public void setOnDeletePhotoListener(OnDeletePhotoListener callback) {
        mCallback = callback;
    }
    public void setOnShowPhotoListener(OnShowPhotoListener callback) {
        mShowPhotoCallback = callback;
    }
    public void setOnNewFileNameListener(OnFileNameChangeListener callback) {
        mFileNameChangeListenerCallback = callback;
    }

    public AttachmentListAdapter(Context context, int resource, List<DamageAttachment> values) {
        super(context, resource, values);
        this.context = context;
        this.damageAttachmentList = values;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DamageAttachment attachment = damageAttachmentList.get(position);
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout params declared on the row layout's root are not
            // applied.
            convertView = vi.inflate(R.layout.attachmentlistviewitem, null);
        }

        TextView txtFileName = (TextView)convertView.findViewById(R.id.tvDamagePhotoFileName);
        txtFileName.setText(attachment.getDAA_FileName());

        ImageView photo = (ImageView)convertView.findViewById(R.id.ivDamagePhoto);
        photo.setImageBitmap(attachment.getBitmap());
        // Each lambda captures this call's position, so a click reports the row currently shown.
        photo.setOnClickListener(view -> {
            mShowPhotoCallback.ShowPhoto(position);
        });

        ImageButton ibDeletePhoto = (ImageButton)convertView.findViewById(R.id.iBtnDamageRemoveImage);
        ibDeletePhoto.setOnClickListener(view -> {
            mCallback.DeletePhoto(position);
        });
        ImageButton ibChangeFileName = (ImageButton)convertView.findViewById(R.id.iBtnDamageEditFileName);
        ibChangeFileName.setOnClickListener(view -> {
            mFileNameChangeListenerCallback.ChangeFileName(position);
        });

        return convertView;
    }

    /**
     * Reports ids as unstable, so list views do not rely on item ids to keep rows across data
     * changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

}
