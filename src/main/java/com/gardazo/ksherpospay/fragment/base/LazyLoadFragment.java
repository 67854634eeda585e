/*
 * Defers a subclass's one-time initData() until the fragment's activity is created and the
 * fragment is visible to the user. The flags isPrepared, isVisible and isFirst track this, and
 * lazyLoad() checks all three together. onCreateView inflates layoutId(), binds views with
 * ButterKnife and hands the view to initView() before returning it. setUserVisibleHint reports
 * each visibility change to onVisibleChange, and onResume replays a visible hint. onDestroy resets
 * the flags, so the data loads again if this instance is used once more.
 */
package com.gardazo.ksherpospay.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

/**
 * 懒加载 {@link Fragment}
 *
 */
public abstract class LazyLoadFragment extends Fragment {

    private static final String TAG = LazyLoadFragment.class.getSimpleName();

    //资源布局
    @LayoutRes
    abstract protected int layoutId();

    //初始化控件
    abstract protected void initView(@NonNull View view);

    //初始化数据
    abstract protected void initData();

    //进入是否可见
    abstract protected void onVisibleChange(boolean visible);

    /**
     * isVisible mirrors the last user-visible hint; isPrepared becomes true once the activity is
     * created; isFirst stays true until initData() has run.
     */
    protected boolean isVisible = false;
    protected boolean isPrepared = false;
    protected boolean isFirst = true;

    protected Activity mBaseContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseContext = activity;
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            // If the hint arrives before onActivityCreated, lazyLoad() does nothing here, and the
            // load happens from onActivityCreated instead.
            lazyLoad();
        } else {
            isVisible = false;
        }
        onVisibleChange(isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            // Re-sending the hint makes onVisibleChange(true) fire on every resume of a visible
            // fragment. initData() is not repeated, because isFirst is already false.
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        isPrepared = false;
        isFirst = true;
    }

    private void lazyLoad() {
        // All three flags must hold. For example, a fragment that is visible but not yet prepared
        // skips the load, and a second visible hint after loading skips because isFirst is false.
        if (isPrepared && isVisible && isFirst) {
            initData();
            isFirst = false;
        }
    }

}
