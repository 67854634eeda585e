package com.gardazo.ksherpospay.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.gardazo.ksherpospay.view.ViewHeader;

/**
 * Base for the app's fragments: keeps the host activity, binds the ButterKnife fields of the
 * created view and then calls initView().
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    protected abstract void initView();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Activity; the cast throws otherwise. Set before any view is created.
        mActivity = (Activity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before initView so initView can use the bound fields.
        ButterKnife.bind(this, view);
        initView();
    }

    /**
     * Overridden by subclasses to open the drawer or act as back.
     */
    protected void openDrawer() {
    }

    /**
     * Shows the header's left icon as the menu button, which calls openDrawer().
     */
    protected void showMenu(ViewHeader header) {
        // The icon is made visible here; only fragments that call showMenu get the menu button.
        header.getLeftIcon().setVisibility(View.VISIBLE);
        header.getLeftIcon().setOnClickListener(v -> openDrawer());
    }
}
