/*
 * Helpers for fetching ViewModels by scope and for showing short toasts. Both getViewModel
 * overloads scope to an activity, so fragments in one activity share an instance with it;
 * getFragmentViewModel gives each fragment its own. The fragment overload needs an attached
 * fragment, since requireActivity throws otherwise.
 */
package base.util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object AppUtils {

    /** Activity 范围的 ViewModel。 */
    fun <T : ViewModel> getViewModel(activity: FragmentActivity, cls: Class<T>): T =
        ViewModelProvider(activity).get(cls)

    /** 所在 Activity 范围的 ViewModel（同一 Activity 的 Fragment 共享）。 */
    fun <T : ViewModel> getViewModel(fragment: Fragment, cls: Class<T>): T =
        ViewModelProvider(fragment.requireActivity()).get(cls)

    /** Fragment 自身范围的 ViewModel。 */
    fun <T : ViewModel> getFragmentViewModel(fragment: Fragment, cls: Class<T>): T =
        ViewModelProvider(fragment).get(cls)

    fun showToast(context: Context, msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
