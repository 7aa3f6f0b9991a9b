package com.brinerio.emarketplace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Lists the components of the application passed in the arguments under "ZC_APPLICATION".
 */
class OfflineSetupComponentListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TODO("NOT_YET_WRITTEN: issue 6")
    }
}
