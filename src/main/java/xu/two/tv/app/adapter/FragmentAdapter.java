/*
 * Pager adapter that turns each tab title into an ItemFragment showing the box apps that belong on
 * that page. getItem filters the full app list by each app's appType string against the page
 * index. instantiateItem and destroyItem keep a list of the fragments the pager holds, so
 * sendMessage can push one updated app to every live page. getItemPosition always returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page.
 */
package xu.two.tv.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import xu.two.tv.app.R;
import xu.two.tv.app.entity.apps2.BoxApps;
import xu.two.tv.app.entity.apps2.BoxAppsData;
import xu.two.tv.app.fragments.ItemFragment;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    protected static final String TAG = "FragmentAdapter";
    private Context mContext;
    private String[] titles;
    private BoxAppsData mBoxAppsData;
    private List<ItemFragment> mItemFragmentList;
    private boolean isForbiddenArea;

    public FragmentAdapter(Context context, FragmentManager fm, BoxAppsData boxAppsData, boolean _isForbiddenArea) {
        super(fm);
        mContext = context;
        mBoxAppsData = boxAppsData;
        isForbiddenArea = _isForbiddenArea;
        // The number of pages comes from the tabTags array, not from the app data.
        titles = mContext.getResources().getStringArray(R.array.tabTags);
        mItemFragmentList = new ArrayList<ItemFragment>();
    }


    @Override
    public Fragment getItem(int i) {
        //注意过滤掉不是自己类别的App
        List<BoxApps> mBoxAppsList = new ArrayList<>();
        // Apps are matched to page i through i - 1, and an empty appType puts the app on every
        // page. Example: "1,3" lands on pages 2 and 4, and "2" lands on page 3. A type without a
        // comma must parse as an int, and comma lists are compared as exact strings, so " 3" does
        // not match page 4.
        for (BoxApps boxAppItem : mBoxAppsData.getBoxApps()) {
            if (TextUtils.isEmpty(boxAppItem.getAppType())) {
                mBoxAppsList.add(boxAppItem);
                continue;
            }

            if (boxAppItem.getAppType().contains(",")) {
                String[] appTypes = boxAppItem.getAppType().split(",");
                if (Arrays.asList(appTypes).contains(String.valueOf(i - 1))) {
                    mBoxAppsList.add(boxAppItem);
                }
            } else {
                if (i - 1 == Integer.parseInt(boxAppItem.getAppType())) {
                    mBoxAppsList.add(boxAppItem);
                }
            }
        }

        // A fresh fragment and a freshly filtered list are built on every call.
        return new ItemFragment(i, mBoxAppsList, isForbiddenArea);
    }

    /**
     * Only pages currently instantiated get the update; pages built later read the app list again.
     */
    public void sendMessage(BoxApps updateBoxApps) {
        for (int i = 0; i < mItemFragmentList.size(); i++) {
            mItemFragmentList.get(i).updateUI(updateBoxApps);
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Object obj = super.instantiateItem(container, position);
        // Each page the pager holds, new from getItem or brought back by the framework, is kept
        // so sendMessage reaches it, until destroyItem drops it.
        mItemFragmentList.add((ItemFragment) obj);

        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment is removed before the superclass destroys it, so sendMessage never reaches
        // a destroyed page.
        mItemFragmentList.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * Compares two maps keyed by tab title and marks the title's index wherever the value changed.
     * Example: titles ["A","B"], old {A=1,B=2}, new {A=1,B=3} gives [false,true]. When oldflag's
     * length differs from the old map's size, nothing is compared and every flag stays at Java's
     * default of false.
     */
    private boolean[] updateFlag(boolean[] oldflag, HashMap<String, String> oldhashmap, HashMap<String, String> newhashmap) {
        boolean[] newflag = new boolean[oldflag.length];
        for (boolean tmp : newflag) {
            tmp = false;
        }
        if (oldflag.length == oldhashmap.size()) {
            Iterator iter = oldhashmap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String newTmpValue = newhashmap.get(entry.getKey());
                String value = (String) entry.getValue();
                if (!newTmpValue.equals(value)) {
                    for (int i=0;i< titles.length;i++) {
                        // A changed key that matches no tab title sets no flag.
                        if (titles[i].equals(entry.getKey())){
                            newflag[i]=true;
                            Log.d(TAG, "updateFlag: oldflag[ "+i+" ] true ");
                            break;
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "updateFlag:add a  new page ? ");
        }
        for (boolean tmpboolean:newflag){
            Log.d(TAG, "updateFlag: "+ tmpboolean);
        }
            return newflag;
    }

}
