/*
 * Searches locally stored notes as the user types and shows the hits in a list. initData creates
 * the helper, the divider and the adapter and binds them to the RecyclerView. initListener uses
 * that adapter, so it depends on initData having run first. Every text change, and the Enter key,
 * leads to onSearch. onSearch queries the note database, reloads each hit in full and switches
 * between the list and the empty icon. Tapping a result opens the note editor route with that note
 * attached.
 */
package com.tortatix.module.mail.note.ui

import android.os.Bundle
import com.tortatix.lib.base.listener.OnItemClickListener
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.localstore.NoteDBStore
import com.tortatix.lib.localstore.entity.NoteEntity
import com.tortatix.lib.localstore.sqlite.NoteDBHelper
import com.tortatix.module.mail.R
import com.tortatix.module.mail.note.NoteHelper
import com.tortatix.module.mail.note.adapter.SearchNoteListAdapter
import com.tortatix.module.mail.note.view.NoteRecyclerDivider
import kotlinx.android.synthetic.main.mail_search_note_layout.*
import java.io.Serializable

class SearchNoteActivity : BaseActivity() {

    private lateinit var adapter: SearchNoteListAdapter

    private lateinit var divider: NoteRecyclerDivider

    private lateinit var noteHelper: NoteHelper

    override fun getLayoutId(): Int {
        return R.layout.mail_search_note_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        noteHelper = NoteHelper()
        divider = NoteRecyclerDivider()
        adapter = SearchNoteListAdapter(mContext)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.addItemDecoration(divider)
        recyclerView.adapter = adapter
    }

    override fun initView() {
        initListener()
    }

    /**
     * Runs handleAfterTextChanged once before any watcher is attached, so the screen starts in the
     * state that matches the current text.
     */
    private fun initListener() {

        handleAfterTextChanged()

        etSearch.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                hideKeyBoard()
                val keyWords = etSearch.text.toString()
                // The keyboard is hidden whether or not a search runs; the search happens only
                // when StringUtil.isValidBlank accepts the text.
                if (StringUtil.isValidBlank(keyWords)) {
                    onSearch(keyWords)
                }
                // Returning false leaves the event unconsumed, so the field still handles the key
                // itself.
                return@setOnKeyListener false
            }
            return@setOnKeyListener false
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                handleAfterTextChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Setting empty text fires afterTextChanged, which resets the list and hides this icon.
        iv_search_clear.setOnClickListener { etSearch.setText("") }

        tvCancel.setOnClickListener { finish() }

        // The entity is converted by NoteHelper, cast to Serializable and sent under the extra key
        // "k_note_item".
        adapter.onItemClickListener = OnItemClickListener {view,position,entity ->
            //跳转到笔记详情
            ARouter.getInstance().build("/mail/WriteNoteAct")
                    .withSerializable("k_note_item", noteHelper.switchToDetailVosBean(entity) as Serializable)
                    .navigation(mContext)
        }

    }

    /**
     * Called on every edit. Blank text, including whitespace such as "  ", empties the adapter and
     * shows the empty icon without querying. Any other text shows the clear icon and searches.
     */
    private fun handleAfterTextChanged() {
        val keyWords = etSearch.text.toString()
        if (keyWords.isBlank()) {
            iv_search_clear.visibility = View.GONE
            adapter.setNoteList(ArrayList())
            recyclerView.visibility = View.GONE
            ivEmptyIcon.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        } else {
            iv_search_clear.visibility = View.VISIBLE
            onSearch(keyWords)
        }
    }

    /**
     * The second argument to search is chosen by the domain of the default account's email.
     * Unknown domains fall back to the same value as "88.com".
     */
    private fun onSearch(word: String) {
        //search db here with word
        val list = NoteDBHelper.getInstance(mContext).search(word,
                when (StringUtil.getDomainFromEmail(AccountStore.getDefaultEmail())){
                    "88.com"-> "#5124e8"
                    "email.cn"-> "#1e9c6c"
                    "111.com"-> "#f7d748"
                    else -> "#5124e8"
                }
        )

        val resultList = ArrayList<NoteEntity>()
        list.forEach {
            // Each hit is reloaded by its local id, so the list holds full entities rather than
            // the search rows.
            val item = NoteDBStore.getNoteByLocalId(it.id)
            item.summary = it.summary // use the summary returned by the search
            resultList.add(item)
        }

        // When there are no hits, for example no note contains the word, the list is hidden and
        // the empty icon is shown instead.
        if (resultList.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            ivEmptyIcon.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            ivEmptyIcon.visibility = View.VISIBLE
        }

        adapter.setNoteList(resultList)
        adapter.notifyDataSetChanged()
    }

    /**
     * Runs on both gaining and losing focus, and each time it refocuses the field and shows the
     * keyboard.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        etSearch.requestFocus()
        showKeyBoard(this, etSearch)
    }

}
