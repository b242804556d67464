package app.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import app.net.NetViewModel
import base.ui.BaseBindingActivity
import base.util.AppUtils

/**
 * Base activity that gives each subclass a NetViewModel, obtained through AppUtils, and a lazily
 * built id-to-View map. findCachedViewById reads this map, and clearFindViewByIdCache empties it.
 */
abstract class BaseActivity<T : ViewModel> : BaseBindingActivity<T>() {
    lateinit var netViewModel: NetViewModel
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // netViewModel is set before super.onCreate so anything the parent's onCreate triggers can
        // already use it.
        netViewModel = AppUtils.getViewModel(this, NetViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    override fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }
}
