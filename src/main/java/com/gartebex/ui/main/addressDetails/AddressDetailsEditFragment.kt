/*
 * Lets the user edit the flat number, front door number and a comment for an address, either of an
 * existing order or of a client address passed in the arguments. onCreate hands whichever is
 * present to AddressDetailsEditPresenter, which then fills the fields through showAddressDetails
 * and showAddressName. The Done action and the add-to-my-addresses action both read the current
 * field texts with collectAddressDetails and pass them to the presenter. The toolbar arrow and the
 * back press both go through finishWithOrder.
 */
package com.gartebex.ui.main.addressDetails

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.gartebex.client.millenium.R
import extensions.hideSoftKeyboard
import extensions.onClick
import extensions.setVisible
import extensions.showToast
import moxy.presenter.InjectPresenter
import model.AddressItem2 as ClientAddress
import base.BaseFragment

class AddressDetailsEditFragment : BaseFragment(), AddressDetailsEditView {
    companion object {
        const val NO_ID = 0
    }

    @InjectPresenter
    lateinit var presenter: AddressDetailsEditPresenter

    override val layoutId = R.layout.fragment_address_details_edit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments neither mode is set. An orderId takes priority: Bundle.getLong yields
        // 0 when the key is absent, so 0 (NO_ID) means no order, and the client address is used
        // instead if present.
        val arguments = arguments ?: return
        val orderId = arguments.getLong("orderId")
        val clientAddress = arguments.getParcelable<ClientAddress>("clientAddress")
        if (orderId != NO_ID.toLong())
            presenter.setOrderId(orderId)
        else if (clientAddress != null)
            presenter.setClientAddress(clientAddress)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar, R.drawable.ic_arrow_back_white_24dp) {
            hideKeyboard()
            presenter.finishWithOrder()
        }

        // bringToFront draws Done above its siblings in the same parent, so an overlapping view
        // does not take its clicks.
        requireView().findViewById<TextView>(R.id.addressDetailsEditDoneTextView).bringToFront()
        requireView().findViewById<TextView>(R.id.addressDetailsEditDoneTextView).onClick {
            val addressDetails = collectAddressDetails()
            presenter.saveOrderAddress(addressDetails)
        }

        requireView().findViewById<TextView>(R.id.addressDetailsEditAddToMyAddressTextView).onClick {
            val addressDetails = collectAddressDetails()
            presenter.addToMyAddresses(addressDetails)
        }
    }

    /**
     * Unlike the toolbar arrow, this does not hide the keyboard first; finishWithOrder hides it
     * itself only in order mode.
     */
    override fun onBackPressed(): Boolean {
        presenter.finishWithOrder()
        return true
    }

    override fun hideKeyboard() {
        view?.hideSoftKeyboard()
    }

    override fun showAddressDetails(addressDetails: ClientAddress.AddressDetails) {
        requireView().findViewById<AppCompatEditText>(R.id.addressDetailsFlatNumberEditText).setText(addressDetails.flatNumber ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.addressDetailsFrontDoorNumberEditText).setText(addressDetails.frontDoorNumber ?: "")
        requireView().findViewById<AppCompatEditText>(R.id.addressDetailsCommentEditText).setText(addressDetails.comment ?: "")
    }

    override fun showAddressName(addressName: String) {
        // An empty name is replaced by the point_to_maps prompt.
        requireView().findViewById<TextView>(R.id.addressDetailsEditAddressTextView).text = addressName.ifEmpty {
            getString(R.string.point_to_maps)
        }
    }

    override fun showAddressSaved() {
        showToast(R.string.address_saved_to_my_address)
    }

    override fun showAddToMyAddressButton() {
        requireView().findViewById<TextView>(R.id.addressDetailsEditAddToMyAddressTextView).setVisible(true)
    }

    private fun collectAddressDetails(): ClientAddress.AddressDetails {
        // Blank fields give empty strings, not null, so details that were shown with null values
        // come back as "".
        return ClientAddress.AddressDetails(
            requireView().findViewById<AppCompatEditText>(R.id.addressDetailsFrontDoorNumberEditText).text.toString(),
            requireView().findViewById<AppCompatEditText>(R.id.addressDetailsFlatNumberEditText).text.toString(),
            requireView().findViewById<AppCompatEditText>(R.id.addressDetailsCommentEditText).text.toString())
    }
}
