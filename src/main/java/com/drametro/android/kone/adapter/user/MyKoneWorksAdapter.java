/*
 * Shows a user's records as numbered rows with the record name and a delete icon. Deleting is left
 * to the owner of the Handler given to the constructor: tapping the icon sends a
 * HANDLE_DELETE_MY_KONE_WORKS message whose arg1 is the row position. The owner can then pass a
 * new list to updateListView, which swaps the list and redraws.
 */
package com.drametro.android.kone.adapter.user;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.model.user.MyKoneEntity;

import java.util.ArrayList;
import java.util.List;

public class MyKoneWorksAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so the constructor and updateListView replace
     * only the reference. Later changes the caller makes to that list show up on the next redraw,
     * and a null list makes getCount throw.
     */
    private List<MyKoneEntity> mMyKoneList = new ArrayList<MyKoneEntity>();
    private Handler mhandle ;
    private LayoutInflater _inflater;

    public MyKoneWorksAdapter(Handler mhandle,Context context,
            List<MyKoneEntity> myKoneList) {
        this.mContext = context;
        this.mMyKoneList = myKoneList;
        this.mhandle = mhandle ;
    }

    public void updateListView(List<MyKoneEntity> myKoneList) {
        this.mMyKoneList = myKoneList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMyKoneList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMyKoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        private TextView tv_my_kone_works_number;
        private TextView tv_my_kone_works_name;
        private ImageView imgbtn_my_kone_works_delete;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The entity is read before the view is reused, so an out-of-range position fails before
        // any view work.
        final MyKoneEntity info = mMyKoneList.get(position);

        ViewHolder holder = null;
        // A fresh row is inflated only when there is no recycled view; otherwise the holder stored
        // with setTag gives back the three child views without another findViewById.
        if (view == null) {
            _inflater = LayoutInflater.from(parent.getContext());
            view = _inflater.inflate(R.layout.adapter_my_kone_works, null);
            holder = new ViewHolder();
            holder.tv_my_kone_works_number = (TextView) view
                    .findViewById(R.id.tv_my_kone_works_number);
            holder.tv_my_kone_works_name = (TextView) view
                    .findViewById(R.id.tv_my_kone_works_name);

            holder.imgbtn_my_kone_works_delete = (ImageView) view
                    .findViewById(R.id.imgbtn_my_kone_works_delete);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Row numbers start at 1: position 0 shows "1" and position 4 shows "5".
        int x = position + 1;
        String number = "" + x;
        
        holder.tv_my_kone_works_number.setText(number);
        holder.tv_my_kone_works_name.setText(info.getRecord_name());

        // A new listener is set on every bind, so a recycled row's delete icon reports the
        // position it shows now, not the one it was first inflated for.
        holder.imgbtn_my_kone_works_delete
                .setOnClickListener(new ItemOnclick(position));

        return view;
    }

    private class ItemOnclick implements View.OnClickListener {
        int mPosition;

        ItemOnclick(int postioion) {
            this.mPosition = postioion;
        }

        @Override
        public void onClick(View view) {
            // Only the delete icon's id is handled, and a click from any other view is ignored.
            switch (view.getId()) {
            case R.id.imgbtn_my_kone_works_delete:
                Message delete_msg = new Message();
                delete_msg.what=HandleWhatConfig.HANDLE_DELETE_MY_KONE_WORKS;
                // arg1 carries the list position, not a record id, so the handler must resolve it
                // against the same list this adapter is showing.
                delete_msg.arg1 = mPosition ;
                mhandle.sendMessage(delete_msg);
                break;
            }
        }
    }

}
