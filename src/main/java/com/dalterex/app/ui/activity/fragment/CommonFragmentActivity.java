/*
 * Chooses the fragment from the integer type extra and shows it in the container under the title
 * bar. A title passed in the intent replaces the fixed title for that type. Back goes to the
 * fragment first, and the activity handles it only when the fragment does not consume it.
 */
package com.dalterex.app.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import app.core.util.Logger;
import app.util.StringUtils;

/**
 * Hosts one fragment under a title bar: type 1 the local album, 2 the "more" (me) page, 3 a list
 * of config rows (Bundle "config_list").
 */
public class CommonFragmentActivity extends AbsActionbarActivity {
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ARGS = "args";
    public AbsFragment fragment;

    public static void start(Context context, Bundle bundle, int type) {
        // Same as startFragment with no title, so the title comes from the type.
        startFragment(context, bundle, null, type);
    }

    public static void startFragment(Context context, Bundle bundle, String title, int type) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_ARGS, bundle);
        // A context that is not an Activity, such as the application, needs a new task to start an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity_layout);
        // Dark status-bar text is chosen when the status_bar_black string resource is non-empty.
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        int titleRes = 0;
        if (type == 1) {
            fragment = new AlbumTabFragment().attachWithFlag(this, false);
            titleRes = R.string.main_tab_album;
        } else if (type == 2) {
            fragment = new MeTabFragment().attachTab(this);
            titleRes = R.string.main_tab_more;
        } else if (type == 3) {
            fragment = new CommonConfigTabFragment().attachWithArgs(this, getIntent().getBundleExtra(KEY_ARGS));
        } else {
            // An unknown type logs a warning and closes the page before any fragment is added, so
            // fragment stays null.
            Logger.w(logTag, "unknown fragment type " + type);
            finish();
            return;
        }
        // Type 3 keeps titleRes at 0, so the layout's own title stays unless an explicit title
        // follows.
        initActionbar(titleRes, true);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // A non-empty title extra replaces the title set from titleRes.
        if (!StringUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // A null fragment, as after an unknown type, goes straight to the default Back.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
