package lib.core.client.ui.widget;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalterex.app.core.modules.base.model.FragmentCommonTab;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

import java.util.List;

/**
 * Pages of the bottom tabs. Uses the user-visible-hint behaviour, so a tab fragment can ask
 * getUserVisibleHint() whether it is the shown tab. Also gives the tab strip its titles and icons.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public final List<FragmentCommonTab> tabs;
    public final Context context;
    public boolean nightMode;

    @SuppressWarnings("deprecation")
    public TabPagerAdapter(List<FragmentCommonTab> tabs, FragmentManager fm, Context context) {
        super(fm);
        this.tabs = tabs;
        this.context = context;
        for (FragmentCommonTab tab : tabs) {
            if (tab.getFragment() instanceof BaseTabFragment) {
                ((BaseTabFragment) tab.getFragment()).title = context.getString(tab.titleRes);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(tabs.get(position).titleRes);
    }

    public void applyNightMode(boolean night) {
        nightMode = night;
    }

    /** Icon of a tab for the current mode; tabs without night icons keep their day icons. */
    public int getIconRes(int position, boolean selected) {
        FragmentCommonTab tab = tabs.get(position);
        if (nightMode && tab.iconDarkRes != 0) {
            return selected ? tab.iconPressedDarkRes : tab.iconDarkRes;
        }
        return selected ? tab.iconPressedRes : tab.iconSelectorRes;
    }
}
