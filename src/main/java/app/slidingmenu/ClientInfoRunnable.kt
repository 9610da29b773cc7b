/*
 * Fills the sliding menu's client header from a ClientInfo: the name line and the profile picture.
 * Every view lookup goes through requireView, so running this while the fragment has no view
 * throws instead of silently skipping.
 */
package app.slidingmenu

import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.gartebex.client.millenium.R
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment

import de.hdodenhof.circleimageview.CircleImageView

import extensions.hide
import extensions.show

import models.ClientInfo

import java.io.File

class ClientInfoRunnable(val clientInfo: ClientInfo,
                         val fragment: SlidingMenuFragment)
	: Runnable {
	override fun run() {
		val name = clientInfo.name
		var imgUri : Uri? = clientInfo.photoUri

		// A null or empty name changes both the style and the text: the name line shows a prompt
		// to edit the profile in a lighter style.
		if (name != null && name.isNotEmpty() ) {

			TextViewCompat.setTextAppearance(fragment.requireView().findViewById(R.id.slidingMenuClientNameTextView), R.style.RegularTextRobotoWhite)
			fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientNameTextView).text = name

		} else {
			TextViewCompat.setTextAppearance(fragment.requireView().findViewById(R.id.slidingMenuClientNameTextView), R.style.LightTextRobotoWhite)
			fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientNameTextView).setText(R.string.sliding_menu_edit_profile)
		}

		var file : File? = null
		if (imgUri != null) {
			// Only a file Uri names a local photo (SplashPresenter passes no other kind).
			file = imgUri.path?.takeIf { imgUri.scheme == "file" }?.let { File(it) }
		}

		// The photo view is shown only when the Uri maps to a file that exists; otherwise the
		// default icon takes its place.
		val hasLocalPhoto = (imgUri != null && file != null && file.exists())

		if (hasLocalPhoto) {
			fragment.requireView().findViewById<ImageView>(R.id.slidingMenuDefaultProfileIconImageView).hide(true)
			fragment.requireView().findViewById<CircleImageView>(R.id.slidingMenuProfilePhotoImageView).show()
			fragment.requireView().findViewById<CircleImageView>(R.id.slidingMenuProfilePhotoImageView).setImageURI(imgUri)
		} else {
			fragment.requireView().findViewById<CircleImageView>(R.id.slidingMenuProfilePhotoImageView).hide(true)
			fragment.requireView().findViewById<ImageView>(R.id.slidingMenuDefaultProfileIconImageView).show()
		}
	}
}
