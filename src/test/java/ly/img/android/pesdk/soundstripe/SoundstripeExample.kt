package ly.img.android.pesdk.soundstripe

import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.soundstripe.feed.SoundstripeSongsFragment
import ly.img.android.pesdk.soundstripe.model.state.SoundstripeSettings
import ly.img.android.pesdk.soundstripe.panels.items.SoundstripeAudioCategoryItem
import ly.img.android.pesdk.ui.soundstripe.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start: does the host editor's part and no more. It points the SoundstripeSettings at the proxy
 * named by -Dsoundstripe.proxy, shows the category's screen in an activity and prints what it shows
 * (the screen is tall enough for a page of 30 songs).
 *
 *     mvn -q test -Dtest=SoundstripeExample -Dsoundstripe.proxy=http://127.0.0.1:PORT/
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class SoundstripeExample {
    @Test
    fun showSongs() {
        val stateHandler = StateHandler()
        // Without -Dsoundstripe.proxy this is null, and no proxy is set.
        stateHandler[SoundstripeSettings::class].proxySourceUri = System.getProperty("soundstripe.proxy")
        val fragment = show(stateHandler)
        // Whichever of rows, the error view or the empty view appears first decides what is
        // printed below.
        waitUntil { rows(fragment).isNotEmpty() || fragment.shown(R.id.errorView) || fragment.shown(R.id.emptyView) }
        when {
            fragment.shown(R.id.errorView) -> println(fragment.requireView().findViewById<LinearLayout>(R.id.errorView).texts())
            fragment.shown(R.id.emptyView) -> println(fragment.requireView().findViewById<TextView>(R.id.emptyText).text)
            else -> rows(fragment).forEach(::println)
        }
    }

    companion object {
        /**
         * Shows the fragment of the category in an activity, as the host does when the category is picked.
         */
        fun show(stateHandler: StateHandler): SoundstripeSongsFragment {
            // Made through the no-argument constructor, as the host does. The cast below throws if
            // the category names another fragment class.
            val fragment = SoundstripeAudioCategoryItem().fragmentClass.getDeclaredConstructor().newInstance()
            // The stateHandler property is lateinit, so it must be set before the commit creates
            // the view.
            fragment.stateHandler = stateHandler
            // commitNow attaches the fragment at once, so its view exists when this returns.
            Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
                .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            return fragment as SoundstripeSongsFragment
        }

        /**
         * Runs the main looper, where the loads and the layout finish, until the condition holds.
         */
        fun waitUntil(condition: () -> Boolean) {
            // The limit is 20 seconds of wall time. Each round moves the main looper's clock 10
            // ms, so delays run out, and sleeps 5 ms so background loads can progress.
            val end = System.currentTimeMillis() + 20_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(5)
            }
        }

        /**
         * Title, artist and duration of each bound row, top down.
         */
        fun rows(fragment: SoundstripeSongsFragment): List<String> {
            val list = fragment.list()
            // Child order need not match adapter order after scrolling, so rows are sorted by
            // adapter position.
            return (0 until list.childCount).map { list.getChildAt(it) }
                .sortedBy { list.getChildAdapterPosition(it) }
                .map { (it as LinearLayout).texts() }
        }

        fun SoundstripeSongsFragment.list(): RecyclerView = requireView().findViewById(R.id.list)

        fun SoundstripeSongsFragment.shown(id: Int) = requireView().findViewById<LinearLayout>(id).isVisible

        /**
         * Nested groups are flattened and empty texts are dropped, e.g. "Sunrise Drive | Amber
         * Coast | 2:15".
         */
        private fun ViewGroup.texts(): String = (0 until childCount).map { getChildAt(it) }
            .flatMap { if (it is ViewGroup) listOf(it.texts()) else listOfNotNull((it as? TextView)?.text) }
            .filter { it.isNotEmpty() }
            .joinToString(" | ")
    }
}
