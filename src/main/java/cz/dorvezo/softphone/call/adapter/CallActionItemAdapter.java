package cz.dorvezo.softphone.call.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.dorvezo.gui.softphone.R;

import java.util.List;

/**
 * Rows of a call action dialog: each item's text with its icon; the active row is marked.
 */
public abstract class CallActionItemAdapter extends ArrayAdapter<SpannableString> {
    private final int mActivePosition;

    public CallActionItemAdapter(Context context, List<SpannableString> items, int activePosition) {
        super(context, android.R.layout.simple_list_item_1, items);
        mActivePosition = activePosition;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(getItemDrawable(position), null, null, null);
        row.setCompoundDrawablePadding(row.getPaddingStart());
        row.setBackgroundResource(R.drawable.bg_call_action_item);
        row.setActivated(position == mActivePosition);
        return row;
    }

    /**
     * @return the icon of the item at the position, null for none
     */
    protected abstract Drawable getItemDrawable(int position);
}
