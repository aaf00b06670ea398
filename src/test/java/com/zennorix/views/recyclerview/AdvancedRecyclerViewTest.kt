/*
 * Builds lists with AdapterBuilder, shows them in an AdvancedRecyclerView made by its generated
 * builder, and checks what the list shows after clicks, filtering, data changes and loading
 * outcomes. Rows are Row text views that show the item prefixed by their view type, so rows() can
 * turn the visible children into plain strings. Cards with a title, such as the empty and error
 * views, give that title, and any other child reads "progress". rows() first lets the main looper
 * run for 100 ms so that updates the adapter posted reach the screen. The last test runs the list
 * activity and the list fragment through subclasses that bind recycler_view themselves.
 */
package com.zennorix.views.recyclerview

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennorix.IsSame
import com.zennorix.R
import com.zennorix.app.RecyclerViewActivity
import com.zennorix.app.RecyclerViewFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** L8: lists through AdvancedRecyclerView, ARVAdapter and AdapterBuilder, and the list screens. */
@RunWith(RobolectricTestRunner::class)
class AdvancedRecyclerViewTest {
    /** A caller's row: group headers show "#", details "+". */
    class Row<T>(context: Context, private val type: Int) : TextView(context), ViewGroupForAdapter<T, Any?> {
        override fun onBindViewHolder(holder: AdvancedViewHolder<T, out ViewGroupForAdapter<T, Any?>, Any?>) {
            // Types other than group header and collapsible item get no prefix: the map gives null
            // and orEmpty turns it into an empty string.
            text = mapOf(ARVAdapter.TYPE_GROUP_HEADER to "#", ARVAdapter.TYPE_COLLAPSIBLE_ITEM to "+")[type].orEmpty() + holder.data
        }
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * The builder passes the view type, which Row uses to pick its prefix.
     */
    private fun <T> builder() = AdapterBuilder<T, Row<T>, Any?> { Row(activity, it) }
    private fun <T> show(adapter: ARVAdapter<T, Row<T>, Any?>) =
        AdvancedRecyclerView_.build(activity).also { activity.setContentView(it); it.setAdapter(adapter) }

    /** What the list shows, top to bottom: rows' texts, cards' titles, "progress". */
    private fun AdvancedRecyclerView.rows(): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return (0 until childCount).map { getChildAt(it) }.map { row ->
            (row as? TextView ?: row.findViewById<TextView?>(R.id.mc_text_view_title))?.text?.toString() ?: "progress"
        }
    }

    /**
     * Clicks the child at the position where rows() finds that text.
     */
    private fun AdvancedRecyclerView.click(row: String) = getChildAt(rows().indexOf(row)).performClick()

    @Test
    fun groupsSortFilterCollapseAndRemoveItems() {
        val town = object : AdapterFilter<String, String>("") {
            // Keeps the items that start with the filter text.
            override fun isCorrectDataInternal(item: String, filter: String) = item.startsWith(filter)
        }
        val data = mutableListOf("Lyon", "Dijon", "Lille", "Dax", "Laon")
        val adapter = builder<String>().setHeader(TextView(activity).apply { text = "H" })
            .group({ a, b -> a[0] == b[0] }).containGroupHeader(true).sortItem(compareBy { it }).filter(town).build(data)
        val list = show(adapter)
        // Sorted, the items are Dax, Dijon, Laon, Lille and Lyon. Grouped by first letter, they
        // form D and L, and each group sits under a header row named after its first item, all
        // below the header view H.
        val all = listOf("H", "#Dax", "Dax", "Dijon", "#Laon", "Laon", "Lille", "Lyon")
        assertEquals(all, list.rows())
        // Clicking a group header hides the group's items, and a second click shows them again.
        list.click("#Dax")
        assertEquals(listOf("H", "#Dax", "#Laon", "Laon", "Lille", "Lyon"), list.rows())
        list.click("#Dax")
        assertEquals(all, list.rows())

        town.filter("L")
        // The filter "L" drops Dax and Dijon, so the D header goes as well; removing Lille then
        // leaves Laon and Lyon.
        adapter.removeItem("Lille")
        assertEquals(listOf("H", "#Laon", "Laon", "Lyon"), list.rows())
        // Removing changes the caller's list too, in its own order, while filtering leaves the
        // list whole.
        assertEquals(listOf("Lyon", "Dijon", "Dax", "Laon"), data)
    }

    class Trip(private val id: Int, private val name: String) : IsSame {
        /**
         * Trips are the same when their ids match, whatever their names, and changeItem and
         * removeItem below rely on this.
         */
        override fun isSame(anotherObject: IsSame) = anotherObject is Trip && anotherObject.id == id
        override fun toString() = name
    }

    @Test
    fun detailsOpenAndCloseAndItemsChange() {
        val details = builder<String>().isHavingCollapsibleDetails(1).sortItem(compareBy { it }).build(mutableListOf("Lyon", "Dax"))
        val list = show(details)
        // At first only Dax, the first item in sorted order, shows its detail row.
        assertEquals(listOf("Dax", "+Dax", "Lyon"), list.rows())
        list.click("Lyon")
        list.click("Dax")
        // Lyon's click opened Lyon's detail and Dax's click closed Dax's, so each item toggles its
        // own detail.
        assertEquals(listOf("Dax", "Lyon", "+Lyon"), list.rows())
        details.removeItem("Lyon") // its detail row goes with it; the rows left are built anew
        // Dax's detail row shows again, as it did at first.
        assertEquals(listOf("Dax", "+Dax"), list.rows())

        val adapter = builder<Trip>().build(mutableListOf(Trip(1, "Dax"), Trip(2, "Lyon")))
        val trips = show(adapter)
        adapter.changeItem(Trip(2, "Lyon Est"))
        // Trip 1 is removed even though its name differs, because only ids are compared.
        adapter.removeItem(Trip(1, "?"))
        assertEquals(listOf("Lyon Est"), trips.rows())
        // setData replaces every item, so Trip 2 is gone as well.
        adapter.setData(arrayOf(Trip(3, "Nice"), Trip(4, "Pau")))
        adapter.removeItem(Trip(3, "?"))
        assertEquals(listOf("Pau"), trips.rows())
    }

    @Test
    fun emptyErrorAndProgressViewsWithTryAgain() {
        val header = TextView(activity).apply { text = "H" }
        // With no data the header is hidden, leaving only the empty view's title.
        assertEquals(listOf("No data"), show(builder<String>().setHeader(header).hideHeaderOnEmptyData().build(mutableListOf())).rows())

        // a caller's loader: the first load fails, "try again" loads again
        val loads = mutableListOf<ARVAdapter<String, Row<String>, Any?>>()
        // Each load hands its adapter to the loader, so loads holds one entry per load. build()
        // with no data starts loading, which shows as "progress".
        val adapter = builder<String>().setDataLoader { loads += it }.build()
        val list = show(adapter).setDefaultEmptyErrorViewButtonClickListener { adapter.loadData() }
        list.setDefaultEmptyErrorViewButtonText(R.string.title_try_again)
        assertEquals(listOf("progress"), list.rows())
        loads[0].setError()
        assertEquals(listOf("Error"), list.rows())
        // The button shows the text set at 338, and its click calls loadData, which calls the
        // loader a second time.
        list.viewError.findViewById<TextView>(R.id.mc_button).apply { assertEquals("Try again", text) }.performClick()
        loads[1].setData(mutableListOf("Dax"))
        assertEquals(listOf("Dax"), list.rows())

        // a failure the list records stays shown through data changes
        list.setFailedToRetrieveData()
        adapter.setData(mutableListOf("Lyon"))
        // The error stays shown even though new data arrived.
        assertEquals(listOf("Error"), list.rows())

        // a plain RecyclerView gives no progress view: loading shows no row
        val plain = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(plain)
        // The loader never answers, so the adapter stays loading.
        plain.adapter = builder<String>().setDataLoader { }.build().also { it.buildDataForFirstTime() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(0, plain.childCount)
    }

    /**
     * A list activity written as a caller would write it: it supplies the no-data title and an
     * empty adapter.
     */
    class Trips : RecyclerViewActivity<String, Row<String>, Any?>() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            recycler_view = findViewById(R.id.recycler_view) // as the caller's `_` binds it
        }
        override fun getNoDataTitleTextId() = R.string.title_ok
        override fun createAdapter() = AdapterBuilder<String, Row<String>, Any?> { Row(this, it) }.build(mutableListOf())
    }

    class TripsPage : RecyclerViewFragment<String, Row<String>, Any?>() {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            recycler_view = view.findViewById(R.id.recycler_view) // as the caller's `_` binds it
        }
        override fun getNoDataTitleTextId() = R.string.title_ok
        override fun createAdapter() = AdapterBuilder<String, Row<String>, Any?> { Row(requireContext(), it) }.build(mutableListOf())
    }

    @Test
    fun listScreensThroughACallersSubclass() {
        val trips = Robolectric.buildActivity(Trips::class.java).setup().get()
        // The empty list shows the no-data title, title_ok, which reads "OK".
        assertEquals(listOf("OK"), trips.findViewById<AdvancedRecyclerView>(R.id.recycler_view).rows())

        // A container with id 9 to hold the fragment.
        activity.setContentView(FrameLayout(activity).apply { id = 9 })
        val page = TripsPage()
        // commitNow adds the fragment at once, so its view exists for the check below.
        activity.supportFragmentManager.beginTransaction().add(9, page).commitNow()
        assertEquals(listOf("OK"), page.requireView().findViewById<AdvancedRecyclerView>(R.id.recycler_view).rows())
    }
}
