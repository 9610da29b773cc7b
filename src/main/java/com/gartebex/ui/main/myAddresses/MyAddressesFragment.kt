/*
 * Shows the client's saved addresses as the presenter supplies them, and turns a row tap into a
 * bottom sheet that offers details or removal. The presenter drives the list, the progress bar,
 * messages, dialogs and row removals through MyAddressView.
 */
package com.gartebex.ui.main.myAddresses

import android.os.Bundle
import android.view.View
import app.myaddress.BottomSheetShowListener
import app.myaddress.MyAddressAdapter
import app.myaddress.MyAddressView
import base.BaseFragment
import com.gartebex.client.millenium.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import dialogs.ConfirmDialogBuilder
import extensions.setOnClick
import extensions.showToast
import kotlinx.android.synthetic.main.dialog_my_address.view.*
import kotlinx.android.synthetic.main.fragment_my_addresses.*
import model.MyAddress
import moxy.presenter.InjectPresenter

/** My addresses: the saved addresses; a row's sheet opens its details or removes it. */
class MyAddressesFragment : BaseFragment(), MyAddressView {
    override val layoutId = R.layout.fragment_my_addresses

    @InjectPresenter
    lateinit var presenter: MyAddressesPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(myAddressesToolbar) { presenter.exit() }
    }

    override fun showAddresses(addresses: List<MyAddress>) {
        // Each call installs a new adapter over a copy of the list, so later removals change the
        // adapter's own list and not the presenter's.
        myAddressesRecyclerView.adapter = MyAddressAdapter(ArrayList(addresses), ::showAddressSheet)
    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    override fun hideProgress() {
        // Nothing in this class shows the bar again once it is hidden.
        myAddressesProgressBar.visibility = View.GONE
    }

    override fun showDialog(buttonText: String, message: String) {
        ConfirmDialogBuilder(requireContext()).setMessage(message).setPositiveText(buttonText).build().show()
    }

    override fun removeAddress(addressId: Long) {
        (myAddressesRecyclerView.adapter as MyAddressAdapter).removeAddressById(addressId)
    }

    private fun showAddressSheet(address: MyAddress) {
        val dialog = BottomSheetDialog(requireContext())
        // Inflated without a parent because the dialog becomes its container through
        // setContentView.
        val sheet = layoutInflater.inflate(R.layout.dialog_my_address, null)
        // An empty saved name falls back to the point's address title.
        sheet.dialogMyAddressTitleTextView.text = address.name.ifEmpty { address.point.address.title }
        sheet.dialogMyAddressDetailsTextView.setOnClick {
            // The sheet is dismissed before acting, so it does not stay over the details screen or
            // the updated list.
            dialog.dismiss()
            presenter.openDetails(address)
        }
        sheet.dialogMyAddressRemoveTextView.setOnClick {
            dialog.dismiss()
            presenter.removeAddress(address)
        }
        dialog.setContentView(sheet)
        dialog.setOnShowListener(BottomSheetShowListener())
        dialog.show()
    }
}
