/*
 * Builds an EditOrderCommentFragment for Cicerone navigation and hands it the comment together
 * with its order id as a Parcelable under "dataToChangeComment".
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.CommentWithOrderId
import com.gartebex.ui.main.orderOptions.editOrderComment.EditOrderCommentFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран редактирование комментария к заказу
 */
class EditOrderCommentScreen(private val commentWithOrderId: CommentWithOrderId? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
            EditOrderCommentFragment().apply {
                // When commentWithOrderId is null no Bundle is attached, so the fragment's
                // arguments stay null rather than becoming an empty Bundle.
                if (commentWithOrderId != null) {
                    arguments = Bundle().apply { putParcelable(
                        "dataToChangeComment", commentWithOrderId) }
                }
            }

}
