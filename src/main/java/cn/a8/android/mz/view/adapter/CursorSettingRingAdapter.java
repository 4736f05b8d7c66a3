/*
 * Binds a contacts cursor to a list with letter headers. from[0] fills the checked title through a
 * reusable char buffer, from[1] gives the sort text, and from[2] supplies the hint. The views
 * to[0] and to[1] are the title and the separator. The constructor walks every row once to report
 * each row's section letter to the owning activity's alpha indexer. bindView shows a separator
 * only where the letter changes from the previous row.
 */
package cn.a8.android.mz.view.adapter;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import cn.a8.android.mz.utils.RingtoneHelper;
import cn.a8.android.mz.view.RingtoneContactActivity;

import java.util.regex.Pattern;

public class CursorSettingRingAdapter extends SimpleCursorAdapter {

    private static final String TAG = "RingToSomeFragment";

    private String type;

    private String[] from;

    private int[] to;

    private RingtoneHelper helper;

    RingtoneContactActivity activity;

    /**
     * The cursor must already contain its rows. The loop starts from the current position, so a
     * fresh cursor at -1 is walked in full and left past the last row.
     */
    public CursorSettingRingAdapter(RingtoneContactActivity context, int layout, Cursor c, String[] from, int[] to,
            String type) {
        super(context, layout, c, from, to);
        this.from = from;
        this.to = to;
        this.type = type;
        activity = context;
        while (c.moveToNext()) {
            String name = getAlpha(c.getString(c.getColumnIndex(from[1])));
            activity.addAlphaIndexer(name, c.getPosition());
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        // Creates a ViewHolder and store references to the two children views.
        final CusorViewHolder holder = new CusorViewHolder();
        holder.titleCheckbox = (CheckedTextView) view.findViewById(to[0]);
        holder.itemSeparator = (TextView) view.findViewById(to[1]);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final CusorViewHolder holder = (CusorViewHolder) view.getTag();
        // Copies the title into the holder's own buffer instead of allocating a new String for
        // every bind.
        cursor.copyStringToBuffer(cursor.getColumnIndex(from[0]), holder.titleBuffer);
        holder.titleCheckbox.setText(holder.titleBuffer.data, 0, holder.titleBuffer.sizeCopied);
        holder.titleCheckbox.setHint(cursor.getString(cursor.getColumnIndex(from[2])));

        String currentStr = getAlpha(cursor.getString(cursor.getColumnIndex(from[1])));
        String previewStr = " ";
        int position = cursor.getPosition();
        // The first row has no previous row, so previewStr stays " ". That never equals a letter
        // or "#", so row 0 always shows a header. The cursor is moved back so later reads use the
        // right row.
        if ((position - 1) >= 0) {
            cursor.moveToPrevious();
            previewStr = (getAlpha(cursor.getString(cursor.getColumnIndex(from[1]))));
            cursor.moveToNext();
        }
        // For sort texts "alice", "Bob" and "bill", the letters are A, B and B, so headers appear
        // on rows 0 and 1 and are hidden on row 2.
        if (!previewStr.equals(currentStr)) {
            holder.itemSeparator.setVisibility(View.VISIBLE);
            holder.itemSeparator.setText(currentStr);
        } else {
            holder.itemSeparator.setVisibility(View.GONE);
        }

        if (holder.titleCheckbox.isChecked()) {
            holder.titleCheckbox.setChecked(true);
        } else {
            holder.titleCheckbox.setChecked(false);
        }
    }

    /**
     * Returns the upper-cased first non-blank character when it is an ASCII letter, and "#"
     * otherwise. For example, " zoe" gives "Z", "3com" gives "#", and null or blank gives "#".
     */
    private String getAlpha(String str) {
        String sortStr;

        if (str == null) {
            sortStr = "#";
        } else if (str.trim().length() == 0) {
            sortStr = "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            // 正则表达式匹配字母
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                sortStr = (c + "").toUpperCase();
            } else {
                sortStr = "#";
            }
        }
        return sortStr;
    }

    /**
     * Each constant carries a display label, which toLocaleString returns unchanged.
     */
    public enum GroupNameInStr {
        // 家人 好友 同事 收藏夹 vip
        Family("家人"), Friends("好友"), Coworkers("同事"), Favorite("收藏夹"), VIP("VIP");

        private String value;

        private GroupNameInStr(String value) {
            this.value = value;
        }

        public String toLocaleString() {
            return value;
        }

    };

    /**
     * ViewHolder pattern for more efficient ListView access
     */
    public static final class CusorViewHolder {
        public CheckedTextView titleCheckbox;

        public TextView itemSeparator;

        public TextView itemEnter;

        /**
         * Optimization to prevent new object creation each time data binding is
         * called. The adapter can reuse the char array over and over. Each call
         * to {@link android.database.Cursor#copyStringToBuffer(int,
         * android.database.CharArrayBuffer)} will set the {@link
         * CharArrayBuffer#sizeCopied}. Since the adapter uses separate
         * ViewHolder instances for each row, there's no need to reset the mSize
         * member variable.
         */
        public CharArrayBuffer titleBuffer = new CharArrayBuffer(128);
    }
}
