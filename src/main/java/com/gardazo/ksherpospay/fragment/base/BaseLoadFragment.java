/*
 * Hosts one child fragment inside an inflated loader layout, created on demand by load() through
 * the subclass's onCreateFragment() and added to the view with id container. Until load()
 * succeeds, mFragment stays null. Activity results, resume calls and visibility hints reach the
 * child only once it exists, so callers must invoke load() after this fragment's view has been
 * created.
 */
package com.gardazo.ksherpospay.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ksher.ksherboss.pro.R;

public abstract class BaseLoadFragment extends BaseFragment {
    /**
     * The single child created by load(). It is null before the first load and again after a
     * commit that threw.
     */
    protected Fragment mFragment;

    abstract protected Fragment onCreateFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loader, container, false);
    }

    public void load() {
        if (mFragment == null) {
            mFragment = onCreateFragment();
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The child is tagged with its class's simple name, so it can be looked up by that tag
            // in the child fragment manager.
            transaction.add(R.id.container, mFragment, mFragment.getClass().getSimpleName());
            // commit() can throw once state is saved; the error is swallowed and the child is
            // forgotten, so a later load() adds it again.
            try {
                transaction.commit();
                // Running the pending transactions at once means the child is attached by the time
                // load() returns, not on a later frame.
                manager.executePendingTransactions();
            } catch (Throwable ignore) {
                mFragment = null;
            }
        }
    }

    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFragment != null) {
            // The child's onResume is invoked directly each time this fragment resumes, once a
            // child has been loaded.
            mFragment.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mFragment != null) {
            mFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
