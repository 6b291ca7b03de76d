/*
 * Shows the settings tab. The header gets the settings title, and the privacy policy row starts
 * WebViewActivity with a page under the backend's base URL, passed in the LINK_URL extra.
 */
package com.pridenix.echodot.feature.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseFragment
import com.pridenix.echodot.network.ApiUtils

/**
 * The settings tab: each row opens its page in WebViewActivity.
 */
class SettingsFragment : BaseFragment<SettingPresenterImp>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe calls skip any header view that the inflated layout lacks.
        view.findViewById<TextView>(R.id.tvTitleHeader)?.text = getString(R.string.settings)
        view.findViewById<TextView>(R.id.tvPrivacyPolicy)?.setOnClickListener {
            // BASE_URL ends in a slash by default, so the page path is appended directly.
            openLink(ApiUtils.BASE_URL + "privacy-policy")
        }
    }

    private fun openLink(url: String) {
        startActivity(Intent(requireContext(), WebViewActivity::class.java).putExtra("LINK_URL", url))
    }

    override fun getPresenter() = SettingPresenterImp()
}
