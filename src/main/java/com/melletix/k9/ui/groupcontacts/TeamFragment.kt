/*
 * Shows the team address book in two lists: a department tree and a flat user list. initialize
 * wires up both RecyclerViews and then calls getTeamInfo, which fetches the team id and passes it
 * to getData. getData fetches departments and users, replaces the contents of both adapters and
 * caches both lists in ContactStore.
 */
package com.melletix.k9.ui.groupcontacts

import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.melletix.k9.http.ApiClient
import com.melletix.k9.mail.store.http.TeamAddressResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.TeamUserAdapter
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.base.ContactStore
import com.melletix.k9.ui.widget.CustomItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TeamFragment : BaseFragment() {

    /**
     * Created in initialize before getTeamInfo runs, which getData relies on when it dereferences
     * it with !!.
     */
    private var mUserAdapter:TeamUserAdapter? = null
    private val mNodeTreeAdapter = NodeTreeAdapter()
    /**
     * The user adapter starts with this empty list; getData replaces the adapter's list with the
     * server's user list.
     */
    private val mUserData:MutableList<TeamAddressResult.UserBean> = mutableListOf()

    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_team
    }

    override fun initialize() {

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mNodeTreeAdapter
        //configure item decoration
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            CustomItemDecoration(activity, 1)
        )

        mUserAdapter = TeamUserAdapter(R.layout.item_contact,mUserData)
        requireView().findViewById<RecyclerView>(R.id.rv_user_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_user_list).adapter = mUserAdapter

        requireView().findViewById<RecyclerView>(R.id.rv_user_list).addItemDecoration(
            CustomItemDecoration(activity, 1)
        )

        getTeamInfo()
    }

    /**
     * Builds one FirstNode per department, keeping server order, with a SecondNode per user
     * labelled by userName. Each user bean also gets its department's name written into it, so the
     * department beans later cached through ContactStore carry that name as well.
     */
    private fun getEntity(departmentBeanList:List<TeamAddressResult.DepartmentBean>):List<BaseNode>{
        val entity = mutableListOf<BaseNode>()
        for (i in departmentBeanList.indices){
            val entityList:MutableList<BaseNode> = mutableListOf()
            for (j in departmentBeanList[i].userList.indices){
                val userBean = departmentBeanList[i].userList[j]
                val secondBean = SecondNode(null, userBean.userName)
                userBean.departmentName = departmentBeanList[i].departmentName
                secondBean.teamUserBean = userBean
                entityList.add(secondBean)
            }
            entity.add(FirstNode(entityList, departmentBeanList[i].departmentName))
        }
        return entity

    }


    private fun getTeamInfo(){
        // Progress covers only the team-info request. It is hidden whether the result is ok, not
        // ok or an error, and the address request that follows runs without it.
        showProgress()
        disposables.add(ApiClient.getApiService().teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                hideProgress()
                if (result.isOk) {
                    // A non-ok result stops here, so the address request is not made and both
                    // lists keep their current content.
                    getData(result.`var`.teamId)
                }
            }, {
                hideProgress()
            })
        )
    }

    private fun getData(teamId: Int){
        val request = mutableMapOf<String,Any>()
        // The team id is passed both as the call's first argument and inside the request map.
        request["teamID"] = teamId
        disposables.add(ApiClient.getApiService().address(teamId,request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result.isOk) {
                    // Both adapters get fresh lists, and the ContactStore cache is updated only
                    // when the result is ok.
                    mNodeTreeAdapter.setNewInstance(getEntity(result.`var`.departmentList).toMutableList())
                    mUserAdapter!!.setNewInstance(result.`var`.userList)

                    ContactStore.cachedTeamDepartmentList(result.`var`.departmentList)
                    ContactStore.cachedTeamUser(result.`var`.userList)
                }
            }, {
                Toast.makeText(activity!!,
                    getString(R.string.common_network_error),Toast.LENGTH_SHORT).show()
            })
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(): TeamFragment {
            // The fragment is given an empty arguments Bundle.
            val args = Bundle()
            val fragment = TeamFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
