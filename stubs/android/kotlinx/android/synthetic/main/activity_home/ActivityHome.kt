// Stand-in for the view accessors that kotlin-android-extensions generates for activity_home; that
// compiler plugin does not load in kotlin-maven-plugin. One findViewById property per view that
// HomeActivity reads.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pridenix.echodot.R
import com.pridenix.echodot.view.CustomViewPager

/**
 * These accessors throw on a missing view and search for it on each read, while the generated ones
 * cache views and return null instead.
 */
val Activity.vpHome: CustomViewPager get() = requireViewById(R.id.vpHome)
val Activity.llCommand: LinearLayout get() = requireViewById(R.id.llCommand)
val Activity.llTranslate: LinearLayout get() = requireViewById(R.id.llTranslate)
val Activity.llTextToSpeech: LinearLayout get() = requireViewById(R.id.llTextToSpeech)
val Activity.llSetting: LinearLayout get() = requireViewById(R.id.llSetting)
val Activity.ivCommand: ImageView get() = requireViewById(R.id.ivCommand)
val Activity.tvCommand: TextView get() = requireViewById(R.id.tvCommand)
val Activity.ivTranslate: ImageView get() = requireViewById(R.id.ivTranslate)
val Activity.tvTranslate: TextView get() = requireViewById(R.id.tvTranslate)
val Activity.ivTextToSpeech: ImageView get() = requireViewById(R.id.ivTextToSpeech)
val Activity.tvTextToSpeech: TextView get() = requireViewById(R.id.tvTextToSpeech)
val Activity.ivSetting: ImageView get() = requireViewById(R.id.ivSetting)
val Activity.tvSetting: TextView get() = requireViewById(R.id.tvSetting)
