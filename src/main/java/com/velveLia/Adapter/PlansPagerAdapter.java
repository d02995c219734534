/*
 * Builds one MemeSoundFragment per tab from the category id and type at that position. The tab
 * count comes from the constructor, separately from the list, so it must not exceed the list size
 * or getItem will throw for the extra positions.
 */
package com.velveLia.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velveLia.Fragment.MemeSoundFragment;
import com.velveLia.Response.CategoryResponse;

import java.util.List;

public class PlansPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    List<CategoryResponse.Result> tabTitle;

    public PlansPagerAdapter(FragmentManager fm, int NumOfTabs, List<CategoryResponse.Result> tabTitle) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.tabTitle = tabTitle;
    }

    @Override
    public Fragment getItem(int position) {
        // Called by the pager whenever a page needs a fragment, so each call builds a new
        // instance.
        return MemeSoundFragment.newInstance(tabTitle.get(position).getId(), tabTitle.get(position).getType());
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
