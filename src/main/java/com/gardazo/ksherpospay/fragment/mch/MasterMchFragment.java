/*
 * Shows a header plus a child web fragment whose page switches between four tabs: transaction
 * info, transaction detail, settlement info and merchant info. showTab loads the tab's URL through
 * MasterMchWebFragment and then syncs the drawer's checked item, the header title and the
 * settlement-only menu icon. Tab changes reported through the TabManager callback only resync that
 * header and drawer state, without loading a page. The fragment registers with the TabManager
 * singleton in onCreate and unregisters in onDestroy. A popup menu on the right icon opens the
 * settlement calendar or cut-off time pages in WebActivity.
 */
package com.gardazo.ksherpospay.fragment.mch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import butterknife.BindView;

import com.gardazo.ksherpospay.Constants;
import com.gardazo.ksherpospay.activity.MainActivity;
import com.gardazo.ksherpospay.activity.WebActivity;
import com.gardazo.ksherpospay.fragment.base.BaseFragment;
import com.gardazo.ksherpospay.utils.PopupUtil;
import com.gardazo.ksherpospay.view.ViewHeader;
import com.gardazo.ksherpospay.webview.TabManager;
import com.ksher.ksherboss.pro.R;

public class MasterMchFragment extends BaseFragment implements TabManager.TabCallback {

    /**
     * These tab ids are shared with MasterMchWebFragment.loadUrlByTab, which maps the same values
     * to URL path parts.
     */
    public static final int TAB_TRANSACTION_INFO = 0;
    public static final int TAB_TRANSACTION_DETAIL = 1;
    public static final int TAB_SETTLEMENT_INFO = 2;
    public static final int TAB_MERCHANT_INFO = 3;

    @BindView(R.id.viewHeader)
    ViewHeader mViewHeader;
    /**
     * Looked up by id from the child fragment manager in initView; showTab requires it to be
     * non-null.
     */
    MasterMchWebFragment masterMchWebFragment;
    private PopupMenu popupMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchant, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so the singleton stops calling onSelected on
        // this fragment once it is destroyed.
        TabManager.getInstance().registerTabCallback(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        TabManager.getInstance().unregisterTabCallback(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // The cast assumes the layout's fragment with this id is a MasterMchWebFragment.
        masterMchWebFragment = (MasterMchWebFragment) getChildFragmentManager().findFragmentById(R.id.fragment_master_mch_web);
        showMenu(mViewHeader);
        popupMenu = new PopupMenu(getContext(), mViewHeader.getRightIcon());
        popupMenu.inflate(R.menu.settlement);
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
        PopupUtil.setForceShowIcon(popupMenu);
        // The right icon always gets the menu image and click listener, but setCurrentTab hides
        // the icon on every tab except settlement info.
        mViewHeader.getRightIcon().setImageResource(R.drawable.menu_more);
        mViewHeader.getRightIcon().setOnClickListener(view -> popupMenu.show());
        // Starts on transaction info, whose URL is loaded immediately through loadUrlByTab rather
        // than waiting for the lazy visibility check.
        showTab(MasterMchFragment.TAB_TRANSACTION_INFO);
    }

    @Override
    protected void openDrawer() {
        super.openDrawer();
        MainActivity.getInstance().openDrawer();
    }

    public void showTab(int tabType) {
        masterMchWebFragment.loadUrlByTab(tabType);
        setCurrentTab(tabType);
    }

    private void setCurrentTab(int tabType) {
        int navItemId;
        int titleResId;
        // Any unknown tab value falls to the default branch and is treated as transaction info;
        // for example, 7 checks action_transaction_info and shows the transaction info title.
        switch (tabType) {
            case TAB_TRANSACTION_DETAIL:
                navItemId = R.id.action_transaction_detail;
                titleResId = R.string.transaction_detail;
                break;
            case TAB_SETTLEMENT_INFO:
                navItemId = R.id.action_settlement_information_pm;
                titleResId = R.string.settlement_info;
                break;
            case TAB_MERCHANT_INFO:
                navItemId = R.id.action_merchant_info;
                titleResId = R.string.merchant_info;
                break;
            case TAB_TRANSACTION_INFO:
            default:
                navItemId = R.id.action_transaction_info;
                titleResId = R.string.transaction_info;
                break;
        }
        MainActivity.getInstance().getNavigationView().setCheckedItem(navItemId);
        mViewHeader.getCenterTitle().setText(titleResId);
        mViewHeader.getRightIcon().setVisibility(TAB_SETTLEMENT_INFO == tabType ? View.VISIBLE : View.GONE);
    }

    private final PopupMenu.OnMenuItemClickListener onMenuItemClickListener = item -> {
        // Both known items open a WebActivity with a settlement URL and a matching title. Any
        // other item is ignored, but the listener still returns true, so every click counts as
        // handled.
        switch (item.getItemId()) {
            case R.id.menu_calendar:
                WebActivity.show(getContext(), Constants.getSettlementUrl("calendar", true), getString(R.string.settlement_calendar));
                break;
            case R.id.menu_time:
                WebActivity.show(getContext(), Constants.getSettlementUrl("cutover", true), getString(R.string.cut_off_time));
                break;
            default:
                break;
        }
        return true;
    };

    @Override
    public void onSelected(int type) {
        // Only updates the checked drawer item, the title and the icon visibility; the web page is
        // not reloaded here.
        setCurrentTab(type);
    }
}
