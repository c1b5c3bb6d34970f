// Stand-in of the Qiyu (Unicorn) customer-service SDK: not the SDK itself.
package com.qiyukf.unicorn.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.customization.action.BaseAction;

import java.util.List;

/** The chat screen: title, note, a line saying no agent is connected, and the action buttons. */
public class SessionActivity extends FragmentActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NOTE = "note";

    private List<BaseAction> actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        root.addView(title);
        String note = getIntent().getStringExtra(EXTRA_NOTE);
        if (!TextUtils.isEmpty(note)) {
            TextView noteView = new TextView(this);
            noteView.setText(note);
            root.addView(noteView);
        }
        TextView status = new TextView(this);
        status.setText("暂无客服在线");
        status.setPadding(0, padding, 0, padding);
        root.addView(status, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        actions = Unicorn.getActions();
        for (BaseAction action : actions) {
            action.setActivity(this);
            Button button = new Button(this);
            button.setText(action.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setOnClickListener(v -> action.onClick());
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(bar);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        for (BaseAction action : actions) {
            if (action.getActivity() == this) {
                action.setActivity(null);
            }
        }
        super.onDestroy();
    }
}
