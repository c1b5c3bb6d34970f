/*
 * Searches groups as the user types: the input text goes to GroupSearchPresenter, whose results
 * fill a GroupSearchAdapter list, while a LoaderLayout shows search-specific loading, empty and
 * error layouts. SearchTextWatcher runs a search after every change that leaves the text
 * non-empty, and hides the clear button and loader layout once the text is empty; the clear button
 * empties the text, which goes through that same path. Gaining focus on the input shows the soft
 * keyboard and losing it hides it. onResume requests that focus 300 ms after each resume.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActivityGroupSearchBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CommonLayouts
import com.zy16163.cloudphone.core.GroupSearchAdapter
import com.zy16163.cloudphone.core.KeyboardUtils
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.plugin.device.presenter.GroupSearchPresenter

@Route(path = "/device/GroupSearchActivity")
class GroupSearchActivity : BaseActivity() {

    private lateinit var adapter: GroupSearchAdapter
    private var presenter: GroupSearchPresenter? = null
    lateinit var viewBinding: ActivityGroupSearchBinding

    /**
     * Adds no behaviour; it only builds a ListLoadCallback bound to the loader layout, with no
     * recycler view or refresh layout.
     */
    class SearchLoaderHelper(host: LoaderLayout) : ListLoadCallback(loaderLayout = host) {

    }

    /**
     * Keeps the binding to toggle views, and the activity to reach its private presenter, which a
     * nested Kotlin class may access.
     */
    class SearchTextWatcher(private val binding: ActivityGroupSearchBinding, private val activity: GroupSearchActivity) :
        TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        /**
         * Example: typing "a" gives length 1, so the clear icon and loader appear and search("a")
         * runs; deleting it gives length 0, both are hidden and no search runs. Each edit starts a
         * search, with no delay between keystrokes.
         */
        override fun afterTextChanged(s: Editable?) {
            if ((s?.length ?: 0) > 0) {
                binding.clearIv.visibility = View.VISIBLE
                binding.loaderLayout.visibility = View.VISIBLE
                // The presenter is reached through a safe call, so text changes before onCreate
                // has created it start no search.
                activity.presenter?.search(s?.toString())
            } else {
                binding.clearIv.visibility = View.GONE
                binding.loaderLayout.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityGroupSearchBinding.inflate(layoutInflater).also {
            it.searchInput.onFocusChangeListener =
                View.OnFocusChangeListener { view, b ->
                    if (b) {
                        KeyboardUtils.showSoftInput2(view)
                    } else {
                        KeyboardUtils.hideSoftInput(view)
                    }
                }
            // Enter is consumed (true) on both key down and key up, so it causes no default
            // action; all other keys return false and get normal handling.
            it.searchInput.setOnKeyListener { view, i, keyEvent ->
                if (i == KeyEvent.KEYCODE_ENTER) {
                    true
                } else {
                    false
                }
            }
            it.searchInput.addTextChangedListener(
                SearchTextWatcher(
                    it,
                    this@GroupSearchActivity
                )
            )
            it.cancelTv.setOnClickFastListener {
                finish()
            }
            it.clearIv.setOnClickFastListener {
                // Setting null empties the input; the watcher then sees length 0 and hides the
                // clear icon and loader.
                viewBinding.searchInput.setText(null)
            }
            it.loaderLayout.run {
                setLoadingView(LoaderLayout.LoadingView(this@GroupSearchActivity, CommonLayouts.searchLoading))
                setEmptyView(LoaderLayout.EmptyView(this@GroupSearchActivity, CommonLayouts.searchEmpty))
                setErrorView(LoaderLayout.ErrorView(this@GroupSearchActivity, CommonLayouts.searchError))
                // Retry reads the text currently in the input and searches with it again.
                setRetryCallback {
                    searchText(this@GroupSearchActivity, it)
                }
            }
        }
        setContentView(viewBinding.root)
        val adapter = GroupSearchAdapter()
        this.adapter = adapter
        val presenter = GroupSearchPresenter(adapter)
        this.presenter = presenter
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        viewBinding.recyclerView.run {
            itemAnimator = null
            this.layoutManager = layoutManager
            this.adapter = adapter;
            addItemDecoration(
                SpaceItemDecoration()
                    .setSpacing(
                        0,
                        8.intDpToPx(),
                        16.intDpToPx(),
                        8.intDpToPx()
                    )
            )
        }
        // The loader callback is set before attach, so the first search already reports its
        // states.
        presenter.setListener(SearchLoaderHelper(viewBinding.loaderLayout));
        presenter.attach(this)
    }

    companion object {
        /**
         * Lives in the companion object but can still read the activity's private presenter; the
         * search is skipped if there is none.
         */
        private fun searchText(activity: GroupSearchActivity, it: ActivityGroupSearchBinding) {
            activity.presenter?.search(it.searchInput.text.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // The delay is counted from each resume; once focus arrives, the input's focus listener
        // shows the soft keyboard.
        MainThreadDispatcher.getMainHandler().postDelayed({
            viewBinding.searchInput.requestFocus()
        }, 300)
    }
}
