/*
 * Returns an empty base URL and instead picks its page by tab. loadUrlByTab maps a
 * MasterMchFragment tab id to a path part, builds the full URL through Constants and loads it at
 * once.
 */
package com.gardazo.ksherpospay.fragment.mch;

import com.gardazo.ksherpospay.Constants;

public class MasterMchWebFragment extends BaseWebFragment {

    @Override
    protected String baseUrl() {
        return "";
    }

    public void loadUrlByTab(int type) {
        String tab;
        switch (type) {
            case MasterMchFragment.TAB_TRANSACTION_DETAIL:
                tab = "trans-detail";
                break;
            case MasterMchFragment.TAB_SETTLEMENT_INFO:
                tab = "settlement";
                break;
            case MasterMchFragment.TAB_MERCHANT_INFO:
                tab = "mch-info";
                break;
            case MasterMchFragment.TAB_TRANSACTION_INFO:
            // Unknown ids fall back to trans-info, matching MasterMchFragment's default tab.
            default:
                tab = "trans-info";
                break;
        }
        // Stored in mBaseUrl, the same field the base class's lazyLoad loads from.
        mBaseUrl = Constants.getMasterMchFullUrl(tab);
        loadUrl(mBaseUrl);
    }
}
