/*
 * Shows the list of command categories and opens the chosen one in a PopularFragment. Categories
 * come from the Prefs cache when present; otherwise the presenter is asked, and its result is
 * cached. A tap stores the position, then either shows an interstitial ad or opens the category at
 * once. When the ad finishes, its callback opens the category using that stored position, so the
 * position must be set before the ad is shown.
 */
package com.pridenix.echodot.feature.command.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseFragment
import com.pridenix.echodot.extensions.gone
import com.pridenix.echodot.extensions.show
import com.pridenix.echodot.feature.command.adapter.CategoryAdapter
import com.pridenix.echodot.feature.command.model.Category
import com.pridenix.echodot.feature.command.presenter.CommandPresenterImp
import com.pridenix.echodot.util.AddFragmentUtils
import com.pridenix.echodot.util.InterstitialAdUtil
import com.pridenix.echodot.util.Prefs

class CommandFragment : BaseFragment<CommandPresenterImp>(), CommandView {

    private var categoryAdapter: CategoryAdapter? = null
    private var categories: ArrayList<Category>? = null
    /**
     * Stays -1 until the first tap, and is overwritten by each tap; the ad callback reads it.
     */
    private var positionCategory = -1
    private var interstitialAd: InterstitialAd? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_command, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        interstitialAd =
            InterstitialAdUtil.loadInterstitialAd(requireContext(), context?.getString(R.string.popup_ad_unit_id_1), object : InterstitialAdUtil.DoEvent {
                // Once the ad is done, open the chosen category and preload the next ad
                override fun doingEvent() {
                    goToPagePopular(positionCategory)
                    // Loads a fresh ad after each one is shown, so a later tap can find an ad
                    // ready.
                    interstitialAd?.loadAd(AdRequest.Builder().build())
                }
            })
    }

    private fun addListener() {
        categoryAdapter?.setOnClickListener(object : CategoryAdapter.ClickItemCategoryListener {
            override fun onClick(position: Int) {
                positionCategory = position
                // Opens the category straight away when the random check fails or no ad has loaded
                // yet, so a tap never waits on the ad.
                if (InterstitialAdUtil.randomShowInterstitial() && interstitialAd?.isLoaded == true) interstitialAd?.show()
                else goToPagePopular(positionCategory)
            }
        })
    }

    private fun goToPagePopular(position: Int) {
        categories?.let {
            // An item with a null id opens nothing, and an index past the list's end throws. The
            // id is saved to Prefs before the fragment is added.
            it[position]?.id?.let { id ->
                Prefs.saveCategoryId(requireContext(), id)
                AddFragmentUtils.instance.addFragmentWithAnim(requireContext(), PopularFragment(), "fragment_popular", R.id.flPopular)
            }
        }
    }

    private fun initUI() {
        requireView().findViewById<ImageView>(R.id.ivHistory)?.gone()
        requireView().findViewById<TextView>(R.id.tvTitleHeader)?.text = getString(R.string.commands)
        val listCategories = Prefs.getListCategories(requireContext())
        // The presenter is called only when Prefs returns no cached list, so a cached list skips
        // the request entirely.
        listCategories?.let {
            updateAdapterAndListener(listCategories)
        } ?: mPresenter?.getCategories()
    }

    override fun getPresenter(): CommandPresenterImp = CommandPresenterImp(requireContext(), this)

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress)?.show()
    }

    override fun dismissLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress)?.gone()
    }

    override fun showCategories(categories: ArrayList<Category>) {
        // Caches the list so that a later initUI shows it without asking the presenter.
        Prefs.saveListCategory(requireContext(), categories)
        updateAdapterAndListener(categories)
        mPresenter?.getAllCommand()
    }

    override fun showError(error: String?) {
        // With no cached list, an error leaves the screen empty.
        Prefs.getListCategories(requireContext())?.let {
            updateAdapterAndListener(it)
        }
    }

    private fun updateAdapterAndListener(categories: ArrayList<Category>) {
        requireView().findViewById<RecyclerView>(R.id.rvCategory)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.categories?.clear()
        this.categories = categories
        // Every call builds a new adapter, so addListener must run again to attach the click
        // listener to it.
        categoryAdapter = CategoryAdapter(categories, requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvCategory)?.adapter = categoryAdapter
        addListener()
    }
}
