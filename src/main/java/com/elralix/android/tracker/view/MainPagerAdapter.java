package com.elralix.android.tracker.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.chat.ChatFragment;
import com.elralix.android.tracker.map.MapFragment;
import com.elralix.android.tracker.status.StatusFragment;
import com.elralix.android.tracker.task.TaskListFragment;

/**
 * The tabs of the main screen. Each tab has a stable id, which is also the pager's item id, so
 * fragment tags and saved selections survive changes of the tab order.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    public static final long TAB_MAP = 100;
    public static final long TAB_CHAT = 101;
    public static final long TAB_STATUS = 102;
    public static final long TAB_TASKS = 103;

    private static final long[] TABS = {TAB_MAP, TAB_CHAT, TAB_STATUS, TAB_TASKS};

    private final Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        long tabId = getTabId(position);
        if (tabId == TAB_CHAT) {
            return new ChatFragment();
        } else if (tabId == TAB_STATUS) {
            return new StatusFragment();
        } else if (tabId == TAB_TASKS) {
            return new TaskListFragment();
        }
        return new MapFragment();
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    @Override
    public long getItemId(int position) {
        return getTabId(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        long tabId = getTabId(position);
        if (tabId == TAB_CHAT) {
            return context.getString(R.string.tabChat);
        } else if (tabId == TAB_STATUS) {
            return context.getString(R.string.tabStatus);
        } else if (tabId == TAB_TASKS) {
            return context.getString(R.string.tabTasks);
        }
        return context.getString(R.string.tabMap);
    }

    /** -1 for a position outside the tabs. */
    public long getTabId(int position) {
        return position >= 0 && position < TABS.length ? TABS[position] : -1;
    }

    /** -1 when there is no such tab. */
    public int getPositionById(long tabId) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == tabId) {
                return i;
            }
        }
        return -1;
    }

    public int getChatPosition() {
        return getPositionById(TAB_CHAT);
    }

    public int getTasksPosition() {
        return getPositionById(TAB_TASKS);
    }

    /** The tag FragmentPagerAdapter gives the fragment of this position in the pager. */
    public String getFragmentTag(int position) {
        return "android:switcher:" + R.id.pager + ":" + getItemId(position);
    }
}
