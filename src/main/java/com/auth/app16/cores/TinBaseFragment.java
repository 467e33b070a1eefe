/*
 * Base fragment of the SDK's pages. It inflates getLayoutId(), hands the view to onInitView, and
 * reports visibility: onSupportVisible / onSupportInvisible on resume / pause (so ViewPager2 pages,
 * which are resumed only while shown, get them too) and when hidden or shown, with onLazyInitView
 * and lazyInit once, on the first time the page is seen. start puts a page over the top-level
 * fragment of the host activity (on the back stack), pop goes back, startWithPop replaces this
 * page. Back presses go to the page on top: by default a started page pops itself, unless
 * mSuperBackPressedSupport is off.
 */
package com.auth.app16.cores;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public abstract class TinBaseFragment extends Fragment {

    protected FragmentActivity _mActivity;
    protected boolean mSuperBackPressedSupport = true;
    /** The view went through onInitView. */
    protected boolean initView;
    /** The lazy load of the first visibility ran. */
    protected boolean loaded;
    private Bundle mSavedState;

    public abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSavedState = savedInstanceState;
        onInitView(view, savedInstanceState);
        initView = true;
    }

    public void onInitView(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) dispatchVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) onSupportInvisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) return;
        dispatchHidden(hidden);
    }

    /** This page and its shown child pages (the tab pages inside it) are hidden or shown again. */
    private void dispatchHidden(boolean hidden) {
        if (hidden) onSupportInvisible();
        else dispatchVisible();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof TinBaseFragment && child.isResumed() && !child.isHidden()) {
                ((TinBaseFragment) child).dispatchHidden(hidden);
            }
        }
    }

    private void dispatchVisible() {
        if (!loaded) {
            loaded = true;
            onLazyInitView(mSavedState);
            lazyInit();
        }
        onSupportVisible();
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void lazyInit() {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public boolean onBackPressedSupport() {
        if (mSuperBackPressedSupport && getParentFragment() == null
                && getParentFragmentManager().getBackStackEntryCount() > 0) {
            pop();
            return true;
        }
        return false;
    }

    public boolean isMSuperBackPressedSupport() {
        return mSuperBackPressedSupport;
    }

    public void setMSuperBackPressedSupport(boolean support) {
        mSuperBackPressedSupport = support;
    }

    public void setInitView(boolean initView) {
        this.initView = initView;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** The top-level fragment (in the activity's manager) that holds this page. */
    private Fragment hostFragment() {
        Fragment host = this;
        while (host.getParentFragment() != null) host = host.getParentFragment();
        return host;
    }

    public void start(TinBaseFragment fragment) {
        Fragment host = hostFragment();
        show(host.getParentFragmentManager(), host.getId(), fragment, null);
    }

    public void startWithPop(TinBaseFragment fragment) {
        Fragment host = hostFragment();
        FragmentManager fm = host.getParentFragmentManager();
        fm.popBackStack();
        show(fm, host.getId(), fragment, host);
    }

    private static void show(FragmentManager fm, int containerId, Fragment fragment, Fragment popped) {
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            if (f.getId() == containerId && f != popped) ft.hide(f);
        }
        ft.add(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void pop() {
        FragmentManager fm = hostFragment().getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
    }

    public void loadRootFragment(int containerId, TinBaseFragment fragment) {
        getChildFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public void hideSoftInput() {
        View view = getView();
        if (view == null || _mActivity == null) return;
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Offers a back press to the shown page on top of fm, its own children first.
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof TinBaseFragment && f.isResumed() && !f.isHidden()) {
                TinBaseFragment page = (TinBaseFragment) f;
                return dispatchBackPressed(page.getChildFragmentManager()) || page.onBackPressedSupport();
            }
        }
        return false;
    }
}
