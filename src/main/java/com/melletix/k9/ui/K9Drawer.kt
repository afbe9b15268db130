/*
 * Builds and keeps up to date the navigation drawer of MainActivity: an account header with one
 * profile per account, the user's name, avatar and team status, a list of mail folders, and
 * expandable groups for other folders, tags and team mail. Folder data arrives from the
 * FoldersViewModel LiveData once updateUserAccountsAndFolders has called loadFolders, and
 * setUserFolders turns it into drawer items only when the list size or an unread count has
 * changed. The tag and team groups are single header items kept for the drawer's whole life;
 * updateUserTags and updateTeamFolder swap their sub items and add or remove the headers. Clicks
 * go back to MainActivity, chosen by a fixed drawer identifier or by the Folder or tag object
 * stored as an item's tag.
 */
package com.melletix.k9.ui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.example.baselib.widget.AvatarView
import com.melletix.k9.Account
import com.melletix.k9.Preferences
import com.melletix.k9.activity.MainActivity
import com.melletix.k9.helper.Contacts
import com.melletix.k9.mail.store.http.TagResult
import com.melletix.k9.mail.store.http.TeamInfoResult
import com.melletix.k9.mail.store.http.UserInfo
import com.melletix.k9.mailstore.DisplayFolder
import com.melletix.k9.mailstore.Folder
import com.melletix.k9.mailstore.FolderType
import com.melletix.k9.ui.contacts.MyTeamActivity
import com.melletix.k9.ui.event.FolderStatusEvent
import com.melletix.k9.ui.folders.FolderIconProvider
import com.melletix.k9.ui.folders.FolderNameFormatter
import com.melletix.k9.ui.folders.FoldersViewModel
import com.melletix.k9.ui.folders.TagIconProvider
import com.melletix.k9.ui.settings.SettingsActivity
import com.melletix.k9.ui.settings.account.ProfileActivity
import com.melletix.k9.ui.widget.CustomSecondaryDrawerItem
import com.melletix.k9.ui.widget.CustomSectionDrawerItem
import com.melletix.k9.ui.widget.WMExpandableDrawerItem
import com.melletix.k9.util.AvatarViewHelper
import com.hwangjr.rxbus.RxBus
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

/**
 * Takes the MainActivity both as the host of the drawer and as the target of every navigation
 * call; the saved bundle goes to the drawer builder so it can restore its own state.
 */
class K9Drawer(
    private val parent: MainActivity,
    savedInstanceState: Bundle?
) : KoinComponent {
    /**
     * Obtained with the parent activity as owner, so other code asking that activity for a
     * FoldersViewModel gets this same instance.
     */
    private val viewModel: FoldersViewModel by parent.viewModel()
    private val folderNameFormatter: FolderNameFormatter by inject { parametersOf(parent) }
    private val preferences: Preferences by inject()
    private val resources: Resources by inject()
    private val folderIconProvider = FolderIconProvider(parent.theme)
    private val tagIconProvider = TagIconProvider(parent.resources)
    /**
     * Tag names listed here are left out of the tag group by updateUserTags.
     */
    private val systemTags = parent.resources.getStringArray(R.array.system_tag)
    /**
     * Folder server ids listed here are never shown by setUserFolders.
     */
    private val filterFolders = parent.resources.getStringArray(R.array.folder_filter)
    /**
     * The last folder list applied to the drawer, compared with each new list by
     * isFolderStatusChanged; it starts empty.
     */
    private var userFoldersList: List<DisplayFolder> = ArrayList()
    private val drawer: Drawer
    private val accountHeader: AccountHeader
    /**
     * Identifiers of the top-level folder items only (inbox, drafts and sent). clearUserFolders
     * empties this list together with the drawer, so every id in it belongs to a live item, which
     * selectFolder relies on.
     */
    private val userFolderDrawerIds = ArrayList<Long>()
    private var accentColor = R.color.slide_bar_accent_color
    private var selectedColor = R.color.slide_bar_accent_color
    val SUBITEM_SPACE = "  " // 用于页面即使是二级菜单也缩进的空格

    private val mActivity: Activity = parent
    /**
     * Drawer identifier to select again after a rebuild; -1 means no item.
     */
    private var openedFolderDrawerId: Long = -1
    /**
     * Created once and reused across rebuilds. It keeps its sub items while it is out of the
     * drawer, so setUserFolders can add it back with the tags that updateUserTags last set.
     */
    private val tagMailHeaderItem = WMExpandableDrawerItem(R.drawable.unfold_setting)
        .withName(R.string.settings_label_mail)
        .withIcon(R.drawable.ic_slide_menu_tag_mail)
        .withSelectable(false)
        .withIdentifier(DRAWER_ID_TAG)
    /**
     * Created once. updateTeamFolder fills its sub items the first time and decides whether it is
     * in the drawer.
     */
    private val teamMailHeaderItem = WMExpandableDrawerItem(R.drawable.unfold_setting)
        .withName(R.string.settings_team_mail)
        .withIdentifier(DRAWER_ID_TEAM_EMAIL)
        .withIcon(R.drawable.ic_slide_menu_team_mail)
        .withSelectable(false)
    private var avatarView : AvatarView? = null;
    private var header : View? = null
    /**
     * Profile data from the latest updateMetaInfo call, read by showAvatar; null until that call.
     */
    private var lastUserInfo : UserInfo? = null
    /**
     * True while the unified inbox is shown; addFooterItems adds the Folders footer only when this
     * is false.
     */
    private var unifiedInboxSelected = false

    init {
        // The header has to be built first because the drawer builder takes it as input.
        accountHeader = buildAccountHeader()
        val builder = DrawerBuilder()
            .withActivity(parent)
            .withOnDrawerItemClickListener(createItemClickListener())

        drawer = builder
            .withOnDrawerListener(parent.createOnDrawerListener())
            .withSavedInstance(savedInstanceState)
            .withAccountHeader(accountHeader)
            .build()

        // Each folder list emitted after viewModel.loadFolders goes to the drawer first and then
        // to the activity. setUserFolders may skip the rebuild when nothing it compares has
        // changed, but the activity still receives every list.
        observe(viewModel.getFolderListLiveData(), parent) { folders ->
            setUserFolders(folders)
            parent.updateUserFolders(folders)
        }

        // layout is a getter over drawer, so it can be used here only because drawer was assigned
        // above. Only the state callback acts: the soft keyboard is hidden as soon as the user
        // starts dragging the drawer.
        layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {}
            override fun onDrawerClosed(drawerView: View) {}
            override fun onDrawerStateChanged(newState: Int) {
                if (newState == DrawerLayout.STATE_DRAGGING && mActivity != null) {
                    hideKeyboard(mActivity)
                }
            }
        })
    }

    val layout: DrawerLayout
        get() = drawer.drawerLayout

    val isOpen: Boolean
        get() {
            return drawer.isDrawerOpen
        }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view supplies the window token needed to hide the soft keyboard
        val view = activity.window.decorView
        view?.let {
            imm.hideSoftInputFromWindow(it.applicationWindowToken, 0)
        }
    }

    /**
     * Inflates the custom compact header view and keeps it in header. updateMetaInfo,
     * updateTeamInfo and showAvatar later look up views in it by id, so it is set before any of
     * them can run.
     */
    private fun buildAccountHeader(): AccountHeader {
        header = parent.layoutInflater.inflate(R.layout.material_drawer_compact_header, null)
        val headerBuilder: AccountHeaderBuilder =
            AccountHeaderBuilder()
                .withActivity(parent)
                .withCompactStyle(true)    // 隐藏侧边栏的效果之一
                .withTextColorRes(R.color.common_text)
                .withHeaderBackground(R.color.white)

        headerBuilder.withAccountHeader(header!!)
        // The create-team link in the header opens the team screen and closes the drawer.
        val createGroup = header?.findViewById<View>(R.id.material_drawer_account_header_create_group)
        createGroup?.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            MyTeamActivity.launch(parent)
            close()
        }
    })

        // Photo URIs already given to a profile. A later account whose contact photo has the same
        // URI gets the default icon instead, e.g. with two accounts sharing one photo, the first
        // shows it and the second shows the user glyph.
        val distinctUris = HashSet<Uri>()

        for (account in preferences.accounts) {
            // (accountNumber + 1) shl 16: account 0 gets 65536 and account 2 gets 196608. The +1
            // keeps every account away from 0, the unified inbox identifier;
            // updateUserAccountsAndFolders uses the same formula so it can select the matching
            // profile.
            val drawerItemIdentifier: Long = ((account.accountNumber + 1) shl DRAWER_ACCOUNT_SHIFT).toLong()
            val profileDrawerItem = ProfileDrawerItem()
                .withNameShown(true)
                .withName(account.description ?: account.name)
                .withEmail(account.fullEmailAddress)
                .withIdentifier(drawerItemIdentifier)
                .withSelectedTextColorRes(R.color.common_text)
                .withTextColorRes(R.color.common_text)
                .withSelected(false)
                .withTag(account)
            val iconUri = Contacts.getInstance(parent).getPhotoUri(account.email)
            if (iconUri != null && !distinctUris.contains(iconUri)) {
                distinctUris.add(iconUri)
                profileDrawerItem.withIcon(iconUri)
            } else {
                // Used when the account has no photo or its photo is already taken: a white user
                // glyph on white, 56 dp with 14 dp padding.
                val defaultIcon = IconicsDrawable(parent, FontAwesome.Icon.faw_user_alt)
                    .color(IconicsColor.colorRes(R.color.white))
                    .backgroundColor(IconicsColor.colorRes(R.color.white))
                    .size(IconicsSize.dp(56))
                    .padding(IconicsSize.dp(14))
                profileDrawerItem.withIcon(defaultIcon)
            }
            headerBuilder.addProfiles(profileDrawerItem)
                .withDividerBelowHeader(false)
        }
        headerBuilder.withOnAccountHeaderListener(object : AccountHeader.OnAccountHeaderListener {
            override fun onProfileChanged(
                view: View?,
                profile: IProfile<*>,
                current: Boolean
            ): Boolean {
                // Identifier 0 means the unified inbox. Any other profile is taken to be one built
                // above, so its tag is cast to Account before that account is opened and its
                // folders are loaded.
                if (profile.identifier == DRAWER_ID_UNIFIED_INBOX) {
                    parent.openUnifiedInbox()
                } else {
                    val account: Account = (profile as ProfileDrawerItem).tag as Account
                    parent.openRealAccount(account)
                    updateUserAccountsAndFolders(account)
                }
                // Returning false leaves the library's default handling in place.
                return false
            }
        })
        headerBuilder.withSelectionListEnabled(false)
        return headerBuilder.build()
    }

    /**
     * Adds the Folders sticky footer only outside unified-inbox mode. It is called from
     * updateFooterItems, which first removes all footer items, so at most one copy exists.
     */
    private fun addFooterItems() {
        if (!unifiedInboxSelected) {
            val folderItem = PrimaryDrawerItem()
                .withName(R.string.folders_action)
                .withIcon(folderIconProvider.iconFolderResId)
                .withIdentifier(DRAWER_ID_FOLDERS)
                .withSelectable(false)
            drawer.addStickyFooterItem(folderItem)
        }
    }

    // Resolves a theme attribute to the resource id it points to
    private fun getResId(resAttribute: Int): Int {
        val typedValue = TypedValue()
        val found = parent.theme.resolveAttribute(resAttribute, typedValue, true)
        if (!found) {
            throw AssertionError("Couldn't find resource with attribute $resAttribute")
        }
        return typedValue.resourceId
    }

    private fun getFolderDisplayName(folder: Folder) : String {
        return folderNameFormatter.displayName(folder)
    }
    private fun getTagIconRes(tag : Int): Int {
        return tagIconProvider.getTagIcon(tag)
    }

    /**
     * Null selects the unified inbox. Otherwise the matching profile is made active and
     * loadFolders is called; the resulting list reaches the drawer through the LiveData observer
     * set up in init.
     */
    fun updateUserAccountsAndFolders(account: Account?) {
        if (account == null) {
            selectUnifiedInbox()
        } else {
            unifiedInboxSelected = false
            val profileIdentifier : Long
            val drawerColors = getDrawerColorsForAccount(account)
            accentColor = drawerColors.accentColor
            selectedColor = drawerColors.selectedColor
            profileIdentifier = ((account.accountNumber +
                    1) shl DRAWER_ACCOUNT_SHIFT).toLong()
            accountHeader.setActiveProfile(profileIdentifier)
            viewModel.loadFolders(account)
        }
    }

    /**
     * The avatar view is found once and cached. Before updateMetaInfo has run, lastUserInfo is
     * null, so null name and email go to the helper together with the default avatar icon.
     */
    fun showAvatar() {
        if (avatarView == null) {
            avatarView = header!!.findViewById<AvatarView>(R.id.avatarView)
        }
        AvatarViewHelper.with(parent)
            .nameAndEmail(lastUserInfo?.name, lastUserInfo?.email)
            .networkIconFromEmail(lastUserInfo?.email)
            .removeCacheWithKey(true)
            .defaultIcon(R.drawable.ic_default_avatar)
            .level(3)
            .into(avatarView)
    }

    /**
     * Returns without storing anything if the header view is missing. Otherwise it stores the data
     * for showAvatar, fills the name and email, and hides the header's current-account marker.
     */
    fun updateMetaInfo(metaInfo : UserInfo) {
        if (header == null) {
            return
        }
        lastUserInfo = metaInfo

        val sideBar = header!!.findViewById<ConstraintLayout>(R.id.material_drawer_account_header)
        val name = header!!.findViewById<TextView>(R.id.material_drawer_account_header_name)
        val email =
            header!!.findViewById<TextView>(R.id.material_drawer_account_header_email)
        avatarView = header!!.findViewById<AvatarView>(R.id.avatarView)

        // Tapping the header area closes the drawer and then opens the profile screen.
        sideBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                close()
                ProfileActivity.launch(parent)
            }
        })

        val current = header!!.findViewById<View>(R.id.material_drawer_account_header_current)
        current.visibility = View.INVISIBLE

        name.text = metaInfo.name
        email.text = metaInfo.email

        showAvatar()
    }

    /**
     * A teamId above 0 shows the team block and hides the create-team block; any other value does
     * the reverse. In both cases it finishes with updateTeamFolder, which sets up the team mail
     * group in the drawer.
     */
    fun updateTeamInfo( teamBean: TeamInfoResult.TeamBean) {
        if (header == null) {
            return
        }

        val createGroup = header!!.findViewById<LinearLayout>(R.id.ll_create_team_layout)
        val myTeam = header!!.findViewById<LinearLayout>(R.id.ll_my_team_layout)
        if (teamBean.teamId > 0) {
            myTeam.visibility = View.VISIBLE
            createGroup.visibility = View.GONE

            val teamName = header!!.findViewById<AppCompatTextView>(R.id.header_tv_team_name)
            teamName.text = teamBean.teamName

            val authStatus = header!!.findViewById<TextView>(R.id.tv_team_auth)
            val authStatusIcon = header!!.findViewById<ImageView>(R.id.iv_auth_icon)
            val authStatusBg = header!!.findViewById<LinearLayout>(R.id.ll_auth_label)
            myTeam.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    close()
                    MyTeamActivity.launch(parent)
                }
            })

            // Role 0 hides the auth badge unless status is 2, which shows it with the pass colour,
            // verified icon and pass background. Role 1 picks the badge by authStatus, e.g. 3
            // gives label_is_verify, ic_my_team_is_verify and shape_auth_verify. Statuses 1 and 4
            // share the no-auth colour, icon and background but differ in text. Any other role or
            // authStatus leaves the badge views unchanged.
            when {
                teamBean.role == 0 -> {
                    authStatusBg.visibility = View.GONE
                    if (teamBean.status == 2) {
                        authStatus.setText("已认证")
                        authStatus.setTextColor(resources.getColor(R.color.label_is_pass))
                        authStatusIcon.setImageResource(R.drawable.ic_my_team_verified)
                        authStatusBg.visibility = View.VISIBLE
                        authStatusBg.background = parent.getDrawable(R.drawable.shape_auth_pass)
                    }
                }
                teamBean.role == 1 -> {
                    when {
                        teamBean.authStatus == 1 -> {
                            authStatus.setText("未认证")
                            authStatus.setTextColor(resources.getColor(R.color.label_no_auth))
                            authStatusIcon.setImageResource(R.drawable.ic_my_team_not_auth)
                            authStatusBg.background = parent.getDrawable(R.drawable.shape_auth_no)
                        }
                        teamBean.authStatus == 2 -> {
                            authStatus.setText("已认证")
                            authStatus.setTextColor(resources.getColor(R.color.label_is_pass))
                            authStatusIcon.setImageResource(R.drawable.ic_my_team_verified)
                            authStatusBg.background = parent.getDrawable(R.drawable.shape_auth_pass)
                        }
                        teamBean.authStatus == 3 -> {
                            authStatus.setText("审核中")
                            authStatus.setTextColor(resources.getColor(R.color.label_is_verify))
                            authStatusIcon.setImageResource(R.drawable.ic_my_team_is_verify)
                            authStatusBg.background = parent.getDrawable(R.drawable.shape_auth_verify)
                        }
                        teamBean.authStatus == 4 -> {
                            authStatus.setText("认证失败")
                            authStatus.setTextColor(resources.getColor(R.color.label_no_auth))
                            authStatusIcon.setImageResource(R.drawable.ic_my_team_not_auth)
                            authStatusBg.background = parent.getDrawable(R.drawable.shape_auth_no)
                        }
                    }
                }
            }
        } else {
            myTeam.visibility = View.GONE
            createGroup.visibility = View.VISIBLE
        }

        updateTeamFolder(teamBean)
    }

    /**
     * Removes every sticky footer item, then lets addFooterItems decide whether the Folders entry
     * comes back.
     */
    private fun updateFooterItems() {
        drawer.removeAllStickyFooterItems()
        addFooterItems()
    }

    /**
     * True for any teamId other than 0.
     */
    fun hasAvailableTeamInfo( teamBean: TeamInfoResult.TeamBean) : Boolean{
        return teamBean.teamId != 0
    }

    /**
     * Builds the four team sub items on every call but attaches them only while the header has
     * none, so the first set stays. The header is added only if it is missing. Without team info,
     * the header is removed if it is present.
     */
    private fun updateTeamFolder(teamBean: TeamInfoResult.TeamBean) {
        val hasAvailableTeamInfo = hasAvailableTeamInfo(teamBean)

        if (hasAvailableTeamInfo) {
            val sublevelItems = ArrayList<SecondaryDrawerItem>()

            sublevelItems.add(
                SecondaryDrawerItem()
                    .withLevel(4)
                    .withName("$SUBITEM_SPACE${parent.getString(R.string.week_report_mail)}")
                    .withSelectedColorRes(R.color.slide_bar_accent_color)
                    .withSelectedTextColorRes(R.color.base_blue)
                    .withTextColorRes(R.color.btn_text_black)
                    .withSelectable(true)
                    .withSelectedBackgroundAnimated(true)
                    .withIdentifier(DRAWER_ID_WEEKLY_REPORT)
            )
            sublevelItems.add(
                SecondaryDrawerItem()
                    .withLevel(4)
                    .withName("$SUBITEM_SPACE${parent.getString(R.string.task_mail)}")
                    .withSelectedColorRes(R.color.slide_bar_accent_color)
                    .withSelectedTextColorRes(R.color.base_blue)
                    .withTextColorRes(R.color.btn_text_black)
                    .withSelectable(true)
                    .withSelectedBackgroundAnimated(true)
                    .withIdentifier(DRAWER_ID_TASK_MAIL)
            )
            sublevelItems.add(
                SecondaryDrawerItem()
                    .withLevel(4)
                    .withName("$SUBITEM_SPACE${parent.getString(R.string.workflow_mail)}")
                    .withSelectedColorRes(R.color.slide_bar_accent_color)
                    .withSelectedTextColorRes(R.color.base_blue)
                    .withTextColorRes(R.color.btn_text_black)
                    .withSelectable(true)
                    .withSelectedBackgroundAnimated(true)
                    .withIdentifier(DRAWER_ID_APPROVAL_MAIL)
            )
            sublevelItems.add(
                SecondaryDrawerItem()
                    .withLevel(4)
                    .withName("$SUBITEM_SPACE${parent.getString(R.string.ask_leave_mail)}")
                    .withSelectedColorRes(R.color.slide_bar_accent_color)
                    .withSelectedTextColorRes(R.color.base_blue)
                    .withTextColorRes(R.color.btn_text_black)
                    .withSelectable(true)
                    .withSelectedBackgroundAnimated(true)
                    .withIdentifier(DRAWER_ID_LEAVE_APPROVAL)
            )

            // withSubItems is called only on an empty header, so repeated calls never duplicate
            // the four entries.
            if (teamMailHeaderItem.subItems.isEmpty()) {
                teamMailHeaderItem.withSubItems(*sublevelItems.toTypedArray())
            }
            if (drawer.getDrawerItem(DRAWER_ID_TEAM_EMAIL) == null) {
                drawer.addItem(teamMailHeaderItem)
            }

        } else if (drawer.getDrawerItem(DRAWER_ID_TEAM_EMAIL) != null) {
            drawer.removeItem(DRAWER_ID_TEAM_EMAIL)
        }
    }

    /**
     * Tries the fixed identifiers first, then the type of the item's tag. A Folder has its server
     * id recorded in openedFolderServerId and is then opened; a tag bean is opened by its name.
     * The four team entries (7 to 10) each pass their own fixed tag string to openTagMails.
     */
    private fun createItemClickListener(): Drawer.OnDrawerItemClickListener {
        return object: Drawer.OnDrawerItemClickListener {
            override fun onItemClick(
                view: View?,
                position: Int,
                drawerItem: IDrawerItem<*>
            ): Boolean {
                val identifier = drawerItem.identifier
                if (identifier == DRAWER_ID_PREFERENCES) {
                    SettingsActivity.launch(parent)
                } else if (identifier == DRAWER_ID_FLAG_MAIL) {
                    parent.openFlagMails()
                } else if (identifier == DRAWER_ID_CREATE_FOLDER) {
                    parent.showCreateFolderDialog()
                } else if (identifier == DRAWER_ID_MY_TEAM) {
                    parent.launchMyTeam()
                } else if (identifier == DRAWER_ID_FLAG_MAIL) {
                    parent.openFlagMails()
                } else if (identifier == DRAWER_ID_WEEKLY_REPORT) {
                    parent.openTagMails(":tr")
                } else if (identifier == DRAWER_ID_TASK_MAIL) {
                    parent.openTagMails(":tt")
                } else if (identifier == DRAWER_ID_APPROVAL_MAIL) {
                    parent.openTagMails(":ta")
                } else if (identifier == DRAWER_ID_LEAVE_APPROVAL) {
                    parent.openTagMails(":tl")
                } else if (drawerItem.tag is Folder) {
                    val folder = drawerItem.tag as Folder
                    openedFolderServerId = folder.serverId
                    parent.openFolder(folder.serverId)
                } else if (drawerItem.tag is TagResult.TagBean) {
                    val tag = drawerItem.tag as TagResult.TagBean
                    parent.openTagMails(tag.name)
                }
                // Expandable headers only fold or unfold. Any other item becomes the remembered
                // selection, and it is selected by position without firing this listener again.
                if (drawerItem !is ExpandableDrawerItem) {
                    openedFolderDrawerId = drawerItem.identifier
                    drawer.setSelectionAtPosition(position, false)
                }
                return false
            }
        }
    }

    private data class DrawerColors(val accentColor: Int, val selectedColor: Int)

    companion object {
        /**
         * Shift for account profile identifiers; see buildAccountHeader.
         */
        private const val DRAWER_ACCOUNT_SHIFT = 16

        /**
         * Profile identifier of the unified inbox, passed to setActiveProfile by
         * selectUnifiedInbox.
         */
        private const val DRAWER_ID_UNIFIED_INBOX = 0L

        private const val DRAWER_ID_PREFERENCES = 1L

        private const val DRAWER_ID_FOLDERS = 2L

        private const val DRAWER_ID_CONTACTS = 3L

        private const val DRAWER_ID_FLAG_MAIL = 4L

        private const val DRAWER_ID_CREATE_FOLDER = 5L

        private const val DRAWER_ID_MY_TEAM = 6L

        private const val DRAWER_ID_WEEKLY_REPORT = 7L

        private const val DRAWER_ID_TASK_MAIL = 8L

        private const val DRAWER_ID_APPROVAL_MAIL = 9L

        private const val DRAWER_ID_LEAVE_APPROVAL = 10L

        private const val DRAWER_ID_OTHER_FOLDERS = 11L

        private const val DRAWER_ID_TAG = 12L

        private const val DRAWER_ID_TEAM_EMAIL = 13L


        private const val DRAWER_USER_TAG_SHIFT = 10

        /**
         * Folder item identifier is folder.id shl 5, e.g. id 3 gives 96 and id 7 gives 224.
         */
        private const val DRAWER_FOLDER_SHIFT = 5

        /**
         * Shared by every K9Drawer and exposed as a static field to Java. It starts at the inbox
         * id, changes when a folder item is clicked, and is read during rebuilds to restore the
         * selection and to decide whether to post a FolderStatusEvent.
         */
        @JvmField
        var openedFolderServerId = Account.FolderType.INBOX.id;
    }

    /**
     * Reports a change when the new list is null or differs in size, or when a folder with the
     * same id has a different unread count. Only size and unread counts are compared, so a
     * same-sized list with equal counts counts as unchanged even if names differ. On the first
     * call both lists may be empty, which returns false, so nothing is built.
     */
    private fun isFolderStatusChanged(folders : List<DisplayFolder>?) : Boolean {
        val currentFolderListSize = userFoldersList.size;
        val newFolderListSize = folders?.size ?: 0;
        if (folders == null || currentFolderListSize != newFolderListSize) {
            return true;
        }
        folders.forEach{ newFolder ->
            for (currentFolder in userFoldersList) {
                if (newFolder.folder.id == currentFolder.folder.id
                    && newFolder.unreadCount != currentFolder.unreadCount
                ) {
                    // The method returns at the first changed folder it finds, so each call posts
                    // at most one event. The event is posted only when that folder is the opened
                    // one, e.g. an inbox going from 5 to 6 unread while the inbox is open posts
                    // its server id with 6.
                    if (newFolder.folder.serverId == openedFolderServerId) {
                        RxBus.get().post(
                            FolderStatusEvent(
                                newFolder.folder.serverId,
                                newFolder.unreadCount,
                            )
                        )
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Rebuilds every drawer item in this order: section title, inbox, drafts and sent as top-level
     * items (with the flag-mail entry right after the inbox), then the other-folders group, then
     * the tag and team groups, and finally the saved selection is restored.
     */
    private fun setUserFolders(folders: List<DisplayFolder>?) {
        if (folders == null)
        {
            return
        }
        if (!isFolderStatusChanged(folders))
        {
            return
        }

        // Stored before the rebuild so the next comparison is made against this list.
        userFoldersList = folders

        // removeAllItems also drops the tag and team headers; they are added back near the end.
        clearUserFolders()

        // add other folders
        val otherFolder = CustomSectionDrawerItem()
            .withDivider(false)
            .withName(R.string.unread_widget_folder_title)
        drawer.addItem(otherFolder)

        val otherFolders = WMExpandableDrawerItem(R.drawable.unfold_setting)
            .withName(R.string.settings_other_folders)
            .withIdentifier(DRAWER_ID_OTHER_FOLDERS)
            .withIcon(R.drawable.ic_slide_menu_other_folders)
            .withSelectable(false)

        val otherSubLevelItems = ArrayList<SecondaryDrawerItem>()
        for (df in folders) {
            val folder = df.folder
            // Example: a folder with id 3 gets identifier 96.
            val drawerItemIdentifier = folder.id shl DRAWER_FOLDER_SHIFT

            if (filterFolders.contains(folder.serverId)) {
                continue
            }

            // Folders are sorted by server id. Inbox, drafts and sent become top-level items, and
            // every other folder becomes a sub item of the other-folders group.
            if (Account.FolderType.INBOX.id != folder.serverId
                && Account.FolderType.DRAFTS.id != folder.serverId
                && Account.FolderType.SENTBOX.id != folder.serverId
            ) {
                val item = SecondaryDrawerItem()
                    .withName(SUBITEM_SPACE + getFolderDisplayName(folder))
                    .withTextColorRes(R.color.btn_text_black)
                    .withLevel(4)
                    .withIdentifier(drawerItemIdentifier.toLong())
                    .withTag(folder)
                // Badges appear only for a positive unread count.
                if (df.unreadCount > 0) {
                    item.withBadge("" + df.unreadCount)
                }
                otherSubLevelItems.add(item)
            } else {
                val folderItem = PrimaryDrawerItem()
                    .withIcon(folderIconProvider.getFolderIcon(folder.type))
                    .withIdentifier(drawerItemIdentifier.toLong())
                    .withTag(folder)
                    .withSelectedColorRes(R.color.slide_bar_accent_color)
                    .withSelectedTextColorRes(R.color.base_blue)
                    .withSelectable(true)
                    .withSelectedBackgroundAnimated(true)
                    .withName(getFolderDisplayName(folder))
                if (df.unreadCount > 0) {
                    folderItem.withBadge("" + df.unreadCount)
                }
                drawer.addItem(folderItem)
                userFolderDrawerIds.add(drawerItemIdentifier.toLong())
                // Remembers the identifier of the folder the user last opened, so the selection
                // can be set again after this rebuild.
                if (folder.serverId == openedFolderServerId) {
                    openedFolderDrawerId = drawerItemIdentifier.toLong()
                }

                // The flag-mail entry uses fixed identifier 4, which the click listener turns into
                // openFlagMails.
                if (folder.type == FolderType.INBOX) {
                    val flagMail = PrimaryDrawerItem()
                        .withIcon(R.drawable.slide_flag_mail_icon)
                        .withIdentifier(DRAWER_ID_FLAG_MAIL)
                        .withSelectedColorRes(R.color.slide_bar_accent_color)
                        .withSelectedTextColorRes(R.color.base_blue)
                        .withSelectable(true)
                        .withSelectedBackgroundAnimated(true)
                        .withName(R.string.settings_flag_mail)
                    drawer.addItem(flagMail)
                }
            }
        }

        // The create-folder entry is always the last sub item of the other-folders group.
        otherSubLevelItems.add(
            SecondaryDrawerItem()
                .withName(SUBITEM_SPACE + resources.getString(R.string.settings_create_folder))
                .withTextColorRes(R.color.btn_text_blue)
                .withLevel(4)
                .withSelected(true)
                .withSelectedColorRes(R.color.btn_text_blue)
                .withSelectedTextColorRes(R.color.btn_text_blue)
                .withSelectable(true)
                .withSelectedBackgroundAnimated(true)
                .withIdentifier(DRAWER_ID_CREATE_FOLDER)
        )

        otherFolders.withSubItems(*otherSubLevelItems.toTypedArray())

        drawer.addItem(otherFolders)

        // The tag header is added back only when the default account has tags; its sub items are
        // the ones updateUserTags set last.
        if (preferences.getDefaultAccount().hasAvailableTags()) {
            drawer.addItem(tagMailHeaderItem)
        }
        // The team group is collapsed before it is added back.
        teamMailHeaderItem.setExpanded(false)
        if (preferences.getDefaultAccount().hasAvailableTeamInfo()) {
            // add team drawer item
            drawer.addItem(teamMailHeaderItem)
        } else {
            drawer.removeItem(DRAWER_ID_MY_TEAM)
        }

        // Selects again by identifier without firing the click listener.
        if (openedFolderDrawerId != -1L) {
            val item = drawer.getDrawerItem(openedFolderDrawerId)
            if (item != null) {
                val selected = item.isSelected
            }
            drawer.setSelection(openedFolderDrawerId, false)
        }
    }

    /**
     * If the list passed in is null or empty, falls back to the tags stored on the first account;
     * with no accounts, or no tags from either source, the tag header is removed.
     */
    fun updateUserTags(tags: List<TagResult.TagBean>?) {
        val myTagSubLevelItems = ArrayList<SecondaryDrawerItem>()
        var userTags: List<TagResult.TagBean>? = tags
        val myTagAccount = preferences.accounts
        if (tags == null || tags.size == 0) {
            if (myTagAccount.size > 0) {
                // 本地数据
                val account = myTagAccount[0]
                userTags = account.userTags
            } else {
                drawer.removeItem(DRAWER_ID_TAG)
                return
            }
        }

        if (userTags == null || userTags.isEmpty()) {
            drawer.removeItem(DRAWER_ID_TAG)
            return
        }
        for (tag in userTags) {
            if (systemTags.contains(tag.name)) {
                continue
            }

            // The tag's place in the list, shifted by 10 and plus 16, gives each tag its own
            // identifier, never a folder's (a multiple of 32) nor a fixed DRAWER_ID_ value (0 to
            // 13): the first tag gets 16, the second 1040.
            val drawerItemIdentifier = (myTagSubLevelItems.size shl DRAWER_USER_TAG_SHIFT) + 16
            val item = CustomSecondaryDrawerItem()
                .withName(tag.name)
                .withLevel(3)
                .withIcon(getTagIconRes(tag.color))
                .withTextColorRes(R.color.btn_text_black)
                .withIdentifier(drawerItemIdentifier.toLong())
                .withSelectedColorRes(R.color.slide_bar_accent_color)
                .withSelectedTextColorRes(R.color.base_blue)
                .withSelectable(true)
                .withSelectedBackgroundAnimated(true)
                .withTag(tag)
            myTagSubLevelItems.add(item)
        }

        // All remaining tags were system tags: the header's sub items are cleared and the header
        // is removed, if it is present.
        if (myTagSubLevelItems.isEmpty()) {
            if (drawer.getDrawerItem(DRAWER_ID_TAG) != null) {
                tagMailHeaderItem.subItems.clear()
                drawer.removeItem(DRAWER_ID_TAG)
            }
            return
        }

        // addItem appends, so when the tag header is added, the team header is removed and added
        // again to keep it below the tags. updateTeamFolder then runs with the default account's
        // team info.
        if (drawer.getDrawerItem(DRAWER_ID_TAG) == null) {
            drawer.addItem(tagMailHeaderItem)
            if (drawer.getDrawerItem(DRAWER_ID_TEAM_EMAIL) != null) {
                drawer.removeItem(DRAWER_ID_TEAM_EMAIL)
                drawer.addItem(teamMailHeaderItem)
                val userTeamInfo = preferences.getDefaultAccount().userTeamInfo
                updateTeamFolder(userTeamInfo)
            }
        }

        // The new tag list replaces the old sub items; nothing is merged.
        if (tagMailHeaderItem.subItems.isNotEmpty()){
            tagMailHeaderItem.subItems.clear()
        }

        tagMailHeaderItem.withSubItems(*myTagSubLevelItems.toTypedArray())
    }

    /**
     * Empties the drawer and the list of top-level folder ids together, keeping them in step for
     * selectFolder.
     */
    private fun clearUserFolders() {
        drawer.removeAllItems()
        userFolderDrawerIds.clear()
    }

    /**
     * Only searches the top-level folders (inbox, drafts, sent) and selects the first one with a
     * matching server id, without firing the click listener. Folders under the other-folders group
     * are not matched. The !! relies on userFolderDrawerIds holding only live items.
     */
    fun selectFolder(folderServerId: String) {
        unifiedInboxSelected = false
        for (drawerId in userFolderDrawerIds) {
            val drawerItem = drawer.getDrawerItem(drawerId)!!
            val folder = drawerItem.tag as Folder
            if (folder.serverId == folderServerId) {
                drawer.setSelection(drawerId, false)
                return
            }
        }
    }

    /**
     * Clears the drawer selection and leaves unified-inbox mode.
     */
    fun deselect() {
        unifiedInboxSelected = false
        drawer.deselect()
    }

    /**
     * Stops folder loading and empties the item list. Because the flag is set first,
     * updateFooterItems leaves the footer empty.
     */
    fun selectUnifiedInbox() {
        unifiedInboxSelected= true
        accentColor = 0
        selectedColor = 0
        val drawerItemIdentifier = DRAWER_ID_UNIFIED_INBOX
        accountHeader.setActiveProfile(drawerItemIdentifier)
        viewModel.stopLoadingFolders()
        clearUserFolders()
        updateFooterItems()
    }

    private fun getDrawerColorsForAccount(account: Account): DrawerColors {
        return DrawerColors(R.color.slide_bar_accent_color, R.color.slide_bar_accent_color)
    }
    private fun getDarkThemeAccentColor(@ColorInt color: Int): Int {
        val colors = resources.getIntArray(R.array.account_colors)
        val darkColors = resources.getIntArray(R.array.drawer_account_accent_color_dark_theme)
        val colorIndex = colors.indexOf(color)
        return if (colorIndex != -1) darkColors[colorIndex] else color
    }

    fun open() {
        drawer.openDrawer()
    }

    fun close() {
        drawer.closeDrawer()
    }

    /**
     * Keeps the drawer closed; the user cannot open it by swiping until unlock is called.
     */
    fun lock() {
        drawer.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Lets the drawer be opened and closed again.
     */
    fun unlock() {
        drawer.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }
}
