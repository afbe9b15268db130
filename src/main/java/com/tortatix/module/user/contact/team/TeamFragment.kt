/*
 * Shows the current team's contacts as a department tree above a flat member list. It reloads on
 * start, on pull-to-refresh, on tab click and on account or skin change events. Loading is two
 * chained requests: team info yields the team id, which getData uses to fetch departments and
 * members. getData caches both lists on the default account, builds tree nodes through getEntity,
 * and switches between the lists and an empty view. Requests are subscribed on the io scheduler
 * and observed on the main thread, where the views are changed.
 */
package com.tortatix.module.user.contact.team

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.model.user.TeamAddressResult
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.widget.CustomItemDecoration
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.InviteActivity
import com.tortatix.module.user.contact.adapter.FirstNode
import com.tortatix.module.user.contact.adapter.NodeTreeAdapter
import com.tortatix.module.user.contact.adapter.SecondNode
import com.tortatix.module.user.contact.adapter.TeamUserAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_fragment_team.*

/**
 * 团队界面
 */
class TeamFragment : BaseFragment(), OnRefreshListener {

    // Department tree adapter; its nodes are built by getEntity and replaced whole on each
    // successful load.
    private val mNodeTreeAdapter = NodeTreeAdapter()
    // Created in initialize; getData dereferences it with !!, so it must not run before
    // initialize.
    private var mUserAdapter: TeamUserAdapter? = null
    // Initial backing list only; later loads hand the adapter the response's own list through
    // setNewInstance.
    private val mUserData = ArrayList<TeamAddressResult.UserBean>()

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_team
    }

    override fun initialize(view: View?) {
        rv_list.layoutManager = LinearLayoutManager(activity)
        rv_list.adapter = mNodeTreeAdapter
        rv_list.addItemDecoration(CustomItemDecoration(activity, 1))

        mUserAdapter = TeamUserAdapter(R.layout.user_item_contact, mUserData)
        rv_user_list.layoutManager = LinearLayoutManager(activity)
        rv_user_list.adapter = mUserAdapter
        rv_user_list.addItemDecoration(CustomItemDecoration(activity, 1))

        // Only pull-down refresh is used; load-more is off, and onRefresh reloads the whole team.
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableOverScrollBounce(true)
        refreshLayout.setEnableOverScrollDrag(true)

        getTeamInfo()
        initListener()
    }

    private fun initListener() {
        // Opens the invite screen with the default account's user id.
        requireView().findViewById<View>(R.id.tv_invite_member).setOnClickListener(View.OnClickListener {
            InviteActivity.launch(mContext, AccountStore.getDefaultAccount().userInfo.uid)
        })
    }

    // RxBus subscriber that re-runs the full two-step load.
    @Subscribe
    fun changeAccountAndSkinEvent(event : ChangeAccountAndSkinEvent?){
        getTeamInfo()
    }

    // A tab tap reloads through onRefresh; finishRefresh is called only when the layout is in its
    // refreshing state.
    override fun onTabClick(fragment: BaseFragment?, tabIndex: Int) {
        onRefresh(refreshLayout)
    }

    // Makes one FirstNode per department, in input order, with one SecondNode per member titled by
    // the member name. Each member bean is stamped with its department's name, so the input beans
    // are changed. Example: department A with users u1 and u2, plus department B with no users,
    // gives two top nodes: A with two children and B with none.
    private fun getEntity(departmentBeanList: List<TeamAddressResult.DepartmentBean>): MutableList<BaseNode> {
        val entity: MutableList<BaseNode> = ArrayList()
        for (i in departmentBeanList.indices) {
            val departmentBean = departmentBeanList[i]
            val children: MutableList<BaseNode> = ArrayList()
            for (userBean in departmentBean.userList) {
                val secondNode = SecondNode(null, userBean.userName)
                userBean.departmentName = departmentBean.departmentName
                secondNode.teamUserBean = userBean
                children.add(secondNode)
            }
            val firstNode = FirstNode(children, departmentBean.departmentName)
            entity.add(firstNode)
        }
        return entity
    }

    // First step: only a non-null, ok result goes on to getData with the team id from its payload;
    // anything else stops the chain.
    private fun getTeamInfo() {
        mCompositeSubscription.add(ApiClient.getApiService()
            .teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<TeamInfoResult>() {
                override fun onSuccess(result: TeamInfoResult?) {
                    if (result != null) {
                        if (result.isOk) {
                            getData(result.`var`.teamId)
                        }
                    }
                }

                override fun onFailure(e: CustomException?) {
                }
            }))
    }

    // Second step: the team id is sent both as a direct argument and in the params map under
    // teamID.
    private fun getData(teamID : Int) {
        val params: MutableMap<String, Any?> = HashMap()
        params["teamID"] = teamID
        mCompositeSubscription.add(
            ApiClient.getApiService()
            .address(teamID, params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<TeamAddressResult?>() {
                // Failure shows the lists and hides the empty view, and the adapters keep whatever
                // they held before.
                override fun onFailure(e: CustomException?) {
                    requireView().findViewById<LinearLayout>(R.id.ll_team_contact_empty).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_user_list).visibility = View.VISIBLE
                }

                override fun onSuccess(result: TeamAddressResult?) {
                    if (result != null) {
                        if (result.isOk) {
                            // Both lists are cached before the own-user pruning below.
                            AccountStore.getDefaultAccount().userContact.cachedTeamDepartmentList(result.`var`.departmentList)
                            AccountStore.getDefaultAccount().userContact.cachedTeamUser(result.`var`.userList)
                            // 成员列表里只有自己时不显示成员
                            if (result.`var`.userList != null && result.`var`.userList.size == 1) {
                                // The uid is compared as a string against the stored uid, so one
                                // member whose uid matches the default account empties the list.
                                if (result.`var`.userList[0].uid.toString() + "" == AccountStore.getDefaultAccount().userInfo.uid) {
                                    result.`var`.userList.clear()
                                }
                            }

                            // && binds tighter than ||, so this means departments non-empty or
                            // members non-empty, with null counting as empty. A self-only team
                            // with no departments therefore shows the empty view.
                            if (result.`var`.departmentList != null && result.`var`.departmentList.size > 0 || (result.`var`.userList != null && result.`var`.userList.size > 0)) {
                                requireView().findViewById<LinearLayout>(R.id.ll_team_contact_empty).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.rv_user_list).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.ll_team_contact_empty).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rv_user_list).visibility = View.GONE
                            }
                            // A null department list gives an empty tree instead of reaching
                            // getEntity as null.
                            mNodeTreeAdapter.setNewInstance(getEntity(result.`var`.departmentList ?: emptyList()))
                            mUserAdapter!!.setNewInstance(result.`var`.userList)
                        } else {
                            // A result that is not ok is treated like a failure: the lists are
                            // shown and their contents are left as they were.
                            requireView().findViewById<LinearLayout>(R.id.ll_team_contact_empty).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rv_user_list).visibility = View.VISIBLE
                        }
                    }
                }
            }))
    }


    // Starts the load and ends the refresh animation at once, so the spinner does not wait for the
    // reply.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getTeamInfo()
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    companion object {

        /**
         * Returns a fragment with an empty arguments bundle.
         */
        @JvmStatic
        fun newInstance(): TeamFragment {
            val args = Bundle()
            val fragment = TeamFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
