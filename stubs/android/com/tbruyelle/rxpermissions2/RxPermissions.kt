// Stand-in for RxPermissions, which is not served here: it checks the real permission state and,
// for a permission that is denied, asks for it through a headless child fragment.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class Permission(val name: String, val granted: Boolean)

class RxPermissions(private val fragment: Fragment) {

    /**
     * This stub asks for the denied permissions at the call, not on subscription as RxPermissions
     * does, and it emits the granted ones first rather than in the given order.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        val granted = Observable.fromIterable(permissions.filter { it !in denied }.map { Permission(it, true) })
        if (denied.isEmpty()) return granted
        val request = PermissionRequestFragment()
        fragment.childFragmentManager.beginTransaction().add(request, TAG).commitNow()
        request.requestPermissions(denied.toTypedArray(), REQUEST_CODE)
        return granted.concatWith(request.results)
    }

    class PermissionRequestFragment : Fragment() {
        val results: ReplaySubject<Permission> = ReplaySubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            permissions.forEachIndexed { i, name ->
                results.onNext(Permission(name, grantResults[i] == PackageManager.PERMISSION_GRANTED))
            }
            results.onComplete()
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
