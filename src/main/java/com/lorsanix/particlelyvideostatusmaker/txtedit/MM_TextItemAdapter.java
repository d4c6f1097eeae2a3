/*
 * Binds a list of strings to editable rows and keeps the list in step with typing. Each row's
 * watcher writes its text into the list at the row's current adapter position. Listeners are
 * attached once per holder in onCreateViewHolder, and onBindViewHolder only sets text, so recycled
 * rows never gather extra watchers. The keyboard's Next action passes the row's position to the
 * activity's requestFocus.
 */
package com.lorsanix.particlelyvideostatusmaker.txtedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsanix.particlelyvideostatusmaker.MM_EditTextActivity;
import com.lorsanix.particlelyvideostatusmaker.R;

import java.util.ArrayList;

/**
 * One editable row per message. Typing writes the text back into the same list the activity
 * sends to Unity; the keyboard's Next moves on to the following row.
 */
public class MM_TextItemAdapter extends RecyclerView.Adapter<MM_TextItemAdapter.MyViewHolder> {
    private MM_EditTextActivity activity;
    private ArrayList<String> messages;

    public MM_TextItemAdapter(MM_EditTextActivity activity, ArrayList<String> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is final so the listeners can ask for its position when they fire, instead of
        // capturing a stale position from an earlier bind.
        final MyViewHolder holder = new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mm_item_edittext, parent, false));
        holder.edittextRow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText during binding also fires this watcher, which writes back the value just
                // read, so the list is unchanged. NO_POSITION, e.g. for a row being removed, skips
                // the write.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    messages.set(position, s.toString());
                }
            }
        });
        holder.edittextRow.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Returning true consumes the action, so the keyboard's default Next handling
                    // is not applied as well.
                    activity.requestFocus(holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.edittextRow.setText(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        EditText edittextRow;

        MyViewHolder(View view) {
            super(view);
            edittextRow = view.findViewById(R.id.edittextRow);
        }
    }
}
