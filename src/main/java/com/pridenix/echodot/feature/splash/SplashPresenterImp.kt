package com.pridenix.echodot.feature.splash

import android.content.Context
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BasePresenter
import com.pridenix.echodot.model.LanguageModel
import com.pridenix.echodot.network.ApiUtils
import com.pridenix.echodot.util.Prefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SplashPresenterImp(private val mContext: Context, private val view: SplashView?) : BasePresenter(), SplashPresenter {

    override fun getLanguage() {
        // On success the filtered list is saved and the view gets true. On error nothing is saved
        // and the view gets false. The subscription is handed to the base presenter, to be
        // disposed with it.
        addDisposable(ApiUtils.getApiService().getLanguage()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showLoading() }
            .doFinally { view?.dismissLoading() }
            .subscribe({ data: List<LanguageModel> ->
                val newList = ArrayList<LanguageModel>()
                for (model in data) {
                    // Languages without a mipmap named flag_ plus localized are dropped. For
                    // example, "en" needs R.mipmap.flag_en to be kept.
                    val resId: Int? = getResId("flag_" + model.localized, R.mipmap::class.java)
                    if (resId != null) {
                        model.imageId = resId
                        newList.add(model)
                    }
                }
                Prefs.saveListLanguages(mContext, newList)

                view?.getLanguageDone(true)
            }) { throwable: Throwable? ->
                view?.getLanguageDone(false)
            })
    }


    private fun getResId(resName: String?, c: Class<*>): Int? {
        return try {
            // A null name throws here and is caught like a missing field, so it returns null. For
            // a static field, getInt ignores its argument.
            val idField = c.getDeclaredField(resName!!)
            idField.getInt(idField)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
