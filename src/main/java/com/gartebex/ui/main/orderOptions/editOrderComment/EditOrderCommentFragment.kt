/*
 * Edits an order comment in one of two modes, chosen by whether the arguments hold a
 * CommentWithOrderId. Without one it reads and writes the local draft store and exits at once.
 * With one it prefills from the arguments, sends the text to the order repository and exits only
 * after success. At most one save is tracked in saving, which is disposed when a new save starts
 * or the view goes away.
 */
package com.gartebex.ui.main.orderOptions.editOrderComment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import base.BaseFragment
import com.gartebex.client.millenium.R
import extensions.showToast
import injection.AppGraph
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import model.CommentWithOrderId
import timber.log.Timber

/**
 * The order's comment: done saves the typed text (empty clears it) and goes back, to the draft without arguments,
 * with dataToChangeComment to that order on the taxi service. Back leaves it unchanged.
 */
class EditOrderCommentFragment : BaseFragment() {
    override val layoutId = R.layout.fragment_edit_order
    /**
     * A getter, so the arguments are read again on each access; null selects draft mode.
     */
    private val data: CommentWithOrderId? get() = arguments?.getParcelable("dataToChangeComment")
    private var saving: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById(R.id.editOrderToolbar), getString(R.string.screen_edit_order_comment)) { AppGraph.router.exit() }
        val field = view.findViewById<EditText>(R.id.editOrderCommentEditText)
        field.visibility = View.VISIBLE
        // Falls back to the draft store when the arguments or their comment are absent.
        field.setText(data?.comment ?: AppGraph.activeOrderStore.getComment())
        view.findViewById<View>(R.id.editOrderDoneTextView).setOnClickListener { save(field.text.toString().trim()) }
    }

    private fun save(comment: String) {
        // In draft mode the elvis return stores the comment and exits with no network call.
        val orderId = data?.orderId ?: return AppGraph.activeOrderStore.setComment(comment).also { AppGraph.router.exit() }
        // Disposes a save still in flight, so only the newest request's result exits or shows an
        // error.
        saving?.dispose()
        saving = AppGraph.orderRepository.setOrderComment(orderId, comment).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ AppGraph.router.exit() }) { Timber.e(it); showToast(R.string.error_network) }
    }

    override fun onDestroyView() {
        saving?.dispose()
        super.onDestroyView()
    }
}
