package app.ui.base

import android.os.Bundle
import android.view.View
import app.net.NetViewModel
import base.ui.BaseLibFragment
import base.util.AppUtils

/**
 * Base fragment that holds a NetViewModel and an id-to-View map filled from the fragment's root
 * view.
 */
abstract class BaseFragment : BaseLibFragment() {
    lateinit var netViewModel: NetViewModel
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // netViewModel is assigned after super.onCreate, so it is not yet set while the parent's
        // onCreate runs.
        netViewModel = AppUtils.getFragmentViewModel(this, NetViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached Views belong to the destroyed hierarchy, so the map is emptied before a new
        // view is created.
        clearFindViewByIdCache()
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
            view = getView()?.findViewById(id)
            // Null results are not cached, so an id looked up before getView returns a view is
            // retried on the next call.
            if (view != null) {
                viewCache?.put(id, view)
            }
        }
        return view
    }
}
