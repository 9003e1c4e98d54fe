/*
 * Builds an editable row for each VoteSelectModel, labelled "选项" plus its 1-based position. Typing
 * writes straight back into that model's content field. Taps on the delete and clear controls are
 * passed to an OnVoteItemClickListener along with the row position read from the view's tag. Those
 * taps do nothing until a listener is set with setOnVoteItemClickListener.
 */
package com.garrolia.mgcommunity.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.model.VoteSelectModel;
import com.garrolia.mgcommunity.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class VoteSelectAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this list with the caller's list, so edits made in the rows change
     * the caller's VoteSelectModel objects directly.
     */
    private List<VoteSelectModel> lists = new ArrayList<>();
    private OnVoteItemClickListener onVoteItemClickListener;

    public VoteSelectAdapter(Context context, List<VoteSelectModel> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each row gets its
        // own watcher and listeners bound to the current position.
        View view = View.inflate(context, R.layout.item_vote_select, null);
        final TextView selectNumTv = view.findViewById(R.id.select_num_tv);
        final EditText selectEdt = view.findViewById(R.id.select_edt);

        TextView deleteTv = view.findViewById(R.id.delete_tv);
        final ImageView clear_img = view.findViewById(R.id.clear_img);

        // The position is stored as the tag so the click handler reads it from the view rather
        // than from a captured variable.
        deleteTv.setTag(position);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVoteItemClickListener != null) {
                    onVoteItemClickListener.delSelect(v, (Integer) v.getTag());
                }
            }
        });
        selectNumTv.setText("选项" + (position + 1));
        selectEdt.setTag(position);
        selectEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The model's content is updated first, and then the clear icon is shown when there is
            // text and hidden when the field is empty.
            @Override
            public void afterTextChanged(Editable s) {
                // only react to user typing, not to the initial setText below
                if (selectEdt.hasFocus()) {
                    lists.get(position).content=s.toString();
                    String content=  lists.get(position).content;
                    if (content.length()>0){
                        clear_img.setVisibility(View.VISIBLE);
                        // When the text reaches 15 characters, for example when the 15th character
                        // is typed, a toast is shown and a 15-character length filter is installed
                        // on this field. From then on the field rejects longer input.
                        if (content.length()>=15) {
                            ViewUtil.showToast("您输入的字数已超出限制哦~");
                            InputFilter[] filters = {new InputFilter.LengthFilter(15)};
                            selectEdt.setFilters(filters);
                        }

                    }else{
                        clear_img.setVisibility(View.GONE);
                    }
                }

            }
        });
        // The watcher is attached before this call, so seeding the field from the model also runs
        // afterTextChanged, and the focus check above filters it out.
        selectEdt.setText(lists.get(position).content);
        clear_img.setTag(position);
        clear_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onVoteItemClickListener != null) {
                    onVoteItemClickListener.clearStr(v, (Integer) v.getTag());
                }
            }
        });


        return view;
    }


    public void setOnVoteItemClickListener(OnVoteItemClickListener onVoteItemClickListener) {
        this.onVoteItemClickListener = onVoteItemClickListener;
    }


    public interface OnVoteItemClickListener {

        /**
         * Called with the tapped row's position when its delete control is clicked.
         */
        void delSelect(View view, int position);

        boolean clearStr(View v, MotionEvent event, EditText selectEdt, int position);
        /**
         * Called with the row's position when its clear icon is clicked.
         */
        void clearStr(View v, int position);
    }
}
