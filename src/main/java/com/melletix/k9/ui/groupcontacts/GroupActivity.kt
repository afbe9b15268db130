/*
 * Shows personal contact groups as a two-level tree, with each group expanding to the contacts
 * assigned to it. Loading is chained: the groups request stores groupsData and then starts the
 * contacts request. When that succeeds, it stores contactData and rebuilds the tree, so the tree
 * is built only once both lists exist. A header row opens a dialog for adding a group; the new
 * name is appended to the current groups and the whole list is sent, then the returned groups
 * replace the local ones and contacts are reloaded. A RefreshContactEvent restarts the chain from
 * the groups request.
 */
package com.melletix.k9.ui.groupcontacts

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.ContactBean
import com.melletix.k9.mail.store.http.GroupResult
import com.melletix.k9.mail.store.http.OrderBean
import com.melletix.k9.ui.R
import com.melletix.k9.ui.contacts.ContactSearchActivity
import com.melletix.k9.ui.dialog.CreateGroupDialog
import com.melletix.k9.ui.event.RefreshContactEvent
import com.melletix.k9.ui.widget.CustomItemDecoration
import com.melletix.k9.ui.widget.CustomToolbar
import com.hwangjr.rxbus.annotation.Subscribe

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 个人分组
 */
class GroupActivity : K9Activity() {

    /**
     * Single tree adapter, attached in init; getContactsData replaces its whole list.
     */
    private val adapter:NodeTreeAdapter = NodeTreeAdapter()

    private var addGroupHeaderView:View?=null

    /**
     * Latest group list from the server. It is assigned before getContactsData runs, and getEntity
     * depends on that order.
     */
    private var groupsData:List<GroupResult.DataBean>?=null

    /**
     * Contacts from the latest search, matched against group ids in getEntity.
     */
    private var contactData:List<ContactBean>?=null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_contacts)
        init()
        setListeners()
    }

    private fun setListeners(){
        findViewById<LinearLayout>(R.id.ll_search_layout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View){
                ContactSearchActivity.launch(this@GroupActivity)
            }
        })
    }

    private fun init(){
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        //configure item decoration
        findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(CustomItemDecoration(this,1))
        findViewById<CustomToolbar>(R.id.custom_toolbar).setNavigationBackColor(Color.parseColor("#f6f7f8"))

        // Kept as the adapter header, so it stays above the group rows whenever the list is
        // replaced.
        val headerView = layoutInflater.inflate(R.layout.group_add_header,null)
        addGroupHeaderView = headerView
        adapter.addHeaderView(headerView)

        headerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showAddGroupDialog()
            }

        })

        // Starts the groups-then-contacts chain that fills the tree.
        getAllGroups()
    }

    /**
     * Builds one FirstNode per group, in server order, with a child for each contact whose groups
     * field contains that group's id. A contact with groups [2, 5] appears under both group 2 and
     * group 5, while a contact with null groups appears nowhere. A group with no matching contacts
     * still gets a node with no children.
     */
    private fun getEntity():List<BaseNode>{
        val nodes = mutableListOf<BaseNode>()
        for (dataBean in groupsData!!){
            val entityList:MutableList<BaseNode> = mutableListOf()
            for (contactBean in contactData!!){
                if (contactBean.groups!=null && contactBean.groups.contains(dataBean.id)){
                    val secondNode = SecondNode(null,contactBean.name)
                    secondNode.contactBean = contactBean
                    entityList.add(secondNode)
                }
            }
            nodes.add(FirstNode(entityList, dataBean.name))
        }
        return nodes
    }


    private fun showAddGroupDialog(){
        val dialog = CreateGroupDialog(this)
        dialog.setTitle("新建分组")
            .setMessage("请输入分组名称")
            .setOnClickBottomListener(object:CreateGroupDialog.OnClickBottomListener{
                // Closes the dialog first, then sends the entered name.
                override fun onPositiveClick(content:String) {
                    dialog.dismiss()
                    updateGroups(content)
                }
                override fun onNegtiveClick() {
                    dialog.dismiss()
                }
            })
            .show()
    }

    //新增分组
    private fun updateGroups(name:String){
        showProgress()
        val request = mutableMapOf<String,Any>()
        val group = mutableListOf<Any>()
        groupsData?.let {
            group.addAll(it)
        }
        // The request carries the complete list: the existing groups plus the new one at the end,
        // so with three groups it sends four entries.
        group.add(GroupResult().DataBean(name,false))
        request["groups"] = group.toTypedArray()

        disposables.add(ApiClient.getApiService().updateAllGroups(RequestBodyUtil.getBody(request)!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result.isOk) {
                    // The returned groups replace the local list, then contacts are reloaded so
                    // the rebuilt tree includes the new group.
                    groupsData = result.`var`
                    getContactsData()
                }
                // Progress is hidden for an ok result, a non-ok result and an error alike.
                hideProgress()
            }, {
                hideProgress()
            })
        )
    }

    //获取个人分组
    private fun getAllGroups(){

        val request = mutableMapOf<String,Any>()

        // Network work runs on the io scheduler and results are handled on the main thread; the
        // subscription is added to disposables.
        disposables.add(ApiClient.getApiService().getAllGroup(RequestBodyUtil.getBody(request!!)!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result.isOk) {
                    // On a non-ok result nothing changes, and the contacts request is not made.
                    groupsData = result.`var`
                    getContactsData()
                }
            }, {
                Toast.makeText(this@GroupActivity,
                    getString(R.string.common_network_error),Toast.LENGTH_SHORT).show()
            })
        )

    }

    private fun getContactsData(){

        val request = mutableMapOf<String,Any>()
        // Limits the returned attributes to these six, including groups, which getEntity matches
        // against group ids.
        val returnAttrs = mutableListOf<String>()
        returnAttrs.add("id")
        returnAttrs.add("FN")
        returnAttrs.add("EMAIL;PREF")
        returnAttrs.add("TEL;CELL;VOICE")
        returnAttrs.add("groups")
        returnAttrs.add("TEL;HOME;VOICE")
        val order = mutableListOf<OrderBean>()
        // A single ordering entry on FN is sent with the search.
        order.add(OrderBean("FN",false))
        request["returnAttrs"] = returnAttrs.toTypedArray()
        request["operator"] = "or"
        request["orders"] = order.toTypedArray()

        disposables.add(ApiClient.getApiService().searchContacts(RequestBodyUtil.getBody(request!!)!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result.isOk) {
                    // A null contact list leaves the previous contacts and tree in place.
                    if (result.`var`!=null){
                        contactData = result.`var`
                        // Rebuilt from both stored lists, replacing the adapter's whole content.
                        adapter.setList(getEntity())
                    }
                }
            }, {
                Toast.makeText(this@GroupActivity,
                    getString(R.string.common_network_error),Toast.LENGTH_SHORT).show()
            })
        )

    }

    companion object {

        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context,GroupActivity::class.java)
            // With a null context no activity is started.
            context?.startActivity(intent)
        }

    }

    @Subscribe
    fun refreshContact(event:RefreshContactEvent){
        // Reloads groups, which in turn reloads contacts and rebuilds the tree.
        getAllGroups()
    }

}
