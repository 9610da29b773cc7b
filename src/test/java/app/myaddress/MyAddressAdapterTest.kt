/*
 * Puts MyAddressAdapter into a RecyclerView and checks each row's label, the tap callback and
 * removal by id. It then shows a BottomSheetDialog with BottomSheetShowListener and checks that
 * the sheet opens expanded.
 */
package app.myaddress

import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import model.AddressData
import model.MyAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import model.AddressPoint

@RunWith(RobolectricTestRunner::class)
class MyAddressAdapterTest {
    @Test
    fun listShowsNamesTapsRemovesAndSheetExpands() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tapped = ArrayList<Long>()
        // Covers three label cases: a name; an empty name with an address, which shows the
        // address; and neither, which shows the point_to_maps string.
        val list = arrayListOf(MyAddress(1, "Home"), MyAddress(2, "", AddressPoint(AddressData(address = "Lenina 1"))), MyAddress(3))
        val adapter = MyAddressAdapter(list) { tapped.add(it.id) }
        val rows = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(rows)
        // Measuring and laying out makes the RecyclerView create the row views that names and the
        // click rely on.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        fun names() = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.rowMyAddressNameTextView).text.toString() }
        assertEquals(listOf("Home", "Lenina 1", activity.getString(R.string.point_to_maps)), names())
        rows.getChildAt(1).findViewById<android.view.View>(R.id.rowMyAddressContainerLinearLayout).performClick()
        assertEquals(listOf(2L), tapped)
        // An unknown id changes nothing; removal edits the list passed to the adapter, so list
        // itself loses id 1.
        adapter.removeAddressById(9)
        adapter.removeAddressById(1)
        assertEquals(listOf(2L, 3L), list.map { it.id })

        val sheet = BottomSheetDialog(activity).apply { setContentView(FrameLayout(activity)); setOnShowListener(BottomSheetShowListener()); show() }
        // Idling the main looper runs the pending show callbacks before the state is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val frame = sheet.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(frame).state)
    }
}
